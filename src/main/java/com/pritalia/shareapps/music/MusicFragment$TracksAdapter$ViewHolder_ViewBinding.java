/*
 * The constructor assigns the row holder's five view fields by id and keeps the holder, so that
 * unbind can null the same fields later.
 */
package com.pritalia.shareapps.music;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.share.R;

/**
 * Binds one list row's views by id. Every lookup is required, so a layout missing an id fails here
 * with the field name in the message.
 */
public class MusicFragment$TracksAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which uses it as its marker that the
   * bindings are already cleared.
   */
  private MusicFragment.TracksAdapter.ViewHolder target;

  public MusicFragment$TracksAdapter$ViewHolder_ViewBinding(MusicFragment.TracksAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup also checks the view's class and throws when it differs from the field's type.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tvArtist, "field 'tvArtist'", TextView.class);
    // checkBox must be a CheckBox, so a row layout with a different view under that id fails here.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
  }

  /**
   * May run only once, since a second call throws. Nulling the fields stops the holder from
   * referencing the old views.
   */
  @Override
  public void unbind() {
    MusicFragment.TracksAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvDuration = null;
    target.tvSize = null;
    target.tvArtist = null;
    target.checkBox = null;
  }
}
