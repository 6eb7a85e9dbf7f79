/*
 * Butterknife binding for AppFragment whose constructor must run on an already inflated root view,
 * filling the fragment's view fields and making both buttons call back into the fragment; unbind
 * can succeed only once.
 */
package com.pritalia.shareapps.apps;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.share.R;

/**
 * Connects AppFragment's layout to its fields and routes the share and cancel clicks; unbind
 * undoes both.
 */
public class AppFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected and rejected.
     */
    private AppFragment target;

    /**
     * Held so unbind can detach the click listener from the exact view it was set on.
     */
    private View viewBtnShare;
    private View viewBtnCancel;

    public AppFragment_ViewBinding(final AppFragment target, View source) {
        this.target = target;

        View view;
        // Throws when the layout has no btnShare; the description names the field and method so
        // the failure points at the missing view.
        view = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClickShare'");
        target.btnShare = Utils.castView(view, R.id.btnShare, "field 'btnShare'", Button.class);
        viewBtnShare = view;
        // The debouncing listener drops a repeat click arriving before the previous one is
        // handled, so a double tap runs onClickShare once.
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
    }

    @Override
    public void unbind() {
        AppFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so any later unbind hits the exception above.
        this.target = null;

        target.btnShare = null;
        target.btnCancel = null;
        target.llShare = null;

        viewBtnShare.setOnClickListener(null);
        viewBtnShare = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
