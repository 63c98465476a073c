/*
 * A bottom popup that loads one question's details: once created it posts questionId to
 * /kkservingQuInfo while the StateLayout shows its loading view. A successful response is parsed
 * into a title and an HTML body, and then the content view is shown. A parse failure or a failed
 * request shows the error view instead. Height is capped at 70% of the app screen, and dismissing
 * calls hideSysUI on an AppCompatActivity host.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.BottomPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.htmltextview.HtmlFormatter
import com.sellalia.shipper.assister.funs.assem.htmltextview.HtmlFormatterBuilder
import com.sellalia.shipper.assister.funs.assem.htmltextview.HtmlHttpImageGetter
import com.sellalia.shipper.assister.funs.assem.statelayout.StateLayout
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

import org.json.JSONObject

class ServiceMoreMsgPop(context: Context) : BottomPopupView(context) {

    /**
     * Sent only in the request made from onCreate, so it must be set before the popup is shown.
     */
    var questionId = ""

    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    private var mLoading: StateLayout? = null

    override fun getImplLayoutId(): Int {
        return R.layout.shipper_service_more_msg_pop
    }

    override fun getMaxHeight(): Int {
        // For example, an app screen height of 2000 px gives a cap of 1400.
        return (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()
    }

    override fun onCreate() {
        super.onCreate()

        mTitle = findViewById(R.id.mTitle)
        mContent = findViewById(R.id.mContent)
        mLoading = findViewById(R.id.mLoading)

        findViewById<View>(R.id.mClear).setOnClickListener {
            dismiss()
        }

        // Called after the three views are bound, because the response callback writes into them.
        getServiceMoreMsgMore()
    }

    private fun getServiceMoreMsgMore() {
        mLoading?.showLoading()
        doPost("/kkservingQuInfo", listOf("question_id" to questionId)).forRequestString { response ->
            if (response.isSuccess){
                // Any exception from parsing, such as a missing info object, is caught and shown
                // with the data-exception message instead of being thrown.
                try {
                    parseData(response.json)
                    mLoading?.showContent()
                }catch (e: Exception){
                    e.printStackTrace()
                    mLoading?.setErrorTextEx(Shipper.context.getString(R.string.shipper_data_exception))
                    mLoading?.showError()
                }
            }else{
                // Uses the failure's exception message, falling back to the no-network string when
                // there is none.
                mLoading?.setErrorTextEx(response.e?.message?: Shipper.context.getString(R.string.shipper_str_not_network))
                mLoading?.showError()
            }
        }
    }

    private fun parseData(json: String) {
        // getJSONObject throws when info is absent, while optString gives an empty string for a
        // missing title or content.
        val info = JSONObject(json).getJSONObject("info")

        mTitle?.text = info.optString("title")
        val html = info.optString("content")

        mContent?.text = HtmlFormatter.formatHtml(HtmlFormatterBuilder().setHtml(html)
                .setImageGetter(HtmlHttpImageGetter(mContent, true)))
    }

    override fun onDismiss() {
        super.onDismiss()

        if (activity is AppCompatActivity){
            (activity as AppCompatActivity).hideSysUI()
        }
    }
}
