/*
 * Base adapter that keeps items in its own list and fills a newly inflated copy of layoutId for
 * each position through the abstract convert. Every list change ends in notifyDataSetChanged.
 */
package com.sellalia.shipper.assister.funs.assem.xview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * An XBaseAdapter over a list: each item is the layout layoutId, filled by convert.
 */
abstract class CommAdapter<T>(private val context: Context, private val layoutId: Int) : XBaseAdapter() {
    /**
     * Subclasses may change this list directly, but then they must call notifyDataSetChanged
     * themselves.
     */
    protected val list: MutableList<T> = mutableListOf()

    /**
     * Read-only view of the same list, so it reflects later changes rather than a snapshot.
     */
    val data: List<T>
        get() = list

    abstract fun convert(holder: XQuickViewHolder?, item: T?, position: Int)

    override fun getCount() = list.size

    override fun getView(position: Int, viewGroup: ViewGroup?): View {
        // Inflates a new view on every call; nothing is reused between calls.
        val view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false)
        convert(XQuickViewHolder(view), list[position], position)
        return view
    }

    /** Null items are left out; a null list empties the adapter. */
    fun replaceAll(items: List<T?>?) {
        list.clear()
        // A list with null items adds only the non-null ones: [a, null, b] leaves [a, b], so
        // positions move up.
        items?.filterNotNullTo(list)
        notifyDataSetChanged()
    }

    fun changeAll(items: List<T>) = replaceAll(items)

    fun add(item: T) {
        list.add(item)
        notifyDataSetChanged()
    }

    fun addFirst(item: T) {
        list.add(0, item)
        notifyDataSetChanged()
    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }
}
