/*
 * Shows a centred popup with two ways out. exit only dismisses it, while tips_pw first sets the
 * tips_pw flag so the owner's dismiss callback can tell the two apart. Every dismissal hides the
 * system UI again.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_setting

import android.content.Context
import android.view.View

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.hideSysUI

class AccountSettingPop(context: Context) : CenterPopupView(context) {

    /**
     * Stays false unless the tips_pw view was clicked; the owner reads it after dismissal.
     */
    var tips_pw = false

    override fun getImplLayoutId(): Int = R.layout.shipper_main_account_setting_pop

    /**
     * Caps the width at 60% of the app screen width, so a 1080 px wide screen gives 648 px.
     */
    override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * 0.6f).toInt()

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tips_pw).setOnClickListener {
            tips_pw = true
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }
}
