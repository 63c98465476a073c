/*
 * Shows an update prompt over the topmost activity when the logged-in user's stored record reports
 * a version above the number bundled as a string resource. A forced update hides the cancel button
 * and blocks dismissal, and confirming opens the download link in an external viewer.
 */
package com.sellalia.shipper.assister.operate.be_updata

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.XPopup
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.AppInfo

class VerReqProxy private constructor() {

    fun showDialog() {
        val currentActivity = ActivityUtils.getTopActivity()
        currentActivity ?: return
        val mAuthUser = ShipperSp.getLogInUser()
        mAuthUser ?: return
        val mVersion = currentActivity.getString(R.string.shipper_july_sdk_update_num)
        // A resource that is not all digits means no prompt is shown.
        if (!TextUtils.isDigitsOnly(mVersion)) return
        val mTargetVersion = Integer.parseInt(mVersion)
        // Example: a bundled number of 5 with a user version of 6 shows the prompt, while a user
        // version of 5 returns here.
        if (mAuthUser.version <= mTargetVersion) return

        // Any force value other than 1 leaves the update optional.
        val mIsCancel = mAuthUser.force != 1
        val mDownUrl = mAuthUser.download
        val mNewVersionName = mAuthUser.edition

        val mVersionName = AppInfo.getAppVersionName(currentActivity)
        // When force is 1, neither the back key nor a tap outside closes the dialog, so the
        // confirm button is the only way out.
        XPopup.Builder(currentActivity).dismissOnBackPressed(mAuthUser.force != 1)
                .dismissOnTouchOutside(mAuthUser.force != 1)
                .asConfirm(currentActivity.getString(R.string.shipper_str_app_update),
                        currentActivity.getString(R.string.shipper_str_app_update_message, mVersionName, mNewVersionName))
                {
                    val mIntent = Intent()
                    mIntent.action = Intent.ACTION_VIEW
                    mIntent.data = Uri.parse(mDownUrl)
                    currentActivity.startActivity(mIntent)
                }
                .setConfirmText(currentActivity.getString(R.string.shipper_str_immediately_update))
                .setCancelText(currentActivity.getString(R.string.shipper_str_not_update))
                .apply {
                    // Hiding cancel for forced updates keeps the user from skipping the update.
                    isHideCancel = !mIsCancel
                }
                .show()
    }

    companion object {
        /**
         * Created lazily on the first getInstance call and reused after that; creation is not
         * synchronized.
         */
        private var mInstance: VerReqProxy? = null

        @JvmStatic
        fun getInstance(): VerReqProxy {
            return mInstance
                    ?: VerReqProxy().apply {
                mInstance = this
            }
        }
    }

}
