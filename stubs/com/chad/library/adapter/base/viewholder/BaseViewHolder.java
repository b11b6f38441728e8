// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served by the Maven registry): only the members this app calls.
package com.chad.library.adapter.base.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder that finds the row's child views by id.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View view) {
        super(view);
    }

    /**
     * Returns the child view with the given id, or throws IllegalStateException when the row has
     * no such view.
     */
    @NonNull
    public <T extends View> T getView(int viewId) {
        T view = getViewOrNull(viewId);
        if (view == null) {
            throw new IllegalStateException("No view found with id " + viewId);
        }
        return view;
    }

    /**
     * Returns the child view with the given id, or null when the row has no such view. The lookup
     * is done on every call, so views added later (for example from an inflated ViewStub) are
     * found.
     */
    @Nullable
    public <T extends View> T getViewOrNull(int viewId) {
        return itemView.findViewById(viewId);
    }
}
