/*
 * Builds a password-setting panel that shows an account label and three password inputs, and
 * exposes what the user typed. A caller stores the account text and the reset flag through the two
 * setters. initView then reads them once while it finds the views, so later setter calls do not
 * change what is shown. The three getters read the inputs on demand and return an empty string
 * when a view is missing.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.EditTextWithDelete
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice

class PasswordSettingViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView) {

    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDelete? = null
    private var mNewPw: EditTextWithDelete? = null
    private var mConfirmPw: EditTextWithDelete? = null
    private var mPrimaryPwFrame: View? = null

    override fun getLayoutId(): Int {
        return R.layout.shipper_main_password_setting_view_holder
    }

    private var mAccountTxt: String = ""
    /**
     * Defaults to true, which keeps the current-password frame visible; false hides that frame in
     * initView.
     */
    private var isResetPw: Boolean = true

    override fun initView() {
        mAccount = mContentView?.findViewById<TextView>(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById<EditTextWithDelete>(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById<EditTextWithDelete>(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById<EditTextWithDelete>(R.id.password_setting_confirm_pw)
        mPrimaryPwFrame = mContentView?.findViewById<View>(R.id.password_setting_primary_pw_frame)

        mAccount?.text = mAccountTxt

        if (!isResetPw) mPrimaryPwFrame?.visibility = View.GONE
    }

    fun setOnAccountTxt(mAccountTxt: String) {
        this.mAccountTxt = mAccountTxt
    }

    fun setOnResetPw(isResetPw: Boolean) {
        this.isResetPw = isResetPw
    }

    /**
     * Keeps the base parameters and only forces full width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    val primaryPw: String
        get() = mPrimaryPw?.getTextString() ?: ""

    val newPw: String
        get() = mNewPw?.getTextString() ?: ""

    val confirmPw: String
        get() = mConfirmPw?.getTextString() ?: ""
}
