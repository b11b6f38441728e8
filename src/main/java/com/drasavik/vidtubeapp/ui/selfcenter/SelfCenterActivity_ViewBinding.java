/*
 * Wires SelfCenterActivity to its layout. It assigns seven view fields and attaches a click
 * listener to nine views, each of which forwards to the activity's single onClick. Each clickable
 * view is also kept in a field of its own so unbind can detach its listener later. The listeners
 * are butterknife DebouncingOnClickListener instances, which drop a click that arrives before the
 * previous one has been handled on the main thread. Utils.findRequiredView throws if a required
 * view is missing from the layout.
 */
package com.drasavik.vidtubeapp.ui.selfcenter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.img.RoundImageView;

public class SelfCenterActivity_ViewBinding implements Unbinder {

    public SelfCenterActivity target;

    /**
     * One field per click target. Each is set in the constructor and cleared in unbind after its
     * listener is removed.
     */
    public View viewIvBack;
    public View viewLlBookmark;
    public View viewLlHistory;
    public View viewLlSites;
    public View viewTvShareVidtube;
    public View viewTvFeedback;
    public View viewTvGoHelp;
    public View viewTvResetPrivatePsw;
    public View viewTvVersion;

    @UiThread
    public SelfCenterActivity_ViewBinding(SelfCenterActivity target, View source) {
        this.target = target;

        // vTopBack is a plain View, so it needs no type check.
        target.vTopBack = Utils.findRequiredView(source, R.id.v_top_back, "field 'vTopBack'");
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.rivUserAvatar = Utils.findRequiredViewAsType(source, R.id.riv_user_avatar, "field 'rivUserAvatar'", RoundImageView.class);
        target.tvBookmarkCount = Utils.findRequiredViewAsType(source, R.id.tv_bookmark_count, "field 'tvBookmarkCount'", TextView.class);
        target.tvHistoryCount = Utils.findRequiredViewAsType(source, R.id.tv_history_count, "field 'tvHistoryCount'", TextView.class);
        target.tvSitesCount = Utils.findRequiredViewAsType(source, R.id.tv_sites_count, "field 'tvSitesCount'", TextView.class);
        // tv_version is both a bound field and a click target, so one lookup serves both. The
        // description names both for the error thrown if the view is absent.
        View view = Utils.findRequiredView(source, R.id.tv_version, "field 'tvVersion' and method 'onClick'");
        // castView checks that the found view really is a TextView before assigning it.
        target.tvVersion = Utils.castView(view, R.id.tv_version, "field 'tvVersion'", TextView.class);
        viewTvVersion = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed on, and onClick picks its action by the view's id.
                // Only taps that pass the debounce reach the version tap counter there.
                target.onClick(v);
            }
        });
        // The remaining eight targets have no field on the activity, so they are looked up only to
        // attach listeners.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_bookmark, "method 'onClick'");
        viewLlBookmark = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_history, "method 'onClick'");
        viewLlHistory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_sites, "method 'onClick'");
        viewLlSites = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_vidtube, "method 'onClick'");
        viewTvShareVidtube = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onClick'");
        viewTvFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_go_help, "method 'onClick'");
        viewTvGoHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_reset_private_psw, "method 'onClick'");
        viewTvResetPrivatePsw = view;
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
        SelfCenterActivity target = this.target;
        // A second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // These fields are nulled so the activity no longer holds the layout's views.
        target.vTopBack = null;
        target.tvUserName = null;
        target.rivUserAvatar = null;
        target.tvBookmarkCount = null;
        target.tvHistoryCount = null;
        target.tvSitesCount = null;
        target.tvVersion = null;

        // Each listener is removed before its reference is dropped, so the views stop pointing
        // back at the activity.
        viewTvVersion.setOnClickListener(null);
        viewTvVersion = null;
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewLlBookmark.setOnClickListener(null);
        viewLlBookmark = null;
        viewLlHistory.setOnClickListener(null);
        viewLlHistory = null;
        viewLlSites.setOnClickListener(null);
        viewLlSites = null;
        viewTvShareVidtube.setOnClickListener(null);
        viewTvShareVidtube = null;
        viewTvFeedback.setOnClickListener(null);
        viewTvFeedback = null;
        viewTvGoHelp.setOnClickListener(null);
        viewTvGoHelp = null;
        viewTvResetPrivatePsw.setOnClickListener(null);
        viewTvResetPrivatePsw = null;
    }
}
