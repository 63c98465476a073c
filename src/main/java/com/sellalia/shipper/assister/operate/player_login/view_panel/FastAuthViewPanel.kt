/*
 * Presents a full-screen quick-login panel with guest login, Google sign-in, links to the terms
 * and privacy pages, and a switch to account login. Guest and Google login both stop with a toast
 * unless the agreement box is ticked. Each then posts to the server and sends a successful result
 * through onLogInUser, which saves the user, reports analytics, fires the login callback and
 * removes every panel. initView wires all buttons to onClick, which sends each view id to its
 * handler. The host sets onAccountLogin to learn when the user picks account login.
 */
package com.sellalia.shipper.assister.operate.player_login.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.models.AuthUser
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.visibleFromLeftAnimation
import com.sellalia.shipper.assister.funs.shipper_caver.FuelResult
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperApi
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.operate.web.WebViewActivity
import com.sellalia.shipper.assister.operate.web.view_holder.KKWebViewViewUserDealPanel
import com.sellalia.shipper.assister.particle.ChannelUtil
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper
import com.sellalia.shipper.assister.third_login.GoogleSdkManager

class FastAuthViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView), View.OnClickListener{
    private var mCheckBox: CheckBox? = null
    private var tvTourist: TextView? = null

    /**
     * Invoked when the account-login button is tapped, just before this panel removes itself; when
     * it is null, the tap only closes the panel.
     */
    var onAccountLogin: (() -> Unit)? = null

    /**
     * Shared success path: saves the user with the login type its caller set (none for a guest),
     * reports analytics, passes the response as JSON to the login callback, then removes every
     * panel from the parent.
     */
    private fun onLogInUser(response: AuthUser?){
        ShipperSp.saveLogInUser(response)
        // Only a registered user sends a user id and the sign-in event; any other result,
        // including null, records a plain login event.
        if(response != null && response.isRegister){
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        }else{
            AnalyticsEventUtil.getInstance().inLogin()
        }
        ToastView.toastInfo(mContext, mContext.getString(R.string.shipper_str_login_success_hint).tr())
        Shipper.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        // Success closes every panel in the parent, not just this one, whereas back and account
        // login remove only this panel.
        removeAllFromParent()
    }

    private fun onPolicy() {
        // The policy page opens as another panel in the same parent, rather than as a separate
        // activity like the terms links.
        KKWebViewViewUserDealPanel(mContext, mParentView)
                .setWebUrl(ShipperApi.policyIdeal())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    private fun onSignByGoogle(id: Int){
        // The check compares against false, so a checkbox missing from the layout (null) lets the
        // login go ahead.
        if(mCheckBox?.isChecked == false){
            Toast.makeText(mContext, mContext.getString(R.string.shipper_tip).tr(), Toast.LENGTH_LONG).show()
            return
        }
        // The Google SDK's result identity is passed straight to the server exchange in
        // onSuccessData.
        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Sends the third-party identity to "/kkthird". A missing channel is sent as an empty string.
     * On success the result, its login type set to the identity's, goes through onLogInUser.
     */
    private fun onSuccessData(it: ArizonaGearman) {
        "/kkthird".doPost(listOf(
                "inv" to (ChannelUtil.getChannel(mContext) ?: ""),
                "openid_login_type" to it.mOpenID,
                "login_type" to it.mType,
                "nickname" to it.mNickName))
                .forRequest(mContext, ModelParse(AuthUser::class.java)){ respond: FuelResult<AuthUser> ->
            if(respond.isSuccess){
                val authUser = respond.model
                // The type is set before onLogInUser because that method saves the user object as
                // it is.
                authUser?.mLogInType = it.mType
                onLogInUser( authUser )
            }else{
                // Failure only shows a toast and keeps the panel open, so the user can try again;
                // the exception message wins over the generic network string.
                ToastView.toastInfo(Shipper.getContext(), respond.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_network_connection_exception).tr())
            }
        }
    }

    private fun touristLogin() {
        if(mCheckBox?.isChecked == false){
            Toast.makeText(mContext, mContext.getString(R.string.shipper_tip).tr(), Toast.LENGTH_LONG).show()
            return
        }

        "/kkvisitor".doPost(listOf("inv" to (ChannelUtil.getChannel(mContext) ?: "")))
                .forRequest(mContext, ModelParse(AuthUser::class.java)){ respond: FuelResult<AuthUser> ->
            if(respond.isSuccess){
                // The guest result is saved without setting a login type, unlike the third-party
                // path.
                onLogInUser( respond.model )
            }else{
                ToastView.toastInfo(Shipper.getContext(), respond.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_network_connection_exception).tr())
            }
        }
    }

    /**
     * The previous panel fades out while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_main_fast_login_dialog
    }

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        tvTourist = mContentView?.findViewById(R.id.tv_tourist)

        // Configured tourist text takes priority, and the built-in hint is used when the
        // configuration or its field is null.
        tvTourist?.text = Shipper.getConfigurator().gameBackground?.touristContent ?: Shipper.getContext().getString(R.string.shipper_str_create_visitor_account_hint)

        // All seven buttons share one listener; an id not found in the layout is skipped by the
        // safe call.
        intArrayOf(R.id.btn_dialog_s, R.id.btn_mobile_reg_clause, R.id.btn_mobile_reg_policy, R.id.btn_dialog, R.id.btn_tip, R.id.google_icon, R.id.play_page_back).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        // Both dimensions are forced to match the parent so the panel covers the whole container.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if(id == R.id.play_page_back){
            removeFromParent()
        }else if(id == R.id.btn_dialog_s){
            touristLogin()
        }else if(id == R.id.btn_tip){
            // Debouncing stops a double tap from opening the policy panel twice.
            if(DebouncingUtils.isValid(v)){
                onPolicy()
            }
        }else if(id == R.id.google_icon){
            if(DebouncingUtils.isValid(v)){
                // The view cannot be null here, because its id matched a non-null resource id.
                onSignByGoogle(v?.id!!)
            }
        }else if(id == R.id.btn_mobile_reg_clause){
            // The terms and privacy links open without checking the agreement box, since the user
            // needs to read them before ticking it.
            WebViewActivity.entry(mContext, Shipper.getContext().getString(R.string.shipper_str_service_terms), "", ShipperApi.serviceIdeal())
        }else if(id == R.id.btn_mobile_reg_policy){
            WebViewActivity.entry(mContext, Shipper.getContext().getString(R.string.shipper_str_privacy_policy), "", ShipperApi.registerProtocol())
        }else if(id == R.id.btn_dialog){
            onAccountLogin?.invoke()
            removeFromParent()
        }
    }
}
