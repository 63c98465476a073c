/*
 * A BRVAH quick adapter that hands each view type to a registered BaseItemProvider. The subclass
 * maps a position to a type in getItemType. Creation, binding, attach and detach for that type go
 * to the provider stored under it in mItemProviders. Clicks have two layers: listeners set on the
 * adapter itself take precedence, and only where none is set are taps routed to the provider, with
 * the position shifted past the headers. The fragment reference is only stored and returned here,
 * and the owner sets and clears it.
 */
package com.sellalia.shipper.assister.funs.shipper.multielement.theory

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper.multielement.adapter.MultiElementItemEntity

/**
 * 仿造BRV多样式布局适配，但是可以复用item，
 * item可以单独写一个类管理
 */
abstract class BaseProviderMultiAdapter<T : MultiElementItemEntity, H : BaseViewHolder>(mData: MutableList<T>? = null) :
    BaseQuickAdapter<T, H>(0, data = mData), LoadMoreModule {

    /**
     * Null until attachFragment is called and again after detachFragment.
     */
    private var fragment: ShipperFragment? = null

    /**
     * 初始化时使用by lazy，节约资源
     */
    protected open val mItemProviders: SparseArray<BaseItemProvider<T, H>> by lazy(LazyThreadSafetyMode.NONE) { SparseArray() }

    /**
     * 获取数据的多种布局
     *
     * @param data 列表数据
     */
    protected abstract fun getItemType(
        data: MutableList<out T>,
        position: Int
    ): Int

    /**
     * 注册 item provider，以其 viewType 为 key
     */
    fun addItemProvider(provider: BaseItemProvider<T, H>) {
        // The provider gets its adapter reference first; registering another provider with the
        // same view type replaces this one in the SparseArray.
        provider.setAdapter(this)
        mItemProviders.put(provider.getItemViewType(), provider)
    }

    /**
     * Attaches Fragment to adapter.
     */
    open fun attachFragment(fragment: ShipperFragment) {
        // The fragment stays reachable for as long as the adapter lives, until detachFragment
        // clears it.
        this.fragment = fragment
    }

    /**
     * 绑定子View点击事件
     */
    protected open fun bindChildClick(viewHolder: BaseViewHolder, viewType: Int) {
        // 子 View Click
        if (getOnItemChildClickListener() == null) {
            // Without a provider this returns from the whole method, skipping long-click binding
            // too; the lookup below would find none either.
            val itemProvider = getItemProvider(viewType) ?: return
            // The ids are read once per holder, when its listeners are bound, so ids added to the
            // provider later only reach holders created afterwards.
            val childClickViewIds = itemProvider.getChildClickViewIds()
            itemProvider.setAdapter(this)
            for (childClickViewId: Int in childClickViewIds) {
                // An id not found in this row's layout is skipped, so one id list can serve
                // layouts that lack some of those views.
                viewHolder.itemView.findViewById<View>(childClickViewId)?.let {
                    if (!it.isClickable) {
                        it.setClickable(true)
                    }
                    it.setOnClickListener { v ->
                        val position = viewHolder.bindingAdapterPosition
                        // NO_POSITION means the holder is no longer bound to an item, for example
                        // while it animates out after a removal, so the tap is ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return@setOnClickListener
                        }
                        // Subtracting the header count turns the adapter position into an index
                        // into data; with 1 header, adapter position 5 is data index 4.
                        val newPosition = position - headerLayoutCount
                        itemProvider.onChildClick(
                            viewHolder, v,
                            data[newPosition],
                            newPosition
                        )
                    }
                }

            }
        }

        // 子 View LongClick
        if (getOnItemChildLongClickListener() == null) {
            // Looked up again because the block above is skipped when an adapter-wide child click
            // listener is set.
            val itemProvider = getItemProvider(viewType) ?: return
            val childLongClickViewIds = itemProvider.getChildLongClickViewIds()
            for (childLongClickViewId: Int in childLongClickViewIds) {
                viewHolder.itemView.findViewById<View>(childLongClickViewId)?.let {
                    if (!it.isLongClickable) {
                        it.setLongClickable(true)
                    }
                    it.setOnLongClickListener { v ->
                        val position = viewHolder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return@setOnLongClickListener false
                        }
                        // Adapter positions include headers; with 1 header, adapter position 3
                        // maps to data index 2.
                        val newPosition = position - headerLayoutCount
                        // The provider's return value becomes the listener's result, which decides
                        // whether the long press is consumed.
                        itemProvider.onChildLongClick(
                            viewHolder,
                            v,
                            data[newPosition],
                            newPosition
                        )
                    }
                }
            }

        }

    }

    /**
     * 绑定点击item事件
     */
    protected open fun bindClick(
        viewHolder: H
    ) {
        // Item Click
        if (getOnItemClickListener() == null) {
            // Fallback item tap: the provider for the holder's view type handles it with the data
            // index.
            viewHolder.itemView.setOnClickListener {
                // The position is read at tap time, not at bind time, so the index stays correct
                // after items above are inserted or removed.
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val newPosition = position - headerLayoutCount
                // holder.itemViewType is the type the holder was created for, so this finds the
                // provider that built this row.
                val itemProvider: BaseItemProvider<T, H> =
                    mItemProviders[viewHolder.itemViewType]
                itemProvider.onClick(
                    viewHolder,
                    it,
                    data[newPosition],
                    newPosition
                )
            }
        }

        // Item LongClick
        if (getOnItemLongClickListener() == null) {
            viewHolder.itemView.setOnLongClickListener {
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                val newPosition = position - headerLayoutCount
                val itemProvider: BaseItemProvider<T, H> =
                    mItemProviders[viewHolder.itemViewType]
                // The provider's result is the listener's result; with the default false, the
                // release still fires the item's click listener.
                itemProvider.onLongClick(
                    viewHolder,
                    it,
                    data[newPosition],
                    newPosition
                )
            }
        }

    }

    /**
     * 设置view来绑定事件
     */
    override fun bindViewClickListener(viewHolder: H, viewType: Int) {
        // Super binds the adapter-wide listeners first; the provider handlers below are bound only
        // when the matching adapter-wide listener is null, so a tap never reaches both.
        super.bindViewClickListener(viewHolder, viewType)
        // A child view with its own listener consumes its own taps, so the item click and a child
        // click do not both fire for one touch.
        bindClick(viewHolder)
        bindChildClick(viewHolder, viewType)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): H {
        // The layout id 0 given to BaseQuickAdapter is never used, because the provider creates
        // the holder. An unregistered viewType throws IllegalStateException.
        val itemProvider = getItemProvider(viewType)
            ?: error("ViewType: $viewType no such provider found，please use addItemProvider() first!")
        // Context is set before onCreateViewHolder so the provider can use it to inflate.
        itemProvider.context = parent.context
        // The provider picks the holder class through its type arguments, and onViewHolderCreated
        // then runs once per holder before any binding, for setup that does not depend on the
        // item.
        val viewHolder = itemProvider.onCreateViewHolder(parent, viewType)
        itemProvider.onViewHolderCreated(viewHolder, viewType)
        return viewHolder
    }

    override fun convert(holder: H, item: T) {
        // holder.itemViewType is the value getDefItemViewType returned when the holder was
        // created, so it selects the same provider that created the holder.
        val itemViewType = holder.itemViewType
        val mItemProvider = getItemProvider(itemViewType)
        // Non-null here because onCreateDefViewHolder only creates holders for registered view
        // types.
        mItemProvider!!.convert(holder, item)
    }

    /**
     * Payload variant, used for partial rebinds via notifyItemChanged with a payload.
     */
    override fun convert(holder: H, item: T, payloads: List<Any>) {
        val itemViewType = holder.itemViewType
        val mItemProvider = getItemProvider(itemViewType)
        // Only the provider's payload convert runs; BRVAH sends rebinds with an empty payload list
        // to the two-argument convert instead.
        mItemProvider!!.convert(holder, item, payloads)
    }

    override fun onViewAttachedToWindow(holder: H) {
        // Super runs first; providers get the callback only for registered types.
        super.onViewAttachedToWindow(holder)
        // Header, footer, empty and load-more rows use BRVAH's own view types, which have no
        // provider, so the lookup returns null and nothing is forwarded.
        getItemProvider(holder.itemViewType)?.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: H) {
        super.onViewDetachedFromWindow(holder)
        getItemProvider(holder.itemViewType)?.onViewDetachedFromWindow(holder)
    }

    /**
     * The view type is decided by the subclass from data, not by a layout id.
     */
    override fun getDefItemViewType(position: Int): Int {
        // BRVAH gives this method a position already shifted past the header, so it is an index
        // into data.
        return getItemType(data, position)
    }

    /**
     * Unlinks fragment from adapter
     */
    fun detachFragment() {
        // Clearing the reference lets the fragment be garbage-collected while the adapter lives
        // on.
        fragment = null
    }

    /**
     * Returns Fragment attached to adapter.
     */
    val attachFragment: ShipperFragment?
        get() = fragment

    /**
     * Returns null for a view type that was never registered.
     */
    open fun getItemProvider(viewType: Int): BaseItemProvider<T, H>? {
        return mItemProviders[viewType]
    }
}
