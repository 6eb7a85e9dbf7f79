/*
 * Binds the four views of one file-list row from the row view into the holder's fields, and on
 * unbind drops them again so the holder no longer keeps those views alive.
 */
package com.pritalia.shareapps.wifi;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class WifiMainFragment2$FilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WifiMainFragment2.FilesAdapter.ViewHolder holder;

  public WifiMainFragment2$FilesAdapter$ViewHolder_ViewBinding(WifiMainFragment2.FilesAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup fails straight away with the quoted field description if the row layout lacks
    // that id or the view has another type, so a layout change shows up at row creation rather
    // than at the first use.
    holder.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    holder.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    holder.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    holder.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // Nulling the stored holder before clearing its fields makes a second unbind on the same
    // binding throw instead of silently doing nothing.
    WifiMainFragment2.FilesAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.tvName = null;
    holder.image = null;
    holder.tvSize = null;
    holder.progressBar = null;
  }
}
