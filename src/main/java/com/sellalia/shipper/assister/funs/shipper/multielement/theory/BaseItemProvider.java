/*
 * A per-view-type plug-in for BaseProviderMultiAdapter. The adapter registers it under
 * getItemViewType(), has it create holders, calls convert to bind rows, and routes item and child
 * clicks to its on*Click methods. The child view id lists are filled by the subclass and read by
 * the adapter each time it binds a holder's listeners. The adapter sets context and the adapter
 * back-reference before it uses the provider.
 */
package com.sellalia.shipper.assister.funs.shipper.multielement.theory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sellalia.shipper.assister.funs.shipper.multielement.adapter.MultiElementItemEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One item type of BaseProviderMultiAdapter: its view type, layout, binding and clicks.
 * The shape of BRVAH's BaseItemProvider, typed for this adapter and for holder type H.
 */
public abstract class BaseItemProvider<T extends MultiElementItemEntity, H extends BaseViewHolder> {
    /**
     * Set by the adapter in onCreateDefViewHolder, so it is null until the first holder of this
     * type has been created.
     */
    public Context context;
    /**
     * Set by addItemProvider and again when child clicks are bound; it stays null while the
     * provider is not registered.
     */
    private BaseProviderMultiAdapter<T, H> adapter;
    private final ArrayList<Integer> childClickViewIds = new ArrayList<>();
    private final ArrayList<Integer> childLongClickViewIds = new ArrayList<>();

    public abstract int getItemViewType();

    public abstract int getLayoutId();

    public abstract void convert(H helper, T item);

    /**
     * Empty by default, so a rebind with a payload leaves the row unchanged unless a subclass
     * overrides this; the full convert does not run.
     */
    public void convert(H helper, T item, List<?> payloads) {
    }

    public BaseProviderMultiAdapter<T, H> getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseProviderMultiAdapter<T, H> adapter) {
        this.adapter = adapter;
    }

    /**
     * Inflates getLayoutId() and wraps it in the holder class given as H by the subclass, through
     * its (View) constructor; a plain BaseViewHolder when H can't be found.
     */
    @SuppressWarnings("unchecked")
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        // Walks up from the concrete class, stopping before BaseItemProvider itself, to find the
        // class that extends BaseItemProvider with actual type arguments. Example: a subclass
        // declared as extends BaseItemProvider<Entity, MyHolder> yields MyHolder at index 1.
        for (Class<?> c = getClass(); c != null && c != BaseItemProvider.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == BaseItemProvider.class) {
                Type holder = ((ParameterizedType) type).getActualTypeArguments()[1];
                // A holder type that is a type variable, as in a generic intermediate subclass, or
                // a parameterized type is not a Class, so it falls through to the plain
                // BaseViewHolder.
                if (holder instanceof Class) {
                    try {
                        // getConstructor finds only a public (View) constructor; a non-static
                        // inner class or a private constructor throws here, the error is printed,
                        // and the search goes on.
                        return (H) ((Class<?>) holder).getConstructor(View.class).newInstance(view);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The unchecked cast does not fail here; a ClassCastException can appear later where the
        // holder is used as the subclass's H.
        return (H) new BaseViewHolder(view);
    }

    public void onViewHolderCreated(H viewHolder, int viewType) {
    }

    public void onViewAttachedToWindow(H holder) {
    }

    public void onViewDetachedFromWindow(H holder) {
    }

    public void onClick(BaseViewHolder helper, View view, T data, int position) {
    }

    /**
     * Returning false leaves the long press unconsumed, so the view goes on to treat the touch as
     * a tap when it is released.
     */
    public boolean onLongClick(BaseViewHolder helper, View view, T data, int position) {
        return false;
    }

    public void onChildClick(BaseViewHolder helper, View view, T data, int position) {
    }

    public boolean onChildLongClick(BaseViewHolder helper, View view, T data, int position) {
        return false;
    }

    public void addChildClickViewIds(int... ids) {
        // Duplicate ids are kept; each one just sets the same listener on that view again.
        for (int id : ids) childClickViewIds.add(id);
    }

    public ArrayList<Integer> getChildClickViewIds() {
        // The live list is returned, so a caller can change it directly.
        return childClickViewIds;
    }

    public void addChildLongClickViewIds(int... ids) {
        for (int id : ids) childLongClickViewIds.add(id);
    }

    public ArrayList<Integer> getChildLongClickViewIds() {
        return childLongClickViewIds;
    }
}
