/*
 * Base for the app's dialogs: subclasses supply a theme, layout, tag and view setup.
 * onCreateDialog builds a themed Dialog from them, binds views with ButterKnife and then calls
 * setupViews. The show methods add the fragment to a FragmentActivity's manager with state loss
 * allowed and report whether the add was committed, returning false instead of throwing.
 * ActionListener2 is the callback type that subclasses hand the dialog to.
 */
package com.drasavik.vidtubeapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import java.lang.reflect.Field;

import app.imageload.ImageLoader;

public abstract class BaseDialogFragment extends DialogFragment {

    @LayoutRes
    public abstract int getLayoutResId();

    public abstract void setupViews(@NonNull Dialog dialog, @NonNull View rootView);

    @NonNull
    public abstract String getDialogTag();

    public abstract int getThemeResId();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), getThemeResId());
        int layoutResId = getLayoutResId();
        // The layout is inflated with no parent, so its root's layout params are not applied;
        // subclasses set width and gravity on the window in setupViews instead.
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        dialog.setContentView(view);
        // This default is set before setupViews, so a subclass can override it there, as the
        // privacy and link dialogs do.
        dialog.setCanceledOnTouchOutside(true);

        // Binding comes first because setupViews reads the bound views; binding to the dialog
        // searches its content.
        ButterKnife.bind(this, dialog);
        setupViews(dialog, view);
        return dialog;
    }

    @Override
    public void onStart() {
        // Any exception from DialogFragment.onStart is swallowed, so a failure while showing the
        // window leaves the fragment added but does not crash.
        try {
            super.onStart();
        } catch(Exception e) {
        }
    }

    public boolean show(@Nullable Activity activity) {
        return showWithTag(activity, getDialogTag());
    }

    public boolean showWithTag(@Nullable Activity activity, String tag) {
        // Returns false without touching the fragment manager unless activity is a
        // FragmentActivity that ImageLoader.isContextDestroyed does not report as destroyed.
        if (!ImageLoader.isContextDestroyed(activity) && activity instanceof FragmentActivity) {
            try {
                // Mark the fragment as shown so DialogFragment does not treat it as dismissed
                Field dismissedField = null;
                dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
                dismissedField.setAccessible(true);
                dismissedField.set(this, false);

                dismissedField = DialogFragment.class.getDeclaredField("mShownByMe");
                dismissedField.setAccessible(true);
                dismissedField.set(this, true);
            } catch (Exception e) {
            }
            // If the reflection above fails, the add still goes ahead. commitAllowingStateLoss
            // lets the add through even after the activity has saved its state; true means only
            // that the commit was queued, not that the dialog is already visible.
            try {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .beginTransaction()
                        .add(this, tag)
                        .commitAllowingStateLoss();
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean showFromFragment(@Nullable Fragment fragment) {
        return showFromFragmentWithTag(fragment, getDialogTag());
    }

    /**
     * A null fragment gives false; otherwise the fragment's current activity, which may be null if
     * it is detached, goes through showWithTag's checks.
     */
    public boolean showFromFragmentWithTag(@Nullable Fragment fragment, String tag) {
        if(fragment == null) {
            return false;
        }
        return showWithTag(fragment.getActivity(), tag);
    }

    /**
     * The callback is handed the dialog that fired it, so one listener can serve several dialogs.
     */
    public interface ActionListener2 {

        void onAction(BaseDialogFragment dialog);
    }
}
