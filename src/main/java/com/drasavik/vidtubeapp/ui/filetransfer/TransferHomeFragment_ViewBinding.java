/*
 * Binds the transfer home fragment's pager and indicator and routes the send and receive buttons
 * to its onClick through debounced listeners. It also resolves the two tab title colors from the
 * source view's context. unbind clears the views and listeners and may run only once.
 */
package com.drasavik.vidtubeapp.ui.filetransfer;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasavik.vidtubeapp.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class TransferHomeFragment_ViewBinding implements Unbinder {
    public TransferHomeFragment target;

    public View viewReceive;

    public View viewSend;

    @UiThread
    public TransferHomeFragment_ViewBinding(final TransferHomeFragment target, View source) {
        this.target = target;

        View view;
        target.midTransfer = Utils.findRequiredViewAsType(source, R.id.mid_transfer, "field 'midTransfer'", MagicIndicator.class);
        target.vpMedias = Utils.findRequiredViewAsType(source, R.id.vp_medias, "field 'vpMedias'", ViewPager2.class);
        // fl_send has no field, only a click binding, so the view is kept in viewSend for unbind.
        view = Utils.findRequiredView(source, R.id.fl_send, "method 'onClick'");
        viewSend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_receive, "method 'onClick'");
        viewReceive = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The colors are read once, at bind time, from the context of the source view.
        Context context = source.getContext();
        target.color_999999 = ContextCompat.getColor(context, R.color.color_999999);
        target.color_90_black = ContextCompat.getColor(context, R.color.color_90_black);
    }

    @Override
    @CallSuper
    public void unbind() {
        TransferHomeFragment target = this.target;
        // A second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view fields are cleared; the two color ints keep their values.
        target.midTransfer = null;
        target.vpMedias = null;

        // Removing the listeners ends the buttons' references to the fragment.
        viewSend.setOnClickListener(null);
        viewSend = null;
        viewReceive.setOnClickListener(null);
        viewReceive = null;
    }
}
