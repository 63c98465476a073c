/*
 * Runs a quick-login screen that lists the accounts saved in ShipperSp, newest login first, and
 * logs back in with the saved token of the one chosen. initView loads that list into mLs and shows
 * its first entry. Tapping the name opens a dropdown, a HistoryAccountViewPanel, that reads mLs
 * and selectedItemPosition and writes back the new selection and any deletions. Login goes through
 * showProtocol, which may first show the agreement dialog, and then onLogIn, which posts uid and
 * token and saves the returned user. mLs is written back to ShipperSp whenever the panel is
 * removed.
 */
package com.sellalia.shipper.assister.operate.player_login.user_account_switch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.models.AuthUser
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperApi
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.operate.player_login.AuthAlertDialog
import com.sellalia.shipper.assister.operate.player_login.view_panel.AuthViewPanel
import com.sellalia.shipper.assister.operate.web.view_holder.KKWebViewViewUserDealPanel
import com.sellalia.shipper.assister.particle.HttpRequestFrame
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

/**
 *  快速登入功能
 */
class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView), View.OnClickListener {

    private var mLoading: HttpRequestFrame? = null

    private var mDropIcon: View? = null

    private var username: TextView? = null

    private var mUserList: View? = null

    private var mCheckbox: CheckBox? = null


    /**
     * Index into mLs. It stays 0 even when the list is empty, so every read of mLs through it
     * needs a bounds check.
     */
    private var selectedItemPosition = 0

    /**
     * The same list instance is handed to the popup panel, so deletions made there are seen here
     * without copying.
     */
    private var mLs: MutableList<AuthUser> = mutableListOf()


    /**
     * Overrides the inherited params so the panel is centred and fills its parent in both
     * directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }


    /**
     * Fades out the previous piece and shows this one at once, with no entry animation of its own.
     */
    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_token_view_holder
    }

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        intArrayOf(
            R.id.btn_login,
            R.id.rl_other_login,
            R.id.tv_username,
            R.id.cs_page_back,
            R.id.btn_tip
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // The !! in onAccountList throws if ShipperSp returns a null list.
        mLs.addAll(onAccountList())
        // On an empty list the name view keeps its layout text and the login button does nothing,
        // because of the bounds check below.
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                showProtocol {
                    if (selectedItemPosition >= 0 && selectedItemPosition < mLs.size) {
                        val item = mLs[selectedItemPosition]
                        val token = item.getToken()
                        val uid = item.userid ?: ""
                        // Calls the server only when the chosen account is not the current one;
                        // otherwise the activity closes. A null userid is compared as "".
                        if (ShipperSp.getUserid() != uid) {
                            onLogIn(token, uid = uid)
                        } else {
                            ((mContext) as Activity).finish()
                        }
                    }
                }
            }
            R.id.rl_other_login -> {
                // DebouncingUtils rejects a repeat click on the same view that comes too soon, so
                // a double tap cannot open two panels.
                if (DebouncingUtils.isValid(v)) {
                    intoLogin()
                }
            }
            R.id.tv_username -> {
                onShowPop()
            }
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.cs_page_back -> {
                ((mContext) as Activity).finish()
            }
        }
    }

    private fun onPolicy() {
        KKWebViewViewUserDealPanel(
            mContext,
            mParentView
        ).setWebUrl(ShipperApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * 按上次登入时间倒序排列的账号列表
     */
    private fun onAccountList(): List<AuthUser> {
        // sortBy orders by lastLogInTime ascending, and reversed() returns a new list newest
        // first. Times 5, 9, 2 become 2, 5, 9 and then 9, 5, 2.
        return ShipperSp.getAccountList()!!.run {
            if (size > 1) {
                sortBy {
                    return@sortBy it.lastLogInTime
                }
            }
            reversed()
        }
    }

    /**
     * 展开视图
     */
    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.shipper_history_account_view_pop, null)
        val contentAction = contentView.findViewById<NeoPossess>(R.id.mContentP)
        val viewHolder = object : HistoryAccountViewPanel(mContext, contentAction) {
            override fun onAccountList(): List<AuthUser> {
                return mLs
            }

            override fun selectedItemPosition(): Int {
                return selectedItemPosition
            }
        }
        // The popup takes the width of the account row and a fixed height of 160dp.
        viewHolder.mViewWidth = mUserList?.width ?: 0
        viewHolder.mViewHeight = SizeUtils.dp2px(160f)
        contentAction.addViewHolder(this, viewHolder)
        val pop =
            PopupWindow(contentView, viewHolder.mViewWidth, viewHolder.mViewHeight).apply {
                // A null index keeps the current selection, but the name is still refreshed and
                // the popup closed.
                viewHolder.onAction = {
                    selectedItemPosition = it ?: selectedItemPosition
                    username?.text = mLs[selectedItemPosition].user
                    dismiss()
                }
                viewHolder.onItemDeleteAction = {
                    if (it != null) {
                        mLs.remove(mLs[it])
                        // kept at once, whichever way the screen is then left
                        ShipperSp.setAccounts(mLs)
                        // Deleting the last account closes the popup and opens the full login
                        // panel. Deleting the selected one falls back to entry 0, the newest
                        // login.
                        if (mLs.isEmpty()) {
                            dismiss()
                            intoLogin()
                        } else if (it == selectedItemPosition) {
                            selectedItemPosition = 0
                            username?.text = mLs[0].user
                        } else if (it < selectedItemPosition) {
                            // keep the selection on the same account after the list shifts
                            selectedItemPosition--
                        }
                    }
                }
                // Restores the drop arrow however the popup is closed, including by an outside
                // touch.
                setOnDismissListener {
                    mDropIcon?.isSelected = false
                }
                isOutsideTouchable = true
                isTouchable = true
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                animationStyle = android.R.anim.fade_in
            }
        // The negative y offset of one row height lays the popup over the row instead of below it.
        pop.showAsDropDown(mUserList, 0, -(mUserList?.height ?: 0))
    }


    private fun showProtocol(mCallBack: (() -> Unit)?) {
        // The agreement dialog is shown only when the configured protocol is non-empty and this is
        // the first launch.
        val hasProtocol = Shipper.getConfigurator().getGameApiUrl()?.protocol?.isNotEmpty() ?: false
        if (hasProtocol && Shipper.getConfigurator().isFirstLaunched()) {
            val dialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        // The login callback runs only after the user agrees. Declining leaves the
                        // first-launch flag set, so the dialog appears again next time.
                        if (dialog.isAgree) {
                            Shipper.getConfigurator().firstLaunched(false)
                            mCallBack?.invoke()
                        }
                    }
                })
                .shadowBgColor(Color.TRANSPARENT)
                .asCustom(dialog)
                .show()
        } else {
            mCallBack?.invoke()
        }
    }

    /**
     * 删除账号
     */
    private fun onDelete(position: Int) {
        mAdapter?.run {
            remove(getItem(position))
        }
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    private var mAdapter: ArrayAdapter<AuthUser>? = null

    /**
     * 登入
     */
    private fun onLogIn(
        token: String,
        uid: String
    ) {
        // An unchecked box stops login with a tip toast. This check runs after any agreement
        // dialog has already been shown; a null checkbox does not block.
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(mContext, tr(mContext.getString(R.string.shipper_tip)))
            return
        }
        // Posts uid and token as form pairs and parses the reply into an AuthUser. The block runs
        // with either the model or the error.
        doPost(
            "/kkidentifier", listOf("uid" to uid, "token" to token)
        ).forRequest(mContext, ModelParse(AuthUser::class.java)) {
            if (it.isSuccess) {
                onLogInUser(it.model)
            } else {
                ToastView.toastInfo(
                    Shipper.getContext(),
                    it.e?.message ?: tr(
                        Shipper.getContext().getString(
                            R.string.shipper_str_network_connection_exception
                        )
                    )
                )
                // Only a 400 error sends the user on to the full login panel; any other failure
                // just shows the message.
                if (it.e?.code == 400) {
                    intoLogin()
                }
            }
        }

    }

    /**
     * 登入回调
     */
    private fun onLogInUser(response: AuthUser?) {
        // Saves the list first so that any deletions made in the popup are kept; the returned
        // user then refreshes its entry, and mLs takes the refreshed list.
        ShipperSp.setAccounts(mLs)
        // Saving the logged-in user updates its entry, and mLs is then reloaded so it matches what
        // was stored.
        ShipperSp.saveLogInUser(response)
        mLs = ShipperSp.getAccountList()
        // A newly registered user sends its user id and a sign-in event; any other login sends a
        // login event.
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance()
                .userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        // Hands the user as JSON to the app's login callback, then removes all panels, which saves
        // mLs once more.
        Shipper.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }


    /**
     * Opens the full login panel on top of this one; this panel stays underneath.
     */
    private fun intoLogin() {
        AuthViewPanel(
            mContext,
            mParentView
        ).addToParent(mContentView)
    }

    /**
     * Both removal paths save mLs, so deletions made in the popup persist even without a login.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        ShipperSp.setAccounts(mLs)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        ShipperSp.setAccounts(mLs)
    }

}
