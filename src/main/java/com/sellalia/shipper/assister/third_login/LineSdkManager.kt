/*
 * Exposes LINE sign-in and sign-out through a single shared instance. Sign-in turns the identity
 * it gets back into the ArizonaGearman that the login code consumes.
 */
package com.sellalia.shipper.assister.third_login

import android.content.Context
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.shipper.Shipper
import signin.SignInStandIn

/**
 * LINE sign-in. The vendor SDK is not served: SignInStandIn answers for it.
 */
class LineSdkManager private constructor() {
    companion object {
        private const val TYPE = "line"
        /**
         * Made on first use; getInstance() and instance return this same object.
         */
        private val mInstance by lazy { LineSdkManager() }

        @JvmStatic
        fun getInstance(): LineSdkManager = mInstance

        val instance: LineSdkManager
            /**
             * JvmName gives the getter the Java name instance(), since getInstance() is already
             * taken by the function above.
             */
            @JvmName("instance") get() = mInstance
    }

    /**
     * A cancelled sign-in shows the cancel hint and does not call back.
     */
    fun auth(mContext: Context, result: ((ArizonaGearman) -> Unit)) {
        // A null identity is treated as a cancelled sign-in.
        val identity = SignInStandIn.signIn(TYPE)
        if (identity == null) {
            ToastView.toastInfo(mContext, Shipper.getContext().getString(R.string.shipper_login_auth_cancle))
            return
        }
        // The credentials are built from the type "line" and the identity's id and name; the third
        // argument is always null.
        result.invoke(ArizonaGearman(TYPE, identity.id, null, identity.name))
    }

    fun logOut() {
        // Sign-out uses the same type key as sign-in.
        SignInStandIn.signOut(TYPE)
    }
}
