/*
 * A fragment where the user writes an issue text, optionally attaches images through a picture
 * panel, and posts both to the server. onInitView wires up the input, the panel and the two click
 * targets. Tapping send shows the uploading view, uploads any images first, then posts the text
 * with the strings the upload returned. On success the fragment fires onNotify and is replaced by
 * an OnLineFragment for the returned work id. On failure it hides the uploading view and shows a
 * toast.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.google.gson.JsonParser
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.extra.view_poss.MyIssueSendViewPanel
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlowString
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.OnLineFragment
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

class MyIssueSendFragment : ShipperFragment() ,View.OnClickListener,NeoPossessHooker{
    /**
     * Called after a successful post, whether or not the response parses. It is cleared in
     * onDestroy so the host is not held past the fragment's life.
     */
    var onNotify :(()->Unit)?= null
    private var mTitle = ""
    private var mUpLoad:View? =null
    private var mInputEd : EditText? = null
    private var mIssuePicAre : NeoPossess? =null
    private var mViewHolder : MyIssueSendViewPanel? = null
    companion object {
        private const val TAG = "MyIssueSendFragment"
        private const val maxPicItem = 3
        /**
         * Stores the title in the arguments Bundle under the key "mTitle".
         */
        fun newInstance(mTitle:String):MyIssueSendFragment {
            val args = Bundle()
            args.putString("mTitle",mTitle)
            val fragment = MyIssueSendFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_main_my_issue_send_fragment
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.history_hand_over -> {
                mUpLoad?.visibility = View.VISIBLE
                // The upload runs only when the panel holds at least one image. A null panel
                // counts as zero, so text-only posts go straight to onUpLoadMsg with an empty
                // list.
                if ((mViewHolder?.getImgSize() ?: 0) > 0) {
                    mViewHolder?.uploadImg {
                        onUpLoadMsg(it)
                    }
                } else {
                    onUpLoadMsg(listOf())
                }

            }
            R.id.mNavBack ->{
                pop()
            }
        }
    }

    private fun onUpLoadMsg(imgLs:List<String>) {
        // A missing input gives "" and otherwise the Editable is turned into text by the string
        // template.
        val content = mInputEd?.text?:""
        getScope {
            // With Kotlin's default joinToString, media becomes the image strings separated by ",
            // ", and an empty list sends "".
            val request = doPost("/kkservingWorkOrAdd",
                listOf("content" to "$content" ,"media" to imgLs.joinToString())
            )
            request.forRequestFlowString {
                if (it.isSuccess()) {
                    ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.shipper_send_success).tr())
                    mUpLoad?.visibility = View.GONE
                    // The response must hold info.work_id as a number. A missing field or bad JSON
                    // falls to the catch, which still notifies the host but just pops back.
                    try {
                        val json = JsonParser().parse(it.json).asJsonObject
                        val info = json["info"].asJsonObject
                        val workId = info["work_id"].asNumber.toString()
                        val title = Shipper.getContext().getString(R.string.shipper_m_on_line_issue).tr()
                        onNotify?.invoke()
                        startWithPop(OnLineFragment.newInstance(title,workId))

                     }catch ( e :Exception){
                         e.printStackTrace()
                         onNotify?.invoke()
                        pop()
                    }

                }else{
                    mUpLoad?.visibility = View.GONE
                    // Uses the error's own message when there is one, and otherwise falls back to
                    // the no-network text.
                    ToastView.toastInfo(_mActivity, it.e?.message ?: _mActivity.getString(R.string.shipper_str_not_network).tr())
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onNotify = null
        mViewHolder?.clear()
        // Unlinks the panel from this fragment so it keeps no reference after destruction.
        mViewHolder?.attachFragment = null
    }
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mUpLoad = view.findViewById(R.id.mUpLoad)
        mInputEd = view.findViewById(R.id.mInputEd)
        mInputEd?.filters = arrayOf(CharFilter.wnrCharFilter())
        mIssuePicAre = view.findViewById(R.id.mIssuePicAre)
        // The panel is built only if the layout has this view. Otherwise mViewHolder stays null
        // and every panel call is skipped by safe calls.
        if (mIssuePicAre != null) {
            mViewHolder = MyIssueSendViewPanel(_mActivity,mIssuePicAre!!)
            mIssuePicAre?.addViewHolder(this, mViewHolder as NeoPossessSlice)
        }

        mViewHolder?.attachFragment = this
        val idArray = listOf(
            R.id.mNavBack,
            R.id.history_hand_over
        ).toIntArray()
        // Ids missing from the layout are skipped without error.
        for (id in idArray) view.findViewById<View>(id)?.setOnClickListener(this)
    }

}
