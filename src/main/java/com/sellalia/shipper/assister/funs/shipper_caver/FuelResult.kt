package com.sellalia.shipper.assister.funs.shipper_caver

/**
 * Carries the outcome of one request: a parsed model, the raw json text, a success flag and an
 * exception. failure() always sets isSuccess false along with e, while success() passes model and
 * json through and may still be given isSuccess false. The JvmName annotations rename the property
 * getters so they don't clash on the JVM with the explicit getModel, isSuccess and getE functions.
 */
data class FuelResult<T>(
    @get:JvmName("model") val model: T? = null,
    val json: String = "",
    @get:JvmName("success") val isSuccess: Boolean = true,
    @get:JvmName("e") val e: FuelException? = null
) {
    // Getter forms of the properties above, for the callers that call them as functions.
    fun getModel(): T? = model
    fun isSuccess(): Boolean = isSuccess
    fun getE(): FuelException? = e

    companion object {
        fun <T> failure(e: FuelException): FuelResult<T> {
            return FuelResult(e = e, isSuccess = false)
        }

        fun <T> success(
            model: T? = null,
            json: String = "",
            isSuccess: Boolean = true
        ): FuelResult<T> {
            return FuelResult(model = model, json = json, isSuccess = isSuccess)
        }
    }
}
