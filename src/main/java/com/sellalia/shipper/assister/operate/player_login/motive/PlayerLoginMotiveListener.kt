/*
 * Callback handed to the login flow that receives the login result string on success.
 */
package com.sellalia.shipper.assister.operate.player_login.motive

fun interface PlayerLoginMotiveListener {
    fun onLoginSuccess(res: String)
}
