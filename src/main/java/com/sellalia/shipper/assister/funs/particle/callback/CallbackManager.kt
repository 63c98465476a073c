/*
 * A process-wide registry that lets one part of the code run a handler registered by another,
 * matched only by a string key.
 */
package com.sellalia.shipper.assister.funs.particle.callback

/**
 * One callback per key: a later addCallback with the same key replaces the earlier one. call()
 * hands the payload to the callback registered under the key, if any.
 */
class CallbackManager private constructor() {
    private val mCallbacks = HashMap<String, (Any?) -> Unit>()

    companion object {
        private val mInstance = CallbackManager()

        @JvmStatic
        fun getInstance(): CallbackManager = mInstance
    }

    fun addCallback(key: String, callback: (Any?) -> Unit) {
        // The map holds the lambda until removeCallback, which keeps everything it captures alive.
        mCallbacks[key] = callback
    }

    fun removeCallback(key: String) {
        mCallbacks.remove(key)
    }

    fun call(key: String, payload: Any? = null) {
        // A key with no handler is ignored silently, and the handler runs on the caller's thread.
        mCallbacks[key]?.invoke(payload)
    }
}
