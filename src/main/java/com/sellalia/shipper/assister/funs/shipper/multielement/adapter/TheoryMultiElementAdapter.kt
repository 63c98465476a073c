/*
 * Adapter for RecyclerView lists whose rows use different layouts. Each element reports its own
 * itemType, and the providers from the given TheoryMultiElementProviders are registered with the
 * base adapter once, at construction. The adapter also implements that same interface by
 * forwarding to the source, and it can hold an optional LifecycleOwner.
 */
package com.sellalia.shipper.assister.funs.shipper.multielement.adapter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseProviderMultiAdapter

/**
 *  description: JSS的多样布局adapter
 *  [T]必须为[MultiElementItemEntity]
 *  [P]必须为[BaseItemProvider]
 *
 **/
abstract class TheoryMultiElementAdapter<T : MultiElementItemEntity, P : BaseItemProvider<T, RecyclerViewHolder>>(
     private val mProviders: TheoryMultiElementProviders<T,P>,
     mData: MutableList<T>? = null
) : BaseProviderMultiAdapter<T, RecyclerViewHolder>(mData), TheoryMultiElementProviders<T,P> {

    var lifecycleOwner: LifecycleOwner? = null
        private set

    /**
     * Registration runs only while the adapter is being built, so providers that the source
     * returns later are never registered.
     */
    init {
        mProviders.listItemProvider().forEach {
            this.addItemProvider(it)
        }
    }

    /**
     * 传入 LifecycleOwner
     */
    fun addLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * Empties the backing list in place, then redraws every row.
     */
    fun clears() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * 这里的T必须实现multiElement才可以调用
     */
    override fun getItemType(data: MutableList<out T>, position: Int): Int {
        return data[position].itemType
    }

    override fun listItemProvider(): List<P> {
        return mProviders.listItemProvider()
    }

    val jssRecyclerView: RecyclerView
        get() = super.recyclerView
}
