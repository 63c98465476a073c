/*
 * Receives the pay SDK's callback for a payment, shows a toast for success, failure or cancel, and
 * hands the outcome back to its caller as a boolean result extra before finishing. appId must be
 * set on the companion before this activity starts, because onCreate builds the API with it.
 */
package com.sellalia.shipper.assister.extra.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付--回调
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    private fun onResult(flag: Boolean) {
        Intent().apply {
            putExtra("PayWebViewResult", flag)
        }.also {
            // RESULT_OK is sent for every outcome that is handled; callers read the
            // PayWebViewResult extra to learn whether the payment succeeded.
            setResult(RESULT_OK, it)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        api = WXAPIFactory.createWXAPI(this, appId)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new callback can reach the running instance, so the intent is replaced and handled
        // again.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null || resp.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return
        }
        val des = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                "支付成功"
            }
            BaseResp.ErrCode.ERR_COMM -> {
                "支付失败,请稍后重试"
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                "支付取消"
            }
            else -> ""
        }
        val flag = resp.errCode == BaseResp.ErrCode.ERR_OK
        // The toast and finish run on the main thread. Any error code other than the three listed
        // leaves des empty, so the activity neither shows a toast nor returns a result.
        ArchTaskExecutor.getMainThreadExecutor().execute {
            if (des.isNotEmpty()) {
                Toast.makeText(this, des, Toast.LENGTH_SHORT).show()
                onResult(flag)
            }
        }
    }

    companion object {
        var appId: String = ""
    }
}
