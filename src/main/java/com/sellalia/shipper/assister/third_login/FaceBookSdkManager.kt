/*
 * Wraps the Facebook SDK for a one-shot login that yields an ArizonaGearman. A single shared
 * instance initializes the SDK when it is first built and owns the CallbackManager used by
 * FaceBookLogInDelegateActivity. resultRegister registers a launcher on the caller's activity
 * result registry and launches the delegate activity through ResultRegister. The delegate calls
 * login and registerCallback. On success a Graph "me" request fetches the id and name before the
 * callback runs. When the delegate returns, onResult unregisters the launcher and passes the
 * result extra to the caller's lambda.
 */
package com.sellalia.shipper.assister.third_login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.shipper.Shipper
import org.json.JSONException
import org.json.JSONObject

class FaceBookSdkManager private constructor() {
    companion object {
        private var mInstance: FaceBookSdkManager? = null
        val instance: FaceBookSdkManager @JvmName("instance") get() = getInstance()

        /**
         * Builds the instance on the first call and returns that same instance afterwards, so the
         * SDK is initialized only once.
         */
        fun getInstance(): FaceBookSdkManager {
            mInstance?.let {
                return it
            }
            val instance = FaceBookSdkManager()
            mInstance = instance
            return instance
        }

        private const val TAG = "FaceBookSdkManager"
    }

    /**
     * This is the same manager that the delegate activity feeds with activity results, and the
     * LoginManager callback registered below depends on it receiving them.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    init {
        FacebookSdk.sdkInitialize(Shipper.getContext())
    }

    fun getCallbackManager(): CallbackManager {
        return callbackManager
    }

    fun login(context: Activity) {
        LoginManager.getInstance().logInWithReadPermissions(
            context, listOf(
                "public_profile",
                "email"
            )
        )
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    fun registerCallback(callBack: JsFacebookLoginCallBack?) {
        LoginManager.getInstance().registerCallback(getCallbackManager(),
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    Log.d(TAG, "onSuccess")
                    val accessToken = result.accessToken
                    // A successful login alone does not reach the caller; the caller's onSuccess
                    // runs only after this asynchronous profile request completes.
                    val request = GraphRequest.newMeRequest(
                        accessToken
                    ) { `object`, response -> // builds the login result from the user's id and name
                        // No user came back (the request failed): the login fails with its error.
                        if (`object` == null) {
                            callBack?.onError(response?.error?.errorMessage ?: "")
                            return@newMeRequest
                        }
                        // The result carries the provider "facebook", the user's id, null and the
                        // name; a missing id or name becomes an empty string.
                        callBack?.onSuccess(
                            ArizonaGearman(
                                "facebook",
                                `object`?.optString("id") ?: "",
                                null,
                                `object`?.optString("name") ?: ""
                            )
                        )
                    }
                    val bundle = Bundle()
                    bundle.putString(
                        "fields",
                        "picture,name,id,email,permissions"
                    )
                    request.parameters = bundle
                    request.executeAsync()
                }

                override fun onCancel() {
                    callBack?.onCancel()
                }

                // On an authorization error, any current token is logged out so the next attempt
                // starts without it.
                override fun onError(error: FacebookException) {
                    if (error is FacebookAuthorizationException) {
                        Log.d(TAG, error.toString())
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut()
                        }
                    }
                    val errorMessage: String = error.message ?: ""
                    // The SDK message is read as JSON. For example,
                    // {"errorMessage":"x","errorCode":7} is reported as "x(7)". A missing code
                    // reads as 0. Text that is not JSON is reported as an empty message.
                    try {
                        val jsonObject = JSONObject(errorMessage)
                        val errorMessage = jsonObject.optString("errorMessage")
                        val errorCode = jsonObject.optInt("errorCode")
                        Log.d(TAG, "$errorCode")
                        callBack?.onError("$errorMessage($errorCode)")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callBack?.onError("")
                    }
                }
            })
    }

    /**
     * Kept between calls so that a second resultRegister reuses the pending registration instead
     * of registering the same key again.
     */
    private var mFaceBookSignInLauncher: ActivityResultLauncher<String>? = null

    /**
     * Unregisters first, so the next login registers afresh. The caller's lambda runs only when
     * the extra is an ArizonaGearman.
     */
    private fun onResult(mIntent: Intent?, result: ((ArizonaGearman) -> Unit)) {
        unRegister()
        mIntent?.let {
            val serializableExtra = it.getSerializableExtra(FaceBookLogInDelegateActivity.paramResKey)
            if (serializableExtra is ArizonaGearman) {
                result.invoke(serializableExtra)
            }
        }
    }

    /**
     * mContext must be an AppCompatActivity, or the cast throws. Registering directly on the
     * registry is not tied to the lifecycle, which is why onResult unregisters explicitly.
     */
    fun resultRegister(mContext: Context, result: ((ArizonaGearman) -> Unit)) {
        val appCompatActivity = mContext as AppCompatActivity
        if (mFaceBookSignInLauncher == null) {
            mFaceBookSignInLauncher = appCompatActivity.activityResultRegistry
                .register(
                    "FaceBookSdkManager",
                    ResultRegister()
                ) { mIntent ->
                    onResult(mIntent) {
                        result.invoke(it)
                    }
                }
        }
        mFaceBookSignInLauncher?.launch(
            FaceBookLogInDelegateActivity.user_auth
        )
    }

    private fun unRegister() {
        mFaceBookSignInLauncher?.unregister()
        mFaceBookSignInLauncher = null
    }

    private inner class ResultRegister : ActivityResultContract<String, Intent?>() {
        override fun createIntent(
            context: Context,
            input: String
        ): Intent {
            // Only the user_auth input opens the delegate activity; any other input launches an
            // empty Intent.
            return if (input == FaceBookLogInDelegateActivity.user_auth) {
                FaceBookLogInDelegateActivity.userAuth(context = context)
            } else {
                Intent()
            }
        }

        /**
         * A result other than OK becomes an empty Intent, so onResult finds no extra and never
         * calls back.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return if (resultCode == AppCompatActivity.RESULT_OK) {
                intent
            } else {
                Intent()
            }
        }
    }
}
