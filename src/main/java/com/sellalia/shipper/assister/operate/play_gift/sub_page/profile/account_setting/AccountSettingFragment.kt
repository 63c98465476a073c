/*
 * Shows an account screen that loads the current nickname and password status from
 * "/kkeditPwdInfo", then lets the user save a new account name and password through "/kkeditAcc".
 * onInitView hides the save button and starts the load. onEditPwdInfo then either shows the save
 * button or, when no password is set, opens AccountSettingPop. Closing that popup either opens
 * PasswordSettingFragment or leaves this screen. isFirstRequestWp makes the screen reload the info
 * each time it becomes visible again after that detour. A successful save also renames the
 * matching cached account in ShipperSp before the screen closes.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.EditTextWithDelete
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlowString
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.password_setting.PasswordSettingFragment
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

import org.json.JSONObject

class AccountSettingFragment : ShipperFragment() {
    companion object {
        /**
         * The title travels in the arguments bundle so onCreate can read it back even after the
         * fragment is recreated.
         */
        fun newInstance(title: String): AccountSettingFragment {
            val bundle = Bundle()
            val fragment = AccountSettingFragment()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var accountSettingPop: AccountSettingPop? = null
    private var mTitle = ""
    private var mLoading: LoadingLayout? = null
    private var mAccountPri: TextView? = null
    private var mInputAccountNew: EditTextWithDelete? = null
    private var mSettingPassWord: EditTextWithDelete? = null
    private var mKeep: TextView? = null

    override fun getLayoutId(): Int = R.layout.shipper_main_account_setting_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no title the value falls back to an empty string, which becomes the
        // back button text.
        mTitle = arguments?.getString("title") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mNavBack).apply {
            text = mTitle
            setOnClickListener {
                pop()
            }
        }
        mLoading = view.findViewById(R.id.mLoading)
        mAccountPri = view.findViewById(R.id.mAccountPri)
        mInputAccountNew = view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)
        mKeep = view.findViewById<TextView>(R.id.keep)?.apply {
            setOnClickListener {
                onKeep()
            }
        }
        // The save button stays hidden until onEditPwdInfo confirms that a password already
        // exists, so nothing can be saved before the info loads.
        mKeep?.visibility = View.GONE
        requestWpInfo()
    }

    /**
     * Set only after the info response reports no password. From then on every onSupportVisible
     * reloads the info, so coming back from PasswordSettingFragment picks up the new state.
     */
    private var isFirstRequestWp = false

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isFirstRequestWp) {
            requestWpInfo()
        }
    }

    private fun onEditPwdInfo(response: String) {
        // Throws if the response is not JSON or has no "info" object; requestWpInfo catches this
        // and shows the data error instead.
        val jsonObject = JSONObject(response).getJSONObject("info")
        val nick = jsonObject.optString("nick")
        mAccountPri?.text = nick
        // Only the exact string "0" counts as unset. Any other value shows the save button,
        // including a missing key, which optString returns as "".
        if (jsonObject.optString("issetPwd") == "0") {
            // 未设置过 密码
            isFirstRequestWp = true
            showPop()
        } else {
            mKeep?.visibility = View.VISIBLE
        }
    }

    private fun onKeep() {
        val account = mInputAccountNew?.textString ?: ""
        val pass = mSettingPassWord?.textString ?: ""
        // The checks run in order and each returns early, so only the first empty field is
        // reported and no request is sent.
        if (account.isEmpty()) {
            ToastView.toastInfo(_mActivity, Shipper.getContext().getString(R.string.shipper_account_setting_input_account_new).tr())
            return
        }
        if (pass.isEmpty()) {
            ToastView.toastInfo(_mActivity, Shipper.getContext().getString(R.string.shipper_account_setting_input_pass_word).tr())
            return
        }
        getScope {
            doPost(
                "/kkeditAcc",
                listOf("pwd" to pass, "nick" to account),
            ).forRequestFlowString(_mActivity) { result ->
                if (result.isSuccess) {
                    // 更新缓存
                    val accountList = ShipperSp.getAccountList()
                    // With no logged-in user the id is "", which matches only cached entries whose
                    // userid is null or empty.
                    val userid = Shipper.userEvent().loginUserInfo()?.userid ?: ""
                    // Only the first matching entry gets the new name; the whole list is then
                    // written back.
                    for (accountBean in accountList) {
                        if ((accountBean.userid ?: "") == userid) {
                            accountBean.user = account
                            break
                        }
                    }
                    ShipperSp.setAccounts(accountList)
                    ToastView.toastInfo(
                        _mActivity,
                        Shipper.getContext().getString(R.string.shipper_account_setting_succeed)
                            .tr()
                    )
                    pop()
                } else {
                    ToastView.toastInfo(
                        _mActivity, result.e?.message ?: Shipper.getContext()
                            .getString(R.string.shipper_str_not_network).tr()
                    )
                }
            }
        }
    }

    /**
     * Shows the loading state, then replaces it with either the content or an error message.
     * Unlike onKeep, this request passes no activity to forRequestFlowString.
     */
    private fun requestWpInfo() {
        mLoading?.showLoading()
        getScope {
            doPost("/kkeditPwdInfo").forRequestFlowString { result ->
                if (result.isSuccess) {
                    // 请求成功
                    try {
                        onEditPwdInfo(result.json)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setMErrorText(
                            Shipper.getContext().getString(R.string.shipper_data_exception)
                                .tr()
                        )
                        mLoading?.showError()
                    }
                } else {
                    // 请求失败
                    mLoading?.setMErrorText(
                        result.e?.message ?: Shipper.getContext()
                            .getString(R.string.shipper_str_not_network).tr()
                    )
                    mLoading?.showError()
                }
            }
        }
    }

    private fun showPop() {
        // The field is never reset, so the popup opens at most once per fragment instance, even
        // though each later visit reloads the info and calls showPop again.
        if (accountSettingPop != null) {
            return
        }
        accountSettingPop = AccountSettingPop(_mActivity)
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // The flag is true only if the tips_pw view was tapped. Any other dismissal,
                    // such as the exit button, closes this screen.
                    if ((accountSettingPop != null) && accountSettingPop!!.tips_pw) {
                        toPw()
                    } else {
                        pop()
                    }
                }
            })
            .asCustom(accountSettingPop).show()
    }

    private fun toPw() {
        start(PasswordSettingFragment.newInstance())
    }
}
