package com.sellalia.shipper.assister.funs.assem.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** Common base class for adapters that supply views and notify registered
 * observers when their data changes.
 */
public abstract class XBaseAdapter {
    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup viewGroup);


    /**
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged() {mObservable.notifyChanged();}

     /**
      * DataSetObservable throws on a null or already registered observer; such errors are logged
      * and the call returns without registering.
      */
     public void registerDataSetObserver(android.database.DataSetObserver observer) {
         try {
             mObservable.registerObserver(observer);
         } catch (Throwable t) {
             t.printStackTrace();
         }
     }

/**
 * Unregistering an observer that was never registered throws in DataSetObservable; here it is
 * logged and ignored.
 */
public void     unregisterDataSetObserver(android.database.DataSetObserver observer) {
    try {
        mObservable.unregisterObserver(observer);
    } catch (Throwable t) {
        t.printStackTrace();
    }
    }
}
