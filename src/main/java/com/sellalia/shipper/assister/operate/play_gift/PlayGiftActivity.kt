/*
 * Hosts the gift-bag screen, loading RiteFrameFragment at a page index taken from the launch
 * intent. A local broadcast receiver is registered for the activity's lifetime. When it delivers a
 * "user_out_of_token" action with GiftBagV2Result set to true, the activity opens EnterActivity
 * and finishes. The companion's launchers choose the page by passing an index, or by leaving it
 * out to get the default.
 */
package com.sellalia.shipper.assister.operate.play_gift

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.shipper.ShipperActivity
import com.sellalia.shipper.assister.operate.play_gift.receiver.RiteListenerReceiver
import com.sellalia.shipper.assister.operate.play_gift.receiver.RiteReceiver
import com.sellalia.shipper.assister.operate.play_gift.sub_page.RiteFrameFragment
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import com.sellalia.shipper.assister.shipper.Shipper

class PlayGiftActivity : ShipperActivity(), RiteListenerReceiver {

    private var mRiteReceiver: RiteReceiver? = null

    private fun onRegisterBroadcast() {
        // Unregisters any earlier receiver first, so at most one stays registered.
        if (mRiteReceiver != null) onUnRegisterBroadcast()
        val mReceiver = RiteReceiver()
        mRiteReceiver = mReceiver
        mReceiver.setListenerReceiver(this)
        // Uses the application-wide LocalBroadcastManager from Shipper.getContext(); unregistering
        // must go through the same manager. A null filter throws here.
        LocalBroadcastManager.getInstance(Shipper.getContext()).registerReceiver(mReceiver, RiteReceiver.getIntentFilter()!!)
    }

    private fun onUnRegisterBroadcast() {
        val mReceiver = mRiteReceiver ?: return
        // Detaches this activity from the receiver object before unregistering it.
        mRiteReceiver?.setListenerReceiver(null)
        LocalBroadcastManager.getInstance(Shipper.getContext()).unregisterReceiver(mReceiver)
        mRiteReceiver = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shipper_main_gift_bag_v2_activity)
        // Launches that set no index, namely entry and entryForResult, get page 1.
        val mIndex = intent.getIntExtra("mPageIndex", 1)
        loadRootFragment(R.id.mRootGiftContainer, RiteFrameFragment.newInstance(mIndex))
        onRegisterBroadcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
    }

    override fun onListenerReceiver(context: Context?, intent: Intent?) {
        // Other actions are ignored.
        if (intent?.action == "user_out_of_token") {
            val toLogin = intent?.getBooleanExtra("GiftBagV2Result", false)
            // A missing extra reads as false, so the screen stays open.
            if (toLogin == true) {
                EnterActivity.entry(this)
                finish()
            }
        }
    }

    companion object {

        @JvmStatic
        fun entry(mContext: Context) {
            val mIntent = Intent(mContext, PlayGiftActivity::class.java)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            val mIntent = Intent(activity, PlayGiftActivity::class.java)
            activity.startActivityForResult(mIntent, requestCode)
        }

        @JvmStatic
        fun entryService(mContext: Context) {
            // Page index 2 is passed to the fragment as the service page.
            entryPage(mContext, 2)
        }

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            // Page index 4 is passed to the fragment as the user-center page.
            entryPage(mContext, 4)
        }

        private fun entryPage(mContext: Context, mPageIndex: Int) {
            val mIntent = Intent(mContext, PlayGiftActivity::class.java)
            mIntent.putExtra("mPageIndex", mPageIndex)
            mContext.startActivity(mIntent)
        }
    }
}
