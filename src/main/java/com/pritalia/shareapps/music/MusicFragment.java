/*
 * Lists music files found through MediaStore, lets the user select tracks, and shares the selected
 * files. onCreate captures the context and preferences, and onViewCreated binds the views, builds
 * the adapter over audioTracks and loads the list. Selection is a flag on each AudioTrack in that
 * one shared list, so row taps, the select-all menu item, cancel and share all read or write the
 * same objects. The adapter shows either that list or a filtered copy chosen by searchQuery, which
 * the toolbar SearchView updates on every keystroke. The share bar is visible while at least one
 * track is selected.
 */
package com.pritalia.shareapps.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.ShareFragment;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.MediaUtil;
import androidx.recyclerview.widget.DividerItemDecoration;

import androidx.core.view.MenuItemCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends ShareFragment implements  SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.btnShare)
    protected Button btnShare;
    @BindView(R.id.btnCancel)
    protected Button btnCancel;
    @BindView(R.id.llShare)
    protected LinearLayout llShare;
    @BindView(R.id.empty)
    protected TextView empty;

    /**
     * This is the one list shared with the adapter. loadAudioFiles clears and refills it in place
     * rather than replacing it, so the adapter's reference to it stays valid.
     */
    protected ArrayList<AudioTrack> audioTracks = new ArrayList<AudioTrack>();
    private Menu menu;
    private Context context;
    private TracksAdapter adapter;
    private AppPreferences preferences;
    private SearchView searchView;
    /**
     * Null or empty means no filtering. TracksAdapter.filterTracks reads it directly.
     */
    private String searchQuery;



    @Override
    public boolean handleBackPressed() {
        // While the share bar is showing, back clears the selection and consumes the event.
        // Otherwise it returns false so the host handles back. llShare is null until views are
        // bound.
        if (llShare != null && llShare.getVisibility() == View.VISIBLE){
            onClickCancel();
            return true;
        }
        return false;
    }

    /**
     * Needs the bound recyclerView and the context from onCreate, so it can run only after
     * ButterKnife.bind in onViewCreated.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        adapter = new TracksAdapter(audioTracks);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Counts over the full list, not the filtered one, so selected tracks hidden by a search still
     * count.
     */
    private int countSelected(){
        int count = 0;

        for (int i = 0; i < audioTracks.size(); i++){
            if (audioTracks.get(i).selected) count++;
        }
        return count;
    }

    /**
     * The empty message depends on the full track count, not on what the current filter shows.
     */
    private void refreshList() {
        loadAudioFiles();

        if (audioTracks.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds audioTracks from a MediaStore query, keeps only existing files over 10240 bytes,
     * then applies the saved sort. Any previous selection is lost because fresh AudioTrack objects
     * replace the old ones.
     */
    protected void loadAudioFiles() {
        audioTracks.clear();

        Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; // External content uri for audios

        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        final String sortOrder = MediaStore.Audio.AudioColumns.DATE_MODIFIED + " desc";

        // The selection keeps only rows MediaStore flags as music. The newest-first query order is
        // later replaced by FileItem.sort below.
        Cursor cursor = context.getContentResolver().query(allsongsuri, projection, "is_music!= 0", null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // All five columns are in the projection, so getColumnIndex finds each of them
                    // here.
                    @SuppressLint("Range") long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    @SuppressLint("Range") String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    @SuppressLint("Range") long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    @SuppressLint("Range") String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    @SuppressLint("Range") String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                    // Rows without a file path are skipped, because size, date and sharing all
                    // need the path.
                    if (data != null) {
                        // Skips paths that contain this app's package name. Inside a do-while,
                        // continue jumps to the while condition, so the cursor still advances.
                        if (data.contains(context.getPackageName()))
                            continue;

                        String path = data;
                        String ext = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
                        // Size and date are read from the file on disk rather than from the
                        // cursor.
                        File file = new File(path);
                        // Skip files of 10 KB or less
                        if (file.exists() && file.length() > 10240L) {
                            AudioTrack audioTrack = new AudioTrack();
                            audioTrack.path = data;
                            audioTrack.duration = duration;
                            audioTrack.artist = artist;
                            audioTrack.displayTitle = title;
                            audioTrack.size = file.length();
                            audioTrack.dateModified = file.lastModified();
                            // title feeds the name comparators in FileItem. displayTitle is what the
                            // row shows and what search matches.
                            audioTrack.title = title;

                            audioTracks.add(audioTrack);
                        }
                    }


                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The final order follows the stored sort preference, using the codes FileItem.sort
        // defines.
        FileItem.sort(audioTracks, preferences.getMusicSortType());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each time the fragment stops, the selection is cleared and the share bar is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        onClickCancel();
    }

    /**
     * Also wired to btnCancel by the view binding. It resets the select menu item to unchecked so
     * the next tap on it selects all again.
     */
    @OnClick(R.id.btnCancel)
    public void onClickCancel() {
        selectAll(false);
        adapter.notifyDataSetChanged();
        llShare.setVisibility(View.GONE);
        if (menu != null && menu.findItem(R.id.menu_select) != null) {
            menu.findItem(R.id.menu_select).setChecked(false);
            menu.findItem(R.id.menu_select).setIcon(R.drawable.ic_menu_unselected);
        }
    }

    @OnClick(R.id.btnShare)
    public void onClickShare(){
        int count = countSelected();
        if (count < 1) return;

        ArrayList<Uri> uris = new ArrayList<>();
        int i = 0;
        while (i < audioTracks.size()){
            if (audioTracks.get(i).selected){
                uris.add(Uri.fromFile(new File(audioTracks.get(i).path)));
            }
            i++;
        }


        shareUriList(uris, "audio/*");
    }

    /**
     * The inflated layout must contain every id the view binding requires: recyclerView, btnShare,
     * btnCancel, llShare and empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_layout, container, false);
    }

    /**
     * Each change of text rebuilds the filtered list. Returning false leaves the SearchView's own
     * handling in place.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        searchQuery = query;
        adapter.applyFilter();
        return false;
    }

    /**
     * The context is captured once here and reused by loadAudioFiles, setupRecyclerView and the
     * long-click handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();
        preferences = AppPreferences.getInstance(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        setupRecyclerView();
        refreshList();
    }

    /**
     * Sets the flag on every track in the full list, including tracks the current filter hides.
     */
    private void selectAll(boolean selected){
        int i = 0;
        if (selected){

            for (i = 0; i < audioTracks.size(); i++) {
                audioTracks.get(i).selected = true;
            }
        } else {
            for (i = 0; i < audioTracks.size(); i++) {
                audioTracks.get(i).selected = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The select item's checked state acts as the toggle. For example, on the first tap
        // checked is false, so every track is selected, the item becomes checked with the selected
        // icon, and the share bar shows the total count.
        switch (item.getItemId()) {
            case R.id.menu_select:
                boolean checked = item.isChecked();
                selectAll(!checked);
                item.setChecked(!checked);
                if (checked){
                    item.setIcon(R.drawable.ic_menu_unselected);
                } else {
                    item.setIcon(R.drawable.ic_menu_selected);
                }

                updateShareBar();
                adapter.notifyDataSetChanged();

                break;
            case R.id.menu_sort:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.menu_sort);
                // The dialog preselects the stored sort code. The chosen index which is used
                // directly as the FileItem.sort code, so the entries in R.array.sort_list must
                // follow codes 0 to 5.
                builder.setSingleChoiceItems(R.array.sort_list, preferences.getMusicSortType(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sorts the full list in place, then applyFilter rebuilds the filtered
                            // copy so the visible rows follow the new order. The choice is saved
                            // for the next loadAudioFiles.
                            FileItem.sort(audioTracks, which);
                            adapter.applyFilter();
                            dialog.dismiss();
                            preferences.setMusicSortType(which);
                        }
                    });
                builder.show();
                break;
        }
        // Returns true for every item, handled here or not.
        return true;
    }

    /**
     * Called after each selection change, from the select-all item and from row taps.
     */
    private void updateShareBar() {
        int count = countSelected();
        if (count > 0){
            llShare.setVisibility(View.VISIBLE);
            // For example, with 3 tracks selected the label is the text from getString(R.string.share)
            // followed by "(3)".
            btnShare.setText(getString(R.string.share) + "("+ count + ")");
        } else {
            llShare.setVisibility(View.GONE);
            btnShare.setText(R.string.share);
        }
    }

    /**
     * Clearing first leaves only this fragment's menu_main items. The menu is kept so
     * onClickCancel can reset the select item later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        this.menu = menu;

        // The SearchView is null if the search item has no action view, and then no listeners are
        // set.
        this.searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        if (searchView!= null){
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        }
    }

    /**
     * Submitting adds nothing, because filtering already happens on each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Returning false lets the SearchView close with its default behavior.
     */
    @Override
    public boolean onClose() {
        return false;
    }


    /**
     * An inner class tied to the fragment instance. loadAudioFiles fills path but not the
     * inherited filePath, and both sharing and playback read path.
     */
    public class AudioTrack extends FileItem {
        public String path;
        public long duration;
        public String displayTitle;
        public String artist;
    }

    class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {
        private List<AudioTrack> tracks;
        /**
         * Either the same list object as tracks or a new list built by filterTracks. Adapter
         * positions always index into this list.
         */
        private List<AudioTrack> filteredTracks;

        public TracksAdapter(List<AudioTrack> tracks) {
            this.tracks = tracks;
            // Starts unfiltered by pointing at the shared list itself.
            filteredTracks = tracks;
        }

        @Override
        public int getItemCount() {
            return filteredTracks.size();
        }

        /**
         * Case-insensitive substring match on displayTitle or artist. A null field never matches. An
         * empty query returns tracks itself, not a copy.
         */
        private List<AudioTrack> filterTracks() {
            if (TextUtils.isEmpty(searchQuery)) {
                return tracks;
            }

            List<AudioTrack> results = new ArrayList<AudioTrack>();
            for (AudioTrack track : tracks) {
                // For example, the query "beat" matches a track whose artist is "The Beatles" even
                // if its title does not contain it.
                if (track.displayTitle == null || !track.displayTitle.toString().toUpperCase().contains(searchQuery.toUpperCase())) {
                    if (track.artist == null || !track.artist.toString().toUpperCase().contains(searchQuery.toUpperCase())) {
                        continue;
                    }
                }

                results.add(track);
            }
            return results;
        }

        public void applyFilter() {
            filteredTracks = filterTracks();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = MusicFragment.this.getActivity().getLayoutInflater().inflate(R.layout.audio_list_item, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Size is read from the file on disk each time the row is bound, not from the cached
            // size field.
            final AudioTrack track = filteredTracks.get(position);
            holder.tvDuration.setText(MediaUtil.formatDuration(track.duration));
            holder.tvName.setText(track.displayTitle);
            holder.tvArtist.setText(track.artist);
            holder.tvSize.setText(AppUtils.formatSize(new File(track.path).length()));

            holder.checkBox.setTag(position);
            // A recycled holder must have its box reset from this track, or it would show the
            // previous track's state.
            holder.checkBox.setChecked(filteredTracks.get(position).selected);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tvName)
            public TextView tvName;
            @BindView(R.id.tvDuration)
            public TextView tvDuration;
            @BindView(R.id.tvSize)
            public TextView tvSize;
            @BindView(R.id.tvArtist)
            public TextView tvArtist;
            @BindView(R.id.checkBox)
            public CheckBox checkBox;

            public ViewHolder(final View view) {
                super(view);
                ButterKnife.bind(this, view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition can be -1 during layout changes, and the guard
                        // ignores clicks made then.
                        int position = getAdapterPosition();
                        if (position < 0 || position >= filteredTracks.size()) return;

                        AudioTrack track = filteredTracks.get(position);
                        // Toggles the shared AudioTrack object, so countSelected and onClickShare
                        // see the change even after the filter changes.
                        track.selected = !track.selected;
                        checkBox.setChecked(track.selected);
                        updateShareBar();
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Opens the track in another app through a FileProvider content URI with a
                        // read grant. The authority is the package name plus ".fileprovider",
                        // which must match a provider the app declares. Exceptions, for example
                        // when no app can handle the intent, are printed and ignored. Returning
                        // true consumes the long press so no click follows it.
                        int position = getAdapterPosition();
                        if (position < 0 || position >= filteredTracks.size()) return true;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            Uri uri = FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".fileprovider",
                                    new File(filteredTracks.get(position).path));

                            intent.setDataAndType(uri, "audio/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            MusicFragment.this.startActivity(intent);

                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }
        }
    }
}
