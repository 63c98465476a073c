/*
 * Takes a JSON payment request passed in the launch intent and starts the payment route named by
 * the mode key of its nested dataJson. Callers build the intent with createIntent, and onCreate
 * parses it. The alipay route runs the Alipay wrapper, whose callbacks end in onResult; onResult
 * always returns RESULT_OK with a boolean PayWebViewResult extra and closes the activity. The
 * miniprogram route stores the app id on WXPayEntryActivity and hands off to WeChat. Any parsing
 * exception is reported as a false result, an unknown mode closes without a result, and
 * onActivityResult relays whatever a child activity returns.
 */
package com.sellalia.shipper.assister.extra.extra

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.extra.alipay.Alipay
import com.sellalia.shipper.assister.extra.wxapi.WXPayEntryActivity
import com.sellalia.shipper.assister.funs.shipper.ShipperActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONException
import org.json.JSONObject

class ByAndroidPayingActivity : ShipperActivity() {
    /**
     * Filled from the top-level payType key in parseData, and empty when that key is missing;
     * startHeePayServiceJar compares it with "alipay" and "weixin".
     */
    private var mPayType = ""


    /**
     * Reports RESULT_OK with the child's data whatever the child's own resultCode was; the
     * PayWebViewResult extra is present only if the child set it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(RESULT_OK, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.getStringExtra("data")
        try {
            // A missing extra becomes an empty string, which JSONObject rejects with
            // JSONException, so the catch turns it into a false result.
            parseData(data?:"")
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(false)
        }
    }


    /**
     * Expects {"payType": ..., "dataJson": "<JSON text>"}. dataJson holds JSON as a string, not as
     * a nested object, so its value is parsed a second time.
     */
    @Throws(JSONException::class)
    private fun parseData(data: String) {
        val json = JSONObject(data)
        mPayType = json.optString("payType")
        // TenderHelper sends the /pay reply as a JSON string; this throws when the key is absent.
        val dataJson = JSONObject(json.getString("dataJson"))
        // optString gives an empty string for a missing mode, which falls through to else. That
        // branch finishes without setResult, so the caller gets RESULT_CANCELED and no data.
        when (dataJson.optString("mode") ?: "") {
            "alipay" -> {
                val orderInfo = dataJson.optString("orderInfo")
                doAlipay(orderInfo)
            }
            "zfypay" -> {
                val signature = dataJson.optString("signature")
                val orderSign = dataJson.optString("order")
                val info = JSONObject(dataJson.optString("info"))
                val appId = info.optString("appid")
                val clientIp = info.optString("clientIp")
                val subject = info.optString("subject")
                val amount = info.optInt("amount")
                val body = info.optString("body")
                val notifyUrl = info.optString("notifyUrl")
                val appInfo = info.optString("appinfo")
                val payChannelId = info.optString("payChannelId")
                val version = info.optString("version")
            }
            "miniprogram" -> {
                val appId = dataJson.optString("appId")
                WXPayEntryActivity.appId = appId // 设置状态回调页面所依赖的 appId

                // The same appId is used to create the API and is registered before the request is
                // sent. This route neither calls onResult nor finishes the activity.
                val api = WXAPIFactory.createWXAPI(this, appId)
                api.registerApp(appId)
                val req = WXLaunchMiniProgram.Req()
                req.userName = dataJson.optString("userName") // 小程序原始id
                req.path = dataJson.optString("path") // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                // optInt gives 0 when the key is missing.
                req.miniprogramType = dataJson.optInt("miniprogramType")
                // 可选打开 开发版，体验版和正式版
                api.sendReq(req)
            }
            "heepay" -> {
                val paymentInfo = PaymentInfo()
                paymentInfo.tokenID = dataJson.optString("tokenId")
                paymentInfo.agentId = dataJson.optString("agentId")
                paymentInfo.billNo = dataJson.optString("order")
                startHeePayServiceJar(paymentInfo)
            }
            else -> finish()
        }
    }


    private fun startHeePayServiceJar(mPaymentInfo: PaymentInfo) {
        val tokenID = mPaymentInfo.tokenID
        val agentID = mPaymentInfo.agentId
        val billNO = mPaymentInfo.billNo
        if ("alipay" == mPayType) {
        } else if ("weixin" == mPayType) {
        }
    }

    /**
     * onSuccess, onError and onCancel each show a toast and then end the activity through
     * onResult. onDealing only shows a toast and leaves the activity open for a later callback.
     */
    private fun doAlipay(payParam: String) {
        val alipay = Alipay(this, payParam, object : Alipay.AlipayResultCallBack {
            override fun onSuccess() {
                Toast.makeText(this@ByAndroidPayingActivity, R.string.shipper_str_pay_success_hint, Toast.LENGTH_SHORT).show()
                onResult(true)
            }

            override fun onDealing() {
                Toast.makeText(this@ByAndroidPayingActivity, R.string.shipper_str_pay_handling_hint, Toast.LENGTH_SHORT).show()
            }

            override fun onError(errorCode: Int) {
                // Each known Alipay error code has its own message, and any other code gets the
                // generic hint; every error reports false.
                when (errorCode) {

                    Alipay.ERROR_RESULT -> Toast.makeText(this@ByAndroidPayingActivity, R.string.shipper_str_pay_fail_result_parse_error_hint, Toast.LENGTH_SHORT).show()
                    Alipay.ERROR_NETWORK -> Toast.makeText(this@ByAndroidPayingActivity, R.string.shipper_str_pay_fail_network_connect_error_hint, Toast.LENGTH_SHORT).show()
                    Alipay.ERROR_PAY -> Toast.makeText(this@ByAndroidPayingActivity, R.string.shipper_str_pay_error_pay_code_fail_hint, Toast.LENGTH_SHORT).show()

                    else -> Toast.makeText(this@ByAndroidPayingActivity, R.string.shipper_str_pay_error_hint, Toast.LENGTH_SHORT).show()
                }
                onResult(false)
            }

            override fun onCancel() {
                Toast.makeText(this@ByAndroidPayingActivity, R.string.shipper_str_pay_cancel_hint, Toast.LENGTH_SHORT).show()
                onResult(false)
            }
        })
        alipay.doPay()
    }

    /**
     * Because the result code is always RESULT_OK, callers must read the PayWebViewResult extra to
     * tell success from failure.
     */
    private fun onResult(result: Boolean) {
        val intent = Intent().apply {
            putExtra("PayWebViewResult", result)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        private const val TAG = "ByAndroidPayingActivity"

        /**
         * Stores the raw JSON string under the "data" key that onCreate reads. Nothing is checked
         * here, so bad input only shows up after launch, as a false result.
         */
        @JvmStatic
        fun createIntent(context: Context,data:String):Intent{
            return Intent(context,ByAndroidPayingActivity::class.java).apply {
                putExtra("data",data)
            }
        }
    }


}
