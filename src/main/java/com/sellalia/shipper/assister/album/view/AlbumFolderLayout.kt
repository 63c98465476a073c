/*
 * A drop-down folder menu shown over a dimming mask. It inflates its layout into itself, starts
 * hidden, and switches between shown and hidden through toggle(). Tapping the mask hides it.
 * show() and hide() set the visibility and an animation on both views, update isShowing and then
 * notify the toggle listener. Because of that order, the listener reads the new state from
 * isPopupShowing().
 */
package com.sellalia.shipper.assister.album.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.sellalia.shipper.assister.R

class AlbumFolderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Readable from outside so callers can fill the menu, and assigned once in init.
     */
    lateinit var albumFolderPopupMenuViews: View
        private set

    private lateinit var albumFolderMaskView: View

    private var isShowing = false // 是否为出现状态，用来判断当前是出现还是隐藏

    private var toggleListener: AlbumFolderLayoutToggleListener? = null

    init {
        FrameLayout.inflate(context, R.layout.shipper_album_folder_layout,this)

        albumFolderMaskView = findViewById(R.id.albumFolderMaskView)
        albumFolderPopupMenuViews = findViewById(R.id.albumFolderPopupMenuViews)

        // No listener can be set yet at this point, so hiding at construction fires no onToggle.
        hide()

        // The mask is visible only while the menu is shown, so a tap here always closes an open
        // menu and notifies once.
        albumFolderMaskView.setOnClickListener {
            hide()
        }
    }

    /**
     * 隐藏。
     */
    private fun hide() {
        albumFolderPopupMenuViews.visibility = View.GONE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.shipper_dd_mask_drop_out)

        albumFolderMaskView.visibility = View.GONE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.shipper_dd_mask_out)
        // The state is updated before onToggle, so the listener sees the new value through
        // isPopupShowing().
        isShowing = false
        // The listener is optional. The state changes either way.
        if (toggleListener != null) {
            toggleListener!!.onToggle()
        }
    }

    /**
     * 弹出下拉。
     */
    private fun show() {
        albumFolderPopupMenuViews.visibility = View.VISIBLE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.shipper_dd_mask_drop_in)

        albumFolderMaskView.visibility = View.VISIBLE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.shipper_dd_mask_in)
        isShowing = true
        if (toggleListener != null) {
            toggleListener!!.onToggle()
        }
    }

    /**
     * 拉下上浮切换。
     */
    fun toggle() {
        // Each call flips the state. Two calls in a row bring the menu back to where it started
        // and fire onToggle twice.
        if (isShowing) {
            hide()
        } else {
            show()
        }
    }

    /**
     * 是否为显示状态。
     */
    fun isPopupShowing(): Boolean {
        return isShowing
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setToggleListener(toggle: AlbumFolderLayoutToggleListener) {
        toggleListener = toggle
    }

}
