/*
 * Notice view for a floating window that inflates a notice layout, renders HTML text into its
 * TextView and lets the caller hook up the close button.
 */
package com.sellalia.shipper.assister.flyer

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.sellalia.shipper.assister.R

class NoticeWindowFlyer @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : WindowFlyerView(context, attrs, defStyle) {
  private var hintTv: TextView?

  init {
    FrameLayout.inflate(context, R.layout.shipper_notice_v2, this)
    hintTv = findViewById(R.id.m_notice_tv)
  }

  fun setContent(mContent: String) {
    // The string is parsed as HTML, so tags format the text instead of showing literally.
    hintTv?.text = Html.fromHtml(mContent)
  }

  fun onCloseView(callbacks: (()->Unit)?) {
      // Each call replaces the previous listener, and a null callback makes the button do nothing.
      findViewById<View>(R.id.m_notice_btn).setOnClickListener { callbacks?.invoke() }
  }
}
