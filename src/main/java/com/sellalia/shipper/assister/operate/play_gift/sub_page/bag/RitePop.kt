/*
 * A centered popup that shows one gift's redemption code, content and usage explanation. The
 * caller must call setGiftId before the popup is shown, because onCreate binds the views and
 * immediately calls getGift. getGift posts the id to /kkpack, then parseGift fills the texts and
 * stores the full code, while the StateLayout moves from loading to content or error. Tapping the
 * get button copies the stored code, logs an analytics event and shows a toast.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.statelayout.StateLayout
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil
import com.sellalia.shipper.assister.shipper.Shipper

import org.json.JSONObject

import kotlin.math.max

class RitePop(context: Context) : CenterPopupView(context), View.OnClickListener {

  private var copy: TextView? = null
  private var info: TextView? = null
  private var methods: TextView? = null
  private var mGiftId = ""
  private var mStateLayout: StateLayout? = null
  /**
   * The full code stays empty until a response has been parsed, so taps on the get button before
   * then are ignored.
   */
  private var code = ""
  /**
   * The larger screen side is used, so the width basis matches landscape. On a 1080x1920 screen
   * this is 1920, and the popup width is 960.
   */
  private val mScreenWidth = max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())

  fun setGiftId(mGiftId: String): RitePop {
    this.mGiftId = mGiftId
    return this
  }

  private fun getGift() {
    mStateLayout?.showLoading()
    val params = listOf("id" to mGiftId)
    // A successful request whose JSON lacks explain or code fails inside parseGift with a
    // JSONException, and the error state is shown.
    doPost("/kkpack", params).forRequestString {
      if (it.isSuccess) {
        try {
          parseGift(it.json)
          mStateLayout?.showContent()
        } catch (e: Exception) {
          e.printStackTrace()
          mStateLayout?.showError()
        }
      } else {
        // Without an exception message, the generic no-network string is shown as the error text.
        mStateLayout?.setErrorTextEx(it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_not_network))
        mStateLayout?.showError()
      }
    }
  }

  private fun parseGift(response: String) {
    val jsonObject = JSONObject(response)
    // content is optional, and optString yields an empty string when it is absent. explain and
    // code are required, because getString throws when they are missing.
    val content = jsonObject.optString("content")
    val explain = jsonObject.getString("explain")
    var shownCode = jsonObject.getString("code")
    code = shownCode
    // only the first 8 characters are shown; the full code is copied
    if (shownCode.length > 8) {
      shownCode = shownCode.substring(0, 8)
    }
    // A code such as ABCDEFGHIJ is displayed as ABCDEFGH, but ABCDEFGHIJ is what gets copied.
    copy?.text = Shipper.getContext().getString(R.string.shipper_str_copy_conversion_code_1, shownCode)
    methods?.text = explain
    info?.text = content
  }

  override fun getMaxWidth(): Int {
    return (mScreenWidth * 0.5f).toInt()
  }

  override fun getPopupWidth(): Int {
    return (mScreenWidth * 0.5f).toInt()
  }

  override fun getImplLayoutId(): Int {
    return R.layout.shipper_main_gift_bag_pop
  }

  override fun onCreate() {
    super.onCreate()
    mStateLayout = findViewById(R.id.mLoading)
    info = findViewById(R.id.cs_gb_dia_info)
    methods = findViewById(R.id.cs_gb_dia_methods)
    copy = findViewById(R.id.cs_gb_item_get)
    // The clickable view is the same one that displays the shortened code.
    findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
    getGift()
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.cs_gb_item_get -> {
        if (code.isEmpty()) return
        ClipboardUtils.copyText(code)
        // A gift id that is not numeric is reported to analytics as 0.
        AnalyticsEventUtil.getInstance().receiveLevelPackageEvent(mGiftId.toIntOrNull() ?: 0)
        ToastView.toastInfo(Shipper.getContext(), "${tr(Shipper.getContext().getString(R.string.shipper_july_copy))}:${code}")
      }
    }
  }

  override fun onDismiss() {
    super.onDismiss()
    // After the base dismissal finishes, the system UI is hidden again through hideSysUI.
    hideSysUI(context)
  }

}
