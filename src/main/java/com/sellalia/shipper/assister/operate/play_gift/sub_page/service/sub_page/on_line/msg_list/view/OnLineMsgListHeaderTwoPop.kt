/*
 * Shows a message's full title and its media as images in a grid, inside the popup that the header
 * opens. setData fills both. Each image cell loads its URL, then resizes itself once the image
 * size is known so that it fits the screen width. Tapping close only calls onClose, so the owner
 * decides what closing does.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.xview.XGridLayout
import com.sellalia.shipper.assister.funs.assem.xview.adapter.CommAdapter
import com.sellalia.shipper.assister.funs.assem.xview.adapter.XQuickViewHolder
import com.sellalia.shipper.assister.funs.particle.ImgLoaderSizeCallback
import com.sellalia.shipper.assister.funs.particle.inflate
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.sellalia.shipper.assister.shipper.Shipper

class OnLineMsgListHeaderTwoPop @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {


    private val closeText: TextView

    private val mExtraFra: View
    private val mExtra: XGridLayout
    private val mTitleTxt: TextView

    private val mExtraAdapter: CommAdapter<String>



    /**
     * Set by whoever creates the view; while it is null, the close control has no effect.
     */
    var onClose: (() -> Unit)? = null

    init {
        inflate(R.layout.shipper_main_on_line_msg_list_header_two_pop, true)

        closeText = findViewById(R.id.main_close_text)
        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)

        mTitleTxt = findViewById(R.id.mTitleTxt)

        mExtraAdapter = object :
            CommAdapter<String>(context, R.layout.shipper_main_on_line_msg_list_header_two_sub_pop) {
            override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {

                // A null item becomes an empty string, and surrounding whitespace is trimmed
                // before loading.
                holder?.setImgSizeNet(R.id.mImag, (item ?: "").trim(), object : ImgLoaderSizeCallback {
                    override fun onError(e: Exception?) {
                        Log.d(TAG, "onError: ${e?.message}")
                    }

                    override fun onSuccess() {
                        Log.d(TAG, "onSuccess: position$position")
                    }

                    override fun onSize(size: Size) {
                        val maxWidth = Shipper.onScreenWidth() - SizeUtils.dp2px(32f)
                        //默认有16dp 的padding

                        holder.getView<View>(R.id.mImag)?.also { view ->

                            view.layoutParams = (holder.getView<View>(R.id.mImag)?.layoutParams)?.also { params ->
                                if (size.width < maxWidth) {
                                    // Images narrower than maxWidth keep their own pixel size.
                                    params.width = size.width
                                    params.height = size.height
                                } else {
                                    params.width = maxWidth
                                    // Wider images are scaled to maxWidth with their aspect ratio
                                    // kept, multiplying before dividing so integer division loses
                                    // less: maxWidth 1000 with a 2000×1500 image gives 1000×750. A
                                    // zero-width image takes the branch above whenever maxWidth is
                                    // positive, so this division does not see 0 then.
                                    params.height = maxWidth * size.height / size.width

                                }
                            }
                        }
                    }
                })
            }
        }
        mExtra.setAdapter(mExtraAdapter)

        // Unlike the header, which passes the media count, this grid is given no practical item
        // limit.
        mExtra.setMaxItem(Int.MAX_VALUE)

        closeText.setOnClickListener {
            doClose()
        }
    }

    private fun doClose() {
        onClose?.invoke()
    }

    fun setData(info: OnLineBean?) {
        mTitleTxt.text = info?.content ?: ""

        // A null info gives an empty list, which hides the frame below.
        val picLs = info?.mediaLs() ?: emptyList()

        mExtraAdapter.replaceAll(picLs)

        // The frame is hidden with no media and shown again when media comes.
        if (picLs.isEmpty()) {
            mExtraFra.visibility = View.GONE
            return
        }
        mExtraFra.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Tag for the image-load debug logs.
         */
        private const val TAG = "OnLineMsgListHeaderTwoP"
    }

}
