/*
 * Declares the contract for a payment helper generic over N, the type of the channel list it
 * fetches. It is bound to an Activity, reports channel lookups through a success callback
 * receiving N or an error callback receiving an int code and a message, starts payments, exposes a
 * settable result listener, and is released in onDestroy.
 */
package com.sellalia.shipper.assister.funs.tender

import android.app.Activity
import android.content.Context
import com.sellalia.shipper.assister.funs.models.paying.PayingModel

interface TenderHelperCycle<N> {

    fun init(activity: Activity)
    // 充值版本
    fun onPayIngVersion(mVersion: Int)

    fun onDestroy()

    fun isImmediacyToPay(): Boolean

    fun setPlayResultListener(playResultListener: OnTenderResultListener?)

    fun getPlayResListener(): OnTenderResultListener?

    fun getPayListChannel(mParam: PayingModel?, mISuccess: (N) -> Unit, mIError: (Int, String) -> Unit)

    fun toPay(mContext: Context?, mParam: PayingModel?)

    fun queryHistoryOrder(activity: Activity,ignoredConsumed:Boolean)

}
