/*
 * Process-wide singleton that opens the login screen, passes the login result to a caller's
 * listener and ends a logged-in session. onLogin goes ahead only while the stored state says
 * logged out. It saves the listener, ignores repeated taps and opens EnterActivity;
 * onLogInCallBack later delivers the result to that listener, and endLogin drops it. userClear
 * signs out of the third-party SDK that matches the stored login type, exits the stored session
 * through ShipperSp, resets role info and may notify userLoginExit. Login state is not kept here
 * but read from ShipperSp on each access.
 */
package com.sellalia.shipper.assister.operate.player_login.motive

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.flyer.hand.WindowBabysitters
import com.sellalia.shipper.assister.funs.models.AuthUser
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.operate.player_info.RoolfWrongdoer
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import com.sellalia.shipper.assister.particle.HttpImpl
import com.sellalia.shipper.assister.shipper.Shipper
import com.sellalia.shipper.assister.third_login.FaceBookSdkManager
import com.sellalia.shipper.assister.third_login.GoogleSdkManager
import com.sellalia.shipper.assister.third_login.LineSdkManager
import com.sellalia.shipper.assister.third_login.SevenPlayTwitterManager
import com.sellalia.shipper.assister.third_login.tiktok.TiktokManager
import kotlin.math.abs

class PlayerLoginProxy private constructor() {

    /**
     * Time of the last accepted onLogin call in milliseconds; because it starts at 0, the first
     * call passes the throttle.
     */
    private var lastTime: Long = 0
    var mLoginType: String = ""
    private var mPlayerLoginMotiveListener: PlayerLoginMotiveListener? = null

    private val userLoginCallback: PlayerLoginMotiveListener?
        get() = mPlayerLoginMotiveListener

    companion object {
        private var mInstance: PlayerLoginProxy? = null


        /**
         * Created on first access, and the same object is returned afterwards.
         */
        val instance: PlayerLoginProxy
            get() {
                if (mInstance == null) {
                    mInstance = PlayerLoginProxy()
                }
                return mInstance!!
            }
    }

    fun endLogin() {
        mLoginType = ""
        mPlayerLoginMotiveListener = null
    }


    fun enterServiceCenter(mActivity: Activity) {
        PlayGiftActivity.entryService(mActivity)
    }

    //  enterUserCenter navigate to UserCenter
    fun enterUserCenter(mActivity: Activity) {
        //if logout
        if (isLogOut) {
            onLogin(mActivity, null)
            return
        }
        PlayGiftActivity.entryUserCenter(mActivity)
    }

    val uuid: String
        get() = ShipperSp.getUuid()


    /**
     * isLogOut 是否退出登录
     */
    val isLogOut: Boolean
        get() = ShipperSp.isLoginOut()

    /**
     * loginUserInfo 登录用户信息
     */
    fun loginUserInfo(): AuthUser? {
        return ShipperSp.getLogInUser()
    }

    /**
     * loginUserInfoStr string
     */
    fun loginUserInfoStr(): String {
        // Empty string while logged out, otherwise the stored user serialized to JSON by Gson.
        return if (isLogOut) {
            ""
        } else GsonUtils.toJson(ShipperSp.getLogInUser())

    }

    /**
     * onExitLogin 用户退出登录
     */
    fun onExitLogin(mActivity: Activity) {
        // Passes withCall = false, so userLoginExit is not notified on this path.
        userClear(mActivity, false)
    }

    fun onLogInCallBack(userInfoStr: String) {
        // A non-empty result marks the token refresh as finished in the configurator; the listener
        // below is called whether or not the string is empty.
        if (userInfoStr.length > 0) {
            Shipper.getConfigurator().withReFreshTokenOver(true)
        }
        if (userLoginCallback != null) {
            WindowBabysitters.getInstance().mHintUserInfo = true
            if (userLoginCallback != null) {
                userLoginCallback!!.onLoginSuccess(userInfoStr)
            }
        }
    }

    fun onLogin(
        mActivity: Activity,
        mPlayerLoginMotiveListener: PlayerLoginMotiveListener?
    ) {
        if (!isLogOut) {
            ToastView.toastInfo(
                mActivity,
                tr(mActivity.getString(R.string.shipper_user_log_out_not_yet))
            )
            return
        }
        // The listener is stored before the throttle check, so a call that is then throttled still
        // replaces the previous listener.
        this.mPlayerLoginMotiveListener = mPlayerLoginMotiveListener

        HttpImpl.getInstance().isEmulator

        //prevent multi click
        val currentTimeMillis = System.currentTimeMillis()
        // Calls within 3000 ms of the last accepted one are ignored; for example, lastTime 10000
        // and a tap at 12500 give 2500, so the call returns.
        if (abs(lastTime - currentTimeMillis) < 3000) {
            return
        }
        lastTime = currentTimeMillis


        EnterActivity.entry(mActivity)
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }


    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    //用于退出登录后回掉处理
    var userLoginExit: PlayerLoginExitMotive? = null

    /**
     * 清空用户数据
     */
    fun userClear(mActivity: Activity?, withCall: Boolean = true) {
        WindowBabysitters.getInstance().onDestroy(mActivity)

        val loginUser = Shipper.userEvent().loginUserInfo()
        // Matching is exact and case-sensitive, so only "TikTok" with that casing reaches the
        // TikTok logout; an unknown or missing type skips the SDK logout.
        val thirdLoginType: String = loginUser?.mLogInType ?: ""
        when (thirdLoginType) {
            "line" -> {
                deleteLINE()
            }

            "facebook" -> {
                deleteFacebook()
            }

            "TikTok" -> {
                deleteTiktok()
            }

            "google" -> {
                // Falls back to the app context when no activity is given.
                deleteGoogle(mActivity?:Shipper.getContext())
            }

            "twitter" -> {
                deleteTwitter()
            }

            else -> {}
        }


        // The login type was read above, before the stored session is exited here.
        ShipperSp.exitLogin()

        RoolfWrongdoer.getInstance().restRoleInfo()

        if (withCall) {
            userLoginExit?.onLoginExit()
        }
    }
}
