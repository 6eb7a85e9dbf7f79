/*
 * Binds the views of WifiMainFragment2's layout into that fragment's fields and releases them
 * again. The constructor looks up each view by id under source; the description string names the
 * field in the error raised when a view is missing or has the wrong type. It also attaches a
 * debounced click listener to btnFinish that calls onClickFinish. unbind reverses this by nulling
 * every field it set and detaching the listener. unbind can succeed only once, because a second
 * call finds target already cleared and throws.
 */
package com.pritalia.shareapps.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.share.R;
import com.skyfishjy.library.RippleBackground;

public class WifiMainFragment2_ViewBinding implements Unbinder {
  private WifiMainFragment2 target;

  /**
   * The raw button view is kept here so unbind can still remove its listener after
   * target.btnFinish has been nulled.
   */
  private View btnFinishView;

  public WifiMainFragment2_ViewBinding(final WifiMainFragment2 target, View source) {
    this.target = target;

    View view;
    target.rippleAnimation = Utils.findRequiredViewAsType(source, R.id.rippleAnimation, "field 'rippleAnimation'", RippleBackground.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    target.llFiles = Utils.findRequiredViewAsType(source, R.id.llFiles, "field 'llFiles'", LinearLayout.class);
    target.llSuccess = Utils.findRequiredViewAsType(source, R.id.llSuccess, "field 'llSuccess'", LinearLayout.class);
    target.llTransferInfo = Utils.findRequiredViewAsType(source, R.id.llTransferInfo, "field 'llTransferInfo'", LinearLayout.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // findRequiredView and castView are used instead of findRequiredViewAsType because the uncast
    // view is also needed for the listener.
    view = Utils.findRequiredView(source, R.id.btnFinish, "field 'btnFinish' and method 'onClickFinish'");
    target.btnFinish = Utils.castView(view, R.id.btnFinish, "field 'btnFinish'", Button.class);
    btnFinishView = view;
    // The debouncing listener collapses rapid repeated taps, so onClickFinish is not triggered
    // several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFinish();
      }
    });
    target.tvTotalInfo = Utils.findRequiredViewAsType(source, R.id.tvTotalInfo, "field 'tvTotalInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    WifiMainFragment2 target = this.target;
    // This guard makes a second unbind fail loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that any later call hits the guard above.
    this.target = null;

    target.rippleAnimation = null;
    target.llInfo = null;
    target.llFiles = null;
    target.llSuccess = null;
    target.llTransferInfo = null;
    target.tvTips = null;
    target.tvCount = null;
    target.tvSize = null;
    target.recyclerView = null;
    target.btnFinish = null;
    target.tvTotalInfo = null;

    // Detaching the listener drops the anonymous class, and with it the view's reference to the
    // fragment it captured.
    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
  }
}
