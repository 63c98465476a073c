/*
 * Shows a full-screen login panel whose RadioGroup picks between an account panel and a mobile
 * panel inside a ViewSwitcher, with extra icons for Google, Facebook, Twitter, LINE and TikTok
 * sign-in. Each third-party flow first checks the agreement checkbox. It then hands the SDK's
 * ArizonaGearman to onSuccessData, which posts it to "/kkthird" and passes the parsed AuthUser to
 * onLogInUser. That method saves the user, logs analytics, notifies Shipper.userEvent() and
 * removes the panel stack. initView must run before any click, since it looks up the views, builds
 * both sub-panels and wires the listeners; removal also unregisters the result launcher.
 */
package com.sellalia.shipper.assister.operate.player_login.view_panel

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.models.AuthUser
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperApi
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.operate.web.view_holder.KKV2WebViewViewPanel
import com.sellalia.shipper.assister.operate.web.view_holder.KKWebViewViewUserDealPanel
import com.sellalia.shipper.assister.particle.ChannelUtil
import com.sellalia.shipper.assister.particle.HttpImpl
import com.sellalia.shipper.assister.particle.HttpRequestFrame
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil
import com.sellalia.shipper.assister.shipper.Shipper
import com.sellalia.shipper.assister.third_login.FaceBookSdkManager
import com.sellalia.shipper.assister.third_login.GoogleSdkManager
import com.sellalia.shipper.assister.third_login.LineSdkManager
import com.sellalia.shipper.assister.third_login.SevenPlayTwitterManager
import com.sellalia.shipper.assister.third_login.tiktok.TiktokManager

class AuthViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView),
    View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

    private var mAccount: AccountLoginViewPanel? = null
    private var mMobileLogin: MobileAuthViewPanel? = null
    private var mLogin: RadioGroup? = null
    private var mCheckbox: CheckBox? = null
    /**
     * Index of the RadioGroup child whose page is currently shown; it starts at 0, the child a
     * ViewSwitcher displays first, and showLayer compares against it to pick a one-step animation.
     */
    private var showIndex = 0
    private var mViewSwitcher: ViewSwitcher? = null
    /**
     * Loading overlay; its isHttpsRequest flag is what onSuccessData uses to refuse a second
     * request while one is running.
     */
    private var mLoading: HttpRequestFrame? = null
    private var mIdGameInSignInResult: ActivityResultLauncher<String>? = null
    private var mLoginFl: FrameLayout? = null

    /**
     * Unregisters the launcher if one is held and nulls it, so calling this again from both
     * removal paths does nothing the second time.
     */
    private fun onUnRegisterForSignInResult() {
        mIdGameInSignInResult?.unregister()
        mIdGameInSignInResult = null
    }

    private fun onTwitterLogIn() {
        // The guard only stops when the checkbox exists and is unchecked; if the view was not
        // found, null == false is false and the login goes ahead.
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Shipper.getContext(), tr(R.string.shipper_tip))
            return
        }
        // mContext must be an Activity here, otherwise the cast throws ClassCastException before
        // the SDK is reached.
        SevenPlayTwitterManager.getInstance()
            .logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mArizonaGearman: ArizonaGearman) {
                    onSuccessData(mArizonaGearman)
                }
            })
    }

    private fun onFacebookLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Shipper.getContext(), tr(R.string.shipper_tip))
            return
        }
        FaceBookSdkManager.getInstance()
            .resultRegister(mContext) { authReply -> onSuccessData(authReply) }
    }

    private fun onSignByGoogle(id: Int) {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Shipper.getContext(), tr(R.string.shipper_tip))
            return
        }
        GoogleSdkManager.getInstance().auth(mContext) { authReply -> onSuccessData(authReply) }
    }

    private fun onLineLogIn() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Shipper.getContext(), tr(R.string.shipper_tip))
            return
        }
        LineSdkManager.getInstance().auth(mContext) { authReply -> onSuccessData(authReply) }
    }


    private fun onSuccessData(arizonaGearman: ArizonaGearman) {
        // While a request is in flight the new result is dropped with a toast, so at most one
        // /kkthird request runs at a time from this panel.
        if (mLoading != null && mLoading!!.isHttpsRequest) {
            ToastView.toastInfo(
                Shipper.getContext(),
                tr(Shipper.getContext().getString(R.string.shipper_str_register_success))
            )
            return
        }
        mLoading?.showLoading()
        // A null channel is sent as an empty "inv" value rather than being left out of the post.
        val channel = ChannelUtil.getChannel(mContext)
        val query = doPost(
            "/kkthird",
            listOf(
                "inv" to (channel ?: ""),
                "openid_login_type" to arizonaGearman.mOpenID,
                "login_type" to arizonaGearman.mType,
                "nickname" to arizonaGearman.mNickName
            )
        )
        // The callback hides the loading overlay before branching, so both success and failure
        // return the panel to its content state.
        query.forRequest(ModelParse<AuthUser?>(AuthUser::class.java)
        ) { response ->
            mLoading?.showContent()
            if (response.isSuccess) {
                val logInUser = response.getModel()
                // The provider type from the SDK result is stamped onto the parsed user so the
                // saved record carries how the login happened; a null model skips this but still
                // reaches onLogInUser.
                logInUser?.mLogInType = arizonaGearman.mType
                onLogInUser(logInUser)
            } else {
                // The exception's message is shown when present; with no exception or no message,
                // the generic network-error string is used.
                val message =
                    response.getE()?.message
                        ?: tr(R.string.shipper_str_network_connection_exception)
                ToastView.toastInfo(Shipper.getContext(), message)
            }
        }
    }

    /**
     * Saves the user even when it is null. A registered user reports userId plus gameSigIn, while
     * a null or unregistered user reports inLogin. The login frame is hidden before the host is
     * told the user's JSON and the whole panel stack is removed.
     */
    private fun onLogInUser(response: AuthUser?) {
        ShipperSp.saveLogInUser(response)
        if (response != null && response.isRegister) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        ToastView.toastInfo(
            mContext,
            tr(R.string.shipper_str_login_success_hint)
        )
        mLoginFl?.visibility = View.GONE
        Shipper.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }

    /**
     * Passes the current checkbox state into the sign-up panel, and the callback writes any change
     * made there back, so both screens share one agreement state.
     */
    private fun onRegister() {
        SignUpViewPanel(mContext, mParentView)
            .onDealInit((mCheckbox?.isChecked == true)) {
                mCheckbox?.isChecked = it
            }
            .addToParent(mContentView)
    }

    override fun getLayoutId() = R.layout.shipper_login

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)
        // Listeners are wired before the sub-panels are built; the sub-panels look up their own
        // views inside their own groups.
        initListener()
        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let { group ->
            mMobileLogin = MobileAuthViewPanel(
                mContext,
                group
            ).apply {
                // The mobile panel asks this callback before acting; it returns the checkbox state
                // and shows the agreement tip when it is unchecked.
                onPolicyAgree = {
                    val isCheckbox = mCheckbox?.isChecked == true
                    if (!isCheckbox) {
                        ToastView.toastInfo(
                            this@AuthViewPanel.mContext,
                            tr(R.string.shipper_tip)
                        )
                    }
                    isCheckbox
                }
            }
            mMobileLogin?.addToParent(this)
        }

        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let { group ->
            mAccount = AccountLoginViewPanel(
                mContext,
                group
            )
            mAccount?.addToParent(this)
            // Same agreement gate as the mobile panel, so both login modes depend on the one
            // checkbox in this layout.
            mAccount?.onPolicyAgree = {
                val isCheckbox = mCheckbox?.isChecked == true
                if (!isCheckbox) {
                    ToastView.toastInfo(
                        mContext,
                        tr(R.string.shipper_tip)
                    )
                }
                isCheckbox
            }
            // Register and forget-password requests from the account panel open new panels stacked
            // over this one.
            mAccount?.registerAction = {
                onRegister()
            }
            mAccount?.forgetAction = {
                onForget()
            }
        }
        // Syncs the switcher to whichever radio starts checked before the change listener is
        // attached, so this first sync does not also clear the inputs in both sub-panels.
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }

    private fun onForget() {
        ForgetPassWordViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    /**
     * Every listed view gets the click listener. On the Google channel the Facebook, Twitter and
     * LINE icons are hidden, and the other-login entry is hidden unless the configurator's
     * isOnTourist is true. An id that is missing from the layout is skipped.
     */
    private fun initListener() {
        // A missing gameBackground counts as non-tourist, which hides the other-login entry.
        val gameBackground = Shipper.getConfigurator().gameBackground
        val isTourist = gameBackground?.isOnTourist() ?: false
        val listener = intArrayOf(  R.id.tv_other_login,
                                    R.id.btn_tip,
                                    R.id.tv_server,
                                    R.id.tv_policy,
                                    R.id.google_icon,
                                    R.id.facebook_icon,
                                    R.id.twitter_icon,
                                    R.id.line_icon,
                                    R.id.tiktok_icon,
                                    R.id.cs_page_back)
        listener.forEach {
            val view: View? = mContentView?.findViewById<View>(it)?.apply {
                setOnClickListener(this@AuthViewPanel)
            }
            // On the Google channel the ids returned by extra() are hidden after getting their
            // listener, so they stay wired but unseen.
            if (HttpImpl.getInstance().isGoogleChannel && extra().contains(it)) {
                view?.visibility = View.GONE
            }

            if (!isTourist && extraLeve2().contains(it)) {
                view?.visibility = View.GONE
            }
        }
    }

    private fun extraLeve2() = arrayListOf<Int>(
        R.id.tv_other_login
    )

    private fun extra() = arrayListOf<Int>(
        R.id.facebook_icon,
        R.id.twitter_icon,
        R.id.line_icon
    )

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    /**
     * Every branch except Google is debounced per view. Google first checks for an existing
     * session, so a logged-in user closes the panel without starting the SDK.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.tv_other_login -> {
                if (DebouncingUtils.isValid(v)) {
                    showFastLoginDialog()
                }
            }
            R.id.cs_page_back -> {
                if (DebouncingUtils.isValid(v)) {
                    removeFromParent()
                }
            }
            R.id.btn_tip, R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.google_icon -> {
                if (preLogin()) {
                    removeAllFromParent()
                    return
                }
                if (DebouncingUtils.isValid(v)) {
                    onSignByGoogle(id!!)
                }
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
            R.id.facebook_icon -> {
                if (DebouncingUtils.isValid(v)) {
                    onFacebookLogIn()
                }
            }
            R.id.twitter_icon -> {
                if (DebouncingUtils.isValid(v)) {
                    onTwitterLogIn()
                }
            }
            R.id.line_icon -> {
                if (DebouncingUtils.isValid(v)) {
                    onLineLogIn()
                }
            }
            R.id.tiktok_icon -> {
                if (DebouncingUtils.isValid(v)) {
                    enterTiktok()
                }
            }
        }
    }

    private fun enterTiktok() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Shipper.getContext(), tr(R.string.shipper_tip))
            return
        }
        TiktokManager.getInstance()
            .logIn(mContext as Activity,
                object : TiktokManager.TiktokLoginCallBack {
                    override fun onAccessToken(mAuthCode: ArizonaGearman) {
                        onSuccessData(mAuthCode)
                    }
                }
            )
    }

    /**
     * Returns true when the host still has a session: it reports the same analytics split as
     * onLogInUser and removes the panel stack; otherwise it returns false and changes nothing.
     */
    private fun preLogin(): Boolean {
        if (!Shipper.userEvent().isLogOut) {
            val logInUser = Shipper.userEvent().loginUserInfo()
            if ( logInUser != null && logInUser.isRegister) {
                AnalyticsEventUtil.getInstance().userId(logInUser.userid ?: "")
                AnalyticsEventUtil.getInstance().gameSigIn()
            } else {
                AnalyticsEventUtil.getInstance().inLogin()
            }
            removeAllFromParent()
            return true
        }
        return false
    }

    /**
     * Service page and policy page are both web panels stacked over this one, titled with the app
     * name.
     */
    private fun onServer() {
        KKV2WebViewViewPanel(mContext, mParentView)
            .setWebUrl(ShipperApi.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(ShipperApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * Forces the panel to fill its parent in both directions, whatever size the base class gives.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Choosing account login in the fast-login panel checks the account radio, which fires
     * onCheckedChanged and so switches the page and clears both inputs.
     */
    private fun showFastLoginDialog() {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(Shipper.getContext(), tr(R.string.shipper_tip))
            return
        }
        FastAuthViewPanel(mContext, mParentView).apply {
            onAccountLogin = {
                mLogin?.check(R.id.btn_account_login_btn)
            }
        }.addToParent(mContentView)
    }

    private fun showLayer() {
        mLogin?.let {
            // Index counts every child of the group, not only RadioButtons; if none is checked it
            // stays 0.
            var checkIndex = 0
            for (i in 0 until it.childCount) {
                val childAt = it.getChildAt(i)
                if (childAt is RadioButton && childAt.isChecked) {
                    checkIndex = i
                    break
                }
            }
            // Example: showIndex 0 and checked index 1 gives a difference of 1 and calls showNext;
            // from 2 back to 0 the difference is -2, so displayedChild is set to 0 directly.
            if (checkIndex - showIndex == 1) {
                mViewSwitcher?.showNext()
            } else if (checkIndex - showIndex == -1) {
                mViewSwitcher?.showPrevious()
            } else if (checkIndex - showIndex == 0) {
            } else {
                mViewSwitcher?.displayedChild = checkIndex
            }

            // Recorded after switching so the next comparison starts from the page now shown.
            showIndex = checkIndex
        }
    }

    /**
     * Any radio change re-syncs the page and wipes entered data in both sub-panels, not just the
     * one being left.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    override fun onRemove() {
        super.onRemove()
        // Stops the loading overlay's timer once the panel is removed, after the base class's
        // removal work.
        mLoading?.endTimer()
    }
}
