/*
 * Centered XPopup dialog showing one tappable text that names mTitle. Tapping it sets onIntent to
 * true and dismisses, so onIntent tells whoever handles the dismissal whether the user chose to go
 * on. mTitle must be set before the popup is created, because the text is formatted only once in
 * onCreate. Any dismissal hides the system UI again.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.shipper.Shipper

class ServiceCopyPop(context: Context) : CenterPopupView(context) {
    private var mCopyTxt: TextView? = null
    var onIntent = false
    var mTitle: String = ""
    /**
     * Takes the larger screen side, so a 2400×1080 screen gives a popup 960 px wide in either
     * orientation.
     */
    private val mScreenWidth = ScreenUtils.getAppScreenWidth().coerceAtLeast(
        ScreenUtils.getAppScreenHeight()
    )

    override fun getImplLayoutId(): Int {
        return R.layout.shipper_service_copy_pop
    }

    override fun getPopupWidth(): Int {
        return (mScreenWidth * 0.4f).toInt()
    }

    override fun getMaxWidth(): Int {
        return (mScreenWidth * 0.4f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        mCopyTxt = findViewById(R.id.copy_txt)
        mCopyTxt?.text = Shipper.getContext().getString(R.string.shipper_july_third_app_intent_to, mTitle)

        mCopyTxt?.setOnClickListener {
            // Set before dismiss so the flag is already true when dismissal callbacks run.
            onIntent = true
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Hides the system bars that showing the dialog may have brought back.
        context.hideSysUI()
    }
}
