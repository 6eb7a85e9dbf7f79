/*
 * Butterknife binding for DeviceFragment, constructed on an inflated root view: it fills the
 * fragment's recycler view, buttons, share and path layouts, horizontal scroll view and
 * empty-state text, and makes the share and cancel buttons call the fragment's click handlers.
 * unbind reverses this once, nulling every bound field and removing both listeners.
 */
package com.pritalia.shareapps.device;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class DeviceFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which makes a repeated unbind throw.
     */
    private DeviceFragment target;

    /**
     * Stored so unbind can detach the listeners from the very views that received them.
     */
    private View viewBtnShare;
    private View viewBtnCancel;

    public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
        this.target = target;

        View view;
        // Throws when the layout has no recyclerView or it is not a RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The message passed here names the field and the handler so a missing btnShare is easy to
        // trace.
        view = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClickShare'");
        target.btnShare = Utils.castView(view, R.id.btnShare, "field 'btnShare'", Button.class);
        viewBtnShare = view;
        // The debouncing listener ignores a click arriving before the previous one is handled, so
        // a double tap runs onClickShare once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClickCancel'");
        target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCancel();
            }
        });
        target.llShare = Utils.findRequiredViewAsType(source, R.id.llShare, "field 'llShare'", LinearLayout.class);
        target.llPath = Utils.findRequiredViewAsType(source, R.id.llPath, "field 'llPath'", LinearLayout.class);
        target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalScrollView.class);
        // The empty-state text view is required like the others; a layout without it fails here.
        target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    }

    @Override
    public void unbind() {
        DeviceFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so any second unbind is rejected by the check above.
        this.target = null;

        target.recyclerView = null;
        target.btnShare = null;
        target.btnCancel = null;
        target.llShare = null;
        target.llPath = null;
        target.horizontalScrollView = null;
        target.empty = null;

        // Removing the listeners stops clicks from reaching the fragment after unbind, when its
        // fields are already null.
        viewBtnShare.setOnClickListener(null);
        viewBtnShare = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
