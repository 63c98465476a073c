/*
 * Binds a phone number to the current account through a two-step SMS flow: the user picks a dial
 * code, requests a verification code, then submits the number and code. A code request posts to
 * /kksendmobile. A successful reply starts mJsTimer counting down; its onTimer ticks rewrite the
 * code button label, and onTheEnd makes the button clickable again. Submitting posts to
 * /kkbinding, and on success the dialog reports through isBindOver before dismissing. onDismiss
 * always stops the timer and invokes isBindOver with false.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.dial_code.CountryCodePanelPop
import com.sellalia.shipper.assister.dial_code.CountryCodingV2
import com.sellalia.shipper.assister.funs.assem.EditTextWithDelete
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.timer.EndTimerListener
import com.sellalia.shipper.assister.funs.particle.timer.ITimerListener
import com.sellalia.shipper.assister.funs.particle.timer.TimerDelegate
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.particle.KKUtil
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

import java.util.Locale

import org.json.JSONObject

class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {


    private var mobileBanding: Button? = null
    private var mobileTvInputFrame: View? = null
    private var mCountryCode: TextView? = null
    private var mAuthCode: TextView? = null
    private var mobileTvInput: EditTextWithDelete? = null
    private var mAuthCodeInput: EditTextWithDelete? = null

    /**
     * The country picker's callback replaces this value. Its locale decides how checkMobile
     * validates the number, and its code is sent as sms_area when a code is requested.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()

    // 验证码验证的类型
    private var mType: String? = ""

    /**
     * A single timer instance is reused for every countdown, and onDismiss stops it.
     */
    private var mJsTimer = TimerDelegate.newInstance()

    /**
     * Called with true after a successful bind, and with false from every onDismiss. Because the
     * success path itself calls dismiss(), a successful bind reaches the listener as true and then
     * false.
     */
    var isBindOver: ((result: Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shipper_account_band_with_mobile_pop, container, false)
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is no longer attached, so
     * that failure is only logged and the timer stop and callback still run.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        kotlin.runCatching {
            requireActivity().hideSysUI()
        }.onFailure { it.printStackTrace() }
        stopTimer()
        isBindOver?.invoke(false)
    }

    override fun onStart() {
        super.onStart()
        DialogHelper.setDialogTheme(dialog?.window)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mobileBanding = view.findViewById(R.id.btn_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)
        // A tap on the root view closes the dialog. Child views with their own click listeners
        // consume their taps, so those taps do not reach this listener.
        view.setOnClickListener {
            this.dismiss()
        }
        mCountryCode?.text = mCurrentCountryCode.onCode
        mCountryCode?.setOnClickListener {
            // DebouncingUtils.isValid rejects a repeated click on the same view within its
            // debounce window, which blocks duplicate picker popups and duplicate requests.
            if (!DebouncingUtils.isValid(it)) return@setOnClickListener
            showCountryCode()
        }

        // A code is requested only after checkMobile accepts the number. The binding button does
        // not run checkMobile at all.
        mAuthCode?.setOnClickListener {
            if (!DebouncingUtils.isValid(it)) return@setOnClickListener
            if (checkMobile()) {
                onVerify()
            }
        }

        mobileBanding?.setOnClickListener {
            if (!DebouncingUtils.isValid(it)) return@setOnClickListener
            onBanding()
        }

        // Both watchers read both fields, so whichever field changes last, the binding button is
        // enabled exactly when neither field is empty. Content is not validated here.
        mobileTvInput?.editor?.setOnAfterTextChanged {
            val phone = mobileTvInput?.textString ?: ""
            val verifyCode = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = (phone.isNotEmpty() && verifyCode.isNotEmpty())
        }

        mAuthCodeInput?.editor?.setOnAfterTextChanged {
            val phone = mobileTvInput?.textString ?: ""
            val verifyCode = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = (phone.isNotEmpty() && verifyCode.isNotEmpty())
        }
    }

    // 检测手机号
    private fun checkMobile(): Boolean {
        val mobile = mobileTvInput?.textString ?: ""
        // Only the CN region gets the exact mobile regex check. Any other code only has to be
        // non-empty.
        return if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            val match = RegexUtils.isMobileExact(mobile)
            if (!match) {
                ToastView.toastInfo(Shipper.getContext(), Shipper.getContext().getString(R.string.shipper_str_illegal_phone_number_hint).tr())
            }
            match
        } else {
            // Outside the CN branch, any non-empty text passes. An empty field shows a different
            // hint from the CN regex failure.
            if (mobile.isEmpty()) {
                ToastView.toastInfo(Shipper.getContext(), Shipper.getContext().getString(R.string.shipper_str_illegal_phone_number_hint_1).tr())
                false
            } else true
        }
    }

    // 绑定
    private fun onBanding() {
        val mobile = mobileTvInput?.textString ?: ""
        val code = mAuthCodeInput?.textString ?: ""
        // Only the number and code are sent here. The dial code travels only with the code request
        // in onVerify.
        doPost("/kkbinding",
                listOf("user" to mobile,
                "code" to code))
                .forRequestString(requireContext()) {
                    if (it.isSuccess) {
                        ToastView.toastInfo(Shipper.getContext(), Shipper.getContext().getString(R.string.shipper_str_binding_success_hint).tr())
                        isBindOver?.invoke(true)
                        dismiss()
                    } else {
                        // The server or transport error message is shown when present. Otherwise a
                        // generic network message is shown.
                        ToastView.toastInfo(Shipper.getContext(), it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_network_connection_exception).tr())
                    }
                }
    }

    // 验证手机号码
    private fun onVerify() {
        val mobile = mobileTvInput?.textString ?: ""
        doPost("/kksendmobile",
                listOf("user" to mobile,
                "type" to "bind",
                "sms_area" to mCurrentCountryCode.code))
                .forRequestString(requireContext()) {
                    if (it.isSuccess) {
                        kotlin.runCatching {
                            // A missing body becomes "". JSONObject("") throws JSONException,
                            // which lands in onFailure and shows the network toast instead of
                            // starting a countdown.
                            onVerifyPars(it.json ?: "")
                        }.onFailure {throwable ->
                            throwable.printStackTrace()
                            ToastView.toastInfo(Shipper.getContext(), Shipper.getContext().getString(R.string.shipper_str_network_connection_exception).tr())
                        }
                    } else {
                        ToastView.toastInfo(Shipper.getContext(), it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_network_connection_exception).tr())
                    }
                }
    }

    private fun onVerifyPars(json: String) {
        // These calls toggle isClickable, not isEnabled. The enabled state of the binding button
        // stays under the control of the text watchers.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        val jsonObj = JSONObject(json)
        // optInt returns 0 when "time" is absent or not numeric. For example, a reply of
        // {"time":60} calls startTimer(60L), while a reply with no time calls startTimer(0L).
        val endTime = jsonObj.optInt("time")
        mType = jsonObj.optString("type")
        startTimer(endTime * 1L)
    }


    private fun showCountryCode() {
        val countryCodePop = CountryCodePanelPop(requireContext()).apply {
            // The popup is sized to the width of the number input row. The width falls back to 0
            // when that view is missing.
            w = mobileTvInputFrame?.width ?: 0
            this.mCurrentCountryCode = this@AccountBandWithMobileDialog.mCurrentCountryCode
            // Choosing a country updates both the visible label and the code used by later checks
            // and requests.
            callback = {
                mCountryCode?.text = it.onCode
                this@AccountBandWithMobileDialog.mCurrentCountryCode = it
            }
        }
        XPopup.Builder(requireContext())
                .hasShadowBg(false)
                .hasBlurBg(false)
                .hasStatusBarShadow(true)
                .hasNavigationBar(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .popupPosition(PopupPosition.Right)
                .asCustom(countryCodePop).show()
    }

    /**
     * The listeners and duration are set again before each start, so a new code request restarts
     * the same timer with the newly returned duration.
     */
    private fun startTimer(duration: Long) {
        mJsTimer.apply {
            setTimerListener(this@AccountBandWithMobileDialog)
            setEndTimerListener(this@AccountBandWithMobileDialog)
            setDuration(duration)
            setIsCountDown(true)
            startTimer()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.shipper_str_reget)
    }

    @SuppressLint("SetTextI18n")
    override fun onTimer(counter: Long) {
        // Each tick formats the current counter value into the countdown string shown on the code
        // button.
        mAuthCode?.text = Shipper.getContext().getString(R.string.shipper_str_reget_verification_code_count_down, counter.toString())
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    companion object {
        fun newInstance(): AccountBandWithMobileDialog {
            return AccountBandWithMobileDialog().apply {
                // The dialog reads no arguments. An empty Bundle is attached so that arguments is
                // non-null.
                arguments = Bundle()
            }
        }
    }
}
