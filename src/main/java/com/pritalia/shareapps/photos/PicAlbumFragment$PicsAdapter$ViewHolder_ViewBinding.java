/*
 * Wires PicsAdapter.ViewHolder to its grid cell. The constructor fills imageView and checkBox from
 * the cell view and fails if either id is absent; unbind nulls both fields and the held target.
 */
package com.pritalia.shareapps.photos;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class PicAlbumFragment$PicsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PicAlbumFragment.PicsAdapter.ViewHolder target;

  public PicAlbumFragment$PicsAdapter$ViewHolder_ViewBinding(PicAlbumFragment.PicsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.checkBox = Utils.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
  }

  @Override
  public void unbind() {
    PicAlbumFragment.PicsAdapter.ViewHolder target = this.target;
    // Throws on a second call, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.checkBox = null;
  }
}
