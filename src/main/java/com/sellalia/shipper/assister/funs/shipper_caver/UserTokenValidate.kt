/*
 * Decides from a possibly null result wrapper whether a user token is valid.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

fun interface UserTokenValidate {
    fun onTokenValidate(mWrapper: FuelResultWrapper?): Boolean
}
