/*
 * Abstract panel that lists previously used accounts, shows the selected account's name in a
 * header and lets the user pick or delete an entry. Subclasses supply the accounts through
 * onAccountList and the first choice through selectedItemPosition; initView copies the accounts
 * into mLs, which backs the adapter. A row tap goes to onAction and a delete button to
 * onItemDeleteAction, each with the row index.
 */
package com.sellalia.shipper.assister.operate.player_login.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.models.AuthUser

abstract class HistoryAccountViewPanel(
    context: Context,
    mParentView: ViewGroup
) : NeoPossessSlice(
    context,
    mParentView
), AdapterView.OnItemClickListener {
    private var tv_username: TextView? = null
    private var mListView: ListView? = null

    /**
     * mViewWidth becomes the panel's layout width; -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
     */
    var mViewWidth = -1
    var mViewHeight = -1

    override fun getLayoutId(): Int {
        return R.layout.shipper_history_account_view_holder
    }

    override fun initView() {
        tv_username = mContentView?.findViewById(R.id.tv_username)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLs.addAll(onAccountList())

        val selectedPosition = selectedItemPosition()
        // An out-of-range selection, such as -1, leaves the header text unchanged.
        if (selectedPosition >= 0 && selectedPosition < mLs.size) {
            tv_username?.text = mLs[selectedPosition].user
        }
        val arrayAdapter: ArrayAdapter<AuthUser> =
            object : ArrayAdapter<AuthUser>(
                mContext,
                R.layout.shipper_login_option_item,
                R.id.login_oi_tv,
                mLs
            ) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent)
                    // Replaces the adapter's default toString text with the user name, or a blank
                    // when the name is null.
                    view.findViewById<TextView>(R.id.login_oi_tv).text =
                        mLs[position].user ?: ""
                    // Set again on every getView call, so a recycled row deletes its current
                    // position.
                    view.findViewById<View>(R.id.img_login_delete).setOnClickListener {
                        onDelete(position)
                    }
                    return view
                }
            }

        mArrayAdapter = arrayAdapter

        mListView?.adapter=arrayAdapter
        mListView?.onItemClickListener=this

    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val lpv = super.layoutParams()

        lpv.width = mViewWidth
        //auto
        lpv.height = ViewGroup.LayoutParams.WRAP_CONTENT

        return lpv
    }

    private val mLs: MutableList<AuthUser> = mutableListOf()

    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null
    private fun onDelete(position: Int) {
        // Removing through the adapter also removes the item from mLs and refreshes the list; the
        // callback then gets the index the item had before removal.
        if (mArrayAdapter != null) {
            //delete
            mArrayAdapter?.remove(mArrayAdapter?.getItem(position))
        }
        if (onItemDeleteAction != null) {
            onItemDeleteAction?.invoke(position)
        }
    }

    abstract fun selectedItemPosition(): Int

    var onItemDeleteAction: ((Int) -> Unit)? = null

    var onAction: ((Int) -> Unit)? = null

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onAction?.invoke(position)
    }

    abstract fun onAccountList(): List<AuthUser>
}
