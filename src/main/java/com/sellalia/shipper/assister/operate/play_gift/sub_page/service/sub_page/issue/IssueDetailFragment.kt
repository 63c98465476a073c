/*
 * Shows one question record fetched by id, renders its HTML content and lets the user vote it
 * helpful or not helpful. The id comes in through the arguments and is read in onCreate, views are
 * bound in onViewCreated, and onLazyInitView wires the clicks and starts the first fetch. getInfo
 * posts the id, hands the reply to parseData and switches the StateLayout between loading, content
 * and error. submit posts a vote and, on success, fetches again, so the button state always comes
 * from the returned "types".
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.htmltextview.HtmlFormatter
import com.sellalia.shipper.assister.funs.assem.htmltextview.HtmlFormatterBuilder
import com.sellalia.shipper.assister.funs.assem.htmltextview.HtmlHttpImageGetter
import com.sellalia.shipper.assister.funs.assem.statelayout.StateLayout
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlowString
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper
import org.json.JSONException
import org.json.JSONObject

class IssueDetailFragment : ShipperFragment(), View.OnClickListener {

    /**
     * View fields stay null until onViewCreated binds them; every use goes through ?., so a call
     * before binding changes nothing.
     */
    private var mHelpful: FrameLayout? = null
    private var mNoHelpful: FrameLayout? = null
    private var questionId = ""
    private var mLoading: StateLayout? = null
    private var mTitle: TextView? = null
    private var mDes: TextView? = null
    private var mZone: View? = null

    companion object {
        /**
         * The id is stored under "questionId", the same key onCreate reads back.
         */
        fun newInstance(questionId: String): IssueDetailFragment {
            val bundle = Bundle()
            bundle.putString("questionId", questionId)
            val fragment = IssueDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_issue_detail_fragment
    }

    override fun onClick(v: View?) {
        // The vote codes are "1" for helpful and "2" for not helpful, the same values parseData
        // compares "types" against.
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.main_helpful -> {
                submit("1")
            }
            R.id.mNoHelpful -> {
                submit("2")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        questionId = arguments?.getString("questionId", "") ?: ""
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Takes the button ids from views bound in onViewCreated, so it depends on that having run
        // first; an unbound view adds 0 instead.
        val resIds = intArrayOf(R.id.mNavBack, mHelpful?.id ?: 0, mNoHelpful?.id ?: 0)
        resIds.forEach {
            view?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // Retrying from the error state reruns the same fetch.
        mLoading?.setMRetryAction {
            getInfo()
        }
        getInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById(R.id.main_zone)
        mNoHelpful = view.findViewById(R.id.mNoHelpful)
        mHelpful = view.findViewById(R.id.main_helpful)
        mLoading = view.findViewById(R.id.mLoading)
        mDes = view.findViewById(R.id.mDesTv)
        mTitle = view.findViewById(R.id.mTitleTv)
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
    }

    private fun getInfo() {
        // Shows loading before every request, including the refetch after a successful vote.
        mLoading?.showLoading()
        getScope {
            doPost("/kkservingQuInfo", listOf(
                "question_id" to questionId
            ))
                .forRequestFlowString {
                    if (it.isSuccess())
                        // Any exception from parseData, such as a missing "info" object, shows the
                        // fixed error text instead of the content.
                        try {
                            parseData(it.json)
                            mLoading?.showContent()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mLoading?.errorTextEx = "数据异常"
                            mLoading?.showError()
                        }
                    else {
                        // Prefers the request exception's message and falls back to the generic
                        // network string.
                        mLoading?.errorTextEx =
                            it.e?.message ?: Shipper.getContext()
                                .getString(R.string.shipper_str_not_network)
                        mLoading?.showError()
                    }
                }
        }
    }

    @Throws(JSONException::class)
    private fun parseData(response: String?) {
        // Expects a reply shaped like {"info":{"title","content","types"}}; optString gives an
        // empty string for any missing field.
        val json = JSONObject(response).getJSONObject("info")
        mTitle?.text = json.optString("title")
        val content = json.optString("content")
        mDes?.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder().setHtml(content)
                .setImageGetter(HtmlHttpImageGetter(mDes, true))
        )
        val types = json.optString("types")
        // A recorded vote hides the other button, marks the chosen one selected and makes both
        // unclickable; any other value leaves the buttons as laid out, so the user can still vote.
        if (types == "1") {
            mNoHelpful?.visibility = View.GONE
            mNoHelpful?.isClickable = false
            mHelpful?.isClickable = false
            mHelpful?.isSelected = true
            mZone?.visibility = View.GONE
        } else if (types == "2") {
            mHelpful?.visibility = View.GONE
            mNoHelpful?.isClickable = false
            mHelpful?.isClickable = false
            mNoHelpful?.isSelected = true
            mZone?.visibility = View.GONE
        }
    }

    private fun submit(types: String) {
        getScope {
            doPost("/kkservingQuInfoOperate", listOf(
                "question_id" to questionId,
                "types" to types
            )).forRequestFlowString(_mActivity) {
                // On success it refetches rather than changing views locally. On failure it only
                // shows a toast, so the buttons stay clickable and the user can try again.
                if (it.isSuccess()) {
                    getInfo()
                } else {
                    //toast
                    ToastView.toastInfo(
                        _mActivity,
                        it.e?.message ?: Shipper.getContext()
                            .getString(R.string.shipper_str_not_network).tr()
                    )
                }
            }
        }
    }
}
