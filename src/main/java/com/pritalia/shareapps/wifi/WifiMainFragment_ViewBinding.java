/*
 * Binds the views of WifiMainFragment's layout into that fragment's fields, covering the ripple
 * and transfer-animation areas, the file list, the finish button, and the local and peer device
 * rows. The constructor resolves each id under source and fails with the field's description when
 * a required view is missing or has the wrong type. It also wires a debounced click on btnFinish
 * to onClickFinish. unbind nulls every field the constructor set, detaches that listener, and
 * throws if it is called a second time. Any field added to the constructor needs a matching null
 * in unbind, or the fragment would keep holding that view after unbinding.
 */
package com.pritalia.shareapps.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.share.R;
import com.skyfishjy.library.RippleBackground;

public class WifiMainFragment_ViewBinding implements Unbinder {
  private WifiMainFragment target;

  private View btnFinishView;

  public WifiMainFragment_ViewBinding(final WifiMainFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup searches the whole source hierarchy, so an id missing from the layout fails
    // here, during binding, rather than later at first use.
    target.llParent = Utils.findRequiredViewAsType(source, R.id.llParent, "field 'llParent'", LinearLayout.class);
    target.rippleAnimation = Utils.findRequiredViewAsType(source, R.id.rippleAnimation, "field 'rippleAnimation'", RippleBackground.class);
    target.llTransferAnim = Utils.findRequiredViewAsType(source, R.id.llTransferAnim, "field 'llTransferAnim'", LinearLayout.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    target.llFiles = Utils.findRequiredViewAsType(source, R.id.llFiles, "field 'llFiles'", LinearLayout.class);
    target.llSuccess = Utils.findRequiredViewAsType(source, R.id.llSuccess, "field 'llSuccess'", LinearLayout.class);
    target.llTransferInfo = Utils.findRequiredViewAsType(source, R.id.llTransferInfo, "field 'llTransferInfo'", LinearLayout.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.viewTransferIndicator = Utils.findRequiredView(source, R.id.viewTransferIndicator, "field 'viewTransferIndicator'");
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The view is fetched once and used twice: it is cast into the typed field and kept raw for
    // the listener.
    view = Utils.findRequiredView(source, R.id.btnFinish, "field 'btnFinish' and method 'onClickFinish'");
    target.btnFinish = Utils.castView(view, R.id.btnFinish, "field 'btnFinish'", Button.class);
    btnFinishView = view;
    // Rapid repeated taps are collapsed into a single onClickFinish call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFinish();
      }
    });
    // The device-row bindings below only assign fields and attach no listeners, so unbind only has
    // to null them.
    target.tvTotalInfo = Utils.findRequiredViewAsType(source, R.id.tvTotalInfo, "field 'tvTotalInfo'", TextView.class);
    target.centerImage = Utils.findRequiredViewAsType(source, R.id.centerImage, "field 'centerImage'", ImageView.class);
    target.tvProfile = Utils.findRequiredViewAsType(source, R.id.tvProfile, "field 'tvProfile'", TextView.class);
    target.llMy = Utils.findRequiredViewAsType(source, R.id.llMy, "field 'llMy'", LinearLayout.class);
    target.imgMy = Utils.findRequiredViewAsType(source, R.id.imgMy, "field 'imgMy'", ImageView.class);
    target.tvMyName = Utils.findRequiredViewAsType(source, R.id.tvMyName, "field 'tvMyName'", TextView.class);
    target.llPeer = Utils.findRequiredViewAsType(source, R.id.llPeer, "field 'llPeer'", LinearLayout.class);
    target.imgPeer = Utils.findRequiredViewAsType(source, R.id.imgPeer, "field 'imgPeer'", ImageView.class);
    target.tvPeerName = Utils.findRequiredViewAsType(source, R.id.tvPeerName, "field 'tvPeerName'", TextView.class);
    // Like viewTransferIndicator, dashLine is bound as an untyped View.
    target.dashLine = Utils.findRequiredView(source, R.id.dashLine, "field 'dashLine'");
  }

  @Override
  public void unbind() {
    WifiMainFragment target = this.target;
    // A second unbind throws because target was already set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These nulls mirror the constructor's assignments one for one.
    target.llParent = null;
    target.rippleAnimation = null;
    target.llTransferAnim = null;
    target.llInfo = null;
    target.llFiles = null;
    target.llSuccess = null;
    target.llTransferInfo = null;
    target.viewTransferIndicator = null;
    target.tvTips = null;
    target.tvCount = null;
    target.tvSize = null;
    target.recyclerView = null;
    target.btnFinish = null;
    target.tvTotalInfo = null;
    target.centerImage = null;
    target.tvProfile = null;
    target.llMy = null;
    target.imgMy = null;
    target.tvMyName = null;
    target.llPeer = null;
    target.imgPeer = null;
    target.tvPeerName = null;
    target.dashLine = null;

    // Only btnFinish got a listener, so it is the only view that needs one removed.
    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
  }
}
