/*
 * Binds a folder listing's RecyclerView and its empty-state label from the inflated layout into
 * the fragment's fields, and nulls them on unbind. A second unbind throws, because the target
 * reference is cleared the first time.
 */
package com.pritalia.shareapps.device;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class DeviceFragment2$FolderFragment_ViewBinding implements Unbinder {
  private DeviceFragment2.FolderFragment target;

  public DeviceFragment2$FolderFragment_ViewBinding(DeviceFragment2.FolderFragment target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceFragment2.FolderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.empty = null;
  }
}
