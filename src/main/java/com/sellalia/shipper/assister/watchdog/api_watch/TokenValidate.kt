/*
 * Checks each API result for code 400 and, the first time it is seen while a user is logged in,
 * clears that user and tells open screens.
 */
package com.sellalia.shipper.assister.watchdog.api_watch

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ActivityUtils
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.shipper_caver.FuelResultWrapper
import com.sellalia.shipper.assister.funs.shipper_caver.UserTokenValidate
import com.sellalia.shipper.assister.shipper.Shipper

/**
 * Code 400 means the session token is no longer valid: a logged-in user is signed out and
 * "user_out_of_token" is broadcast, so open screens (PlayGiftActivity) send the player to login.
 */
class TokenValidate : UserTokenValidate {
    override fun onTokenValidate(mWrapper: FuelResultWrapper?): Boolean {
        // Returns true for any other code, and for 400 once the user is already logged out, so a
        // later 400 does not clear or broadcast again.
        if (mWrapper?.code != 400 || ShipperSp.isLoginOut()) {
            return true
        }
        // The user is cleared with the current top activity from ActivityUtils, which can be null
        // when no activity is alive.
        Shipper.userEvent().userClear(ActivityUtils.getTopActivity(), true)
        // A local broadcast reaches only receivers registered in this app's process; its
        // GiftBagV2Result extra is true.
        LocalBroadcastManager.getInstance(Shipper.getContext()).sendBroadcast(
            Intent(ShipperSp.USER_OUT_OF_TOKEN).putExtra("GiftBagV2Result", true)
        )
        // False is returned only in this handled case: a 400 while logged in.
        return false
    }
}
