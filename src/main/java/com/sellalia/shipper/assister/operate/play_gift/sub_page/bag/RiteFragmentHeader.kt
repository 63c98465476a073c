/*
 * A banner header for the gift list. Init inflates the header layout, finds the container and the
 * banner, and attaches an initially empty RiteHeaderAdapter under a circle indicator. Callers fill
 * the banner through the exposed adapter and show or hide the container and banner together with
 * setBannerVisibility.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.play_gift.sub_page.BannerCircleIndicator
import com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.bean.RiteBannerBean
import com.sellalia.shipper.assister.shipper.Shipper
import com.youth.banner.Banner
import com.youth.banner.constant.IndicatorConfig

/**
 * 礼包列表轮播图
 */
class RiteFragmentHeader @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

  private lateinit var mFrame: LinearLayout
  private lateinit var mBanner: Banner<RiteBannerBean, RiteHeaderAdapter>
  private lateinit var mAdapter: RiteHeaderAdapter

  init {
    inflate(context, R.layout.shipper_main_gift_bag_fragment_header, this)
    mFrame = findViewById(R.id.mBag)
    mBanner = findViewById(R.id.mBanner)
    // The adapter starts with an empty list, so the banner shows nothing until data is pushed in
    // through adapter.addAll.
    mAdapter = RiteHeaderAdapter(mutableListOf(), context)
    // Only the bottom indicator margin is set. It is read from the Shipper context's resources and
    // truncated to whole pixels by toInt.
    mBanner.setIndicator(
      BannerCircleIndicator(context)
        .onNormalColor(R.color.shipper_gift_bag_banner_normal_color)
        .onSelectedColor(R.color.shipper_gift_bag_banner_selected_color)
        .onNormalWidth(R.dimen.shipper_gift_bag_banner_normal_width)
        .onSelectedWidth(R.dimen.shipper_gift_bag_banner_selected_width)
        .onIndicatorSpace(R.dimen.shipper_gift_bag_banner_indicator_space)
        .onMargins(
          IndicatorConfig.Margins(
            0,
            0,
            0,
            Shipper.getContext().resources.getDimension(R.dimen.shipper_gift_bag_banner_margins).toInt()
          )
        )
    )

    mBanner.setAdapter(mAdapter)
  }

  val adapter: RiteHeaderAdapter get() = mAdapter

  /**
   * The same value goes to both views, so passing View.GONE hides the container and the banner at
   * once.
   */
  fun setBannerVisibility(mVisibility: Int) {
    mFrame.visibility = mVisibility
    mBanner.visibility = mVisibility
  }
}
