/*
 * Hosts tabbed sub-pages in a ViewPager2 with a bottom tab bar. It picks the page list by login
 * state, then filters and orders those pages by the configured menu buttons. Tab selection and
 * page swipes drive each other through onTabSelected and changeCallback, and each path checks the
 * current position first so the two do not keep calling each other. The first page shown is the
 * one whose page id matches the mPageIndex argument.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.bottom_bar.BottomBar
import com.sellalia.shipper.assister.funs.assem.bottom_bar.BottomBarTab
import com.sellalia.shipper.assister.funs.models.MenuButtonConfig
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.RiteFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.StoreExChangeV2Fragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.ProfileFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.ServiceV2Fragment
import com.sellalia.shipper.assister.shipper.Shipper

class RiteFrameFragment : ShipperFragment(), BottomBar.OnTabSelectedListener {

    private val mFragments: MutableList<ShipperFragment> = mutableListOf()
    private var mViewPager: ViewPager2? = null
    private var mAdapter: ViewPagerAdapter? = null
    private var mBottomBar: BottomBar? = null
    /**
     * Adapter position of the first page to show. It stays 0 when no page id matches mPageIndex.
     */
    private var mShowIndex = 0
    /**
     * Page id requested through the arguments, not a position. It defaults to 1.
     */
    private var mPageIndex = 1

    override fun getLayoutId(): Int = R.layout.shipper_main_gift_bag_v2_frame_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPageIndex = arguments?.getInt("mPageIndex", 1) ?: 1
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the callback that onInitView registers.
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)
        mAdapter = ViewPagerAdapter(this)
        mViewPager?.adapter = mAdapter
        mViewPager?.setPageTransformer(ViewPagerTransformer())
        mViewPager?.registerOnPageChangeCallback(changeCallback)

        //根据登录状态选择页面目录
        //创建所有fragment
        val basePageLs = if (Shipper.userEvent().isLogOut) {
            beforeLoginPageLs()
        } else {
            pageLs()
        }
        // Cleared so that building the view again does not append the pages a second time.
        mFragments.clear()
        // The outer loop runs over the button configs, so their order sets the page order. A page
        // is kept when its id matches a button that is not hidden. With no config, no pages are
        // added. Every page must implement RiteSubPageIdeal, or the cast throws.
        Shipper.configurator.gameBackground?.buttonConfigLs?.forEach { btnConfig: MenuButtonConfig ->
            basePageLs.forEach { baseFmb: ShipperFragment ->
                if ((baseFmb as RiteSubPageIdeal).pageId() == btnConfig.id && !btnConfig.isOnHide) {
                    mFragments.add(baseFmb)
                }
            }
        }
        //添加底部栏标签
        val unreadStatus = Shipper.configurator.gameReadSatu?.toMap() ?: emptyMap()
        // Counts each page's adapter position. For example, if the pages end up with ids 3, 1 and
        // 4 and mPageIndex is 1, mShowIndex becomes 1.
        var tempIndex = 0
        mFragments.forEach { subFmb ->
            val ideal = subFmb as RiteSubPageIdeal
            if (mPageIndex == ideal.pageId()) {
                mShowIndex = tempIndex
            }
            tempIndex++
            _mActivity?.let {
                // The unread dot shows unless the config maps this page id to "0". A page with no
                // entry also shows the dot.
                mBottomBar?.addItem(
                    BottomBarTab(it)
                        .setIconRes(ideal.icon())
                        .setTitleRes(ideal.title())
                        .setUnreadCountVisible(unreadStatus[ideal.pageId().toString()] != "0")
                )
            }
        }
        // Logged-out users get only the pre-login page list, and the tab bar is hidden.
        if (Shipper.userEvent().isLogOut) {
            mBottomBar?.visibility = View.GONE
        }
        // Pages are added in the same order as the tabs, so tab i and page i refer to the same
        // fragment.
        mAdapter?.addAll(mFragments)
        mBottomBar?.setOnTabSelectedListener(this)
        mBottomBar?.setCurrentItem(mShowIndex)
    }

    override fun onTabSelected(position: Int, prePosition: Int) {
        // Skips the jump when the pager is already on this page, which stops the loop with
        // changeCallback. Passing false switches pages without the smooth scroll.
        if ((mViewPager?.currentItem ?: -1) != position) {
            mViewPager?.setCurrentItem(position, false)
        }
    }

    override fun onTabUnselected(position: Int) {
    }

    override fun onTabReselected(position: Int) {
    }

    /**
     * 登录前的页面目录
     */
    private fun beforeLoginPageLs(): List<ShipperFragment> = listOf(
        ServiceV2Fragment.newInstance()
    )

    /**
     * 页面目录
     */
    private fun pageLs(): List<ShipperFragment> = listOf(
        RiteFragment.newInstance(),
        ServiceV2Fragment.newInstance(),
        StoreExChangeV2Fragment.newInstance(),
        ProfileFragment.newInstance()
    )

    /**
     * Keeps the bottom bar in step with swipes. It is held as a property so the same instance can
     * be unregistered in onDestroy.
     */
    private val changeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if ((mBottomBar?.currentItemPosition ?: -1) != position) {
                mBottomBar?.setCurrentItem(position)
            }
        }
    }

    companion object {

        /**
         * mPageIndex is a page id as returned by pageId(), not a tab position.
         */
        fun newInstance(mPageIndex: Int) = RiteFrameFragment().apply {
            arguments = Bundle().apply {
                putInt("mPageIndex", mPageIndex)
            }
        }

    }

}
