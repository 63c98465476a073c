/*
 * Shows a centred popup that loads contact entries from "/kknewsconfiguration" and lists each one
 * in a grid with an icon, its text and a copy button. onCreate finds the views and builds an
 * adapter that hands each row to onConvert. It then sets the loading layout's retry to run getInfo
 * again and calls getInfo once. getInfo shows the loading state and posts the request. On success,
 * fillData fills the adapter, grid and info text before the content is shown; on failure an error
 * state appears. Closing the popup hides the system UI again.
 */
package com.sellalia.shipper.assister.operate.player_login.view_panel

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout
import com.sellalia.shipper.assister.funs.assem.xview.XGridLayout
import com.sellalia.shipper.assister.funs.assem.xview.adapter.CommAdapter
import com.sellalia.shipper.assister.funs.assem.xview.adapter.XQuickViewHolder
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper_caver.FuelResult
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

class ContactSeverPop (context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mXGridLayout: XGridLayout? = null
    /**
     * Width takes the larger screen side and height the smaller, so sizing is the same in either
     * orientation: a 1080x2340 screen gives 2340 by 1080, and the popup is 1404 by 540.
     */
    private val mScreenWidth = Math.max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    private val mScreenHeight = Math.min(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    private var mAdapter: CommAdapter<ContactSeverBean>? = null
    private var mLoadingLayout: LoadingLayout? = null
    private var mInfo: TextView? = null

    override fun getImplLayoutId(): Int {
        return R.layout.shipper_main_login_contact_sever_pop
    }

    /**
     * The maximum and fixed sizes return the same values, so the popup always takes exactly half
     * the short side by 60% of the long side.
     */
    override fun getMaxHeight(): Int {
        return (mScreenHeight * 0.5f).toInt()
    }

    override fun getMaxWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }

    override fun getPopupHeight(): Int {
        return (mScreenHeight * 0.5f).toInt()
    }

    override fun getPopupWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }


    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.onDismiss) {
            dismiss()
        }
    }

    override fun onCreate() {
        super.onCreate()
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)
        mInfo = findViewById(R.id.mInfo)

        mAdapter = object : CommAdapter<ContactSeverBean>(context, R.layout.shipper_main_login_contact_sever_item_pop) {
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
                onConvert(holder, item, position)
            }
        }

        mXGridLayout?.setAdapter(mAdapter)

        // Retry repeats the same request, which resets the loading state first.
        mLoadingLayout?.setMRetryListener { getInfo() }

        getInfo()


        findViewById<View>(R.id.onDismiss)?.setOnClickListener(this)
    }

    private fun onConvert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int){
        // A null item loads an empty image URL and shows empty text; the copy button copies the
        // same description that the title shows.
        holder?.setImgNet(R.id.mIcon, item?.images ?: "")
                ?.setText(R.id.mTitle, onDescription(item?.description ?: ""))
                ?.setOnClickListener(R.id.mCopy){
                    ClipboardUtils.copyText(item?.description ?: "")
                    ToastView.toastInfo(context, Shipper.getContext().getString(R.string.shipper_july_copy).tr())
                }
    }

    /**
     * Returns the text unchanged, so the title shows the raw description.
     */
    private fun onDescription(s: String): String {
        return s
    }

    private fun getInfo(){

        mLoadingLayout?.showLoading()

        "/kknewsconfiguration".doPost().forRequest(null, ModelParse(ContactSeverBeanWrapper::class.java)) { respond: FuelResult<ContactSeverBeanWrapper> ->
            if(respond.isSuccess){
                // The data is filled before the content is shown, so the grid never appears empty
                // for a moment after a success.
                fillData(respond.model)
                mLoadingLayout?.showContent()
            } else {
                // The exception's message is preferred, and the no-data string is the fallback
                // when there is none.
                mLoadingLayout?.setErrorText(respond.e?.message ?: this.context.getString(R.string.shipper_july_state_layout_no_data))
                mLoadingLayout?.showError()
            }
        }
    }

    private fun fillData(mWrapper: ContactSeverBeanWrapper?) {

        // A null wrapper or list clears the adapter rather than leaving old rows.
        mAdapter?.replaceAll(mWrapper?.list ?: emptyList())


        // The max item count follows the list size: a null list gives 1, but an empty list gives
        // 0.
        mXGridLayout?.setMaxItem(mWrapper?.list?.size ?: 1)


        mInfo?.text = mWrapper?.content ?: ""
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
