/*
 * Header view that shows either a banner carousel or, failing that, one fallback banner image.
 * upData is the entry point. A non-empty bannerList fills the carousel adapter, reveals the
 * carousel container and wires item clicks. Otherwise the single banner URL loads into an
 * ImageView, and its container fades in only on a successful load. Both paths report the shown
 * image URLs through onResSize.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ImgLoaderCallback
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.netUrl
import com.sellalia.shipper.assister.funs.particle.visibleAlphaAnimation
import com.youth.banner.Banner

class ServiceFragmentHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Built before inflation because it needs only the context.
     */
    private var mAdapter = ServiceHeaderAdapter(mutableListOf(), context)

    init {
        inflate(context, R.layout.shipper_main_service_fragment_header, this)
    }

    /**
     * These lookups run after the first init block, so the layout is already inflated. Moving them
     * above it would give null views.
     */
    private var mBanner = findViewById<ImageView>(R.id.mBanner)
    private var mBag = findViewById<View>(R.id.mBag)
    private var mBagLite = findViewById<View>(R.id.mBagLite)
    private var mBannerLs = findViewById<Banner<ServiceBannerModel, ServiceHeaderAdapter>>(R.id.mBannerLs)

    init {
        mBag = findViewById(R.id.mBag)
        // Both containers start hidden and are revealed only once content is known.
        mBagLite.visibility = View.GONE
        mBag.visibility = View.GONE
        mBannerLs.setAdapter(mAdapter)
    }


    /**
     * Receives the container view and the image URLs that are now showing.
     */
    var onResSize: ((view: View, List<String>) -> Unit)? = null

    /**
     * An empty URL or a failed load keeps the lite container hidden. Only a successful load fades
     * it in and reports the URL.
     */
    private fun onShowImg(banner: String) {
        if (banner.isNotEmpty()) {
            Log.d(TAG, "onShowImg: banner $banner")
            mBanner.scaleType = ImageView.ScaleType.FIT_XY
            mBanner.netUrl(banner, object : ImgLoaderCallback {
                override fun onError(e: Exception?) {
                    mBagLite.goneAlphaAnimation()
                }

                override fun onSuccess() {
                    mBagLite.visibleAlphaAnimation()
                    onResSize?.invoke(mBagLite, listOf(banner))
                }
            })
        } else {
            mBagLite.goneAlphaAnimation()
        }
    }

    /**
     * Returns false for an empty list so the caller falls back to the single banner. Otherwise it
     * replaces the adapter contents and reports every image URL.
     */
    private fun upDataLs(ls: List<ServiceBannerModel>): Boolean {
        if (ls.isEmpty()) {
            return false
        }
        mBag.visibleAlphaAnimation()
        mAdapter.addAll(ls)
        onResSize?.invoke(mBagLite, ls.map { it.images })
        return true
    }

    /**
     * A null item acts like an empty list and an empty banner, so both containers stay hidden. The
     * click handler is installed only when the carousel has data.
     */
    fun upData(item: GiftFloatServiceList?, mItemClick: (ServiceBannerModel?) -> Unit) {
        if (!upDataLs(item?.bannerLs ?: emptyList())) {
            onShowImg(item?.banner ?: "")
        } else {
            mAdapter.mItemClick = { mItemClick(it) }
        }
    }

    companion object {
        private const val TAG = "ServiceFragmentHeader"
    }
}
