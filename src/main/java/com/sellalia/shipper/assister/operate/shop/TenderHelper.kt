/*
 * Runs one payment for a PayingModel. toPay stores the model and either opens a web page built
 * from its fields (type "custom") or posts it to "/pay" and branches on the "mode" of the returned
 * JSON. Depending on that mode, the order goes to an in-app web panel, to ByAndroidPayingActivity,
 * or to an external browser. Launched activities report back through one ActivityResultLauncher,
 * registered lazily, whose callback forwards the outcome to the listener set with
 * setPlayResultListener. The model, order JSON and launcher live in the single shared instance
 * until onDestroy clears them.
 */
package com.sellalia.shipper.assister.operate.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.GsonUtils
import com.github.kittinunf.fuel.httpGet
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.extra.extra.ByAndroidPayingActivity
import com.sellalia.shipper.assister.funs.models.paying.PayingModel
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.funs.shipper_caver.webUrl
import com.sellalia.shipper.assister.funs.tender.OnTenderResultListener
import com.sellalia.shipper.assister.funs.tender.TenderHelperCycle
import com.sellalia.shipper.assister.operate.shop.model.PayBeanList
import com.sellalia.shipper.assister.operate.shop.ui.PayWebViewActivityPanel
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil
import com.sellalia.shipper.assister.shipper.Shipper
import org.json.JSONObject

class TenderHelper private constructor(): TenderHelperCycle<PayBeanList?> {

    /**
     * Model from the latest toPay call. Every later step reads payType, money, payId and so on
     * from here, so a second toPay before the first finishes replaces it.
     */
    private var mParam: PayingModel? = null
    /**
     * Parsed body of the "/pay" response; onParsePay does nothing while it is null.
     */
    private var payingToOrder: JSONObject? = null
    /**
     * Created on first need by onPayResulting and reused after that. Once onDestroy unregisters
     * it, the next launch registers a new one against whatever context is then passed.
     */
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    private var mPlayResultListener: OnTenderResultListener? = null

    companion object{
        @JvmStatic
        fun getInstance(): TenderHelper {
            if (mPayHelper != null) {
                return mPayHelper!!
            }
            mPayHelper = TenderHelper()
            return mPayHelper!!
        }

        private var mPayHelper: TenderHelper? = null
        /**
         * Extra key under which PayIngContact stores the launched activity's raw result code.
         */
        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"
        /**
         * Also the key used to register the launcher with the activity result registry.
         */
        private const val TAG = "PayingViewHolderPayHelper"
        const val currencyUnit = "VND"
        const val currency = "\u20ab"
    }
    //region 关于支付资源管理
    override fun init(activity: Activity) {

    }

    /**
     * The result listener is kept. Only the order state and the launcher are dropped.
     */
    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        mPayResult?.unregister()
        mPayResult = null
    }
    //endregion

    //region 关于支付等级版本
    override fun onPayIngVersion(mVersion: Int) {

    }

    override fun isImmediacyToPay(): Boolean{
       return false
    }
    //endregion

    //region 关于历史未结算订单
    override fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean) {

    }
    //endregion

    //region 关于支付流程一

    override fun toPay(mContext: Context?, mParam: PayingModel?) {
        // A null model returns without any callback to the listener.
        if (mParam == null) return
        this.mParam = mParam

        // "custom" opens the conversion page directly. Any other type goes through the server
        // "/pay" call first. A null context still stores the model but starts nothing.
        if ("custom" == mParam.payType) {
            if (mContext != null)
                onCustomPay(mContext)
        } else {
            if (mContext != null)
                onPay(mContext)
        }
    }

    //endregion

    override fun getPlayResListener(): OnTenderResultListener? {
        return mPlayResultListener;
    }

    override fun setPlayResultListener(playResultListener: OnTenderResultListener?) {
        this.mPlayResultListener = playResultListener;
    }

    override fun getPayListChannel(mParam: PayingModel?, mISuccess: (PayBeanList?) -> Unit,mIError: (Int,String) -> Unit) {
        // Sends the model's money, or "" when the model or money is null. On failure the error
        // code defaults to -1 and the message to "".
        doPost("/kkpaylists",
            listOf("money" to (mParam?.money ?: ""))).forRequest(
            modelParse = ModelParse(PayBeanList::class.java)
        ) { res ->
            if (res.isSuccess) {
                mISuccess(res.model)
            }else{
                mIError(res.e?.code?:-1,res.e?.message ?: "")
            }
        }
    }

    //region private
    private fun isAndroidPayMode(payMode: String): Boolean {
        // Modes whose order JSON is handed to ByAndroidPayingActivity instead of a web view or
        // browser. Matching is exact and case-sensitive.
        val accessPay = arrayOf(
            "zfypay",
            "alipay",
            "miniprogram",
            "heepay"
        )

        for (str in accessPay) {
            if (str == payMode) {
                return true
            }
        }
        return false
    }

    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        // Registers the result launcher before it is used.
        onPayResulting(mContext)
        val map = HashMap<String, String>()
        map["payType"] = mParam?.payType ?: ""
        map["dataJson"] = dataJson
        // The order JSON travels as a string inside a second JSON object with keys payType and
        // dataJson, for example payType "alipay" and dataJson holding the whole "/pay" response.
        mPayResult?.launch(ByAndroidPayingActivity.createIntent(mContext, GsonUtils.toJson(map)))
    }

    private fun onCustomPay(mContext: Context) {
        onPayResulting(mContext)
        if (mPayResult == null) return
        val params: List<Pair<String, Any?>> = mParam?.toMap()?.toList() ?: emptyList()
        // The model's fields become query parameters on the conversion path, and webUrl turns that
        // into the address the web panel loads. The panel gets an empty referer and type "custom".
        val url: String = "/conversion?/conversion.html".httpGet(params).webUrl(false);
        mPayResult?.launch(
            PayWebViewActivityPanel.createIntent(
                mContext,
                "",
                "custom",
                url,
                false
            )
        )
    }

    private fun onParsePay(mContext: Context) {
        if (payingToOrder == null) return
        // For "yxpay", a successful "/pay" counts as completed: an order event is logged and
        // success is reported without opening any page.
        if ("yxpay" == mParam?.payType) {
            AnalyticsEventUtil.getInstance().order(
                mParam?.order ?: "", mParam?.payId, mParam?.money,
                mParam?.payType, mParam?.currencyUnit
            )
            mPlayResultListener?.onResult(true, Shipper.getContext().getString(R.string.shipper_str_pay_success_hint))
            return
        }
        // Missing keys read as "". A response whose mode matches no branch below launches nothing
        // and reports nothing to the listener.
        val mode: String = payingToOrder?.optString("mode", "") ?: ""
        val url: String = payingToOrder?.optString("url", "") ?: ""
        val referer: String = payingToOrder?.optString("referer", "") ?: ""
        // Logged before the mode is checked, so it is recorded even when no branch runs.
        AnalyticsEventUtil.getInstance().clickPayDialog(
            mParam?.money, mParam?.currencyUnit,
            mParam?.payId ?: "", mode
        )
        if (isAndroidPayMode(mode)) {
            entryAndroidPay(mContext, payingToOrder.toString())
        } else {
            if ("webview" == mode) { //web支付
                onPayResulting(mContext)
                mPayResult?.launch(
                    PayWebViewActivityPanel.createIntent(
                        mContext,
                        referer,
                        mParam?.payType ?: "",
                        url,
                        false
                    )
                )
            } else if ("browser" == mode) { //外部浏览器拉起
                // The browser is not started through mPayResult, so no outcome reaches the
                // listener for this mode.
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // When no installed app can handle the URL, a retry hint is shown instead of
                // starting the activity.
                if (intent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(intent)
                } else {
                    ToastView.toastInfo(Shipper.getContext(), tr(Shipper.getContext().getString(R.string.shipper_str_url_error_and_retry_hint)))
                }
            }
        }
    }

    private fun onPay(mContext: Context) {
        val params: List<Pair<String, Any?>> = mParam?.toMap()?.toList() ?: emptyList()
        doPost(method = "/pay", params = params).forRequestString {
            if (it.isSuccess) {
                try {
                    // A body that is not a JSON object throws here. That exception, and any thrown
                    // inside onParsePay, is reported to the listener as a failure with the
                    // data-exception text.
                    payingToOrder = JSONObject(it.json)
                    onParsePay(mContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mPlayResultListener?.onResult(false,mContext.getString(R.string.shipper_data_exception))
                }

            } else {
                // A failed request only calls onShowDialog(false), not onResult. The toast falls
                // back to the network text when the error or its message is null.
                mPlayResultListener?.onShowDialog(false)
                val mAutoMessage: String = if (it.e == null || it.e?.message == null) {
                    tr(mContext.getString(R.string.shipper_str_network_connection_exception))
                } else {
                    it.e?.message ?: ""
                }
                ToastView.toastInfo(
                    mContext,
                    mAutoMessage
                )
            }
        }
    }

    private fun onPayResulting(mContext: Context) {
        // A context that is not an AppCompatActivity throws ClassCastException here.
        val activity = (mContext as AppCompatActivity)
        if (mPayResult == null) {
            // The callback captures the context from the first registration, so later results use
            // that context's strings.
            mPayResult = activity.activityResultRegistry.register(
                TAG, PayIngContact()
            ) { result ->
                val payResult: Boolean = result.getBooleanExtra("PayWebViewResult", false)
                val payWebViewBack = result.getBooleanExtra("PAY_WEB_VIEW_BACK", false)
                // A back-out from the web panel is reported as onVanish and takes precedence over
                // PayWebViewResult.
                if (payWebViewBack) {
                    mPlayResultListener?.onVanish()
                    return@register
                }
                var mPayResultAutoMessage = ""
                // A missing PayWebViewResult counts as failure. For example, an activity closed
                // with no data yields an empty Intent, which reads false and produces the fail
                // hint.
                if (payResult) {
                    mPayResultAutoMessage = mContext.getString(R.string.shipper_str_pay_success_hint)
                } else {
                    mPayResultAutoMessage = mContext.getString(R.string.shipper_str_pay_fail_hint)
                }
                mPlayResultListener?.onResult(payResult,mPayResultAutoMessage)
            }
        }
    }

    /**
     * Passes the given Intent through unchanged. On return it always yields an Intent carrying the
     * result code, using a new empty Intent when the activity returned no data.
     */
    class PayIngContact : ActivityResultContract<Intent, Intent>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            val autoIntent = intent ?: Intent()
            autoIntent.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode)
            return autoIntent
        }
    }

    //endregion
}
