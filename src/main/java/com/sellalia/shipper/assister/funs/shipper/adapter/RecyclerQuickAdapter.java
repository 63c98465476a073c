/*
 * Generic list adapter built on BaseQuickAdapter that supports load-more, up-fetch and
 * drag-and-drop, and lets fixed view types fill a whole grid row. It registers itself as its own
 * span-size lookup. It creates each module on request and leaves row binding to subclasses.
 */
package com.sellalia.shipper.assister.funs.shipper.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;

import java.util.List;

public class RecyclerQuickAdapter<T> extends BaseQuickAdapter<T, RecyclerViewHolder> implements
        GridSpanSizeLookup, LoadMoreModule, UpFetchModule, DraggableModule {

    public RecyclerQuickAdapter(int layoutResId) {
        super(layoutResId);
        // Registering itself here means getSpanSize below is consulted whenever the list uses a
        // GridLayoutManager.
        setGridSpanSizeLookup(this);
    }

    public RecyclerQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        setGridSpanSizeLookup(this);
    }

    /**
     * Supplies the drag module as a plain BaseDraggableModule bound to the given adapter. The two
     * factories below do the same for load-more and up-fetch.
     */
    @NonNull
    @Override
    public BaseDraggableModule addDraggableModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseDraggableModule(baseQuickAdapter);
    }

    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @NonNull
    @Override
    public BaseUpFetchModule addUpFetchModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseUpFetchModule(baseQuickAdapter);
    }

    public RecyclerView getJssRecyclerView() {
        return super.getRecyclerView();
    }

    public boolean isOnFixedViewType(int type) {
        return isFixedViewType(type);
    }

    /**
     * Empties the backing list in place, so the list returned by getData() must be mutable, then
     * redraws every row.
     */
    public void clears() {
        getData().clear();
        notifyDataSetChanged();
    }

    /**
     * Binds nothing, so a row shows its layout exactly as inflated unless a subclass overrides
     * this.
     */
    @Override
    protected void convert(RecyclerViewHolder holder, T item) {

    }

    @Override
    public void onViewAttachedToWindow(RecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
        // With a span count of 3, a fixed view type gets 3 and fills the row, while any other item
        // gets 1, which is a third of the row.
        return isFixedViewType(viewType) ? gridLayoutManager.getSpanCount() : 1;
    }
}
