/*
 * Binds MyFilesFragment's tab strip and pager from the given view and resolves its two title
 * colours from the view's context; unbind later clears the view fields.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MyFilesFragment_ViewBinding implements Unbinder {
    public MyFilesFragment fragment;

    @UiThread
    public MyFilesFragment_ViewBinding(MyFilesFragment fragment, View view) {
        this.fragment = fragment;
        // findRequiredViewAsType throws if either id is missing or its view has a different type,
        // naming the quoted field in the message.
        fragment.miCategory = Utils.findRequiredViewAsType(view, R.id.mi_category, "field 'miCategory'", MagicIndicator.class);
        fragment.vpCategory = Utils.findRequiredViewAsType(view, R.id.vp_category, "field 'vpCategory'", ViewPager2.class);
        Context context = view.getContext();
        fragment.color_999999 = ContextCompat.getColor(context, R.color.color_999999);
        fragment.color_90_black = ContextCompat.getColor(context, R.color.color_90_black);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyFilesFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the fragment reference first makes a second unbind throw. The colour ints are
        // left as they are.
        this.fragment = null;

        fragment.miCategory = null;
        fragment.vpCategory = null;
    }
}
