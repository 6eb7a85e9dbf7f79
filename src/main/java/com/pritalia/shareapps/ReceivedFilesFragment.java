/*
 * Reads the entries found one level inside each subfolder of FileUtil.rootDirectory, skips the
 * backup folder, and lists them in a RecyclerView. The files list is rebuilt on each load and is
 * shared by the adapter, the row click handlers and the action dialogs, all of which index it by
 * adapter position. Thumbnails for APK, APKS and image rows go through the inherited cache and
 * loadDrawable; other rows get a fixed icon chosen by DeviceFragment. A tap on a row opens the
 * file. The checkBox view opens an action dialog whose items depend on whether the entry is a
 * folder.
 */
package com.pritalia.shareapps;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.share.R;
import com.pritalia.shareapps.device.DeviceFragment;
import com.pritalia.shareapps.device.DeviceFragment2;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists entries inside the received folder's subfolders. With showAll true, the default, every
 * item is shown with an action menu and a banner. With false, at most three are shown, loaded in
 * onResume, and there is no menu.
 */
public class ReceivedFilesFragment extends ImageLoaderFragment {

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.empty)
    protected TextView empty;
    @BindView(R.id.adContainer)
    protected RelativeLayout adContainer;

    /**
     * Replaced as a whole by each loadFiles call; the adapter reads it by position.
     */
    private List<FileItem> files = new ArrayList<>();
    /**
     * Read from the arguments in onViewCreated, before the adapter or any row is created.
     */
    private boolean showAll = true;

    private FilesAdapter filesAdapter;
    private Context context;
    /**
     * Placeholder bitmaps decoded once in onCreate and shown while a thumbnail is loading.
     */
    private Bitmap imageIcon, appIcon;

    private void setUpRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        filesAdapter = new FilesAdapter();
        recyclerView.setAdapter(filesAdapter);

        // The banner appears only in full mode and only when preferences allow ads; the cast
        // requires the host activity to be a BannerAdActivity.
        if (showAll) {
            AppPreferences preferences = AppPreferences.getInstance(context);
            if (preferences.shouldShowAd()) {
                ((BannerAdActivity) getActivity()).loadBanner(adContainer);
            }
        }
    }

    private void showPathDialog(String path) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.details);
        builder.setMessage("Path: " + path);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only preview mode loads here, so it refreshes on every onResume call. Full mode loads once
        // in onViewCreated.
        if (!showAll) {
            loadFiles(FileUtil.rootDirectory);
        }
    }

    /**
     * If the root is missing or cannot be listed, the method returns early and leaves the list and
     * the empty view unchanged.
     */
    private void loadFiles(String rootDirectory) {
        File file = new File(rootDirectory);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();

        if (files == null) {
            return;
        }
        this.files = new ArrayList<>();
        List<File> filesList = new ArrayList<>();
        // Loose files at the root are ignored, and only subfolders other than the one named by
        // FileType.BACKUP's label contribute. For example, Apps/(a.apk, b.apk), the backup folder
        // with x.apk, and note.txt at the root give the rows a.apk and b.apk.
        for (File f : files) {
            if (f.isDirectory()) {
                if (f.getName().equals(FileUtil.FileType.BACKUP.getLabel())) {
                    continue;
                }
            }
            if (f.isDirectory()) {
                // A subfolder that cannot be listed returns null and is skipped.
                File[] moreFiles = f.listFiles();
                if (moreFiles == null) {
                    continue;
                }
                // The children may include folders; these become rows themselves and are not
                // searched further.
                filesList.addAll(Arrays.asList(moreFiles));
            }
        }

        for (int i = 0; i < filesList.size(); i++) {
            File entry = filesList.get(i);
            FileItem fileItem = new FileItem();
            fileItem.title = entry.getName();
            fileItem.filePath = entry.getPath();
            fileItem.dateModified = entry.lastModified();
            fileItem.size = entry.length();
            this.files.add(fileItem);
        }

        // Visibility follows the built list, so a root holding only the backup folder or loose
        // files shows the empty view.
        if (this.files.size() > 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }

        // Sorted with FileItem.sort mode 5 before the adapter is notified, so every position
        // refers to the sorted order.
        FileItem.sort(this.files, 5);
        // filesAdapter already exists here because onViewCreated calls setUpRecyclerView before
        // any load, and onResume comes later.
        filesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();

        // The casts require both drawables to be bitmap drawables.
        imageIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_image)).getBitmap();
        appIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_app_default)).getBitmap();
    }

    @Override
    public Drawable loadDrawable(String path) {
        // For a path ending in ".apks", the icon is taken from the archive entry at sourcePath. A
        // null info or an IOException falls through to the generic thumbnail.
        if (path.endsWith(".apks")) {
            try {
                AppUtils.ApkFileInfo apkFileInfo = AppUtils.readApksInfo(path);
                if (apkFileInfo != null) {
                    return AppUtils.getApkIconForEntry(context, path, apkFileInfo.sourcePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return DeviceFragment.getFileThumbnail(context, path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The layout must contain the recyclerView, empty and adContainer ids, or the ButterKnife
        // bind in onViewCreated fails.
        return inflater.inflate(R.layout.video_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            // getBoolean returns false when the key is missing, so any arguments without "showAll"
            // give preview mode.
            showAll = getArguments().getBoolean("showAll");
        }

        setUpRecyclerView();

        if (showAll) {
            loadFiles(FileUtil.rootDirectory);
        }
    }

    class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // filePath holds the full path set in loadFiles, and the row name is taken from it.
            File file = new File(files.get(position).filePath);
            // Name alignment follows the layout direction that DeviceFragment2.isRtl reports.
            if (DeviceFragment2.isRtl()) {
                holder.tvName.setGravity(Gravity.RIGHT);
            } else {
                holder.tvName.setGravity(Gravity.LEFT);
            }
            holder.tvName.setText(file.getName());
            // Folders show no size; files show their length formatted by AppUtils.formatSize.
            if (file.isDirectory()) {
                holder.tvSize.setVisibility(View.GONE);
            } else {
                holder.tvSize.setVisibility(View.VISIBLE);
                holder.tvSize.setText(AppUtils.formatSize(file.length()));
            }
            // The match ignores case, so "APP.APK" also gets the app placeholder; images get the
            // image placeholder, and all other files get a static icon with no thumbnail load.
            if (file.getName().toLowerCase().endsWith(".apk") || file.getName().toLowerCase().endsWith(".apks")) {
                loadThumbnail(file.getPath(), holder.icon, appIcon);
            } else {
                if (DeviceFragment.isImageFile(file.getName())) {
                    loadThumbnail(file.getPath(), holder.icon, imageIcon);
                } else {
                    holder.icon.setImageResource(DeviceFragment.getFileIconRes(file));
                }
            }
        }

        @Override
        public int getItemCount() {
            // In preview mode, seven entries give three rows: the first three in sorted order.
            if (!showAll) {
                if (files.size() > 3) {
                    return 3;
                }
            }
            return files.size();
        }

        @Override
        public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ReceivedFilesFragment.this.getActivity().getLayoutInflater().inflate(R.layout.received_list_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * First uses a bitmap in the inherited cache, then a weakly held bitmap that is still
         * alive and not recycled, and otherwise starts a load that shows defaultIcon until it
         * finishes.
         */
        private void loadThumbnail(String path, ImageView imageView, Bitmap defaultIcon) {
            if (bitmapCache.get(path) != null) {
                imageView.setImageBitmap(bitmapCache.get(path));
            } else if (recycledBitmaps.containsKey(path) && recycledBitmaps.get(path).get() != null && !recycledBitmaps.get(path).get().isRecycled()) {
                imageView.setImageBitmap(recycledBitmaps.get(path).get());
            } else {
                loadImageWithPlaceholder(path, imageView, defaultIcon);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tvName)
            public TextView tvName;
            @BindView(R.id.icon)
            public ImageView icon;
            @BindView(R.id.tvSize)
            public TextView tvSize;
            @BindView(R.id.checkBox)
            public View checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns a negative value while the row is not laid
                        // out, and the list may have shrunk, so both bounds are checked before
                        // indexing.
                        int position = getAdapterPosition();
                        if (position >= 0 && files.size() > position) {
                            FileUtil.openFile(context, files.get(position).filePath);
                        }
                    }
                });

                // showAll is set in onViewCreated before the adapter exists, so every holder sees
                // its final value.
                if (!showAll) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ReceivedFilesFragment.this.getActivity());
                            // The position is captured when the dialog is built, and the dialog's
                            // actions use that value later.
                            final int position = getAdapterPosition();
                            if (position >= 0 && files.size() > position) {
                                File file = new File(files.get(position).filePath);
                                if (file.isDirectory()) {
                                    builder.setItems(R.array.handle_folder_array, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Item indexes must match R.array.handle_folder_array:
                                            // 0 opens the folder and 1 shows its path.
                                            if (which == 0) {
                                                FileUtil.openFile(context, files.get(position).filePath);
                                            } else if (which == 1) {
                                                showPathDialog(files.get(position).filePath);
                                            }
                                        }
                                    });
                                } else {
                                    builder.setItems(R.array.handle_file_array, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Item indexes must match R.array.handle_file_array: 0
                                            // open, 1 share, 2 delete, 3 show path.
                                            if (which == 0) {
                                                FileUtil.openFile(context, files.get(position).filePath);
                                            } else if (which == 1) {
                                                // The file is shared through a file URI, with the
                                                // MIME type found from the path.
                                                shareUri(Uri.fromFile(new File(files.get(position).filePath)), FileUtil.getMimeType(files.get(position).filePath));
                                            } else if (which == 2) {
                                                File file = new File(files.get(position).filePath);
                                                boolean deleted = file.delete();
                                                if (deleted) {
                                                    // The entry is removed only after the delete
                                                    // succeeds, and notifyDataSetChanged then rebinds
                                                    // every row; a failed delete leaves the list as it
                                                    // was and shows an error toast.
                                                    files.remove(position);
                                                    filesAdapter.notifyDataSetChanged();
                                                } else {
                                                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (which == 3) {
                                                showPathDialog(files.get(position).filePath);
                                            }
                                        }
                                    });
                                }
                                builder.create().show();

                            }
                        }
                    });
                }
            }
        }
    }
}
