/*
 * Callback contract that receives each broadcast a receiver forwards.
 */
package com.sellalia.shipper.assister.operate.play_gift.receiver

import android.content.Context
import android.content.Intent

interface RiteListenerReceiver {

    fun onListenerReceiver(context: Context?, intent: Intent?)

}
