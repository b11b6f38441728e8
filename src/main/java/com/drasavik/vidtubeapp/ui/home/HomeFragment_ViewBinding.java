/*
 * Connects HomeFragment to its layout. The constructor looks up each required view in the source
 * view, fills the fragment's avatar and site-list fields, and sends clicks on the avatar, download
 * button and search box through debounced listeners to the fragment's onClick. unbind undoes all
 * of this in one call.
 */
package com.drasavik.vidtubeapp.ui.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.img.RoundImageView;

public class HomeFragment_ViewBinding implements Unbinder {
    public HomeFragment target;

    /**
     * The clickable views are kept here so that unbind can detach their listeners.
     */
    public View avatarView;
    public View downloadView;
    public View searchView;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        View view;
        // The avatar is looked up once and used both as a bound field and as a click source.
        view = Utils.findRequiredView(source, R.id.riv_user_avatar, "field 'rivUserAvatar' and method 'onClick'");
        target.rivUserAvatar = Utils.castView(view, R.id.riv_user_avatar, "field 'rivUserAvatar'", RoundImageView.class);
        avatarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rcvWebsite = Utils.findRequiredViewAsType(source, R.id.rcv_website, "field 'rcvWebsite'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_download, "method 'onClick'");
        downloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_search, "method 'onClick'");
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rivUserAvatar = null;
        target.rcvWebsite = null;

        // Clears each listener so the detached views no longer refer to the fragment.
        avatarView.setOnClickListener(null);
        avatarView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
        searchView.setOnClickListener(null);
        searchView = null;
    }
}
