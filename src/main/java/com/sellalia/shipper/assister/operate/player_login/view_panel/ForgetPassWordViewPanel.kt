/*
 * A full-screen forgot-password panel in which the user enters a phone number, requests an SMS
 * verification code, then submits that code with a new password. initView binds the views and
 * sends taps to onClick, which runs checkMobile and checkOther before either network call. A
 * successful code request starts a countdown on mJsTimer. The timer's onTimer and onTheEnd
 * callbacks then drive the code and submit buttons. The country picker replaces
 * mCurrentCountryCode, which both validation and the code request read. Removing the panel always
 * stops the timer.
 */
package com.sellalia.shipper.assister.operate.player_login.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.dial_code.CountryCodePanelPop
import com.sellalia.shipper.assister.dial_code.CountryCodingV2
import com.sellalia.shipper.assister.funs.assem.EditTextWithDelete
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.timer.EndTimerListener
import com.sellalia.shipper.assister.funs.particle.timer.ITimerListener
import com.sellalia.shipper.assister.funs.particle.timer.TimerDelegate
import com.sellalia.shipper.assister.funs.particle.visibleFromLeftAnimation
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperApi
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.operate.web.view_holder.KKV2WebViewViewPanel
import com.sellalia.shipper.assister.particle.KKUtil
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper
import org.json.JSONObject
import java.util.Locale

/**
 * Implements the click and timer listener interfaces itself, so one instance is the click handler
 * for its buttons and the receiver of its own countdown callbacks.
 */
class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView),
    View.OnClickListener, ITimerListener, EndTimerListener {

    private var ext_pass: EditTextWithDelete? = null

    private var cs_auth_code: EditTextWithDelete? = null

    private var mCheckbox: CheckBox? = null

    private var mInputMobileFrame: View? = null

    private var mobileTv: EditTextWithDelete? = null

    private var mLogin: TextView? = null

    private var tvCountryCode: TextView? = null

    private var cs_auth_code_btn: Button? = null

    /**
     * Starts from the KKUtil default and is replaced only by the picker callback. checkMobile
     * reads its locale and getAuthCoding sends its onCode; onReset sends neither.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()

    /**
     * One timer serves every code request. startTimer sets its listeners and duration again before
     * each start.
     */
    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    /**
     * Fades the previous piece out while this panel slides in from the left.
     */
    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    /**
     * Takes the parent's params and forces them to fill the parent, centred.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_main_forget_pass_word_v2_view_holder
    }

    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById<View>(R.id.mPwInputMobileFrame)
        tvCountryCode = mContentView?.findViewById<TextView>(R.id.tvCountryCode)
        cs_auth_code_btn = mContentView?.findViewById<Button>(R.id.cs_auth_code_btn)
        mLogin = mContentView?.findViewById<TextView>(R.id.cs_login)
        mobileTv = mContentView?.findViewById<EditTextWithDelete>(R.id.mobileTv)
        ext_pass = mContentView?.findViewById<EditTextWithDelete>(R.id.ext_pass)
        cs_auth_code = mContentView?.findViewById<EditTextWithDelete>(R.id.cs_auth_code)

        // The label shows onCode, which is also sent as sms_area. Validation compares the locale
        // field against the region code.
        tvCountryCode?.text = mCurrentCountryCode.onCode
        // Each of these ids gets this panel as its click listener. onClick then picks the action
        // by id.
        intArrayOf(
            R.id.btn_tip,
            R.id.cs_page_back,
            R.id.cs_auth_code,
            R.id.mCountryCode,
            R.id.cs_login,
            R.id.cs_auth_code_btn,
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * Only the tip and country-code taps are debounced. Back, submit and code-request taps run
     * their checks on every tap.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v))
                    onPolicy()
            }
            R.id.cs_page_back -> {
                removeFromParent()
            }
            R.id.cs_login -> {
                // checkOther runs first and && short-circuits, so a missing agreement or empty
                // field is reported before the phone check and only one toast shows.
                if (checkOther() && checkMobile())
                    onReset()
            }
            R.id.cs_auth_code_btn -> {
                if (checkMobile())
                    getAuthCoding()
            }
            R.id.mCountryCode -> {
                if (DebouncingUtils.isValid(v))
                    showCountryCode(v)
            }
        }
    }

    /**
     * For the mainland China region the number must pass RegexUtils' exact mobile pattern; any
     * other region only needs a non-empty string. For example, "123" is rejected under China with
     * a toast but passes elsewhere.
     */
    private fun checkMobile(): Boolean {
        val account = mobileTv?.textString ?: ""
        return if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            RegexUtils.isMobileExact(account).also {
                if (!it) {
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.shipper_str_illegal_phone_number_hint).tr()
                    )
                }
            }
        } else {
            if (account.isEmpty()) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.shipper_str_illegal_phone_number_hint_1).tr()
                )
                false
            } else {
                true
            }
        }
    }

    private fun checkOther(): Boolean {
        val pass = ext_pass?.textString ?: ""
        val code = cs_auth_code?.textString ?: ""
        // Comparing with false means a missing checkbox (null) counts as agreed and falls through
        // to the field check.
        return if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.shipper_tip), Toast.LENGTH_LONG).show()
            false
        } else {
            (pass.isNotEmpty() && code.isNotEmpty()).also {
                if (!it)
                    ToastView.toastInfo(
                        mContext,
                        Shipper.getContext()
                            .getString(R.string.shipper_str_account_or_password_verification_code_not_null_hint)
                            .tr()
                    )
            }
        }
    }

    /**
     * Posts the number with type "reset" and the selected dial code as sms_area. The callback
     * either starts the countdown or shows a toast.
     */
    private fun getAuthCoding() {
        val mobile = mobileTv?.textString ?: ""
        "/kksendmobile".doPost(
            listOf(
                "user" to mobile,
                "type" to "reset",
                "sms_area" to mCurrentCountryCode.onCode
            )
        ).forRequestString {
            if (it.isSuccess) {
                // onVerifyCodingPars can throw when the body is not valid JSON. That case is
                // reported with the network-error text instead of escaping the callback.
                try {
                    onVerifyCodingPars(it.json)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastView.toastInfo(
                        mContext,
                        Shipper.getContext()
                            .getString(R.string.shipper_str_network_connection_exception)
                            .tr()
                    )
                }
            } else {
                // Prefers the request's own error message and falls back to the localised
                // network-error string.
                ToastView.toastInfo(
                    mContext,
                    it.e?.message ?: mContext.getString(R.string.shipper_str_network_connection_exception)
                        .tr()
                )
            }
        }
    }

    private fun onPolicy() {
        // Opens the policy page in a web panel over this one, titled with the app name.
        KKV2WebViewViewPanel(mContext, mParentView!!)
            .setWebUrl(ShipperApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView!!)
    }

    /**
     * Sends account, code and new password. On success it toasts and closes the panel, which also
     * stops the countdown.
     */
    private fun onReset() {
        val account = mobileTv?.textString ?: ""
        val code = cs_auth_code?.textString ?: ""
        val pass = ext_pass?.textString ?: ""
        "/kkrechange".doPost(
            listOf(
                "user" to account,
                "code" to code,
                "pass" to pass,
            )
        ).forRequestString {
            if (it.isSuccess) {
                ToastView.toastInfo(
                    mContext,
                    Shipper.getContext().getString(R.string.shipper_str_reset_password_success_hint).tr()
                )
                removeFromParent()
            } else {
                ToastView.toastInfo(
                    mContext,
                    it.e?.message ?: mContext.getString(R.string.shipper_str_network_connection_exception)
                        .tr()
                )
            }
        }
    }

    /**
     * Runs only after a successful code request. It blocks new code requests, makes submit
     * clickable and starts the countdown.
     */
    private fun onVerifyCodingPars(response: String) {
        cs_auth_code_btn?.isClickable = false
        mLogin?.isClickable = true
        val jsonObject = JSONObject(response)
        // Uses the server's "time" when present and numeric, otherwise the integer resource. For
        // example, {"time":60} gives 60, and {} gives the resource value.
        val time = jsonObject.optInt(
            "time",
            Shipper.getContext().resources.getInteger(R.integer.shipper_base_waiting_time)
        ).toLong()
        startTimer(time)
    }

    private fun showCountryCode(v: View?) {
        val popup = CountryCodePanelPop(mContext)
        // Matches the popup width to the phone input row, or 0 if that row was not found.
        popup.w = mInputMobileFrame?.width ?: 0
        popup.mCurrentCountryCode = mCurrentCountryCode
        // On selection, updates the label and the code that later validation and requests use.
        popup.callback = {
            tvCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }
        // The popup is destroyed on dismiss, so each tap builds a new picker seeded with the
        // current code.
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(popup)
            .show()
    }

    /**
     * 验证码 定时器
     */
    private fun startTimer(time: Long) {
        // Listeners are attached before start so that the first tick and the end both reach this
        // panel. Countdown mode makes counter decrease from the duration.
        mJsTimer.setTimerListener(this@ForgetPassWordViewPanel)
        mJsTimer.setEndTimerListener(this@ForgetPassWordViewPanel)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * Writes the remaining count into the button's countdown format string on each tick.
     */
    override fun onTimer(counter: Long) {
        cs_auth_code_btn?.text =
            Shipper.getContext().getString(R.string.shipper_str_reget_verification_code_count_down, "$counter")
    }

    /**
     * Reverses onVerifyCodingPars: the code button becomes clickable again with its re-send label,
     * and submit becomes unclickable.
     */
    override fun onTheEnd() {
        cs_auth_code_btn?.isClickable = true
        mLogin?.isClickable = false
        cs_auth_code_btn?.setText(R.string.shipper_str_reget)
    }

    /**
     * Stopping the timer here keeps ticks from updating buttons of a panel that has been removed.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * Same as removeAllFromParent. Back and successful reset both take this path.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }
}
