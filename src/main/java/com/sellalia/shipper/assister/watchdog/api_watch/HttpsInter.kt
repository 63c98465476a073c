/*
 * Debug logging for an OkHttp client: one line before each request leaves and one when its
 * response returns.
 */
package com.sellalia.shipper.assister.watchdog.api_watch

import com.blankj.utilcode.util.LogUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * API interceptor for an OkHttp client: logs each request and the status of its response, as
 * the Fuel interceptors in ShipperCaver do.
 */
class HttpsInter : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        LogUtils.dTag("HttpsInter", "Request " + request.method + " " + request.url)
        // If proceed throws, the response line is never logged and the exception reaches the
        // caller.
        val response = chain.proceed(request)
        // Only the status code is logged. The body is left unread, so the caller gets the response
        // as it came.
        LogUtils.dTag("HttpsInter", "Response " + response.code + " " + request.url)
        return response
    }
}
