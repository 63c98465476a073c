/*
 * Callback notified when the auth-finish broadcast arrives.
 */
package com.sellalia.shipper.assister.operate.player_login.receiver

interface AuthFinishListenerReceiver {
    fun onLogInFinish()
}
