/*
 * Shows a screen of account bindings and a list of questions, loaded from "/kkaccountList" on
 * first lazy init and again after any binding succeeds. Tapping a binding row runs the sign-in
 * flow picked by the row's id. For social accounts, the returned ArizonaGearman is posted to
 * "/kkaccountThird" to bind or unbind, and the list reloads on success. The mobile row opens a
 * dialog instead and reloads only when that dialog reports a finished bind.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.statelayout.StateLayout
import com.sellalia.shipper.assister.funs.assem.xview.XGridLayout
import com.sellalia.shipper.assister.funs.assem.xview.adapter.CommAdapter
import com.sellalia.shipper.assister.funs.assem.xview.adapter.XQuickViewHolder
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlow
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band.bean.AccountBandSettingData
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band.bean.AccountBandSettingList
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper
import com.sellalia.shipper.assister.third_login.FaceBookSdkManager
import com.sellalia.shipper.assister.third_login.GoogleSdkManager
import com.sellalia.shipper.assister.third_login.LineSdkManager
import com.sellalia.shipper.assister.third_login.SevenPlayTwitterManager

class AccountBandSettingFragment : ShipperFragment(), View.OnClickListener {

    private val TAG = "AccountBandSettingFragm"
    private var funList: XGridLayout? = null
    private var questionList: XGridLayout? = null
    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null
    /**
     * Holds the latest binding rows. The row adapter reads its size to decide which rows get a
     * divider, so fillData refreshes it before handing rows to the adapter. For example, with 3
     * rows, positions 0 and 1 show mLine and position 2 hides it.
     */
    val list = mutableListOf<AccountBandSettingList>()
    private var mLoading: StateLayout? = null

    companion object {
        fun newInstance(): AccountBandSettingFragment {
            val args = Bundle()
            val fragment = AccountBandSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.shipper_main_account_band_setting_fragment

    /**
     * The first data load happens here instead of in onInitView, so it runs when the fragment is
     * lazily initialized.
     */
    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.mNavBack) {
            pop()
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)
        // Each row shows the logIn image when isLogin is "1", otherwise noLogin, or an empty
        // string if that is null. Clicks go through DebouncingUtils.isValid so rapid repeated taps
        // on the same view do not start several sign-in flows.
        funListAdapter = object : CommAdapter<AccountBandSettingList>(
                _mActivity, R.layout.shipper_main_account_band_setting_fun_list) {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingList?, position: Int) {
                holder?.setText(R.id.mTxt, item?.name)
                        ?.setImgNet(
                                R.id.mImg,
                                if (item?.isLogin == "1") item.logIn
                                else (item?.noLogin ?: ""))
                        ?.setVisible(
                                R.id.mLine,
                                position < list.size - 1)
                        ?.setOnClickListener {
                            if (DebouncingUtils.isValid(it)) {
                                onFunEvent(item)
                            }
                        }
            }
        }
        funList?.setAdapter(funListAdapter)
        // Question rows only bind a title and description and have no click handling.
        questionListAdapter = object : CommAdapter<AccountBandSettingQuestion>(
                _mActivity, R.layout.shipper_main_account_band_setting_question_list) {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingQuestion?, position: Int) {
                holder?.setText(R.id.mTitle, item?.title)
                        ?.setText(R.id.mDesTv, item?.description)
            }

        }
        questionList?.setAdapter(questionListAdapter)
    }

    /**
     * Routes by the row id string: "1", "2", "3" and "5" start the Facebook, Line, Google and
     * Twitter flows and pass their ArizonaGearman to accountThird. "4" opens the mobile dialog and
     * reloads when it finishes. Any other id, or a null item, does nothing.
     */
    fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
        when (item?.id) {
            "1" -> {
                onFaceBook {
                    accountThird(item, it)
                }
            }
            "2" -> {
                onLine {
                    accountThird(item, it)
                }
            }
            "3" -> {
                onGoogle {
                    accountThird(item, it)
                }
            }
            "4" -> {
                onMobile {
                    requestBandSetting()
                }
            }
            "5" -> {
                onTwitter {
                    accountThird(item, it)
                }
            }
        }
    }

    private  fun onFaceBook(result: (ArizonaGearman) -> Unit) {
        FaceBookSdkManager.instance.resultRegister(_mActivity) {
            result(it)
        }
    }

    private fun onLine(result: (ArizonaGearman) -> Unit) {
        LineSdkManager.instance.auth(_mActivity) {
            result(it)
        }
    }

    private  fun onGoogle(result: (ArizonaGearman) -> Unit) {
        GoogleSdkManager.instance.auth(_mActivity) {
            result(it)
        }

    }

    /**
     * A non-null mAccountBand means a dialog is already open, so a second tap returns early. The
     * isBindOver callback clears the field whatever the outcome, so the next tap can open a new
     * dialog. The caller's result runs only when the callback receives true.
     */
    private  fun onMobile(result: () -> Unit) {
        if (mAccountBand != null) {
            return
        }
        mAccountBand = AccountBandWithMobileDialog.newInstance()
        mAccountBand?.isBindOver = {
            if (it) {
                result()
            }
            mAccountBand = null
        }
        mAccountBand?.show(childFragmentManager, "AccountBandWithMobileDialog")
    }

    /**
     * Only the success callback is overridden, so result runs only when the Twitter login reports
     * success.
     */
    private fun onTwitter(result: (ArizonaGearman) -> Unit) {
        SevenPlayTwitterManager.instance.logIn(_mActivity, object : SevenPlayTwitterManager.AuthTwitterCallback {
            override fun success(mArizonaGearman: ArizonaGearman) {
                result(mArizonaGearman)
            }
        })
    }

    /**
     * The request type comes from the row's current state: isLogin "1" sends "unbind", anything
     * else sends "bind". login_type is the row name lowercased, so "Google" becomes "google". On
     * failure, a toast shows the error message, or the translated no-network string when there is
     * none. On success, the whole list reloads to reflect the new state.
     */
    private fun accountThird(item: AccountBandSettingList, arizonaGearman: ArizonaGearman) {
        getScope {
            doPost("/kkaccountThird", listOf("type" to if (item.isLogin == "1") "unbind" else "bind",
                    "login_type" to item.name.lowercase(),
                    "openid_login_type" to arizonaGearman.mOpenID,
                    "nickname" to arizonaGearman.mNickName)
            ).forRequestString(_mActivity) {
                if (it.isSuccess()) {
                    requestBandSetting()
                } else {
                    ToastView.toastInfo(_mActivity, it.e?.message ?: _mActivity.getString(R.string.shipper_str_not_network).tr())
                }
            }
        }
    }

    /**
     * Tracks the mobile binding dialog that is currently open. onMobile reads it to prevent
     * opening a duplicate.
     */
    private var mAccountBand: AccountBandWithMobileDialog? = null

    /**
     * Switches mLoading to its loading state before the request. On failure it shows the error
     * message, or the no-network string as a fallback, in the error state, so the screen never
     * stays on the spinner.
     */
    fun requestBandSetting() {
        mLoading?.showLoading()
        getScope {
            doPost("/kkaccountList").forRequestFlow(modelParse = ModelParse(AccountBandSettingData::class.java)) {
                if (it.isSuccess()) {
                    mLoading?.showContent()
                    fillData(it.model)
                } else {
                    mLoading?.setErrorTextEx(it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    /**
     * A null response or null list leaves list empty. setMaxItem gets the list size, and falls
     * back to 10 only when the response or its list is null, so an empty non-null list gives 0.
     */
    private fun fillData(response: AccountBandSettingData?) {
        list.clear()
        list.addAll(response?.list ?: listOf())
        funListAdapter?.replaceAll(response?.list)
        funList?.setMaxItem(response?.list?.size ?: 10)
        questionListAdapter?.replaceAll(response?.questionList)
        questionList?.setMaxItem(response?.questionList?.size ?: 10)
    }

}
