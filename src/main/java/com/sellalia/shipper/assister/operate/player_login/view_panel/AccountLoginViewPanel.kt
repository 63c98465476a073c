/*
 * Presents the account-and-password login form inside a host container and sends the credentials
 * to the server. initView binds the views, fills in the account field in some cases, and attaches
 * text watchers and click listeners. The watchers and the login click share check(), so the
 * button's selected state and the login gate follow the same rule. A successful login is saved,
 * reported to analytics and passed to Shipper.userEvent() as JSON, and then the panel removes
 * itself. The owner supplies the policy, forgot-password and register hooks.
 */
package com.sellalia.shipper.assister.operate.player_login.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.EditTextWithDelete
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.models.AuthUser
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.operate.player_login.AuthEventProxy
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil
import com.sellalia.shipper.assister.shipper.Shipper

class AccountLoginViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), View.OnClickListener {

    private var btnLogin: TextView? = null
    private var loginPass: EditTextWithDelete? = null
    private var loginAccount: EditTextWithDelete? = null

    /**
     * True only when both fields hold at least one character. For example, account "a" with an
     * empty password gives false, and whitespace alone counts as filled.
     */
    private fun check(): Boolean {
        return (loginPass?.getTextString() ?: "").length > 0
                && (loginAccount?.getTextString() ?: "").isNotEmpty()
    }

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)

        //on auth login, prefill the first saved account if one exists
        (mContext as? AuthEventProxy)?.apply {
            // The comparison with true treats a null result as not being an auth login. Only the
            // entry at index 0 of the saved account list is used.
            if (this.isAuthLogin() == true) {
                val loginUsers = ShipperSp.getAccountList()
                if (loginUsers.isNotEmpty()) {
                    loginAccount?.setText(loginUsers[0].user ?: "")
                }
            }
        }

        // Both watchers re-run check(), so an edit to either field updates the highlight. The
        // highlight is only visual, because onClick checks again before logging in.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        // The panel handles clicks for all four ids; an id missing from the layout is skipped by
        // the safe call.
        intArrayOf(
            R.id.contact_sever,
            R.id.ll_forget,
            R.id.ll_register,
            R.id.btn_login
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            this.gravity = Gravity.CENTER
            this.height = ViewGroup.LayoutParams.MATCH_PARENT
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_main_account_v2_login_view_holder
    }

    /**
     * Return false to stop the login; when the hook is null, the login goes ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // The debounce check ignores rapid repeat taps on this view.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }

            R.id.ll_forget -> {
                forgetAction?.invoke()
            }

            R.id.ll_register -> {
                registerAction?.invoke()
            }

            R.id.btn_login -> {
                if (check()) {
                    onLogin()
                }
            }
        }
    }

    private fun onLogin() {
        if (this.onPolicyAgree?.invoke() == false) return
        doPost(
            "/kkland", listOf(
                "user" to (loginAccount?.getTextString() ?: ""),
                "pass" to (loginPass?.getTextString() ?: "")
            )
        ).forRequest(mContext, ModelParse(AuthUser::class.java)) {
            if (it.isSuccess) {
                onLogInUser(it.model)
            } else {
                // Shows the error message when one exists; otherwise shows the translated
                // network-interruption hint.
                ToastView.toastInfo(
                    mContext,
                    it.e?.message
                        ?: Shipper.getContext()
                            .getString(R.string.shipper_str_network_intgerruption_and_check__hint)
                            .tr()
                )
            }
        }
    }

    private fun onLogInUser(response: AuthUser?) {
        // Set before saving and serializing, so both the stored user and the emitted user carry
        // the "Account" login type.
        response?.mLogInType = "Account"
        // A registration records the user id and then a sign-in event; any other result records a
        // login event.
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        ShipperSp.saveLogInUser(response)
        Shipper.userEvent().onLogInCallBack(
            GsonUtils.toJson(response)
        )
        // Runs last, after the user has been saved and the callback has fired.
        this.removeAllFromParent()
    }

    private fun showContactSever() {
        // mContext must be an Activity, or this cast throws.
        Shipper.userEvent().enterServiceCenter(mContext as Activity)
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }
}
