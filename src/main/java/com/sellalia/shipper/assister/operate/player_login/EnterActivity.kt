/*
 * Login entry screen. It loads the game API config if it is missing, and retries that load
 * whenever a "GameApi" callback fires. It then shows either the saved-account token panel or the
 * full auth panel inside a NeoPossess container. Back presses first pop nested panels before
 * closing the screen, and destroying the screen ends the current login event.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.callback.CallbackManager
import com.sellalia.shipper.assister.funs.shipper.ShipperActivity
import com.sellalia.shipper.assister.operate.player_login.user_account_switch.TokenAuthViewPanel
import com.sellalia.shipper.assister.operate.player_login.view_panel.AuthViewPanel
import com.sellalia.shipper.assister.shipper.Shipper
import com.sellalia.shipper.assister.watchdog.app_goble.KKThreadProxy

class EnterActivity : ShipperActivity(), NeoPossessHooker, AuthEventProxy {
    companion object {
        const val TAG = "EnterActivity"
        /**
         * Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, so
         * only that branch sets it.
         */
        fun entry(context: Context) {
            if (context is Activity) {
                val intent = Intent(context, EnterActivity::class.java)
                ActivityUtils.startActivity(context, intent)
            } else {
                val intent = Intent(context, EnterActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        /**
         * isAuthLogin compares the current login type against this value.
         */
        const val auth_login = "auth_login"
    }

    // 整体的View
    private var mRootContainer: NeoPossess? = null
    private var mLoading:LoadingLayout? = null
    // 读取GameApi



    private fun onHandle() {
        // The fetch runs only while no config is loaded, so repeated "GameApi" callbacks do
        // nothing once it is set.
        if (Shipper.getConfigurator().gameApiUrl == null) {
            KKThreadProxy.Companion.getGameApi(this)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shipper_login_frame)
        mRootContainer = findViewById(R.id.mRootContainer)
        mLoading = findViewById(R.id.mLoading)
        mLoading?.showContent()
        onHandle()
        CallbackManager.getInstance().addCallback("GameApi") {
            onHandle()
        }
        val mUsers = ShipperSp.getAccountList()
        // Example: two saved accounts and login type "auth_login" still lead to AuthViewPanel,
        // because the token panel also requires a non-auth login.
        if (mUsers.isNotEmpty() && !isAuthLogin()) {
            mRootContainer?.let {
                val viewPanel = TokenAuthViewPanel(this, it)
                mRootContainer?.addViewHolder(this, viewPanel)
            }
        } else {
            mRootContainer?.let {
                val viewPanel = AuthViewPanel(this, it)
                mRootContainer?.addViewHolder(this, viewPanel)
            }
            // Tapping the outer zone closes the screen only in the auth-panel branch.
            findViewById<View>(R.id.mZone).setOnClickListener {
                finish()
            }
        }
    }

    override fun getEvent(): String {
        return Shipper.userEvent().mLoginType
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the login event on every destroy, whether the user logs in, cancels or finish is
        // called elsewhere.
        Shipper.userEvent().endLogin()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The dim background is applied only after the enter animation ends.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.shipper_black_06)
    }

    override fun isAuthLogin(): Boolean {
        return Shipper.userEvent().mLoginType == auth_login
    }

    override fun onBackPressedSupport() {
        val mViewHolder = mRootContainer?.lastViewHolderContentView
        // When the top holder has a previous view, back removes the current panel instead of
        // leaving the activity.
        if (mViewHolder?.mPreView != null) {
            mViewHolder.mCurrentProxy?.let {
                it.removeFromParent()
            }
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun removeAllFromParent() {
        // Closes the activity through ActivityUtils by class rather than through a reference to
        // this instance.
        ActivityUtils.finishActivity(EnterActivity::class.java, true)
    }

}
