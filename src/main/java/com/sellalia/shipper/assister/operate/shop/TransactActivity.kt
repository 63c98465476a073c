/*
 * Hosts a payment panel. entry starts this activity with a PayingModel extra, and onCreate places
 * a TenderViewPanel for that model into the NeoPossess container. The activity closes when the
 * outer zone is tapped or the container asks to remove everything, and closing always tells
 * Shipper's paying flow to end.
 */
package com.sellalia.shipper.assister.operate.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.models.paying.PayingModel
import com.sellalia.shipper.assister.funs.shipper.ShipperActivity
import com.sellalia.shipper.assister.operate.shop.view_panel.TenderViewPanel
import com.sellalia.shipper.assister.shipper.Shipper

class TransactActivity : ShipperActivity() , NeoPossessHooker {
    private var mRootContainer: NeoPossess? = null

    override fun removeAllFromParent() {
        finish()
    }

    override fun onBackPressedSupport() {
        //view不放弃栈处理交给view自己处理
        if (mRootContainer?.lastViewHolderContentView?.mPreView != null) return
        super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shipper_pay_activity_frame)
        // The cast throws if the extra is missing or of another type, so this activity should be
        // started through entry.
        val mParam = intent.getSerializableExtra("mParam") as PayingModel
        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer?.apply {
            val view = TenderViewPanel(this@TransactActivity, this)
            view.setParam(mParam)
            view.addToParent(this@TransactActivity)
        }

        findViewById<View>(R.id.mPayingZone).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs however the activity closes: tap, removeAllFromParent or back.
        Shipper.onPaying().payingEnd()
    }

    companion object {
        @JvmStatic
        fun entry(mActivity: Activity, mParam: PayingModel) {
            val intent = Intent(mActivity, TransactActivity::class.java)
            intent.putExtra("mParam", mParam)
            mActivity.startActivity(intent)
        }
    }
}
