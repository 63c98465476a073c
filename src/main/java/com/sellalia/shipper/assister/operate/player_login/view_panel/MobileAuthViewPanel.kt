/*
 * Runs a phone-number login screen where the user picks a dial code, enters a number, requests an
 * SMS code and then submits number and code. Tapping the code button validates the number, posts
 * to /kksendmobile, and on success locks the button and starts a countdown that updates and
 * finally re-enables it. Tapping next validates the number, asks onPolicyAgree, checks the code
 * field, posts to /kkphone and hands the returned AuthUser to onLogInUser, which saves it, reports
 * events and closes the panels. mCurrentCountryCode is shared state read by validation and by both
 * requests, and every removal path stops the timer.
 */
package com.sellalia.shipper.assister.operate.player_login.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.dial_code.CountryCodePanelPop
import com.sellalia.shipper.assister.dial_code.CountryCodingV2
import com.sellalia.shipper.assister.funs.assem.EditTextWithDelete
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.models.AuthUser
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.timer.EndTimerListener
import com.sellalia.shipper.assister.funs.particle.timer.ITimerListener
import com.sellalia.shipper.assister.funs.particle.timer.TimerDelegate
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.operate.web.view_holder.KKV2WebViewViewPanel
import com.sellalia.shipper.assister.particle.ChannelUtil
import com.sellalia.shipper.assister.particle.KKUtil
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper
import org.json.JSONObject
import java.util.Locale

/**
 * The panel is its own click listener and countdown listener, so all button and timer callbacks
 * land in the methods below.
 */
class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView),
    View.OnClickListener, ITimerListener, EndTimerListener {
    private var mInputMobileFrame: View?=null
    //默认国家或地区
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    /**
     * Login runs only when this returns true; if it is null, invoke() yields null, the comparison
     * is false and nothing happens.
     */
    var onPolicyAgree:(() -> Boolean)? = null

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.shipper_main_mobile_v2_login_view_holder

    private var tvCountryCode: TextView? = null
    private var mobileTv: EditTextWithDelete? = null
    private var verifyNext: TextView? = null
    private var mAuthCode: EditTextWithDelete? = null
    private var getAuthCode: Button? = null


    /**
     * Fills the parent in both directions, centred.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = LayoutParams.MATCH_PARENT
            width = LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        // Every lookup goes through the nullable mContentView, so each view reference may stay
        // null and is used with safe calls.
        mAuthCode=mContentView?.findViewById(R.id.edt_mobile_reg_et)
        getAuthCode=mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)
        tvCountryCode = mContentView?.findViewById<TextView>(R.id.tvCountryCode)
        tvCountryCode?.setText(mCurrentCountryCode.onCode)
        mobileTv = mContentView?.findViewById<EditTextWithDelete>(R.id.mobileTv)
        verifyNext = mContentView?.findViewById<TextView>(R.id.txt_mobile_verify_next)

        // Both text watchers apply the same rule: next is selected only when number and code are
        // both non-empty, e.g. a number with an empty code gives false; selection is visual only,
        // since onClick still runs its own checks.
        mAuthCode?.setOnAfterTextChanged {
            verifyNext?.isSelected = if (mobileTv?.getTextString().isNullOrEmpty().not() && mAuthCode?.getTextString().isNullOrEmpty().not()) {
                true
            } else {
                false
            }
        }

        mobileTv?.setOnAfterTextChanged {
            verifyNext?.isSelected = if (mobileTv?.getTextString().isNullOrEmpty().not() && mAuthCode?.getTextString().isNullOrEmpty().not()) {
                true
            } else {
                false
            }
        }

        // These four ids all route to onClick below.
        val ids = intArrayOf(
            R.id.contact_sever,
            R.id.txt_mobile_verify_next,
            R.id.mCountryCode,
            R.id.btn_mobile_reg_code
        );
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
           R.id.mCountryCode->{
               showCountryCode(v)
            }
            R.id.txt_mobile_verify_next -> {
                if (!checkMobile()) return
                if (!checkMobile()) return
                // A null callback or a false answer silently skips login here.
                if(onPolicyAgree?.invoke() == true){
                    onLogIn()
                }
            }
            R.id.btn_mobile_reg_code -> {
                if (!checkMobile()) return
                onVerify()
            }
            R.id.contact_sever -> {
                // Repeated quick taps on the same view are dropped, so only one service-center
                // entry starts.
                if(DebouncingUtils.isValid(v))
                    showContactSever()
            }
        }
    }

    private fun showContactSever() {
        // The cast requires the panel's context to be an Activity, otherwise it throws.
        Shipper.userEvent().enterServiceCenter(mContext as Activity)
    }

    private fun showCountryCode(v:View?) {
        CountryCodePanelPop(mContext).apply {
            // The picker is sized from the input frame; before layout both width and height are 0.
            w = mInputMobileFrame?.width ?: 0
            mCurrentCountryCode = this@MobileAuthViewPanel.mCurrentCountryCode
            anchorHeight = 2*(mInputMobileFrame?.height ?: 0)
            // Choosing an entry updates both the visible code and the state used by validation and
            // requests.
            callback = {
                tvCountryCode?.text = it.onCode
                this@MobileAuthViewPanel.mCurrentCountryCode = it
            }
            // Destroyed on dismiss, so every tap builds a fresh picker that slides in from the
            // right.
            XPopup.Builder(mContext)
                .hasShadowBg(false)
                .hasBlurBg(false)
                .hasStatusBarShadow(true)
                .hasNavigationBar(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .popupPosition(PopupPosition.Right)
                .asCustom(this)
                .show()
        }
    }

    private fun onWeb(title: String, url: String) {
        // Stacks a web panel with the given title and URL over this panel's content view.
        KKV2WebViewViewPanel(mContext,mParentView).setWebUrl(url).setTitleTxt(title).addToParent(mContentView)

    }

    /**
     * 验证 验证码
     */
    private fun checkAuthCode(): Boolean {
        val authcode = mAuthCode?.getTextString() ?: ""
        // An empty code shows a toast and blocks login; there is no format check.
        if (TextUtils.isEmpty(authcode)) {
            ToastView.toastInfo(mContext, Shipper.getContext().getString(R.string.shipper_str_enter_verification_code_alert).tr())
            return false
        }
        return true
    }

    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.getTextString() ?: ""
        // Only when the selected locale matches China's country code must the number pass
        // RegexUtils.isMobileExact; for any other region any non-empty string passes, e.g.
        // "12345".
        if(Locale.CHINA.country==mCurrentCountryCode.locale) {
            val check = RegexUtils.isMobileExact(mobile)
            if (!check) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.shipper_str_illegal_phone_number_hint).tr())
            }
            return check
        }else{
            if(mobile.isNullOrEmpty()){
                ToastView.toastInfo(mContext, mContext.getString(R.string.shipper_str_illegal_phone_number_hint_1).tr())
            }else {
                return true
            }
        }
        // Reached only for an empty number outside the China branch, after its toast.
        return false
    }
    /**
     * 登录
     */
    private fun onLogIn() {
        if (!checkAuthCode())
            return
        onRegister()
    }

    private fun onLogInUser(responseModule: AuthUser?) {
        // The model is tagged as a mobile login before it is saved and forwarded as JSON, so both
        // see the tag.
        responseModule?.mLogInType = "Mobile"
        ShipperSp.saveLogInUser(responseModule)
        Shipper.userEvent().onLogInCallBack(GsonUtils.toJson(responseModule));


        // A newly registered user reports the user id and a sign-up event; an existing user
        // reports a login event.
        if (responseModule?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(responseModule.userid?:"")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            /**用户登录*/
            AnalyticsEventUtil.getInstance().inLogin()
        }
        // Closes this and its sibling panels; the override below also stops the countdown.
        removeAllFromParent();
    }

    /**
     * 注册
     */
    private fun onRegister() {
        val code = mAuthCode?.getTextString() ?: ""
        val mobile = mobileTv?.getTextString() ?: ""
        // A null channel is sent as an empty string.
        val inv = ChannelUtil.getChannel(mContext)

        // Sends number, code, numeric area code and channel; a failure toasts the error message or
        // a fallback network hint.
        doPost("/kkphone", listOf(
            "user" to mobile,
            "code" to code,
            "sms_area" to mCurrentCountryCode.code.toString(),
            "inv" to (inv ?: "")))
            .forRequest(mContext, ModelParse<AuthUser>(AuthUser::class.java)) { response ->
                if (response.isSuccess)
                    onLogInUser(response.getModel())
                else
                    ToastView.toastInfo(
                        mContext,
                        response.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_network_intgerruption_and_check__hint).tr())
            }
    }

    /**
     * 验证按钮
     */
    private fun onVerify() {
        val mobile = mobileTv?.getTextString() ?: ""
        // This request sends onCode as sms_area, while the login request sends code.
        doPost("/kksendmobile", listOf("user" to mobile, "type" to "login", "sms_area" to mCurrentCountryCode.onCode))
            .forRequestString(mContext) { response ->
                if (response.isSuccess) {
                    // A malformed JSON body throws from JSONObject and is turned into a toast
                    // instead of a crash.
                    try {
                        onVerifyPars(response.json)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(mContext, Shipper.getContext().getString(R.string.shipper_str_network_connection_exception).tr())
                    }
                }else{
                    ToastView.toastInfo(mContext,
                        response.e?.message ?: mContext.getString(R.string.shipper_str_network_connection_exception).tr())
                }
            }
    }

    private fun onVerifyPars(response: String) {
        // The button stays locked until onTheEnd, which blocks repeated code requests during the
        // countdown.
        getAuthCode?.isClickable = false
        // The duration comes from the response's "time" field, falling back to
        // shipper_base_waiting_time; e.g. {"time":60} gives 60.
        startTimer(JSONObject(response).optInt("time", Shipper.getContext().resources.getInteger(R.integer.shipper_base_waiting_time)) * 1L)
    }

    /**验证码倒计时*/
    private var mJsTimer= TimerDelegate.newInstance()

    private fun startTimer(time: Long) {
        // Listeners and duration are set before starting, so the first tick already reaches
        // onTimer.
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * The countdown stops with the panel, so it no longer updates a removed button.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * Each tick writes the remaining count into the button's retry label.
     */
    override fun onTimer(counter: Long) {
        getAuthCode?.text = Shipper.getContext().getString(R.string.shipper_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * The countdown has finished, so the button is usable again and shows the plain retry text.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.shipper_str_reget)
    }

    /**
     * Shows the panel at once, with no animation.
     */
    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mContentView?.visibility = View.VISIBLE
    }

    /**
     * Resets the form: stops any countdown, unlocks the code button and empties both fields.
     */
    fun clear() {
        stopTimer();
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }
}
