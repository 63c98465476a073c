/*
 * A footer view for the pull-to-refresh layout's load-more area. It inflates a layout holding one
 * image and, when loading starts, plays that image's frame animation if its drawable is an
 * AnimationDrawable. The pulling, releasing, finish and reset callbacks do nothing, so nothing
 * here stops the animation once it has started.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.lcodecore.tkrefreshlayout.IBottomView
import com.sellalia.shipper.assister.R

class SevenPlayLoadingView : FrameLayout, IBottomView {

    private val loadingView: ImageView

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.shipper_refresh_loading_view, this)
        loadingView = findViewById<ImageView>(R.id.iv_loading)
    }

    override fun getView(): View {
        return this
    }

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {

    }

    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        // Any other kind of drawable is left untouched and nothing animates.
        var drawable = loadingView.drawable
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {

    }

    override fun onFinish() {

    }

    override fun reset() {

    }
}
