/*
 * Uses the item-decoration draw pass to track which list item is in view. Each redraw reports the
 * first completely visible position and the adapter's item count to a GalleryIndexIndicator, and
 * remembers the position for getCurrentPos.
 */
package com.sellalia.shipper.assister.album.utils;

import android.graphics.Canvas;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryDecoration extends RecyclerView.ItemDecoration {

    /**
     * Stays -1 until a redraw, with an indicator set, finds a fully visible item.
     */
    private int currentPos = -1;
    private GalleryIndexIndicator  indexIndicator;

    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null){
            return;
        }
        int itemCount = adapter.getItemCount();
        // The layout manager must be a LinearLayoutManager or this cast throws.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)parent.getLayoutManager();
        if (linearLayoutManager == null){
            return;
        }
        // While no item is fully visible the method returns, leaving the last reported position;
        // with five items and the third fully shown, the indicator gets 2 and 5.
        int currentPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (currentPos == RecyclerView.NO_POSITION){
            return;
        }
        if (indexIndicator != null){
            this.currentPos = currentPos;
            indexIndicator.getIndexIndicator(currentPos, itemCount);
        }
    }

    public void setIndexIndicator(GalleryIndexIndicator indexIndicator) {
        this.indexIndicator = indexIndicator;
    }

    public interface GalleryIndexIndicator{
        void getIndexIndicator(int firstVisibleItemIndex, int itemCount);
    }
}
