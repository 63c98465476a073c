/*
 * Opens a country dial-code picker as a drawer popup that is half the screen wide and the full
 * screen high. anchorHeight and mCurrentCountryCode must be set before the popup is created,
 * because onCreate copies them into the CountryCodePanelViewPanel it builds inside the container.
 * A selection passes from the panel's callback to this popup's callback, and then the popup
 * dismisses itself. On show the panel receives the status-bar height, and on dismiss the system UI
 * is hidden again.
 */
package com.sellalia.shipper.assister.dial_code

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.DrawerPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.particle.hideSysUI

class CountryCodePanelPop(context: Context) :
    DrawerPopupView(context), NeoPossessHooker {

    var mCurrentCountryCode: CountryCodingV2? = null
    var anchorHeight = 0
    var w: Int = SizeUtils.dp2px(80f)
    private val h = SizeUtils.dp2px(180f)

    var callback: ((CountryCodingV2) -> Unit)? = null
    override fun getImplLayoutId(): Int {
        return R.layout.shipper_main_dialog_country_picker_pop
    }

    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * .5f).toInt()
    }

    override fun getPopupWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * .5f).toInt()
    }

    override fun getPopupHeight(): Int {
        return ScreenUtils.getAppScreenHeight()
    }

    private var mCountryCodePanel: CountryCodePanelViewPanel? = null

    override fun onCreate() {
        super.onCreate()

        // The container must be both a NeoPossess and a ViewGroup; either cast throws an exception
        // otherwise.
        val mLayout = findViewById<View>(R.id.mPopContainer) as NeoPossess

        mCountryCodePanel = CountryCodePanelViewPanel(context, mLayout as ViewGroup)
        mCountryCodePanel?.anchorHeight = anchorHeight
        mCountryCodePanel?.mCurrentCountryCode = mCurrentCountryCode
        mCountryCodePanel?.let {
            mLayout.addViewHolder(this, it)
        }
        mCountryCodePanel?.isAutoDis = false
        mCountryCodePanel?.callback = {
            this.callback?.invoke(it)
            dismiss()
        }
    }

    override fun onShow() {
        super.onShow()
        // Falls back to 0 when there is no host window.
        val statusBarHeight = hostWindow?.run {
            XPopupUtils.getStatusBarHeight(this)
        } ?: 0
        mCountryCodePanel?.onStatusBar(statusBarHeight)
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
