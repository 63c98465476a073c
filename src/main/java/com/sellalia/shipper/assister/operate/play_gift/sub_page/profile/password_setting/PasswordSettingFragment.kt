/*
 * Fragment for setting or resetting the account password, built from a server response before the
 * user can submit. On view creation it hides the save button, shows a loading state and posts to
 * the info endpoint. The reply fills the input panel, sets the title and picks whether the current
 * password is required. Save validates the fields, posts the change and, on success, clears the
 * user and closes the activity so the user logs in again.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.assem.statelayout.StateLayout
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlowString
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

import org.json.JSONObject

class PasswordSettingFragment : ShipperFragment(), NeoPossessHooker, View.OnClickListener {

    private var mLoading: StateLayout? = null

    private var mNavBack: TextView? = null
    private var keep: TextView? = null

    private var mPanelView: NeoPossess? = null
    private var mSettingViewHolder: PasswordSettingViewPanel? = null

    /**
     * Stays true until the info reply reports "0"; the save button is hidden until then, so
     * sendOver never runs on this default.
     */
    private var isResetPw: Boolean = true

    /**
     * Throws if the response is not JSON or lacks an "info" object; requestWpInfo catches that and
     * shows the data-exception error.
     */
    private fun onEditPwdInfo(response: String) {
        val json = JSONObject(response)
        val infoJson = json.getJSONObject("info")
        val account = infoJson.optString("nick")
        mPanelView?.let {
            mSettingViewHolder = PasswordSettingViewPanel(_mActivity, it)

            mSettingViewHolder?.setOnAccountTxt(account)
            // Only the exact string "1" counts as having a password; a missing field reads as ""
            // and so as false.
            mSettingViewHolder?.setOnResetPw("1" == infoJson.optString("issetPwd"))

            mSettingViewHolder?.addToParent(this)
        }

        // The save button is revealed only after the panel exists, so sendOver reads real inputs.
        keep?.visibility = View.VISIBLE

        // optString never yields null here, so the let always runs; values other than "1" or "0"
        // keep the previous title and isResetPw.
        infoJson.optString("issetPwd")?.let { issetPwd ->
            when (issetPwd) {
                "1" -> {
                    mNavBack?.text = _mActivity.getString(R.string.shipper_pw_reset)
                    isResetPw = true
                }
                "0" -> {
                    mNavBack?.text = _mActivity.getString(R.string.shipper_pw_set)
                    isResetPw = false
                }
            }
        }
    }

    // After a successful change the user has to log in again
    internal fun onEnterLogin() {
        ToastView.toastInfo(
            _mActivity,
            tr(Shipper.getContext().getString(R.string.shipper_m_log_in_again))
        )
        // The user is cleared and the login type set before finish, so the next screen starts from
        // the auth login.
        Shipper.userEvent().userClear(_mActivity)
        Shipper.userEvent().mLoginType = "auth_login"
        _mActivity.finish()
    }

    private fun requestWpInfo() {
        // The loading overlay ends in either content or an error state with text, never left
        // spinning on a finished request.
        mLoading?.noBackground = true
        mLoading?.showLoading()
        getScope {
            "/kkeditPwdInfo".doPost().forRequestFlowString { result ->
                if (result.isSuccess) {
                    try {
                        onEditPwdInfo(result.json)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx(
                            Shipper.getContext()
                                .getString(R.string.shipper_data_exception)
                        )
                        mLoading?.showError()
                    }
                } else {
                    // A server or exception message wins; the no-network text is used only when
                    // none is available.
                    mLoading?.setErrorTextEx(
                        result.e?.message ?: Shipper.getContext()
                            .getString(R.string.shipper_str_not_network)
                    )
                    mLoading?.showError()
                }
            }
        }
    }

    /**
     * Missing panel fields read as empty strings, so the checks below reject them rather than
     * crash.
     */
    private fun sendOver() {
        val newPw = mSettingViewHolder?.newPw ?: ""
        val confirmPw = mSettingViewHolder?.confirmPw ?: ""
        val priTxt = mSettingViewHolder?.primaryPw ?: ""

        if (newPw.isEmpty()) {
            ToastView.toastInfo(_mActivity, tr(_mActivity.getString(R.string.shipper_pwd_setting_input_pwd)))
            return
        }

        // When only setting a password (isResetPw false), an empty old password is allowed and
        // sent as "".
        if (priTxt.isEmpty() && isResetPw) {
            ToastView.toastInfo(_mActivity, tr(_mActivity.getString(R.string.shipper_pwd_setting_input_pri_pwd)))
            return
        }

        if (confirmPw.isEmpty() && isResetPw) {
            ToastView.toastInfo(_mActivity, tr(_mActivity.getString(R.string.shipper_password_setting_confirm_pw)))
            return
        }

        // Also catches an empty confirmation when isResetPw is false: newPw "abc" against
        // confirmPw "" shows the mismatch toast.
        if (newPw != confirmPw) {
            ToastView.toastInfo(_mActivity, tr(_mActivity.getString(R.string.shipper_pwd_setting_pri_eq_new)))
            return
        }

        getScope {
            "/kkeditPwd".doPost(
                listOf(
                    "old_pass" to priTxt,
                    "new_pass" to newPw,
                    "q_pass" to confirmPw
                )
            ).forRequestFlowString { result ->
                if (result.isSuccess) {
                    // Success ends the session, since the old credentials are no longer valid.
                    onEnterLogin()
                } else {
                    ToastView.toastInfo(
                        _mActivity, result.e?.message
                            ?: tr(_mActivity.getString(R.string.shipper_str_not_network))
                    )
                }
            }
        }
    }

    companion object {
        /**
         * An empty Bundle is attached so the fragment always has arguments, even with none to
         * pass.
         */
        fun newInstance(): PasswordSettingFragment = PasswordSettingFragment().apply {
            arguments = Bundle()
        }
    }

    override fun getLayoutId(): Int = R.layout.shipper_main_password_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mNavBack = view.findViewById(R.id.mNavBack)
        keep = view.findViewById(R.id.keep)

        mNavBack?.setOnClickListener(this)
        keep?.setOnClickListener(this)

        // Hidden here and shown again only once the info request has succeeded.
        keep?.visibility = View.GONE

        requestWpInfo()
    }

    /**
     * A back tap leaves without saving; a save tap runs validation and may send the request.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.keep -> sendOver()
        }
    }
}
