/*
 * Hosts the charge/exchange sub page: a one-time init() finds the title, root container and apply
 * button, builds a StoreExChangeV3ViewPanel inside the container and registers it there. The panel
 * pushes text back to the apply button through its mApplyOrderText callback, and a click on the
 * button opens ChargeFragment. Visibility changes drive the panel's loading: showing the page
 * calls onFirstLoading and hiding it calls resetFirstLoading. Most interface overrides only
 * forward to the named supertype's default.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.DebouncingUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.RiteSubPageIdeal
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.viewholder.StoreExChangeV3ViewPanel

class StoreExChangeV2Fragment : ShipperFragment(), RiteSubPageIdeal ,NeoPossessHooker{

    /**
     * Guards init() so setup runs once per fragment instance; without it every onResume would
     * build and register another panel.
     */
    private var isInit: Boolean = false

    private var mRootContainer: NeoPossess? = null
    private var mMainApplyOrder: Button? = null
    private var mViewHolder: StoreExChangeV3ViewPanel?= null
    /**
     * Written only by onPageOpenedStatus and read back by isPageOpened; false until the first
     * report.
     */
    private var onViewOpened: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.shipper_main_store_exchange_v2_fragment_layout
    }

    companion object {
        fun newInstance(): StoreExChangeV2Fragment {
            val args = Bundle()
            val fragment = StoreExChangeV2Fragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun animateDuration(): Long {
        return super<RiteSubPageIdeal>.animateDuration()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        init()
    }

    override fun pageId(): Int {
        return 3
    }

    override fun title(): Int {
        return R.string.shipper_gift_floating_charge
    }

    override fun icon(): Int {
        return R.drawable.shipper_main_gift_floating_charge
    }

    override fun addToParent(piece: NeoPossessPiece?) {
        super<NeoPossessHooker>.addToParent(piece)

    }

    override fun removeAllFromParent() {
        super<NeoPossessHooker>.removeAllFromParent()

    }

    override fun removeFromParent() {
        super<NeoPossessHooker>.removeFromParent()

    }

    override fun addToParent(hooker: NeoPossessHooker?) {
        super<NeoPossessHooker>.addToParent(hooker)

    }

    override fun onRootView(): View {
       // requireView throws IllegalStateException if called before the view is created or after it
       // is destroyed.
       return requireView()
    }

    override fun onResume() {
        super.onResume()
        // Whichever of onLazyInitView or onResume comes first does the setup; the later call
        // returns at the isInit check.
        init()
    }

    override fun onSupportVisible() {
        super<ShipperFragment>.onSupportVisible()
        onPageSupportVisible()
        // Loads each time the page becomes visible; paired with resetFirstLoading below, so hiding
        // resets the panel for the next showing.
        mViewHolder?.onFirstLoading()

    }

    override fun onPageSupportVisible() {
        super<RiteSubPageIdeal>.onPageSupportVisible()

    }

    override fun onSupportInvisible() {
        super<ShipperFragment>.onSupportInvisible()
        onPageSupportInvisible()
        mViewHolder?.resetFirstLoading()

    }

    override fun onPageSupportInvisible() {
        super<RiteSubPageIdeal>.onPageSupportInvisible()

    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onStateChanged(
        owner: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        super<NeoPossessHooker>.onStateChanged(owner, event)

    }

    override fun onReViews() {
        super<NeoPossessHooker>.onReViews()

    }

    private fun init() {
        if (isInit){
            return
        }
        isInit = true

        // The title comes from title(), so it matches the text this page reports; the safe call
        // skips layouts without mTitle.
        requireView().findViewById<TextView?>(R.id.mTitle)?.let { it.setText(title()) }
        mRootContainer = requireView().findViewById<NeoPossess?>(R.id.mRootContainer)
        mMainApplyOrder = requireView().findViewById<Button?>(R.id.main_apply_order)

        // If mRootContainer is missing, mViewHolder stays null and every later panel call becomes
        // a no-op, while the button still works.
        mRootContainer?.run {
            mViewHolder = StoreExChangeV3ViewPanel(_mActivity,this)
        }

        // Set before registration and the first load, so text the panel produces while loading
        // reaches the button.
        mViewHolder?.mApplyOrderText = {
            mMainApplyOrder?.text = it
        }

        mViewHolder?.run {
            // Inside run, this is the panel, so the fragment is passed explicitly as the hooker.
            mRootContainer?.addViewHolder(this@StoreExChangeV2Fragment,this)
        }

        mMainApplyOrder?.setOnClickListener {
            // isValid rejects repeat clicks on the same view within the debounce window, so fast
            // taps don't open several ChargeFragment pages.
            if (DebouncingUtils.isValid(it)){
                start(ChargeFragment.newInstance())
            }
        }

        // First load happens only after the panel is registered with the container.
        mViewHolder?.onFirstLoading()


    }

}
