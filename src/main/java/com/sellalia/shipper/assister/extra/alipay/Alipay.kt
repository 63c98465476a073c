/*
 * Each doPay call starts a new thread, which blocks on PayTask.payV2 and then posts the
 * resultStatus to the main looper. There onResult maps the status to exactly one callback method.
 */
package com.sellalia.shipper.assister.extra.alipay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask

/**
 * Pays an order string through the Alipay SDK's PayTask (run off the main thread) and hands the
 * result status to the callback on the main thread.
 */
class Alipay(
    private val mActivity: Activity,
    private val mPayParam: String,
    private val mCallback: AlipayResultCallBack?
) {
    interface AlipayResultCallBack {
        fun onSuccess()
        fun onDealing()
        fun onError(errorCode: Int)
        fun onCancel()
    }

    companion object {
        const val ERROR_RESULT = 1
        const val ERROR_PAY = 2
        const val ERROR_NETWORK = 3
    }

    fun doPay() {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val result: Map<String, String>? = PayTask(mActivity).payV2(mPayParam, true)
            // A null result map gives a null status, which leads to ERROR_RESULT.
            val status = result?.get("resultStatus")
            handler.post { onResult(status) }
        }.start()
    }

    private fun onResult(status: String?) {
        // Without a callback, the result is dropped.
        val callback = mCallback ?: return
        when (status) {
            "9000" -> callback.onSuccess()
            "8000", "6004" -> callback.onDealing()
            "6001" -> callback.onCancel()
            "6002" -> callback.onError(ERROR_NETWORK)
            // Codes are matched as exact strings. 8000 and 6004 both lead to onDealing, and any
            // other non-empty code leads to ERROR_PAY.
            null, "" -> callback.onError(ERROR_RESULT)
            else -> callback.onError(ERROR_PAY)
        }
    }
}
