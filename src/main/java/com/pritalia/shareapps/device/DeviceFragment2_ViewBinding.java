/*
 * Butterknife binding for DeviceFragment2, built on an inflated root view: it fills the fragment's
 * two buttons, the share and path layouts and the horizontal scroll view, and routes share and
 * cancel clicks to the fragment's handlers; unbind clears those fields and listeners and works
 * only once.
 */
package com.pritalia.shareapps.device;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class DeviceFragment2_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind sees the null and throws.
     */
    private DeviceFragment2 target;

    /**
     * Kept so unbind removes the listeners from the same views they were set on.
     */
    private View viewBtnShare;
    private View viewBtnCancel;

    public DeviceFragment2_ViewBinding(final DeviceFragment2 target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks btnShare, naming both the field and the click method in the
        // message.
        view = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClickShare'");
        target.btnShare = Utils.castView(view, R.id.btnShare, "field 'btnShare'", Button.class);
        viewBtnShare = view;
        // Debouncing drops a second click that arrives before the first is handled, so one double
        // tap calls onClickShare once.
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
        // Each of these lookups throws when the view is absent or not of the given class.
        target.llShare = Utils.findRequiredViewAsType(source, R.id.llShare, "field 'llShare'", LinearLayout.class);
        target.llPath = Utils.findRequiredViewAsType(source, R.id.llPath, "field 'llPath'", LinearLayout.class);
        target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalScrollView.class);
    }

    @Override
    public void unbind() {
        DeviceFragment2 target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so the state check above rejects any later call.
        this.target = null;

        target.btnShare = null;
        target.btnCancel = null;
        target.llShare = null;
        target.llPath = null;
        target.horizontalScrollView = null;

        viewBtnShare.setOnClickListener(null);
        viewBtnShare = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
