/*
 * Shows a centered XPopup dialog with a charge description: a title and an HTML-formatted body,
 * both read from mChargeBean. The caller must set mChargeBean before the popup is created, because
 * onCreate reads it only once. A null bean or null info leaves both texts empty. The read_over
 * view sets readOver to true and then dismisses, so readOver stays false when the popup closes any
 * other way. Every dismissal calls hideSysUI, so the hidden system UI is restored.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.htmltextview.HtmlFormatter
import com.sellalia.shipper.assister.funs.assem.htmltextview.HtmlFormatterBuilder
import com.sellalia.shipper.assister.funs.assem.htmltextview.HtmlHttpImageGetter
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.ChargeBean

class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {
    var readOver = false
    var mChargeBean: ChargeBean? = null
    /**
     * The dialog's width is capped at half the app screen width, and its height at 80 percent of
     * the screen height.
     */
    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.8f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.shipper_main_charge_fragment_des_pop
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.read_over).setOnClickListener {
            readOver = true
            dismiss()
        }
        findViewById<TextView>(R.id.mTitle).apply {
            text = mChargeBean?.info?.payDescriptionTitle
        }
        findViewById<TextView>(R.id.mDesTv).apply {
            text = HtmlFormatter.formatHtml(
                HtmlFormatterBuilder().setHtml(
                    mChargeBean?.info?.payDescription
                ).setImageGetter(HtmlHttpImageGetter(this, true))
            )
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }
}
