/*
 * Saves and loads lists of online messages in LitePal, one wrapper row per indexId whose data
 * column holds the whole list as a JSON array. Loading reads the first matching row, then rebuilds
 * each element as the OnLineMsgBean subtype whose prototype in modelList has the same itemType.
 * Both operations are asynchronous and report through listen callbacks.
 */
package com.sellalia.shipper.assister.operate.data_base

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.crud.LitePalSupport
import com.example.litepal.withKotlin.LitePal
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

class LitePalHelper {

    /**
     * res is invoked exactly once, with an empty list if no row exists or parsing fails before any
     * item is added.
     */
    fun findOnLineMsg(mId: String, res: (List<OnLineMsgBean>) -> Unit) {
        val mData = mutableListOf<OnLineMsgBean>()

        Log.d(TAG, "findOnLineMsg: mId $mId")

        LitePal.where("indexId = ?", mId)
                .findAsync(OnLineMsgBeanWrapper::class.java)
                .listen {
                    Log.d(TAG, "findOnLineMsg: it $it")
                    if (it.isNotEmpty()) {
                        val mLocalStr = it.first().data
                        Log.d(TAG, "findOnLineMsg: $mLocalStr")
                        try {
                            val mParseElement = JsonParser().parse(mLocalStr)

                            // Any JSON other than an array is ignored, which yields an empty
                            // result.
                            if (mParseElement is JsonArray) {

                                for (mItem in mParseElement) {

                                    if (mItem is JsonObject) {
                                        // A missing or non-numeric itemType throws, and the catch
                                        // below ends the loop, keeping only the items added so
                                        // far.
                                        val mItemType = mItem["itemType"].asInt
                                        var mTypeModel: OnLineMsgBean? = null
                                        // The loop does not break, so if two prototypes share an
                                        // itemType, the last one wins.
                                        OnLineMsgBean.modelList().forEach {
                                            if (mItemType == it.itemType) {
                                                mTypeModel = it
                                            }
                                        }
                                        // Items with no matching prototype are skipped. A match is
                                        // converted through a Gson round trip into the prototype's
                                        // runtime class.
                                        mTypeModel?.javaClass?.let { modelClass ->
                                            mData.add(GsonUtils.fromJson(GsonUtils.toJson(mItem), modelClass))
                                        }
                                    }

                                }

                            }

                        } catch (mE: Exception) {
                            mE.printStackTrace()
                        }
                    }
                    res.invoke(mData)
                }

    }

    /**
     * Writes the whole collection as one JSON string, updating the row with this indexId or
     * inserting one. This replaces any previously stored list rather than appending to it.
     */
    fun saveOnLineMsg(mId: String, co: Collection<OnLineMsgBean>) {
        OnLineMsgBeanWrapper()
                .setIndexId(mId)
                .setData(GsonUtils.toJson(co))
                .saveOrUpdateAsync("indexId = ?", mId)
                .listen {
                    Log.d(TAG, "saveOnLineMsg: it $it")
                }
    }

    private fun baseSave(model: LitePalSupport) {
        model.saveOrUpdate()
        model.saveAsync()
                .listen {
                    Log.d(TAG, "baseSave: $it")
                }
    }

    companion object {
        private const val TAG = "LitePalHelper"

        @Volatile
        private var mInstance: LitePalHelper? = null

        /**
         * Synchronized lazy creation gives one shared instance per process.
         */
        @Synchronized
        fun withLitePalHelper(): LitePalHelper {
            return mInstance ?: LitePalHelper().apply {
                mInstance = this
            }
        }
    }
}
