/*
 * Shows a full-screen, searchable list of countries and their dial codes, built from the
 * platform's available locales. initView finds the views and wires the adapter over mList. It then
 * fills the master set through onParseList and scrolls to the entry whose code matches
 * mCurrentCountryCode, so that field must be set before initView runs for the initial scroll to
 * use it. Each text change or search key runs onSearch, which refilters mCountryCodeLs into mList.
 * onSorted orders entries by first letter and marks the letter-group heads that onConvert uses for
 * headers. Tapping a row hands it to callback and removes the panel when isAutoDis is true.
 */
package com.sellalia.shipper.assister.dial_code

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.KeyboardUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.EditTextWithDelete
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.particle.JssSpannableString
import com.sellalia.shipper.assister.funs.particle.listview_adapter.CommonListviewAdapter
import com.sellalia.shipper.assister.funs.particle.listview_adapter.ListviewViewHolder
import com.sellalia.shipper.assister.particle.PinyinConverter
import com.sellalia.shipper.assister.shipper.Shipper

import java.util.Locale

class CountryCodePanelViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView),
    OnItemClickListener {

    /**
     * Master set of every parsed country, kept in insertion order and never filtered; whether two
     * locales of one country collapse into one entry depends on CountryCodingV2's equality.
     */
    private val mCountryCodeLs: MutableSet<CountryCodingV2> = LinkedHashSet()
    /**
     * Visible subset that the adapter reads directly, so it is only cleared and refilled in place,
     * never reassigned.
     */
    private val mList: MutableList<CountryCodingV2> = ArrayList()
    private var mAdapter: CommonListviewAdapter<CountryCodingV2>? = null

    private var mCountryList: ListView? = null
    private var mAnchor: View? = null
    private var mSearchTv: EditTextWithDelete? = null
    private var mLetterText: TextView? = null

    var mCurrentCountryCode: CountryCodingV2? = null
    var callback: ((CountryCodingV2) -> Unit)? = null
    var anchorHeight: Int = 0

    var isAutoDis:Boolean = true        // 自动消失

    /**
     * Highlights each related keyword inside the country name. Code and name take the accent color
     * only when the item's code equals mCurrentCountryCode's code. A row's letter header shows
     * only for group heads after position 0, because the first group's letter is shown by
     * mLetterText instead.
     */
    private fun onConvert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {
        val string = JssSpannableString(mContext, item?.countryName ?: "").apply {
            item?.relatedKeyWord?.forEach {
                first(it).textColor(R.color.shipper_cs_line)
            }
        }

        viewHolder?.setText(R.id.tv_name, string)?.setText(R.id.tv_code, item?.onCode)
            ?.setText(R.id.iv_flag_tv, item?.flagUnicode)
            ?.setText(R.id.mLeText, item?.onFirstLetter)?.setTextColor(
                R.id.tv_code, ContextCompat.getColor(
                    mContext, if (item?.code == mCurrentCountryCode?.code)
                        R.color.shipper_cs_line else R.color.shipper_gray_1
                )
            )?.setTextColor(
                R.id.tv_name, ContextCompat.getColor(
                    mContext, if (item?.code == mCurrentCountryCode?.code)
                        R.color.shipper_cs_line else R.color.shipper_gray_1
                )
            )?.setVisible(R.id.mLeText, item?.mLast != null && position > 0)

    }

    private fun onParseList() {
        mCountryCodeLs.clear()

        Locale.getAvailableLocales().forEach {

            // Locales for which no dial code is found yield an empty code and are skipped below.
            val code = CountryUtils.getCountryCodeByLanguage(it) ?: ""
            val cnName = it.getDisplayCountry(Shipper.local())
            val enName = it.getDisplayCountry(Locale.US)

            if (code == "") return@forEach
            val cd = CountryCodingV2(code, it.country, enName, cnName)
            // The group letter is the first character of the pinyin-converted, trimmed country
            // name.
            cd.firstLetter = PinyinConverter.onConverter(cd.countryName.trim())[0].toString()
            mCountryCodeLs.add(cd)
        }

        mList.addAll(onSorted(mCountryCodeLs))

        Log.d(TAG, "onParseList: ${mList.size}")

        mAdapter?.notifyDataSetChanged()
    }

    private fun onSearch() {
        val str = mSearchTv?.textString ?: ""
        val trim = str.trim()

        Log.d(TAG, "onSearch: $trim")

        mList.clear()
        val ls = ArrayList<CountryCodingV2>()
        mCountryCodeLs.forEach {
            // Every entry's keyWord is overwritten, including entries filtered out, so row
            // highlighting follows the latest query.
            it.keyWord = trim
            if (it.compared(trim)) ls.add(it)
        }
        mList.addAll(onSorted(ls))

        Log.d(TAG, "onSearch: ${mList.size}")

        mAdapter?.notifyDataSetChanged()
    }

    private fun onSorted(countryCodes: MutableCollection<CountryCodingV2>): MutableCollection<CountryCodingV2>{
        // Sorts a copy so the caller's collection keeps its order.
        val list = ArrayList<CountryCodingV2>().apply { addAll(countryCodes) }
        if (list.size > 1) {
            list.sortBy { it.firstLetter }
        }
        // Mark the first entry of each letter group
        var groupHead: CountryCodingV2? = null
        // Each head of a letter group points mLast at itself; the others drop a mark left by an
        // earlier search.
        list.forEach { c ->
            if (c.onFirstLetter != (groupHead?.onFirstLetter ?: "")) {
                // For letters A, A, B the first A becomes a head pointing at itself, the second A
                // gets null and B starts a new head. Because groupHead starts as null and compares
                // as "", an entry whose letter is "" never becomes a head.
                groupHead = c
                c.mLast = groupHead
            } else {
                c.mLast = null
            }
        }

        // The overlay shows the first entry's letter when that entry heads a group; an empty
        // result hides it.
        if (list.isNotEmpty() && list[0].mLast != null) {
            mLetterText?.visibility = View.VISIBLE
            mLetterText?.text = list[0].onFirstLetter
        } else {
            mLetterText?.visibility = View.GONE
        }

        return list
    }

    override fun getLayoutId(): Int = R.layout.shipper_main_dialog_country_picker

    override fun initView() {
        mAnchor = mContentView?.findViewById(R.id.mAnchor)
        mLetterText = mContentView?.findViewById<TextView?>(R.id.mLetterText).apply {
            this?.visibility = View.GONE
        }
        mSearchTv = mContentView?.findViewById(R.id.mSearchTv)
        mCountryList = mContentView?.findViewById(R.id.rv_country)

        mAdapter = object : CommonListviewAdapter<CountryCodingV2>(
            mContext, R.layout.shipper_main_item_country, mList
        ) {
            override fun convert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {
                onConvert(viewHolder, item, position)
            }
        }
        mCountryList?.adapter = mAdapter

        mSearchTv?.imeOptions =
            EditorInfo.IME_ACTION_SEARCH or EditorInfo.IME_FLAG_NO_FULLSCREEN

        mSearchTv?.setOnAfterTextChanged {
            onSearch()
        }

        mSearchTv?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchTv?.let { KeyboardUtils.hideSoftInput(it) }
                onSearch()
                true
            } else {
                false
            }
        }

        // Errors while parsing or scrolling are printed and swallowed, so the panel still opens
        // with whatever mList holds.
        try {

            onParseList()

            // Counts rows until the matching code; with no match i ends at mList.size.
            var i = 0
            for (item in mList) {
                if (item.code == mCurrentCountryCode?.code) break
                i++
            }
            mCountryList?.setSelection(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mCountryList?.onItemClickListener = this
        mCountryList?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (visibleItemCount > 0) {
                    // Keeps the overlay letter in step with the topmost visible row while
                    // scrolling.
                    mLetterText?.text = mAdapter?.getItem(firstVisibleItem)?.onFirstLetter
                }
            }
        })
    }

    override fun layoutParams(): FrameLayout.LayoutParams = super.layoutParams().apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    fun onKeyboardHeightChange(height: Int) {

    }

    fun onStatusBar(mStatusBarHeight: Int) {
        // Sizes the anchor to the status-bar height so the content below it clears the bar.
        mAnchor?.let {
            val layoutParams = it.layoutParams
            layoutParams?.height = mStatusBarHeight
            it.layoutParams = layoutParams
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // position indexes mList, the same list the adapter shows, so the tapped row and the
        // delivered entry match.
        callback?.invoke(mList[position])
        if (isAutoDis) removeFromParent()
    }

    companion object {
        private const val TAG = "CountryCodePanelViewHol"
    }
}
