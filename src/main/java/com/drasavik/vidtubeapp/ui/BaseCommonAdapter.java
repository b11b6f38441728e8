/*
 * Base adapter for list screens that builds rows with BaseViewHolderEx and substitutes an empty
 * Space row when the load-more footer is requested but the adapter has no load-more module.
 */
package com.drasavik.vidtubeapp.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public abstract class BaseCommonAdapter<T> extends BaseQuickAdapter<T, BaseViewHolderEx> {
    public BaseCommonAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCommonAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public static <T> BaseViewHolderEx fixCrashOnCreateViewHolder(BaseQuickAdapter<T, BaseViewHolderEx> adapter, @NonNull ViewGroup parent, int viewType) {
        // If the load-more module is unavailable, use an empty Space as the load-more view
        if (viewType == BaseQuickAdapter.LOAD_MORE_VIEW) {
            try {
                // Called only for the exception it may throw; the returned module is not used.
                adapter.getLoadMoreModule();
            } catch (IllegalStateException e) {
                View view = new Space(parent.getContext());
                return new BaseViewHolderEx(view);
            }
        }
        // Null tells onCreateViewHolder to use the parent's normal view holder creation, as for
        // every other view type.
        return null;
    }

    @NonNull
    @Override
    public BaseViewHolderEx onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final BaseViewHolderEx baseViewHolderEx = fixCrashOnCreateViewHolder(this, parent, viewType);
        return baseViewHolderEx == null ? super.onCreateViewHolder(parent, viewType) : baseViewHolderEx;
    }
}
