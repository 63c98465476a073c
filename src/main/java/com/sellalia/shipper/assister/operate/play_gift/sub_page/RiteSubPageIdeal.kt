package com.sellalia.shipper.assister.operate.play_gift.sub_page

import android.view.View

interface RiteSubPageIdeal {

    /**
     * pid
     */
    fun pageId(): Int

    /**
     * 页面icon
     */
    fun icon(): Int

    /**
     * 页面title
     */
    fun title(): Int

    /**
     * 初始化的时候的rootView
     */
    fun onRootView(): View

    /**
     * page is opened
     */
    fun isPageOpened(): Boolean = false

    /**
     * on page opened status
     *
     * @param mOpenedStatus opened status
     */
    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        // An opened page has its root view made fully transparent; closing it restores full
        // opacity.
        onRootView().alpha = if (mOpenedStatus) 0f else 1f
    }

    /**
     * page animate duration
     */
    fun animateDuration(): Long = 500

    /**
     * page support visible
     */
    fun onPageSupportVisible() {

    }

    /**
     * page support invisible
     */
    fun onPageSupportInvisible() {

    }

}
