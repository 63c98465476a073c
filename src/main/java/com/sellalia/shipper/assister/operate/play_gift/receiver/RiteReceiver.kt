/*
 * Broadcast receiver that passes every broadcast it receives to one optional listener and supplies
 * the intent filter to register it with. When no listener is set, broadcasts are dropped.
 */
package com.sellalia.shipper.assister.operate.play_gift.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class RiteReceiver : BroadcastReceiver() {

    private var mListenerReceiver: RiteListenerReceiver? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onListenerReceiver(context, intent)
    }

    fun setListenerReceiver(mListenerReceiver: RiteListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

    companion object {
        const val USER_INFO_OUT_TOKEN: String = "user_out_of_token"
        const val GIFT_BAG_V2_RESULT: String = "GiftBagV2Result"
        /**
         * The filter adds only the token-out action, so a receiver registered with it gets no
         * other broadcasts.
         */
        fun getIntentFilter(): IntentFilter? {
            return IntentFilter().apply {
                addAction(USER_INFO_OUT_TOKEN)
            }
        }
    }
}
