/*
 * Binds the pinned section header's title view to PicAlbumFragment.GridListPinnedHeaderListener.
 * The constructor finds section_text in the source view and stores it in tvTitle, and unbind
 * clears that field.
 */
package com.pritalia.shareapps.photos;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class PicAlbumFragment$GridListPinnedHeaderListener_ViewBinding implements Unbinder {
  private PicAlbumFragment.GridListPinnedHeaderListener target;

  public PicAlbumFragment$GridListPinnedHeaderListener_ViewBinding(PicAlbumFragment.GridListPinnedHeaderListener target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.section_text, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PicAlbumFragment.GridListPinnedHeaderListener target = this.target;
    // A second unbind finds target already null and throws, so each binding is released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
