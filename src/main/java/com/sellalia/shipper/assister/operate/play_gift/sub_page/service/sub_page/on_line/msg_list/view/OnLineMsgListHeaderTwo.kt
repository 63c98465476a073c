/*
 * Shows one online message as a list header: its title, a numbered label for each media item and
 * its queue text. Whether the open control shows, and whether a tap does anything, depends on
 * picEmpty (set by upData) and textViewLines (set by the title's line-count callback). Both paths
 * apply the same rule, so the result is right whichever one runs last. A tap opens
 * OnLineMsgListHeaderTwoPop over the content frame with the stored info.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.xview.XGridLayout
import com.sellalia.shipper.assister.funs.assem.xview.adapter.CommAdapter
import com.sellalia.shipper.assister.funs.assem.xview.adapter.XQuickViewHolder
import com.sellalia.shipper.assister.funs.particle.inflate
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.sellalia.shipper.assister.shipper.Shipper

class OnLineMsgListHeaderTwo @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val openText: TextView

    private val mExtraFra: View
    private val mExtra: XGridLayout
    private val mTitleTxt: LineTextView

    private val mContentFra: View
    private val mWaitingTxt: TextView


    private val mExtraAdapter: CommAdapter<String>

    /**
     * Kept so the popup shows the same message as the header; null until upData runs.
     */
    private var info: OnLineBean? = null

    private val headerRoot: View

    private var picEmpty = false

    /**
     * Starts at 1, so until the title reports a line count only picEmpty decides the open control.
     */
    private var textViewLines: Int = 1

    init {
        inflate(R.layout.shipper_main_on_line_msg_list_header_two, true)

        headerRoot = findViewById(R.id.headerRoot)

        mContentFra = findViewById(R.id.mContentFra)
        mWaitingTxt = findViewById(R.id.mWaitingTxt)
        openText = findViewById(R.id.main_open_text)

        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)

        mTitleTxt = findViewById(R.id.mTitleTxt)

        // The line count can change after upData sets the text, so visibility is worked out again
        // here with upData's rule: no media and 1 line hides the control, while 2 lines shows it.
        mTitleTxt.setLineCountChange {
            textViewLines = it
            if (picEmpty && it <= 1) {
                openText.visibility = View.GONE
            } else {
                openText.visibility = View.VISIBLE
            }
        }


        mExtraAdapter = object :
            CommAdapter<String>(context, R.layout.shipper_main_on_line_msg_list_header_two_sub) {
            // Each cell is labelled from a string resource with its 1-based position, so the third
            // item gets "3"; the item string itself is not used.
            override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
                holder?.setText(
                    R.id.text, Shipper.getContext().getString(
                        R.string.shipper_july_extra_file, (position + 1).toString()
                    )
                )
            }
        }

        mExtra.setAdapter(mExtraAdapter)


        openText.setOnClickListener {
            doOpen()
        }

        mContentFra.setOnClickListener {
            doOpen()
        }
    }

    private fun doOpen() {
        // With no media and a one-line title nothing is hidden, so a tap does nothing.
        if (picEmpty && textViewLines <= 1) {
        } else {
            showPop()
        }
    }

    private fun showPop() {
        val popView = OnLineMsgListHeaderTwoPop(context).also {
            it.setData(info)
        }
        // The width matches the content frame so the popup covers it; the popup's close callback
        // dismisses this same window.
        val popupWindow = PopupWindow(popView, mContentFra.width, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            popView.onClose = {
                it.dismiss()
            }
        }

        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        popupWindow.animationStyle = android.R.anim.fade_in
        // A y offset of minus the frame height lifts the popup so its top lines up with the
        // frame's top instead of falling below it.
        popupWindow.showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)

    }

    fun contentFraHeight(): Int {
        return mContentFra.height
    }

    fun onFixed() {
        mWaitingTxt.visibility = View.GONE
        headerRoot.setBackgroundResource(R.color.g_window_bg_2)

        val padding = SizeUtils.dp2px(16f)
        headerRoot.setPadding(padding, 0, padding, 0)
    }

    fun upData(info: OnLineBean?) {
        this.info = info

        // Only an explicit false hides the waiting text; a null info leaves it as it was.
        if (info?.onWaiting() == false) {
            mWaitingTxt.visibility = View.GONE
        }

        mWaitingTxt.text = info?.queueContent ?: ""
        mTitleTxt.text = info?.content ?: ""
        val mediaLs = info?.mediaLs() ?: emptyList()
        mExtraAdapter.replaceAll(mediaLs)
        mExtra.setMaxItem(mediaLs.size)
        picEmpty = mediaLs.isEmpty()
        if (picEmpty) {
            mExtraFra.visibility = View.GONE
        }

        if (picEmpty && textViewLines <= 1) {
            openText.visibility = View.GONE
        } else {
            openText.visibility = View.VISIBLE
        }
    }

    fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
        // If the other header is already hidden and this one is visible, nothing changes.
        // Otherwise, including when the target is null, the target becomes INVISIBLE, keeping its
        // space, and this one becomes VISIBLE.
        if (mHeaderTarget?.visibility == View.GONE || mHeaderTarget?.visibility == View.INVISIBLE) {
            if (visibility == View.VISIBLE) {
                return
            }
        }

        mHeaderTarget?.visibility = View.INVISIBLE
        visibility = View.VISIBLE
    }
}
