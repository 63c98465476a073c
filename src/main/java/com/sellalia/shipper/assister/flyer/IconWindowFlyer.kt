/*
 * Floating-ball view on WindowFlyerView that inflates its own layout. setIcon picks the ball image
 * from three things: the side the ball sits on, whether it is in its first state, and whether vip
 * or yz is positive. While isBlack is set it also shows a backing view. onInvalidate stores the
 * side and the press state, then redraws with the stored vip, yz and isFirst. clickFloat passes a
 * tap on to the optional ClickFloat listener.
 */
package com.sellalia.shipper.assister.flyer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext

class IconWindowFlyer @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : WindowFlyerView(context, attrs, defStyle) {
  private val sevenPlayIv: ImageView
  private val sevenPlayBack: View
  private val mReadIcon: View
  private var isLeft = false
  private var isBlack = false
  private var isFirst = false
  private var vip = 0
  private var yz = 0
  private var mViewWidth: Int = 0

  /**
   * Exposes the mReadIcon view from the inflated layout so callers can change it directly.
   */
  fun readIcon(): View = mReadIcon

  /**设置悬浮球图标*/
  fun setIcon(vip: Int = this.vip, yz: Int = this.yz, isBlack: Boolean = this.isBlack, isFirst: Boolean = this.isFirst) {
    // Every argument defaults to the stored field, so setIcon() only redraws and setIcon(vip = 1)
    // changes only vip. The arguments are saved first so that later onInvalidate redraws keep
    // them.
    this@IconWindowFlyer.vip = vip
    this@IconWindowFlyer.yz = yz
    this@IconWindowFlyer.isBlack = isBlack
    this@IconWindowFlyer.isFirst = isFirst
    // Zero or negative values count as none: vip = 0 with yz = 2 still selects a gift-vip image.
    val hasVipOrDiscount = vip > 0 || yz > 0
    // Picks the image by side (isLeft), then isFirst, then hasVipOrDiscount.
    val drawable = if (isLeft) {
      if (isFirst) if (hasVipOrDiscount) ContextCompat.getDrawable(MinaToContext.getContext(), R.drawable.btn_float_s_left_nor_gift_vip_v) else ContextCompat.getDrawable(MinaToContext.getContext(), R.drawable.btn_float_s_left_hg_v)
      else if (hasVipOrDiscount) ContextCompat.getDrawable(MinaToContext.getContext(), R.drawable.btn_float_s_left_hg_gift_vip_v) else ContextCompat.getDrawable(MinaToContext.getContext(), R.drawable.btn_float_s_left_hg_gift_v)
    } else {
      if (isFirst) if (vip > 0 || yz > 0) ContextCompat.getDrawable(MinaToContext.getContext(), R.drawable.btn_float_s_right_nor_gift_vip_v)
      else ContextCompat.getDrawable(MinaToContext.getContext(), R.drawable.btn_float_s_right_nor_vip_v)
      else if (vip > 0 || yz > 0) ContextCompat.getDrawable(MinaToContext.getContext(), R.drawable.btn_float_s_right_hg_gift_vip_v)
      else ContextCompat.getDrawable(MinaToContext.getContext(), R.drawable.btn_float_s_right_nor_vip_v)
    }
    // If no drawable is found, the previous image stays in place.
    if (drawable != null) sevenPlayIv.setImageDrawable(drawable)
    sevenPlayBack.visibility = if (isBlack) View.VISIBLE else View.GONE
  }

  interface ClickFloat {
    fun onClick()
  }

  var clickFloat: ClickFloat? = null

  /**
   * The three views are non-null vals read by setIcon, so they are looked up here, straight after
   * inflating the layout.
   */
  init {
    FrameLayout.inflate(context, R.layout.shipper_floating_view, this)
    sevenPlayIv = findViewById(R.id.img_f_iv)
    sevenPlayBack = findViewById(R.id.v_back)
    mReadIcon = findViewById(R.id.mReadIcon)
  }

  override fun clickFloat() {
    super.clickFloat()
    clickFloat?.onClick()
  }

  override fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
    this.isLeft = isOnLeft
    // The press state is stored as isBlack, so setIcon shows the backing view only while the ball
    // is held down.
    this@IconWindowFlyer.isBlack = isActionDown
    setIcon()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // Keeps only the size part of the width spec, whatever its mode.
    mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
  }

  override fun setLayoutParams(params: ViewGroup.LayoutParams) {
    super.setLayoutParams(params)
  }
}
