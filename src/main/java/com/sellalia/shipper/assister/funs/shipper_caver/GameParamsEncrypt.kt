/*
 * Contract that turns a request's url and parameter list into the parameter list that is actually
 * sent.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

interface GameParamsEncrypt {

    fun onParamsEncrypt(url: String, parameters: List<Pair<String, Any?>>): List<Pair<String, Any?>>
}
