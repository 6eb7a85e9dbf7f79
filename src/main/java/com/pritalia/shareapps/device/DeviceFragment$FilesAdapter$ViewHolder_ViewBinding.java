/*
 * Connects a file row's holder to the row's views and later releases them. The constructor looks
 * up four child views by id inside the row and stores each one in the holder's matching field;
 * unbind sets those fields back to null.
 */
package com.pritalia.shareapps.device;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class DeviceFragment$FilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceFragment.FilesAdapter.ViewHolder target;

  public DeviceFragment$FilesAdapter$ViewHolder_ViewBinding(DeviceFragment.FilesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    DeviceFragment.FilesAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.icon = null;
    target.tvSize = null;
    target.checkBox = null;
  }
}
