/*
 * Wraps Fuel requests so that each one ends in a single FuelResult callback. A request can show a
 * cancellable loading indicator when given an Activity. It then runs either through Fuel's
 * callback API or by suspending on the IO dispatcher. Afterwards it hides the indicator and passes
 * the body to onSuccess. onSuccess checks the wrapper status, notifies ShipperCaver's token
 * validator on failure, and otherwise extracts the data field and can deserialize it. getScope
 * runs suspending work in a lifecycle scope that reports errors, and webUrl rebuilds a query URL
 * from the request's parameters.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.GsonUtils
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.core.requests.isCancelled
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext

import java.net.URLEncoder

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Being a getter, this builds a fresh Gson on every access; null fields are kept and characters
 * such as < or = are not escaped.
 */
internal val gson: Gson
    get() = GsonBuilder()
        .serializeNulls()
        .disableHtmlEscaping()
        .create()

/**
 * Returns "" for a missing element, JSON null, or an empty array or object, so callers only need
 * isNotEmpty; e.g. {} gives "" while {"a":1} stays {"a":1}.
 */
private fun asJson(jsonElement: JsonElement?): String {
    if (jsonElement != null && !jsonElement.isJsonNull) {
        val json = gson.toJson(jsonElement)
        if ("[]" != json && "{}" != json) {
            return json
        }
    }
    return ""
}

/**
 * 请求通用封装
 */
fun <T> Request.forRequest(
    mContext: Context? = null,
    mParse: ModelParse<T>? = null,
    mResult: (FuelResult<T>) -> Unit
) {
    // Cancelling the loading indicator cancels the request unless it is already cancelled; a null
    // or non-Activity context shows nothing.
    withLoading(mContext) {
        if (!isCancelled) {
            tryCancel()
        }
    }

    // Both branches hide the indicator before calling back; transport failures carry only the
    // message, so their code stays -100.
    responseString { _, _, result ->
        result.success {
            hideLoading()
            it.onSuccess(mResult, mParse)
        }

        result.failure {
            hideLoading()
            mResult.invoke(FuelResult.failure(FuelException(message = it.message)))
        }
    }
}

/**
 * Without a context, so no loading dialog.
 */
fun <T> Request.forRequest(modelParse: ModelParse<T>?, mResult: (FuelResult<T>) -> Unit) =
    forRequest(null, modelParse, mResult)

/**
 * Renamed on the JVM because it would otherwise compile to the same signature as the two-argument
 * extension overload above.
 */
@JvmName("forRequestOf")
fun <T> forRequest(request: Request, model: ModelParse<T>?, mResult: (FuelResult<T>) -> Unit) =
    request.forRequest(null, model, mResult)

suspend fun <T> Request.forRequestFlow(modelParse: ModelParse<T>?, mResult: (FuelResult<T>) -> Unit) =
    forRequestFlow(null, modelParse, mResult)

suspend fun <T> Request.forRequestFlow(
    mContext: Context? = null,
    mParse: ModelParse<T>? = null,
    mResult: (FuelResult<T>) -> Unit
) {
    withLoading(mContext) {
        if (!isCancelled) {
            tryCancel()
        }
    }

    // Only the network wait runs on IO; .third takes the Result out of Fuel's
    // request/response/result triple, and the handling below resumes in the caller's context.
    val result = withContext(Dispatchers.IO) {
        awaitResponseResult(StringDeserializer(Charsets.UTF_8))
    }.third

    result.success {
        it.onSuccess(mResult, mParse)
        hideLoading()
    }

    result.failure {
        hideLoading()
        mResult.invoke(FuelResult.failure(FuelException(message = it.message)))
    }
}

/**
 * String通用
 */
fun Request.forRequestString(
    mContext: Context? = null,
    mResult: (FuelResult<String>) -> Unit
) = forRequest(mContext, null, mResult)


suspend fun Request.forRequestFlowString(
    mContext: Context? = null,
    mResult: (FuelResult<String>) -> Unit
) = forRequestFlow(mContext, null, mResult)

fun AppCompatActivity.getScope(
    mException: ((Exception) -> Unit)? = null,
    runBlock: suspend () -> Any?
) {
    // Uncaught errors from runBlock are printed, passed to ToastView.toastInfo (as "null" when
    // there is no message), then wrapped in a new Exception for the optional callback.
    val handler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
        ToastView.toastInfo(MinaToContext.context, exception.message.toString())
        mException?.invoke(Exception(exception))
    }
    // Runs on the main thread and is cancelled together with the owner's lifecycleScope.
    lifecycleScope.launch(Dispatchers.Main + handler) {
        runBlock()
    }
}

fun Fragment.getScope(
    mException: ((Exception) -> Unit)? = null,
    runBlock: suspend () -> Any?
) {
    val handler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
        ToastView.toastInfo(MinaToContext.context, exception.message.toString())
        mException?.invoke(Exception(exception))
    }
    lifecycleScope.launch(Dispatchers.Main + handler) {
        runBlock()
    }
}

/**
 * crossinline lets the cancel lambda be captured inside the anonymous listener object.
 */
private inline fun withLoading(context: Context?, crossinline mOnCancelListener: () -> Unit) {
    if (context is Activity) {
        LoaderHelper.showLoading(context, object : LoaderHelper.OnCancelListener {
            override fun onCanceled() {
                mOnCancelListener()
            }
        })
    }
}

private fun hideLoading() {
    LoaderHelper.stopLoading()
}

fun String.onRequestSuccessString(mResult: (FuelResult<String>) -> Unit) {
    this.onSuccess(mResult, null)
}

private fun <T> String.onSuccess(
    mResult: (FuelResult<T>) -> Unit,
    mParse: ModelParse<T>?,

    ) {
    // Set as the caller is handed its result, so an exception thrown by the caller's callback is
    // not answered with a second, data-error result.
    var delivered = false
    try {
        // The first parse only reads status, code, message and the data key; on non-success the
        // token validator runs before the failure callback.
        val bean = GsonUtils.fromJson(this, FuelResultWrapper::class.java)
        if (!bean.isSuccess()) {
            ShipperCaver.instance.userTokenValidate?.onTokenValidate(bean)
            mResult.invoke(FuelResult.failure<T>(FuelException(bean.code, bean.message)).also { delivered = true })
            return
        }
        // A second parse as a raw object lets the data field be taken whatever its shape; a
        // non-object body throws and ends in the generic data-error failure.
        val obj = JsonParser().parse(this).asJsonObject
        Log.d("TAG", "forRequest: obj ${obj.keySet()}")
        val json: String = asJson(obj.get(bean.dataKey()))
        Log.d("TAG", "forRequest: json ${json.length}")
        // Without a parser, or with a missing or empty data field, the result is a success with
        // null data plus the data JSON, which may be "".
        if (json.isNotEmpty() && mParse != null) {
            mResult.invoke(FuelResult.success<T>(mParse.deserialize(json), json).also { delivered = true })
        } else {
            mResult.invoke(FuelResult.success<T>(null, json).also { delivered = true })
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Parse and deserialization errors become a failure with the localized data-exception
        // message and the default code.
        if (!delivered) mResult.invoke(
            FuelResult.failure(
                FuelException(
                    message = MinaToContext.context.getString(
                        R.string.g_base_data_exception
                    )
                )
            )
        )
    }
}

private fun toURLEncoded(params: String?): String {
    if (params.isNullOrEmpty()) {
        Log.d("DEV", "toURLEncoded error:$params")
        return ""
    }
    return try {
        // Round-trips the text through UTF-8 and then form-encodes it, so "a b&c" becomes
        // "a+b%26c"; null or empty input gives "".
        val str = String(charset = Charsets.UTF_8, bytes = params.toByteArray(Charsets.UTF_8))
        URLEncoder.encode(str, "UTF-8")
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun Request.webUrl(isEnCode: Boolean= true): String {
    // Builds url?k1=v1&k2=v2 with & only between pairs; with no parameters the URL ends in a bare
    // "?", and a null value is written as the text null.
    val stringBuilder = StringBuilder("$url?")
    parameters.forEachIndexed { index, pair ->
        stringBuilder.append(pair.first)
            .append("=")
            .append(if(isEnCode) toURLEncoded(pair.second.toString()) else pair.second.toString())
        if (index < parameters.size - 1) {
            stringBuilder.append("&")
        }
    }
    return stringBuilder.toString()
}
