/*
 * Shows a profile page: a header view above a list of entries. The entries come from a POST to
 * "/kkuserMainList", parsed into UserProfileBean. Each time the page becomes visible,
 * onSupportVisible fetches the profile again, and upData refills the shared mList and notifies the
 * adapter, which picks a first, middle or last row background. Tapping a row dispatches on its id
 * string to one of several actions: pushing a sub-fragment, clearing the cache and refetching,
 * showing a role-info popup, or opening a web entry in WebViewActivity or an outside browser.
 * isShowOutWeb records that an outside browser was launched, so onResume reapplies the locale once
 * on return.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.github.kittinunf.fuel.httpGet
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.statelayout.StateLayout
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.buff.ABuff
import com.sellalia.shipper.assister.funs.particle.listview_adapter.CommonListviewAdapter
import com.sellalia.shipper.assister.funs.particle.listview_adapter.ListviewViewHolder
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlow
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.funs.shipper_caver.webUrl
import com.sellalia.shipper.assister.operate.play_gift.sub_page.RiteSubPageIdeal
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band.AccountBandSettingFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_setting.AccountSettingFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.password_setting.PasswordSettingFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.sys_msg.SysMsgFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.sellalia.shipper.assister.operate.player_info.RoolfWrongdoer
import com.sellalia.shipper.assister.operate.web.WebViewActivity
import com.sellalia.shipper.assister.particle.KKUtil
import com.sellalia.shipper.assister.particle.LogUtils
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

class ProfileFragment : ShipperFragment(), RiteSubPageIdeal, AdapterView.OnItemClickListener {
    /**
     * Switches between loading, content and error states; null until onInitView finds it.
     */
    private var mLoading: StateLayout? = null
    private var isShowOutWeb: Boolean = false
    /**
     * Blocks a second role popup while one is showing; the popup's onDismiss sets it back to
     * false.
     */
    private var mRoleInfoShow: Boolean = false
    /**
     * Last successful response; whether it is null decides if a refetch shows a spinner and if a
     * failure shows the error state.
     */
    private var mProfileBean: UserProfileBean? = null
    private var mListView: ListView? = null
    private var mProfileHeaderView: ProfileHeaderView? = null
    /**
     * Handed to the adapter once in onInitView, so upData must change this same list in place
     * instead of assigning a new one.
     */
    val mList by lazy { mutableListOf<UserProfileFun>() }
    private var mListViewAdapter: CommonListviewAdapter<UserProfileFun>? = null
    /**
     * Set by onPageOpenedStatus and reported back through isPageOpened.
     */
    private var onViewOpened = false


    /**
     * The spinner shows only on the first load. If a refetch fails while data is cached, the old
     * content stays on screen and no error is shown.
     */
    private fun getUserProfile() {
        mProfileBean ?: mLoading?.showLoading()
        getScope {
            "/kkuserMainList".doPost()
                .forRequestFlow(ModelParse(UserProfileBean::class.java)) {
                    if (it.isSuccess) {
                        mLoading?.showContent()
                        upData(it.model)
                    } else if (mProfileBean == null) {
                        // Falls back to the no-network string when there is no exception or it has
                        // no message.
                        mLoading?.setErrorTextEx(it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_not_network))
                        mLoading?.showError()
                    }
                }
        }
    }

    private fun showRoleInfo(item: UserProfileFun) {
        var roleInfo = ""
        // Joins every value of the role map into one string, just to test whether any text exists
        // at all.
        RoolfWrongdoer.getInstance().roleInfo().forEach {
            roleInfo += it.value
        }
        // An empty map and a map whose values are all empty both lead to the toast instead of the
        // popup.
        if (roleInfo.isEmpty()) {
            ToastView.toastInfo(requireContext(), Shipper.getConfigurator().getGameBackground()?.rolErrorContent)
            return
        }
        // Checked after the empty test, so the toast can still appear while a popup is open.
        if (mRoleInfoShow) return
        mRoleInfoShow = true

        val pop = RoleInfoPop(requireContext())
        pop.mTitle = item.name
        XPopup.Builder(requireContext())
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .hasBlurBg(true)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        mRoleInfoShow = false
                    }
                })
                .asCustom(pop)
                .show()
    }

    /**
     * A null response clears the list and stores null, so the next failed refetch will show the
     * error state.
     */
    private fun upData(response: UserProfileBean?) {
        mProfileBean = response
        mProfileHeaderView?.upData(response)
        mList.clear()
        // Item "5" shows the current cache size as its description
        response?.list?.forEach {
            // Changes the response's own item before it is copied into mList, so the row shows the
            // size at load time.
            if (it.id == "5") {
                it.description = Formatter.formatFileSize(Shipper.getContext(), ABuff.get().cacheSize())
            }
        }
        mList.addAll(response?.list ?: listOf())
        mListViewAdapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int = R.layout.shipper_main_profile_fragment

    override fun icon(): Int = R.drawable.shipper_main_gift_floating_profile

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }


    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        // Only created here; it is added as a list header below, after the adapter is set.
        mProfileHeaderView = ProfileHeaderView(_mActivity)

        mLoading?.setNoBackground(true)
        mListViewAdapter = object : CommonListviewAdapter<UserProfileFun>(requireActivity(), R.layout.shipper_main_profile_fragment_item_list, mList) {
            override fun convert(viewHolder: ListviewViewHolder?, item: UserProfileFun?, position: Int) {
                viewHolder?.setImageByUrl(R.id.mAvatar, item?.images)
                        ?.setText(R.id.mTitle, item?.name)
                        ?.setText(R.id.mTitleEx, item?.description)
                        ?.setVisible(R.id.mLine, position in 0 until mList.size - 1)
                        ?.setVisible(R.id.mZone, position >= mList.size - 1)
                        ?.setBgResource(R.id.mPanelView, when (position) {
                            // With a single row, position 0 matches here first, so that row gets
                            // the first background, not the end one.
                            0 -> R.drawable.shipper_main_profile_fragment_item_bg_first
                            mList.size - 1 -> R.drawable.shipper_main_profile_fragment_item_bg_end
                            else -> R.drawable.shipper_main_profile_fragment_item_bg_mid
                        })
            }
        }

        mListView?.adapter = mListViewAdapter
        mProfileHeaderView?.let { mListView?.addHeaderView(it) }
        mProfileHeaderView?.mIntoSysMsg = {
            if (DebouncingUtils.isValid(requireView())) {
                start(SysMsgFragment.newInstance())
            }
        }
        mListView?.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // The ListView position counts header rows. With one header, position 3 maps to mList[2],
        // and a tap on the header gives -1 and is ignored.
        val i = position - (mListView?.headerViewsCount ?: 0)
        if (i < 0) return
        val item = mList[i]
        when (item.id) {
            "1" -> {
                // Falls back to the root view when the clicked row view is null, so debouncing
                // still applies.
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountSettingFragment.newInstance(item.name))
                }
            }
            "2" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(PasswordSettingFragment.newInstance())
                }
            }
            "3" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountBandSettingFragment.newInstance())
                }
            }
            "4" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(MyHistoryFragment.newInstance(Shipper.getContext().getString(R.string.shipper_m_on_line_issue)))
                }
            }
            "5" -> {
                // Clears the cache and then refetches, so row "5" shows the new cache size
                // computed in upData.
                ABuff.get().clear()
                getUserProfile()
            }
            "8" -> {
                showRoleInfo(item)
            }
            else -> {
                webEvent(item)
            }
        }
    }

    private fun webEvent(mItem: UserProfileFun) {
        // Only an empty url returns here; a null url passes this check and then becomes an empty
        // catUrl.
        if (mItem.url?.isEmpty() == true) return
        if (mItem.type == "webview") {
            // Builds a GET request from the url with the item's fields as parameters, then takes
            // its address through webUrl; the result is empty when url is null.
            val catUrl = mItem.url?.httpGet(mItem.toMap().toList())?.webUrl() ?: ""
            LogUtils.d(TAG, "web $catUrl")
            WebViewActivity.entry(requireContext(), AppUtils.getAppName(), "", catUrl)
        } else if (mItem.type == "web") {
            val catUrl = mItem.url?.httpGet(mItem.toMap().toList())
                ?.webUrl() ?: ""
            LogUtils.d(TAG, "web $catUrl")
            val uri = Uri.parse(catUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Starts the intent only if some installed activity can handle it; otherwise it shows
            // a retry hint instead of failing.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                // Set before leaving the app, so onResume reapplies the locale when the user comes
                // back.
                isShowOutWeb = true
                requireContext().startActivity(intent)
            } else {
                ToastView.toastInfo(Shipper.getContext(),
                    Shipper.getContext().getString(R.string.shipper_str_url_error_and_retry_hint))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the inherited init and load flags when the fragment is destroyed.
        isInitView = false
        isLoaded = false
    }

    override fun onRootView(): View = requireView()

    companion object {
        private const val TAG = "ProfileFragment"
        // Attaches an empty argument Bundle.
        fun newInstance(): ProfileFragment {
            val args = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs only on the resume that follows an outside-browser launch, then clears the flag so
        // later resumes skip it.
        if (isShowOutWeb) {
            KKUtil.updateLocale(requireContext())
            isShowOutWeb = false
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Refetches on every visible event, so server-side list changes and the cache size stay
        // current.
        getUserProfile()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun pageId(): Int = 4

    override fun title(): Int = R.string.shipper_gift_floating_profile

}
