/*
 * Runs Google sign-in through the activity result API and returns the account as an
 * ArizonaGearman. auth registers a launcher under TAG on the caller's registry, and SignInResult
 * turns that key into the sign-in intent of a lazily built client. When the result comes back,
 * onGoogleIntent unregisters the launcher, reads the account and invokes the caller's lambda. An
 * ApiException instead produces a failure toast. logOut signs the client out and drops it, so the
 * next sign-in builds a new one.
 */
package com.sellalia.shipper.assister.third_login

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.shipper.Shipper

class GoogleSdkManager private constructor() {
    companion object {
        private const val TAG = "GoogleSdkManager"

        private var mInstance: GoogleSdkManager? = null
        val instance: GoogleSdkManager @JvmName("instance") get() = getInstance()
        fun getInstance(): GoogleSdkManager {
            mInstance?.let {
                return it
            }
            val googleSdkManager = GoogleSdkManager()
            mInstance = googleSdkManager
            return googleSdkManager
        }
    }

    /**
     * Built on first use from whichever context asks first, and cleared by logOut.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    private fun createGoogleSign(mContext: Context): GoogleSignInClient {
        return GoogleSignIn.getClient(
            mContext,
            with(GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)) {
                // The options ask for the id and email on top of the default sign-in.
                requestId()
                requestEmail()
                build()
            })
    }

    private fun createGoogleSignInIntent(mContext: Context): Intent? {
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        return mGoogleSignInClient?.signInIntent
    }

    private var mGoogleSignInLauncher: ActivityResultLauncher<String>? = null

    private fun onGoogleIntent(mIntent: Intent?, result: ((ArizonaGearman) -> Unit)) {
        // Unregisters before parsing, so a failed sign-in still frees TAG for the next auth call.
        unRegister()
        try {
            onParseGoogleIntent(mIntent, result)
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is ApiException) {
                // A network failure appends the no-network text on a new line; any other
                // ApiException appends its status code.
                ToastView.toastInfo(
                    Shipper.getContext(),
                    if (e.statusCode == CommonStatusCodes.NETWORK_ERROR) tr(
                        Shipper.getContext()
                            .getString(R.string.shipper_login_auth_failure)
                    ) + "\n" +
                            tr(
                                Shipper.getContext()
                                    .getString(R.string.shipper_str_not_network)
                            )
                    else tr(
                        Shipper.getContext().getString(R.string.shipper_login_auth_failure)
                    ) + "failed code=" + e.statusCode

                )
            }
        }
    }

    private fun onParseGoogleIntent(mIntent: Intent?, result: ((ArizonaGearman) -> Unit)) {
        // getResult throws the ApiException carried by a failed sign-in; a cancelled attempt
        // returns an empty Intent and ends up there as well.
        val account =
            GoogleSignIn.getSignedInAccountFromIntent(mIntent).getResult(
                ApiException::class.java
            )
        // The result carries the provider "google", the account id, null and the display name; a
        // missing id or name becomes an empty string.
        val gearman = ArizonaGearman(
            "google",
            account.id ?: "", null, account.displayName ?: ""
        )
        result.invoke(gearman)
    }

    private fun unRegister() {
        mGoogleSignInLauncher?.unregister()
        mGoogleSignInLauncher = null
    }

    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        override fun createIntent(
            context: Context,
            input: String
        ): Intent {
            // Only the TAG input opens the sign-in screen; an input other than TAG, or a missing
            // client intent, launches an empty Intent.
            return if (input == TAG) createGoogleSignInIntent(context) ?: Intent()
            else Intent()
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return if (resultCode == AppCompatActivity.RESULT_OK) {
                intent
            } else {
                Intent()
            }
        }
    }

    fun auth(mContext: Context, result: ((ArizonaGearman) -> Unit)) {
        // mContext must be an AppCompatActivity, or the cast throws.
        val appCompatActivity = mContext as AppCompatActivity
        if (mGoogleSignInLauncher == null) {
            mGoogleSignInLauncher = appCompatActivity.activityResultRegistry
                .register(TAG, SignInResult()) { mIntent ->
                    onGoogleIntent(mIntent) {
                        result.invoke(it)
                    }
                }
        }
        mGoogleSignInLauncher?.launch(TAG)
    }

    /**
     * Builds a client if none exists, so a sign-out works even when no sign-in ran since the last
     * logOut.
     */
    fun logOut(mContext: Context) {
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        mGoogleSignInClient?.signOut()
        mGoogleSignInClient = null
    }
}
