/*
 * Base for the app's fragments: the layout is inflated and bound once, and its root view is reused
 * on later view creations. After each view creation, a tb_title_bar view triggers initViews. Child
 * fragments are switched through the child fragment manager, with currentChildFragment tracking
 * the visible one. Pause and resume are called directly on hidden and re-shown children.
 */
package com.drasavik.vidtubeapp.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.ui.widget.SearchTitleBar;
import com.drasavik.vidtubeapp.ui.widget.TitleBar;

public abstract class BaseFragment extends Fragment {
    /**
     * Set only by addChildFragmentWithTag; removing a child does not clear it.
     */
    public BaseFragment currentChildFragment;
    /**
     * Cached for the fragment's lifetime and never reset, so ButterKnife binds only once per
     * fragment instance.
     */
    public View rootView;
    public SearchTitleBar searchTitleBar;
    public TitleBar titleBar;

    @LayoutRes
    public abstract int getLayoutResId();

    public abstract void initViews();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = this.rootView;
        if (view == null) {
            // Not attached here; the fragment manager adds the returned view to the container.
            view = inflater.inflate(getLayoutResId(), container, false);
            this.rootView = view;
            ButterKnife.bind(this, view);
        } else if (((ViewGroup) view.getParent()) != null) {
            // reuse the cached view: detach it from its old parent first
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs on every view creation while the view itself is reused, so initViews
        // can run again on views already set up. Without a title bar of either type, it never
        // runs.
        View titleBar = view.findViewById(R.id.tb_title_bar);
        if (titleBar instanceof TitleBar) {
            this.titleBar = (TitleBar) titleBar;
            initViews();
        } else if (titleBar instanceof SearchTitleBar) {
            this.searchTitleBar = (SearchTitleBar) titleBar;
            initViews();
        }
    }

    /**
     * Defaults: not full screen, and back presses are ignored.
     */
    public boolean isFullScreen() {
        return false;
    }

    public void onBackPressed() {
    }

    public void removeChildFragment(Fragment fragment) {
        removeChildFragmentAnimated(fragment, false);
    }

    public void removeChildFragmentAnimated(Fragment fragment, boolean anim) {
        // Fragments that are not added are skipped; the removal is executed at once rather than
        // left pending.
        if (fragment != null && fragment.isAdded()) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (anim) {
                transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right);
            }
            transaction.remove(fragment).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    public void addChildFragment(int containerId, BaseFragment fragment) {
        addChildFragmentWithTag(containerId, fragment, null);
    }

    public void addChildFragmentWithTag(int containerId, BaseFragment fragment, String tag) {
        if (this.currentChildFragment != fragment && fragment != null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            BaseFragment previous = this.currentChildFragment;
            if (previous != null) {
                transaction.hide(previous);
                // onPause and onResume are invoked directly, in addition to hide and show. A child
                // added for the first time gets its lifecycle from the fragment manager alone.
                this.currentChildFragment.onPause();
            }
            if (!fragment.isAdded()) {
                transaction.add(containerId, fragment, tag);
            } else {
                transaction.show(fragment);
                fragment.onResume();
            }
            this.currentChildFragment = fragment;
            transaction.commitAllowingStateLoss();
            // Runs the transaction now, so the child is attached when this returns.
            childFragmentManager.executePendingTransactions();
        }
    }
}
