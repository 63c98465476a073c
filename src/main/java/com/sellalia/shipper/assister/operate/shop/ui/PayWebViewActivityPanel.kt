/*
 * Hosts a pay web page in its own activity. entry or createIntent packs the referer, pay type, URL
 * and half flag into intent extras. onCreate reads them back under the same keys to build a
 * PayWebViewViewPanel inside the NeoPossess root container. Leaving by back sets a result carrying
 * PAY_WEB_VIEW_BACK.
 */
package com.sellalia.shipper.assister.operate.shop.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.shipper.ShipperActivity
import com.sellalia.shipper.assister.operate.shop.PayWebViewActivityIdeal
import com.sellalia.shipper.assister.operate.shop.model.Constants

import kotlin.jvm.JvmStatic

class PayWebViewActivityPanel : ShipperActivity(), NeoPossessHooker, PayWebViewActivityIdeal {

  private var mRootContainer: NeoPossess? = null

  override fun onBackPressedSupport() {
    val mHolder = mRootContainer?.lastViewHolderContentView
    // Back is consumed with no action while the root container's last view holder has an mPreView.
    // Otherwise the back result is set first, then the default back handling runs.
    if (mHolder?.mPreView != null) {
    } else {
      pageBack()
      super.onBackPressedSupport()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.shipper_chanel_seven_play_pay_webview_activity)
    mRootContainer = findViewById(R.id.mRootContainer)
    // Missing extras fall back to empty strings and false, the same defaults createIntent uses.
    mRootContainer?.let {
      PayWebViewViewPanel(this, it).setUrl(intent.getStringExtra("mUrl") ?: "")
          .setPayType(
              intent.getStringExtra("mPayType")
                  ?: "")
          .isByHalf(intent.getBooleanExtra("isHalf", false))
          .setReferer(intent.getStringExtra("mReferer") ?: "")
          .addToParent(this)
    }
  }

  override fun pageBack() {
    val mIntent = Intent()
    mIntent.putExtra("PAY_WEB_VIEW_BACK", true)
    // The result must be set before the activity finishes so that the caller receives the flag
    // with PAY_PAGE_RESULT_CODE.
    setResult(Constants.PAY_PAGE_RESULT_CODE, mIntent)
  }

  override fun removeAllFromParent() {
    finish()
  }

  companion object {

    @JvmStatic
    fun createIntent(
        mContext: Context,
        mReferer: String = "",
        mPayType: String = "",
        mUrl: String = "",
        isHalf: Boolean = false
    ): Intent {
      val mIntent =
          Intent(mContext, PayWebViewActivityPanel::class.java)
      // These keys must match the ones onCreate reads, or the page opens with empty values.
      mIntent.putExtra("mReferer", mReferer)
      mIntent.putExtra("mPayType", mPayType)
      mIntent.putExtra("mUrl", mUrl)
      mIntent.putExtra("isHalf", isHalf)
      return mIntent
    }

    /**
     * mUrl 链接 mPayType 支付方式
     */
    @JvmStatic
    fun entry(
        mContext: Context,
        mReferer: String = "",
        mPayType: String = "",
        mUrl: String = "",
        isHalf: Boolean = false
    ) {
      val mIntent = createIntent(
          mContext,
          mReferer,
          mPayType,
          mUrl,
          isHalf
      )
      mContext.startActivity(mIntent)
    }
  }
}
