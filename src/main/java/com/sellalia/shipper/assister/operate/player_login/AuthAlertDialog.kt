/*
 * Centre popup that shows configured protocol text followed by a login tip, with a privacy-policy
 * link inside that tip. Agreeing sets isAgree and dismisses the popup. Disagreeing keeps it open
 * and swaps the first layout for the second one. The system UI is hidden again once the popup
 * closes.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.JssSpannableString
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperApi
import com.sellalia.shipper.assister.operate.web.WebViewActivity
import com.sellalia.shipper.assister.shipper.Shipper

class AuthAlertDialog(context: Context) : CenterPopupView(context), View.OnClickListener {
    var isAgree = false
    override fun getImplLayoutId(): Int {
        return R.layout.shipper_main_login_alert_dialog
    }

    override fun getMaxWidth(): Int {
        // The width is capped at 60% of the screen width, so a 1080 px screen gives 648.
        return (ScreenUtils.getScreenWidth() * 0.6f).toInt()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                dismiss()
            }
            R.id.btn_nu_agree -> {
                isAgree = false
                // Disagreeing does not close the dialog; it only swaps which layout is visible.
                mSecondLayout?.visibility = View.VISIBLE
                mFirstLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * These are assigned in onCreate and stay null before that, which is why onClick uses safe
     * calls.
     */
    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null
    override fun onCreate() {
        super.onCreate()
        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)
        // 第一级
        val clickIds = intArrayOf(
            R.id.btn_agree,
            R.id.btn_nu_agree
        )
        for (i in clickIds.indices) {
            findViewById<View>(clickIds[i]).setOnClickListener(this)
        }
        val msgContent = findViewById<TextView>(R.id.tv_message_content)
        // Without a LinkMovementMethod, the clickable span set below would not react to taps.
        msgContent.movementMethod = LinkMovementMethod.getInstance()
        // This falls back to an empty string when the game API config or its protocol text is
        // absent.
        var msgStr: String? = Shipper.getConfigurator().gameApiUrl?.protocol ?: ""
        val protocol = msgStr ?: ""
        msgStr = if (protocol.isNotEmpty()) {
            // Literal backslash-n pairs in the configured text become real line breaks.
            protocol.replace("\\n", "\n")
        } else {
            protocol
        }
        val tip = Shipper.getContext().getString(R.string.shipper_login_tip_2)
        val tipContent = Shipper.getContext().getString(R.string.shipper_str_login_alert_dialog_content, tip)
        // The appended tip content is made bold, and the tip phrase inside it is coloured and
        // opens the privacy-policy web page when tapped.
        val content = JssSpannableString(context, msgStr + tipContent)
            .first(tipContent)
            .bold()
            .first(tip)
            .textColor(R.color.shipper_cs_line)
            .onClick(msgContent, R.color.shipper_cs_line) {
                WebViewActivity.entry(context, Shipper.getContext().getString(R.string.shipper_str_privacy_policy), "", ShipperApi.policyIdeal())
            }
        msgContent.text = content
    }

    override fun onDismiss() {
        super.onDismiss()
        // Hides the system UI again after the popup has gone.
        context.hideSysUI()
    }

}
