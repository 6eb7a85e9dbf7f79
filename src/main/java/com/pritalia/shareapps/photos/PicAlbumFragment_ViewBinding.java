/*
 * Binds a PicAlbumFragment's view fields to views found in a layout and routes their clicks back
 * to the fragment, in the form ButterKnife's Unbinder expects. The constructor looks up each view
 * by id and casts it to the field's type. For the four clickable views it also installs a
 * debouncing listener and keeps the view so unbind can detach it later. unbind may run once: it
 * nulls every bound field and removes every listener, so the fragment holds no views after
 * teardown.
 */
package com.pritalia.shareapps.photos;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.share.R;
import com.pritalia.shareapps.views.PinnedHeaderRecyclerView;

public class PicAlbumFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as cleared, and a second unbind then
     * throws.
     */
    private PicAlbumFragment target;

    /**
     * The four clickable views are kept because unbind must remove their listeners, whose
     * anonymous classes capture the fragment.
     */
    private View viewLlCamera;
    private View viewLlPhoto;
    private View viewBtnShare;
    private View viewBtnCancel;

    public PicAlbumFragment_ViewBinding(final PicAlbumFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws, naming the field, if the id is missing from source or the
        // view has another type, so the layout must contain every id bound here.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", PinnedHeaderRecyclerView.class);
        target.recyclerView2 = Utils.findRequiredViewAsType(source, R.id.recyclerView2, "field 'recyclerView2'", RecyclerView.class);
        // The camera and photo rows share one handler; onClickView receives the clicked view,
        // which is the only thing that tells the two apart.
        view = Utils.findRequiredView(source, R.id.llCamera, "field 'llCamera' and method 'onClickView'");
        target.llCamera = Utils.castView(view, R.id.llCamera, "field 'llCamera'", LinearLayout.class);
        viewLlCamera = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickView(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.llPhoto, "field 'llPhoto' and method 'onClickView'");
        target.llPhoto = Utils.castView(view, R.id.llPhoto, "field 'llPhoto'", LinearLayout.class);
        viewLlPhoto = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickView(clicked);
            }
        });
        target.tvCamera = Utils.findRequiredViewAsType(source, R.id.tvCamera, "field 'tvCamera'", TextView.class);
        target.tvPhoto = Utils.findRequiredViewAsType(source, R.id.tvPhotos, "field 'tvPhoto'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClickShare'");
        target.btnShare = Utils.castView(view, R.id.btnShare, "field 'btnShare'", Button.class);
        viewBtnShare = view;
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
    }

    @Override
    public void unbind() {
        // Copying target to a local lets the field be cleared first while the fields below are
        // still reached through the local.
        PicAlbumFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.recyclerView2 = null;
        target.llCamera = null;
        target.llPhoto = null;
        target.tvCamera = null;
        target.tvPhoto = null;
        target.btnShare = null;
        target.btnCancel = null;
        target.llShare = null;

        // The listeners are removed, not just the references dropped, because the views may
        // outlive this binding and each listener still points at the fragment.
        viewLlCamera.setOnClickListener(null);
        viewLlCamera = null;
        viewLlPhoto.setOnClickListener(null);
        viewLlPhoto = null;
        viewBtnShare.setOnClickListener(null);
        viewBtnShare = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
