/*
 * Opens the LINE or WeChat app through Shipper.context, or shows a translated toast when the
 * target package is not installed. Each entry point checks installation first, then starts an
 * activity with FLAG_ACTIVITY_NEW_TASK. The WeChat package name comes from a string resource that
 * is read once, on first use of the object.
 */
package com.sellalia.shipper.assister.particle

import android.content.ComponentName
import android.content.Intent
import com.blankj.utilcode.util.AppUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.shipper.Shipper

object JumpToThirdApp {

    /**
     * This is read when the object is first touched, so Shipper.context must already be set by
     * then. If this read throws, every later access to the object also fails.
     */
    private val weiChatPackage = Shipper.context.getString(R.string.shipper_service_wechat_package)

    /**
     * Only onJumpToWechat sets this, and only after its startActivity call has returned.
     */
    var mWechatId = ""

    fun onJumpToLineAdd(mLineId: String) {
        val lineAppPackage = "jp.naver.line.android"
        val isInstalled = AppUtils.isAppInstalled(lineAppPackage)
        if (isInstalled) {
            val intent = Shipper.context.packageManager.getLaunchIntentForPackage(lineAppPackage)
            // Assigning flags replaces any flags the launch intent already carried. NEW_TASK is
            // needed because the start goes through Shipper.context, which need not be an
            // Activity.
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Shipper.context.startActivity(intent)
        } else {
            ToastView.toastInfo(Shipper.context,
                Shipper.context.getString(R.string.shipper_no_line_app).tr())
        }
    }

    fun onJumpToWechat(mWechatId: String) {
        val isInstalled = AppUtils.isAppInstalled(weiChatPackage)
        if (isInstalled) {
            val context = Shipper.context
            val intent = Intent(Intent.ACTION_VIEW)
            // This targets the launcher activity inside the configured package by explicit
            // component, rather than using the package's launch intent.
            intent.component = ComponentName(weiChatPackage, "${weiChatPackage}.ui.LauncherUI")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            context.startActivity(intent)
            this.mWechatId = mWechatId
        } else {
            ToastView.toastInfo(Shipper.context,
                Shipper.context.getString(R.string.shipper_no_wei_chat_app).tr())
        }
    }

    fun onJumpToWechatAdd(mWechatId: String) {
        val isInstalled = AppUtils.isAppInstalled(weiChatPackage)
        if (isInstalled) {
            val intent = Shipper.context.packageManager.getLaunchIntentForPackage(weiChatPackage)
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Shipper.context.startActivity(intent)
        } else {
            ToastView.toastInfo(Shipper.context,
                Shipper.context.getString(R.string.shipper_no_wei_chat_app).tr())
        }
    }
}
