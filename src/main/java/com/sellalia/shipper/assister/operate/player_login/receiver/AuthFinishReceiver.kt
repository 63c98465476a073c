/*
 * Broadcast receiver that passes every broadcast it receives to one optional
 * AuthFinishListenerReceiver and ignores the intent's contents.
 */
package com.sellalia.shipper.assister.operate.player_login.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class AuthFinishReceiver : BroadcastReceiver() {

    companion object {
        const val AuthFinishReceiver = "AuthFinishReceiver"
        const val LogInFinish = "LogInFinish"

        /**
         * Builds a new filter on each access; it matches only the "user_out_of_token" action, not
         * the constants declared above.
         */
        val intentFilter: IntentFilter
            get() {
                val intentFilter = IntentFilter()
                intentFilter.addAction("user_out_of_token")
                return intentFilter
            }
    }

    private var mListenerReceiver: AuthFinishListenerReceiver? = null
    /**
     * Does nothing when no listener has been set.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (mListenerReceiver != null) {
            mListenerReceiver!!.onLogInFinish()
        }
    }

    fun setListenerReceiver(mListenerReceiver: AuthFinishListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }
}
