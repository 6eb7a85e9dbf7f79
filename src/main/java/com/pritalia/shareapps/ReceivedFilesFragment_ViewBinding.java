/*
 * The constructor fills the target's three view fields from source by id. unbind later clears them
 * and drops the target, so each binding is used for one bound view tree.
 */
package com.pritalia.shareapps;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

/**
 * Binds the fragment's list, empty label and banner container. Each view is required, so the
 * layout must hold all three ids.
 */
public class ReceivedFilesFragment_ViewBinding implements Unbinder {
  private ReceivedFilesFragment target;

  public ReceivedFilesFragment_ViewBinding(ReceivedFilesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field text when the id is missing or the view
    // has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ReceivedFilesFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.empty = null;
    target.adContainer = null;
  }
}
