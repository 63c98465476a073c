/*
 * A chained builder for POST requests. A caller gets an instance from newInstance, sets url and
 * parameters, then calls one of the post methods. Both post methods pass the URL and the
 * accumulated parameters as pairs to doPost. The reply goes to a GameHttpImplCall either parsed
 * through a ModelParse or as a raw string.
 */
package com.sellalia.shipper.assister.particle

import com.sellalia.shipper.assister.funs.shipper_caver.FuelResult
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString

/**
 * HttpImpl
 */
class GameHttpImpl {
    /**
     * Starts empty, so a post made without url() sends an empty URL.
     */
    private var url = ""
    /**
     * Values are stored as Any, so addParams can hold non-string values. A repeated key keeps only
     * the last value written.
     */
    private val mParams = mutableMapOf<String, Any>()

    /**
     * Private so instances only come from newInstance.
     */
    private constructor()

    fun url(url: String): GameHttpImpl {
        this.url = url
        return this
    }

    fun addParam(key: String, value: String): GameHttpImpl {
        mParams[key] = value
        return this
    }

    fun addParams(param: Map<String, Any>): GameHttpImpl {
        mParams.putAll(param)
        return this
    }

    /**
     * The state is not cleared after posting, so a second post on the same instance resends the
     * same url and parameters.
     */
    fun <T> post(mParse: ModelParse<T>, mGameHttpImplCall: GameHttpImplCall<T>) {

        doPost(url, mParams.toList()).forRequest(mParse = mParse) {
            mGameHttpImplCall.onCall(it)
        }
    }

    fun post(mGameHttpImplCall: GameHttpImplCall<String>) {
        doPost(url, mParams.toList()).forRequestString {
            mGameHttpImplCall.onCall(it)
        }
    }

    interface GameHttpImplCall<T> {
        fun onCall(t: FuelResult<T>)
    }

    companion object {
        @JvmStatic
        fun newInstance(): GameHttpImpl {
            return GameHttpImpl()
        }
    }
}
