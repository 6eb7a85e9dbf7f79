/*
 * Connects the four views of a received-file row to the matching fields of
 * FilesAdapter.ViewHolder, and sets them back to null on unbind. A missing or wrongly typed view
 * makes the constructor throw, so the row layout must contain all four ids.
 */
package com.pritalia.shareapps;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class ReceivedFilesFragment$FilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReceivedFilesFragment.FilesAdapter.ViewHolder target;

  public ReceivedFilesFragment$FilesAdapter$ViewHolder_ViewBinding(ReceivedFilesFragment.FilesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.checkBox = Utils.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
  }

  @Override
  public void unbind() {
    ReceivedFilesFragment.FilesAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.icon = null;
    target.tvSize = null;
    target.checkBox = null;
  }
}
