/*
 * loadVideos fills videoItems from the media store after the storage permission check, sorted by
 * the saved sort type. The adapter shows that list and gets thumbnails through the base class's
 * caches and loading. Selection lives in each item's selected flag: row clicks, select-all in the
 * menu and cancel change it, updateShareBar shows the count, and onClickShare collects the checked
 * paths as file URIs. The selection is cleared on stop, and on Back while the share bar shows.
 */
package com.pritalia.shareapps.videos;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.BaseActivity;
import com.pritalia.shareapps.ImageLoaderFragment;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.MediaUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's videos from the media store with name, size, duration and a thumbnail, and
 * lets the user check several and share them.
 */
public class VideoAlbumFragment extends ImageLoaderFragment {
    protected RecyclerView recyclerView;
    protected TextView empty;
    protected LinearLayout llShare;
    protected Button btnShare;

    /**
     * The one list that the adapter, selection and sorting all work on; it is refilled in place
     * and never reassigned.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
    /**
     * Taken in onCreate, so it is null until the fragment is created.
     */
    private Context context;
    private VideoAdapter adapter;
    private AppPreferences preferences;
    /**
     * Set by onCreateOptionsMenu and null until the menu is made, which onClickCancel checks for.
     */
    private Menu menu;

    /**
     * When the share bar is showing, this cancels the selection and returns true.
     */
    @Override
    public boolean handleBackPressed() {
        // llShare is null until onViewCreated, so Back before then is left to the caller.
        if (llShare != null && llShare.getVisibility() == View.VISIBLE) {
            onClickCancel();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        context = getContext();
        preferences = AppPreferences.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        empty = view.findViewById(R.id.empty);
        llShare = view.findViewById(R.id.llShare);
        btnShare = view.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare();
            }
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancel();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);

        // As on the photos tab, nothing is read without the storage permission.
        if (((BaseActivity) getActivity()).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Without the permission the list stays empty and the empty label keeps its layout
            // visibility, since only loadVideos sets it.
            loadVideos();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen drops the selection, so returning to it starts with nothing checked.
        onClickCancel();
    }

    /**
     * Rows whose file is gone are skipped. Name, size and date come from the file, so sorting
     * follows the disk.
     */
    private void loadVideos() {
        videoItems.clear();
        // Only these two columns are requested; getColumnIndexOrThrow below throws if either one
        // is missing from the cursor.
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // A row may have no path; such rows are skipped, like rows whose file is missing.
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                VideoItem item = new VideoItem();
                item.path = path;
                item.title = file.getName();
                item.size = file.length();
                item.dateModified = file.lastModified();
                // The media store reports duration in milliseconds; formatDuration turns it into
                // text when the row is bound.
                item.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                videoItems.add(item);
            }
            cursor.close();
        }
        // Sorting uses the saved choice, the same index that the sort dialog later stores.
        FileItem.sort(videoItems, preferences.getVideoSortType());

        // The empty label shows exactly when no video survived the filters above.
        empty.setVisibility(videoItems.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks the whole list on each call, so the cost grows with the number of videos.
     */
    private int countSelected() {
        int count = 0;
        for (VideoItem item : videoItems) {
            if (item.selected) count++;
        }
        return count;
    }

    private void selectAll(boolean selected) {
        for (VideoItem item : videoItems) {
            item.selected = selected;
        }
    }

    /**
     * Clears every flag, redraws all rows, hides the bar and resets the select-all item to
     * unchecked with its unselected icon.
     */
    public void onClickCancel() {
        selectAll(false);
        adapter.notifyDataSetChanged();
        llShare.setVisibility(View.GONE);
        if (menu != null && menu.findItem(R.id.menu_select) != null) {
            menu.findItem(R.id.menu_select).setChecked(false);
            menu.findItem(R.id.menu_select).setIcon(R.drawable.ic_menu_unselected);
        }
    }

    public void onClickShare() {
        if (countSelected() < 1) return;

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (VideoItem item : videoItems) {
            if (item.selected) {
                // Uri.fromFile gives file URIs built from the stored paths, in list order.
                uris.add(Uri.fromFile(new File(item.path)));
            }
        }
        shareUriList(uris, "video/*");
    }

    private void updateShareBar() {
        int count = countSelected();
        if (count > 0) {
            llShare.setVisibility(View.VISIBLE);
            // Example: three checked videos label the button with the share text followed by (3).
            btnShare.setText(getString(R.string.share) + "(" + count + ")");
        } else {
            llShare.setVisibility(View.GONE);
            btnShare.setText(R.string.share);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so only those of menu_sort remain.
        menu.clear();
        inflater.inflate(R.menu.menu_sort, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_select:
                // checked is the state before the tap: true means everything was selected and is
                // now deselected, so the unselected icon is set.
                boolean checked = item.isChecked();
                selectAll(!checked);
                item.setChecked(!checked);
                item.setIcon(checked ? R.drawable.ic_menu_unselected : R.drawable.ic_menu_selected);
                updateShareBar();
                // Every row is redrawn because every checkbox may have changed.
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_sort:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.menu_sort);
                // The saved sort type is preselected; which is the position in R.array.sort_list
                // and is what FileItem.sort receives.
                builder.setSingleChoiceItems(R.array.sort_list, preferences.getVideoSortType(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileItem.sort(videoItems, which);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                        // Saved after sorting, so the next load uses the same order.
                        preferences.setVideoSortType(which);
                    }
                });
                builder.show();
                break;
        }
        // Always true, so this fragment consumes every menu item, including ids it does not
        // handle.
        return true;
    }

    @Override
    public Drawable loadDrawable(String path) {
        // Returns null when no thumbnail can be made or the fragment is already destroyed, so a
        // late result is not wrapped.
        Bitmap bmp = null;
        try {
            bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bmp != null && !destroyed) {
            return new BitmapDrawable(getResources(), bmp);
        }
        return null;
    }

    /**
     * FileItem supplies title, size, dateModified and selected; this adds the file path and the
     * media store duration.
     */
    public static class VideoItem extends FileItem {
        public String path;
        public long duration;
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
        @Override
        public int getItemCount() {
            return videoItems.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the activity's inflater; parent is passed for layout params, but the
            // view is not attached.
            View view = getActivity().getLayoutInflater().inflate(R.layout.video_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VideoItem item = videoItems.get(position);
            holder.tvName.setText(item.title);
            holder.tvDuration.setText(MediaUtil.formatDuration(item.duration));
            holder.tvSize.setText(AppUtils.formatSize(item.size));
            holder.checkBox.setChecked(item.selected);
            // The bitmap cache is tried first, then a recycledBitmaps entry that still holds a
            // usable bitmap, and only then loadImageParallel.
            if (bitmapCache.get(item.path) != null) {
                holder.icon.setImageBitmap(bitmapCache.get(item.path));
            } else if (recycledBitmaps.containsKey(item.path) && recycledBitmaps.get(item.path).get() != null && !recycledBitmaps.get(item.path).get().isRecycled()) {
                holder.icon.setImageBitmap(recycledBitmaps.get(item.path).get());
            } else {
                loadImageParallel(item.path, holder.icon);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView tvName;
            final TextView tvDuration;
            final TextView tvSize;
            final CheckBox checkBox;

            ViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.icon);
                tvName = view.findViewById(R.id.tvName);
                tvDuration = view.findViewById(R.id.tvDuration);
                tvSize = view.findViewById(R.id.tvSize);
                checkBox = view.findViewById(R.id.checkBox);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // Guards against NO_POSITION (-1) and against a position left over from a
                        // list that has since shrunk.
                        if (position < 0 || position >= videoItems.size()) return;
                        VideoItem item = videoItems.get(position);
                        item.selected = !item.selected;
                        // Only this row's checkbox is updated directly; a single toggle needs no
                        // adapter refresh.
                        checkBox.setChecked(item.selected);
                        // Keeps the bar and its count in step with every toggle.
                        updateShareBar();
                    }
                });
            }
        }
    }
}
