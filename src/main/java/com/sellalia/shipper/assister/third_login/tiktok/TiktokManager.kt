/*
 * Exposes TikTok sign-in and sign-out through a single shared instance. A successful sign-in is
 * handed to a TiktokLoginCallBack as an ArizonaGearman.
 */
package com.sellalia.shipper.assister.third_login.tiktok

import android.app.Activity
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.shipper.Shipper
import signin.SignInStandIn

/**
 * TikTok sign-in. The vendor SDK is not served: SignInStandIn answers for it.
 */
class TiktokManager private constructor() {
    /**
     * Despite its name, onAccessToken receives the credentials built from the signed-in identity.
     */
    interface TiktokLoginCallBack {
        fun onAccessToken(mAuthCode: ArizonaGearman)
    }

    companion object {
        /**
         * The capitalised "TikTok" is the key for both sign-in and sign-out, and it is also stored
         * as the credentials' type.
         */
        private const val TYPE = "TikTok"
        /**
         * Made on first use and returned by getInstance().
         */
        private val mInstance by lazy { TiktokManager() }

        @JvmStatic
        fun getInstance(): TiktokManager = mInstance
    }

    /**
     * A cancelled sign-in shows the cancel hint and does not call back.
     */
    fun logIn(mActivity: Activity, callback: TiktokLoginCallBack) {
        // A null identity is treated as a cancelled sign-in.
        val identity = SignInStandIn.signIn(TYPE)
        if (identity == null) {
            ToastView.toastInfo(mActivity, Shipper.getContext().getString(R.string.shipper_login_auth_cancle))
            return
        }
        // The identity's id and name fill the credentials; the third argument is always null.
        callback.onAccessToken(ArizonaGearman(TYPE, identity.id, null, identity.name))
    }

    fun logOut() {
        // Sign-out uses the same type key as logIn.
        SignInStandIn.signOut(TYPE)
    }
}
