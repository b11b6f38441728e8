/*
 * Connects SendFileListActivity's views: the constructor finds each required view in source, casts
 * it into the activity's field, and gives the back and select-files views a click listener that
 * forwards to target.onClick. unbind undoes this by clearing the fields and detaching those
 * listeners.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

public class SendFileListActivity_ViewBinding implements Unbinder {
    public SendFileListActivity target;

    /**
     * Kept only so unbind can detach the click listeners set on these views.
     */
    public View topBackView;
    public View selectFilesView;

    @UiThread
    public SendFileListActivity_ViewBinding(SendFileListActivity target, View source) {
        this.target = target;

        View view;
        // Fails at bind time if the layout lacks this id; the description string names the field
        // and method in that error.
        view = Utils.findRequiredView(source, R.id.tv_top_back, "field 'tvTopBack' and method 'onClick'");
        target.tvTopBack = Utils.castView(view, R.id.tv_top_back, "field 'tvTopBack'", TextView.class);
        topBackView = view;
        // A debouncing listener drops clicks that come in rapid succession, so one tap cannot open
        // the dialog or the picker twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rcvFileList = Utils.findRequiredViewAsType(source, R.id.rcv_file_list, "field 'rcvFileList'", RecyclerView.class);
        target.tvSecCount = Utils.findRequiredViewAsType(source, R.id.tv_sec_count, "field 'tvSecCount'", TextView.class);
        target.tvMBCount = Utils.findRequiredViewAsType(source, R.id.tv_mb_count, "field 'tvMBCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_select_files, "field 'tvSelectFiles' and method 'onClick'");
        target.tvSelectFiles = Utils.castView(view, R.id.tv_select_files, "field 'tvSelectFiles'", TextView.class);
        selectFilesView = view;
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
        SendFileListActivity target = this.target;
        // A second call to unbind throws, since target is cleared on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.tvTopBack = null;
            target.rcvFileList = null;
            target.tvSecCount = null;
            target.tvMBCount = null;
            target.tvSelectFiles = null;

            // The listeners hold the activity through target.onClick, so they are detached before
            // the references are dropped.
            topBackView.setOnClickListener(null);
            topBackView = null;
            selectFilesView.setOnClickListener(null);
            selectFilesView = null;
        }
    }
}
