/*
 * Adds fragment helpers to BaseActivity: show, hide and replace, plus switching that keeps one
 * visible fragment in currentFragment. Every transaction commits with state loss allowed,
 * optionally with the right-slide animations. Only replace executes pending transactions at once,
 * so its fragment is attached when it returns.
 */
package com.drasavik.vidtubeapp.base.activity;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.base.fragment.BaseFragment;

public abstract class BaseFragmentActivity extends BaseActivity {
    /**
     * Changed only by switchFragmentWithTag; show, hide and replace leave it as is, so it may not
     * match what is on screen.
     */
    public BaseFragment currentFragment;

    public void hideFragment(Fragment fragment, boolean anim) {
        if (fragment != null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            if (anim) {
                beginTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right);
            }
            // A fragment that is not yet added is left alone, though the empty transaction is
            // still committed.
            if (fragment.isAdded()) {
                beginTransaction.hide(fragment);
            }
            beginTransaction.commitAllowingStateLoss();
        }
    }

    public void replaceFragment(@IdRes int resId, Fragment fragment, String tag) {
        replaceFragmentAnimated(resId, fragment, tag, false);
    }

    public void replaceFragmentAnimated(@IdRes int resId, Fragment fragment, String tag, boolean anim) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (anim) {
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right);
        }
        transaction.replace(resId, fragment, tag);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public void showFragment(Fragment fragment, boolean anim) {
        if (fragment != null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            if (anim) {
                beginTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right);
            }
            if (fragment.isAdded()) {
                beginTransaction.show(fragment);
            }
            beginTransaction.commitAllowingStateLoss();
        }
    }

    public void switchFragment(int containerId, BaseFragment fragment) {
        switchFragmentWithTag(containerId, fragment, null);
    }

    public void switchFragmentWithTag(int containerId, BaseFragment fragment, String tag) {
        // Switching to null or to the current fragment does nothing.
        if (this.currentFragment != fragment && fragment != null) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            BaseFragment previous = this.currentFragment;
            if (previous != null) {
                beginTransaction.hide(previous);
            }
            // Only the first switch adds the fragment, and the tag is ignored after that. Example:
            // A, then B, then A again hides B and shows the already-added A without re-adding it.
            if (!fragment.isAdded()) {
                beginTransaction.add(containerId, fragment, tag);
            }
            this.currentFragment = fragment;
            beginTransaction.show(fragment).commitAllowingStateLoss();
        }
    }
}
