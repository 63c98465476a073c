/*
 * A generic ListView adapter whose rows come from ListviewViewHolder and are filled in by the
 * subclass's convert.
 */
package com.sellalia.shipper.assister.funs.particle.listview_adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * ListView adapter over the caller's own list (not a copy), so a change to that list shows after
 * notifyDataSetChanged. Each row is the layout layoutId, bound through convert.
 */
abstract class CommonListviewAdapter<T>(
    protected val mContext: Context?,
    private val layoutId: Int,
    protected val mDatas: MutableList<T>
) : BaseAdapter() {

    abstract fun convert(viewHolder: ListviewViewHolder?, item: T?, position: Int)

    override fun getCount(): Int = mDatas.size

    /**
     * An out-of-range position gives null rather than throwing, so convert must handle a null
     * item.
     */
    override fun getItem(position: Int): T? = mDatas.getOrNull(position)

    /**
     * The id is only the position, so an id does not stay with its item when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ListviewViewHolder.get(mContext, convertView, parent, layoutId)
        convert(holder, getItem(position), position)
        return holder.convertView
    }

    fun replace(list: Collection<T>) {
        // Because mDatas is the caller's list, that list is emptied too; passing mDatas itself
        // leaves the list empty, since the clear runs before addAll.
        mDatas.clear()
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    fun addAll(list: Collection<T>) {
        mDatas.addAll(list)
        notifyDataSetChanged()
    }
}
