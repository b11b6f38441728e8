// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served by the Maven registry): only the members this app calls.
package com.chad.library.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Called when a child view registered with addChildClickViewIds is tapped. The view is the child
 * that was tapped; the position is the index into the adapter's data list.
 */
public interface OnItemChildClickListener {
    void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position);
}
