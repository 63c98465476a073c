/*
 * Exposes Twitter sign-in and sign-out through a single shared instance. A successful sign-in is
 * handed to an AuthTwitterCallback as the ArizonaGearman the login code consumes.
 */
package com.sellalia.shipper.assister.third_login

import android.app.Activity
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.shipper.Shipper
import signin.SignInStandIn

/**
 * Twitter sign-in. The vendor SDK is not served: SignInStandIn answers for it.
 */
class SevenPlayTwitterManager private constructor() {
    /**
     * Callers implement this to receive the result; it is called only when sign-in returns an
     * identity.
     */
    interface AuthTwitterCallback {
        fun success(mArizonaGearman: ArizonaGearman)
    }

    companion object {
        private const val TYPE = "twitter"
        /**
         * Made on first use; getInstance() and instance return this same object.
         */
        private val mInstance by lazy { SevenPlayTwitterManager() }

        @JvmStatic
        fun getInstance(): SevenPlayTwitterManager = mInstance

        val instance: SevenPlayTwitterManager
            /**
             * JvmName gives the getter the Java name instance(), since getInstance() is already
             * taken by the function above.
             */
            @JvmName("instance") get() = mInstance
    }

    /**
     * Does nothing, so calling it before logIn or not at all changes no behaviour.
     */
    fun twitterInit() {
    }

    /**
     * A cancelled sign-in shows the cancel hint and does not call back.
     */
    fun logIn(mActivity: Activity, callback: AuthTwitterCallback) {
        // A null identity is treated as a cancelled sign-in.
        val identity = SignInStandIn.signIn(TYPE)
        if (identity == null) {
            ToastView.toastInfo(mActivity, Shipper.getContext().getString(R.string.shipper_login_auth_cancle))
            return
        }
        // The credentials are built from the type "twitter" and the identity's id and name; the
        // third argument is always null.
        callback.success(ArizonaGearman(TYPE, identity.id, null, identity.name))
    }

    fun logOut() {
        // Sign-out uses the same type key as logIn.
        SignInStandIn.signOut(TYPE)
    }
}
