/*
 * Runs the Facebook login on its own screen and returns the signed-in user to the screen that
 * started it. onCreate reads the "event" extra, then registers a login callback with the shared
 * FaceBookSdkManager, and only then starts the login. Activity results are passed on to the
 * manager's CallbackManager so that the SDK can finish the login. On success the ArizonaGearman is
 * tagged with the event and returned under "accessToken" with RESULT_OK. On cancel or error a
 * toast is shown and the screen finishes with no result set, so the caller sees RESULT_CANCELED.
 */
package com.sellalia.shipper.assister.third_login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.ShipperActivity
import com.sellalia.shipper.assister.shipper.Shipper

class FaceBookLogInDelegateActivity : ShipperActivity() {
    companion object {
        /**
         * Builds the intent that FaceBookSdkManager's result contract launches, with the event set
         * to user_auth.
         */
        fun userAuth(context: Context): Intent {
            return Intent(context, FaceBookLogInDelegateActivity::class.java)
                .also {
                    it.putExtra("event", user_auth)
                }
        }

        const val user_auth: String = "user_auth"

        const val paramResKey: String = "accessToken"
    }

    private var event: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shipper_chanel_face_book_log_in_delegate)
        event = intent.getStringExtra("event") ?: ""
        // The callback is registered before the login starts, so no result can arrive before there
        // is a listener for it.
        registerFacebookLogIn()
        onFacebookLogIn()
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().login(this)
    }

    private fun onSuccessData(accessToken: ArizonaGearman) {
        Intent().also {
            it.putExtra(paramResKey, accessToken)
            setResult(Activity.RESULT_OK, it)
        }
        finish()
    }

    private fun registerFacebookLogIn() {
        FaceBookSdkManager.getInstance().registerCallback(object : JsFacebookLoginCallBack {
            override fun onSuccess(accessToken: ArizonaGearman) {
                // The event from the launching intent travels back inside the result, so the
                // caller can tell which request this was.
                accessToken.mEvent = event
                onSuccessData(accessToken)
            }

            override fun onCancel() {
                ToastView.toastInfo(
                    Shipper.getContext(),
                    tr(Shipper.getContext().getString(R.string.shipper_login_auth_cancle))
                )
                finish()
            }

            override fun onError(message: String?) {
                ToastView.toastInfo(
                    Shipper.getContext(),
                    tr(Shipper.getContext().getString(R.string.shipper_login_auth_failure)) + ":" + (message
                        ?: "")
                )
                finish()
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The SDK finishes the login only when it receives this result, which then reaches the
        // callback registered in onCreate.
        FaceBookSdkManager.getInstance().getCallbackManager().onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }
}
