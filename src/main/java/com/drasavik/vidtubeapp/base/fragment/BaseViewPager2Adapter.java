/*
 * Pager adapter over a caller-owned list of fragments. createFragment and getFragment return the
 * list's instance at a position instead of building a new one, and the item count is the list
 * size.
 */
package com.drasavik.vidtubeapp.base.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class BaseViewPager2Adapter<T extends BaseFragment> extends FragmentStateAdapter {
    public final List<T> fragments;

    public BaseViewPager2Adapter(@NonNull BaseFragment fragment, List<T> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    public BaseViewPager2Adapter(@NonNull FragmentActivity activity, List<T> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @Override
    @NonNull
    public T createFragment(int position) {
        // The list is held by reference, and a position out of range throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    public T getFragment(int position) {
        return createFragment(position);
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }
}
