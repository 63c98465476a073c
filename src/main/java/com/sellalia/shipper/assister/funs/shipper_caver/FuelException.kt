/*
 * Carries an error code, defaulting to -100, and message for failed requests.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

data class FuelException(
    val code: Int = -100,
    override val message: String?
) : Exception(message)
