/*
 * Runs an account sign-up panel: it reads account, password and confirmation fields, blocks
 * registration until the agreement checkbox is ticked, and posts the data with the install
 * channel. Taps go through onClick, which either closes the panel, starts registration or opens a
 * policy or service web panel on top. A successful response passes to onLogInUser, which saves the
 * user, records analytics, notifies the user-event listener and closes every panel. The checkbox
 * takes the stored agreement state only when initView runs, so onDealInit has to be called before
 * that, and removeFromParent reports the state back through the stored callback.
 */
package com.sellalia.shipper.assister.operate.player_login.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.EditTextWithDelete
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.models.AuthUser
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.visibleFromLeftAnimation
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperApi
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.operate.web.view_holder.KKWebViewViewUserDealPanel
import com.sellalia.shipper.assister.particle.ChannelUtil
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

class SignUpViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView), View.OnClickListener {

    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox? = null
    private var onDealChange: ((Boolean) -> Unit)? = null
    /**
     * Agreement state applied to the checkbox in initView; removeFromParent also falls back to it
     * when no checkbox view was found.
     */
    private var isCheckBoxChecked: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.shipper_main_register_account_v2_view_holder
    }

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // Applies the state passed through onDealInit; calling onDealInit after this point does
        // not change an already bound checkbox.
        mCheckbox?.isChecked = isCheckBoxChecked
        // Every one of these ids is sent to onClick; the safe calls skip any id that the layout
        // lacks.
        intArrayOf(
            R.id.cs_page_back,
            R.id.cs_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy
        ).forEach { mContentView?.findViewById<View?>(it)?.setOnClickListener(this) }
    }

    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }
            R.id.cs_login -> {
                onRegister()
            }
            R.id.btn_tip, R.id.tv_policy -> {
                // Debounced so that rapid taps do not stack several web panels on top of each
                // other.
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
        }
    }


    /**
     * Stores the agreement state and the change callback, then returns this so the call can be
     * chained right after construction.
     */
    fun onDealInit(isCheckBoxChecked: Boolean, onDealChange: ((Boolean) -> Unit)?): SignUpViewPanel {
        this.isCheckBoxChecked = isCheckBoxChecked
        this.onDealChange = onDealChange
        return this
    }

    private fun onPolicy() {
        // Opens the privacy page in a web panel titled with the app name, stacked over this
        // panel's content view.
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(ShipperApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(ShipperApi.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onRegister() {
        val userStr = mAccountTv?.textString ?: ""
        val passStr = mPassTv?.textString ?: ""
        val passConfirmStr = mConfirmPassTv?.textString ?: ""
        // The agreement is checked first; a missing checkbox gives null, which is not false, so
        // registration goes on.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.shipper_tip), Toast.LENGTH_LONG).show()
            return
        }
        // Only account and password must be non-empty; an empty confirmation then fails the
        // equality check, so pass "abc" with confirm "" shows the mismatch toast.
        if (userStr.isNotEmpty() && passStr.isNotEmpty()) {
            if (passConfirmStr != passStr) {
                Shipper.getContext().getString(R.string.shipper_str_password_unequal_hint).let {
                    it.tr()
                }.let {
                    ToastView.toastInfo(
                        mContext,
                        it
                    )
                }
                return
            }
            // A missing channel becomes an empty string and is still sent as the inv field.
            ChannelUtil.getChannel(mContext)
                .orEmpty()
                .let { channel ->
                    doPost(
                        "/kkenrolment",
                        listOf(
                            "user" to userStr,
                            "pass" to passStr,
                            "verify" to passConfirmStr,
                            "inv" to channel
                        ),
                    )
                        .forRequest(
                            modelParse = ModelParse(AuthUser::class.java),
                        ) {
                            // A failure shows the error's message, or the translated network-error
                            // string when there is none.
                            if (it.isSuccess) {
                                onLogInUser(it.model)
                            } else {
                                ToastView.toastInfo(
                                    Shipper.getContext(),
                                    it.e?.message ?: (Shipper.getContext()
                                        .getString(R.string.shipper_str_network_connection_exception)
                                        .let {
                                            it.tr()
                                        })
                                )
                            }
                        }
                }


        } else {
            Shipper.getContext().getString(R.string.shipper_str_name_or_password_not_null_hint).let {
                it.tr()
            }.let {
                ToastView.toastInfo(
                    mContext,
                    it
                )
            }
        }

    }

    private fun onLogInUser(response: AuthUser?) {
        // 请求成功
        response?.let { it.mLogInType = "Account" }
        ShipperSp.saveLogInUser(response)
        ToastView.toastInfo(mContext, Shipper.getContext().getString(R.string.shipper_str_register_success).let {
            it.tr()
        })
        // A fresh registration records the user id and a sign-up event, while any other response
        // records a login event.
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid.orEmpty())
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        Shipper.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        // Closes every panel in the parent, not only this one.
        removeAllFromParent()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Reports the final agreement state to the caller and falls back to the stored value if
        // the checkbox view was absent.
        onDealChange?.invoke(mCheckbox?.isChecked ?: isCheckBoxChecked)
    }
}
