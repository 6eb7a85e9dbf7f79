/*
 * Binds the four child views of a file-list row into the row holder's fields and clears them again
 * on unbind. Each view is looked up by id as a required view of the given type, so a layout
 * missing one of these ids fails as soon as the holder is built.
 */
package com.pritalia.shareapps.device;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class DeviceFragment2$FolderFragment$FilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceFragment2.FolderFragment.FilesAdapter.ViewHolder target;

  public DeviceFragment2$FolderFragment$FilesAdapter$ViewHolder_ViewBinding(
      DeviceFragment2.FolderFragment.FilesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    DeviceFragment2.FolderFragment.FilesAdapter.ViewHolder target = this.target;
    // The target reference is nulled on the first unbind, so a second call throws instead of
    // silently clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.icon = null;
    target.tvSize = null;
    target.checkBox = null;
  }
}
