/*
 * Binds MusicFragment's views and click handlers, and ButterKnife.bind in MusicFragment finds this
 * class by its name. The constructor looks up each required view in source, assigns it to the
 * fragment's field, and wires btnShare and btnCancel to onClickShare and onClickCancel through
 * debouncing listeners. unbind reverses this by nulling the fields and removing both listeners,
 * and it can succeed only once.
 */
package com.pritalia.shareapps.music;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class MusicFragment_ViewBinding implements Unbinder {
  private MusicFragment target;

  /**
   * The button views are kept so unbind can remove their listeners after the fragment's fields are
   * cleared.
   */
  private View viewBtnShare;

  private View viewBtnCancel;

  public MusicFragment_ViewBinding(final MusicFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source. The description string names
    // the field, and sometimes the method, for that error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClickShare'");
    target.btnShare = Utils.castView(view, R.id.btnShare, "field 'btnShare'", Button.class);
    viewBtnShare = view;
    // The debouncing listener drops rapid repeat clicks, so one burst of taps starts one share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCancel();
      }
    });
    target.llShare = Utils.findRequiredViewAsType(source, R.id.llShare, "field 'llShare'", LinearLayout.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
  }

  @Override
  public void unbind() {
    MusicFragment target = this.target;
    // A second call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.btnShare = null;
    target.btnCancel = null;
    target.llShare = null;
    target.empty = null;

    viewBtnShare.setOnClickListener(null);
    viewBtnShare = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
