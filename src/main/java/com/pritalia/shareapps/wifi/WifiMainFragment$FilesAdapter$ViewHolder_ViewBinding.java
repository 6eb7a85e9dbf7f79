/*
 * Binds the five views of one transfer-list row into a FilesAdapter ViewHolder by id when the row
 * is created, and sets them back to null on unbind.
 */
package com.pritalia.shareapps.wifi;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class WifiMainFragment$FilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WifiMainFragment.FilesAdapter.ViewHolder target;

  public WifiMainFragment$FilesAdapter$ViewHolder_ViewBinding(
      WifiMainFragment.FilesAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the found view is not of the given
    // class, and the quoted field name is put into that error message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'llContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WifiMainFragment.FilesAdapter.ViewHolder target = this.target;
    // Because target is cleared before the fields are nulled, unbind works only once; a second
    // call finds null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.image = null;
    target.tvSize = null;
    target.progressBar = null;
    target.llContainer = null;
  }
}
