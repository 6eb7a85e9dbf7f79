/*
 * Lets the user browse device storage as a list, check files and share them. Browsing starts at a
 * virtual root: with several storage roots the root lists those roots, and with exactly one that
 * root becomes the starting folder. loadDirectory fills the shared files list that FilesAdapter
 * draws, and buildPathBar rebuilds the breadcrumb bar for a path. Row clicks, breadcrumb clicks
 * and back presses all move currentPath through those two methods. selectedPaths holds the checked
 * file paths across folder changes; updateShareButton shows their count, onClickShare sends them
 * as file URIs, and onStop or Cancel clears them.
 */
package com.pritalia.shareapps.device;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.ImageLoaderFragment;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;
import com.pritalia.shareapps.utils.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DeviceFragment extends ImageLoaderFragment {

    @BindView(R.id.llPath)
    protected LinearLayout llPath;
    @BindView(R.id.horizontalScrollView)
    protected HorizontalScrollView horizontalScrollView;
    @BindView(R.id.empty)
    protected TextView empty;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.llShare)
    protected LinearLayout llShare;
    @BindView(R.id.btnCancel)
    protected Button btnCancel;
    @BindView(R.id.btnShare)
    protected Button btnShare;
    /**
     * Rows of the folder on screen. loadDirectory replaces this list, while sorting and select-all
     * change it in place, and the adapter reads it by position.
     */
    private List<FileItem> files = new ArrayList<>();
    private FilesAdapter adapter;
    private Menu menu;
    /**
     * Tag of the virtual top level. onViewCreated replaces it with the storage root's own path
     * when exactly one root exists.
     */
    private String rootPath = "/device";

    /**
     * Path of the folder on screen. handleBackPressed compares it with rootPath to decide whether
     * back climbs a level or leaves.
     */
    private String currentPath = rootPath;
    /**
     * Checked file paths, kept across folder changes so loadDirectory can mark them checked again.
     * Only the select-all and row-click code adds to it, and neither adds directories.
     */
    private Set<String> selectedPaths = new HashSet<>();
    private Context context;

    /**
     * Placeholders shown in apk and image rows while their thumbnails load; onCreate decodes them
     * once.
     */
    Bitmap imageIcon;
    Bitmap apkIcon;

    /**
     * Fixed size tells the RecyclerView that its own size does not change with the adapter's
     * contents.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new FilesAdapter();
        recyclerView.setAdapter(adapter);
    }

    public static boolean isDefaultLocaleRtl() {
        return isRtlLocale(Locale.getDefault());
    }

    /**
     * For example, with 3 paths checked the share bar is shown and the button reads the share
     * label followed by "(3)". With none checked, the bar is hidden.
     */
    private void updateShareButton() {
        int selectCount = selectedPaths.size();
        if (selectCount > 0) {
            llShare.setVisibility(View.VISIBLE);
            btnShare.setText(getString(R.string.share) + "(" + selectCount + ")");
        } else {
            llShare.setVisibility(View.GONE);
            btnShare.setText(R.string.share);
        }
    }

    /**
     * At the root, back first cancels an open selection and consumes the press; otherwise it
     * returns false so the caller handles it. Below the root, it climbs one level, reloads, then
     * highlights and centres the breadcrumb whose tag equals the new path. The bar is not rebuilt,
     * so deeper breadcrumbs stay in place.
     */
    @Override
    public boolean handleBackPressed() {
        if (currentPath.equals(rootPath)) {
            if (llShare != null && llShare.getVisibility() == View.VISIBLE) {
                onClickCancel();
                return true;
            }
            return false;
        } else {
            File currentDirectory = new File(currentPath);
            // The parent of a storage root lies outside the browsable tree, so back from a root
            // goes to the virtual root instead.
            if (FileUtil.listStorageRoots(context).contains(currentPath)) {
                currentPath = rootPath;
            } else {
                currentPath = currentDirectory.getParentFile().getPath();
            }
            loadDirectory(currentPath);
            int count = llPath.getChildCount();
            // If no breadcrumb tag matches, index 0, the root item, is the one scrolled to.
            int selectIndex = 0;
            for (int i = 0; i < count; i++) {
                View textView = llPath.getChildAt(i).findViewById(R.id.textFolder);
                String tag = (String) textView.getTag();
                if (tag.equals(currentPath)) {
                    textView.setSelected(true);
                    selectIndex = i;
                } else {
                    textView.setSelected(false);
                }
            }
            View selectView = llPath.getChildAt(selectIndex);
            // Centres the item in the scroll view. Example: item left 300, item width 100, scroll
            // view width 400 gives 300 - 200 + 50 = 150.
            int newScrollX = selectView.getLeft() - horizontalScrollView.getWidth() / 2 + selectView.getWidth() / 2;
            horizontalScrollView.smoothScrollTo(newScrollX, 0);
            return true;
        }
    }

    /**
     * Leaving the screen drops every checked path, so the share bar does not reappear with an old
     * selection.
     */
    @Override
    public void onStop() {
        super.onStop();
        onClickCancel();
    }

    @OnClick(R.id.btnCancel)
    public void onClickCancel() {
        selectedPaths.clear();
        setAllSelected(false);
        adapter.notifyDataSetChanged();
        llShare.setVisibility(View.GONE);
        if (menu != null && menu.findItem(R.id.menu_select) != null) {
            menu.findItem(R.id.menu_select).setChecked(false);
            menu.findItem(R.id.menu_select).setIcon(R.drawable.ic_menu_unselected);
        }
    }

    @OnClick(R.id.btnShare)
    public void onClickShare() {
        int shareCount = selectedPaths.size();
        if (shareCount > 0) {
            // Copies the set into a list so each path can be read by index in the order the URIs
            // are built.
            ArrayList<String> pathList = new ArrayList<>(selectedPaths);
            ArrayList<Uri> pathUriList = new ArrayList<>();
            for (int i = 0; i < selectedPaths.size(); i++) {
                pathUriList.add(Uri.fromFile(new File(pathList.get(i))));
            }
            // One file gets a type from its extension. An APK type is sent as zip, and a missing
            // or unknown extension falls back to octet-stream. Several files are always sent as
            // octet-stream.
            if (shareCount == 1) {
                String extension = AppUtils.getFileExtension(new File(pathList.get(0)));
                String mimeType = "application/octet-stream";
                if (!TextUtils.isEmpty(extension)) {

                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (mimeType == null) {
                        mimeType = "application/octet-stream";
                    } else {
                        if (mimeType.equals("application/vnd.android.package-archive")) {
                            mimeType = "application/zip";
                        }
                    }
                }
                shareUriList(pathUriList, mimeType);
            } else {
                shareUriList(pathUriList, "application/octet-stream");
            }
        }
    }

    /**
     * The select-all toggle is reset for each new listing. Rows still come back checked when their
     * path is in selectedPaths.
     */
    private void loadDirectory(String directory) {
        if (menu != null && menu.findItem(R.id.menu_select) != null) {
            menu.findItem(R.id.menu_select).setChecked(false);
            menu.findItem(R.id.menu_select).setIcon(R.drawable.ic_menu_unselected);
        }
        // With more than one storage root, the virtual root shows one row per root. This list is
        // neither sorted nor given selection flags, and dot names are not filtered.
        if (FileUtil.listStorageRoots(context).size() > 1 && rootPath.equals(directory)) {
            ArrayList<String> listStorageRoots = FileUtil.listStorageRoots(context);
            files = new ArrayList<>();
            for (String path : listStorageRoots) {
                File file = new File(path);
                FileItem fileItem = new FileItem();
                fileItem.title = file.getName();
                fileItem.filePath = file.getPath();
                fileItem.dateModified = file.lastModified();
                fileItem.size = file.length();
                files.add(fileItem);
            }
            empty.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            File dirFile = new File(directory);
            // A missing folder, or one whose listing returns null, returns early and leaves the
            // previous rows and path on screen.
            if (!dirFile.exists()) {
                return;
            }
            File[] files = dirFile.listFiles();
            if (files == null) {
                return;
            }
            this.files = new ArrayList<>();
            List<File> fileList = Arrays.asList(files);
            for (int i = 0; i < files.length; i++) {
                File file = fileList.get(i);
                // Names starting with a dot are left out of the list.
                if (file.getName().startsWith(".")) {
                    continue;
                }
                FileItem fileItem = new FileItem();
                fileItem.title = file.getName();
                fileItem.filePath = file.getPath();
                fileItem.dateModified = file.lastModified();
                fileItem.size = file.length();
                // Restores the check mark for files checked before leaving this folder.
                if (selectedPaths.contains(file.getPath())) {
                    fileItem.selected = true;
                }
                this.files.add(fileItem);
            }
            // Follows the listing without dot-files, so a folder holding only those shows the label.
            if (this.files.size() > 0) {
                empty.setVisibility(View.GONE);
            } else {
                empty.setVisibility(View.VISIBLE);
            }
            // Sorts with the mode saved by the sort dialog, so the order survives folder changes.
            Collections.sort(this.files, new FileComparator(AppPreferences.getInstance(context).getDeviceSortType()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Always starts with a root item showing the device label and tagged rootPath. For other paths
     * it splits on the separator and appends one item for each component from the first one inside
     * the browsable tree, each tagged with its accumulated path. Example with several roots
     * including /storage/emulated/0 and path /storage/emulated/0/Download: storage and emulated
     * are skipped, then items 0 and Download are added.
     */
    private void buildPathBar(String path) {
        llPath.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.path_item, llPath, false);
        TextView textView = view.findViewById(R.id.textFolder);
        view.findViewById(R.id.image).setVisibility(View.GONE);
        textView.setText(R.string.device);
        textView.setTag(rootPath);
        llPath.addView(view);
        View.OnClickListener onClickListener = v -> onPathItemClick(v);
        view.setOnClickListener(onClickListener);
        if (!path.equals(rootPath)) {
            String[] directories = path.split(File.separator);
            StringBuilder currentPath = new StringBuilder();
            boolean startRootPath = false;
            for (String directory : directories) {
                if (!directory.isEmpty()) {
                    currentPath.append(File.separator).append(directory);
                    if (!startRootPath) {
                        if (FileUtil.listStorageRoots(context).size() > 1) {
                            // With several roots, items begin at the component whose accumulated
                            // path is itself a storage root.
                            startRootPath = FileUtil.listStorageRoots(context).contains(currentPath.toString());
                        } else {
                            // With one root, rootPath is that root, and items begin at the first
                            // component deeper than it. Example: for root /storage/emulated/0 and
                            // path /storage/emulated/0/Download, only Download is added, because
                            // the root item already stands for the root itself.
                            startRootPath = currentPath.toString().startsWith(rootPath)
                                    && currentPath.length() > rootPath.length();
                        }
                    }
                    if (startRootPath) {
                        View item = LayoutInflater.from(getContext()).inflate(R.layout.path_item, llPath, false);
                        textView = item.findViewById(R.id.textFolder);
                        textView.setText(directory);
                        llPath.addView(item);
                        textView.setTag(currentPath.toString());
                        item.setOnClickListener(onClickListener);
                    }
                }
            }
        }
        // Highlights the last item added, which is the deepest folder, or the root item when only
        // the root was added.
        textView.setSelected(true);
        // After 100 ms, scrolls to the end of the bar where the deepest item sits. That end is the
        // left edge under a right-to-left default locale and the right edge otherwise.
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDefaultLocaleRtl()) {
                    horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                } else {
                    horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        }, 100);
    }

    /**
     * Case-insensitive suffix check; only png, jpg, bmp and jpeg count as images here.
     */
    public static boolean isImageFile(String filename) {
        return filename.toLowerCase().endsWith(".png") || filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".bmp")
                || filename.toLowerCase().endsWith(".jpeg");
    }

    /**
     * Sets the flag on every row but adds or removes only plain files in selectedPaths, so checked
     * folders are never shared. Paths checked in other folders are left untouched.
     */
    private void setAllSelected(boolean selected) {
        if (selected) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).selected = true;
                if (new File(files.get(i).filePath).isFile()) {
                    selectedPaths.add(files.get(i).filePath);
                }
            }
        } else {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).selected = false;
                if (new File(files.get(i).filePath).isFile()) {
                    selectedPaths.remove(files.get(i).filePath);
                }
            }
        }
    }

    @Override
    public Drawable loadDrawable(String path) {
        return getFileThumbnail(context, path);
    }

    /**
     * Looks up MediaStore's thumbnail rows for the given image id. It returns the first row's data
     * path only if that file exists, and returns null for a null cursor, no rows, or a missing
     * file.
     */
    public static String findThumbnailPath(Context context, long origin_image_id) {
        String projection[] = {MediaStore.Images.Thumbnails._ID, MediaStore.Images
                .Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + origin_image_id, null, null);
        if (cursor == null) {
            return null;
        }
        String thumbnailPath = null;
        if (cursor.moveToFirst()) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            String thumbPath = cursor.getString(dataIndex);
            if (new File(thumbPath).exists()) {
                thumbnailPath = thumbPath;
            }
        }
        cursor.close();
        return thumbnailPath;
    }

    /**
     * Highlights only the clicked breadcrumb and loads the path in its tag. The bar is not
     * rebuilt, so deeper items stay available for jumping forward again.
     */
    private void onPathItemClick(View item) {
        int count = llPath.getChildCount();
        for (int i = 0; i < count; i++) {
            View textView = llPath.getChildAt(i).findViewById(R.id.textFolder);
            textView.setSelected(false);
        }
        View textView = item.findViewById(R.id.textFolder);
        textView.setSelected(true);
        String folder = (String) item.findViewById(R.id.textFolder).getTag();
        loadDirectory(folder);
        currentPath = folder;
        int newScrollX = item.getLeft() - horizontalScrollView.getWidth() / 2 + item.getWidth() / 2;
        horizontalScrollView.smoothScrollTo(newScrollX, 0);
    }


    /**
     * Always returns true. Sort opens a single-choice dialog preset to the saved mode; picking a
     * mode re-sorts the current rows and saves it. Select toggles all rows.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_sort: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.menu_sort);
                builder.setSingleChoiceItems(R.array.sort_list, AppPreferences.getInstance(context).getDeviceSortType(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Collections.sort(files, new FileComparator(which));
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                        AppPreferences.getInstance(context).setDeviceSortType(which);
                    }
                });
                builder.show();
            }
            break;
            case R.id.menu_select:
                // A checked item before the toggle means everything was selected, so this click
                // deselects all.
                boolean isSelected = item.isChecked();
                setAllSelected(!isSelected);
                item.setChecked(!isSelected);
                if (isSelected) {
                    item.setIcon(R.drawable.ic_menu_unselected);
                } else {
                    item.setIcon(R.drawable.ic_menu_selected);
                }
                updateShareButton();
                adapter.notifyDataSetChanged();
                break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();
        FileUtil.listStorageRoots(context);
        imageIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_image)).getBitmap();
        apkIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_app_default)).getBitmap();
    }

    /**
     * For an apk, returns AppUtils' icon. For an image, it finds the MediaStore id by exact data
     * path and decodes that image's stored thumbnail in RGB_565. If that fails, it decodes the
     * file itself through MediaUtil with 256 by 256 as its size arguments. Other types, or a
     * failed decode, give null.
     */
    public static Drawable getFileThumbnail(Context context, String path) {
        if (path.toLowerCase().endsWith(".apk")) {
            return AppUtils.getApkIcon(context, path);
        } else if (isImageFile(path)) {
            Bitmap icon = null;
            String projection[] = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
            String selection = MediaStore.MediaColumns.DATA + "=?";
            String selectionArgs[] = new String[]{path};
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    long origin_id = cursor.getLong(columnIndex);
                    String thumbnailPath = findThumbnailPath(context, origin_id);
                    if (thumbnailPath != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        icon = BitmapFactory.decodeFile(thumbnailPath, options);
                    }
                }
                cursor.close();
            }
            if (icon == null) {
                icon = MediaUtil.decodeScaledBitmap(path, 256, 256);
            }
            if (icon != null) {
                return new BitmapDrawable(context.getResources(), icon);
            }
        }
        return null;
    }

    /**
     * Takes the directionality of the first character of the locale's display name. The result is
     * true for right-to-left or Arabic right-to-left characters.
     */
    public static boolean isRtlLocale(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.device_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initRecyclerView();
        // With a single storage root, browsing starts inside it and the virtual root never
        // appears.
        if (FileUtil.listStorageRoots(context).size() == 1) {
            rootPath = FileUtil.listStorageRoots(context).get(0);
            currentPath = rootPath;
        }
        loadDirectory(rootPath);
        buildPathBar(rootPath);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_sort, menu);
        this.menu = menu;
    }


    /**
     * Folders always sort before files. Modes: 0 name A to Z, 1 name Z to A, 2 size ascending, 3
     * size descending, 4 modified oldest first, 5 newest first. Folders compare only by name or
     * date, so size modes and unknown modes order them by name A to Z; files with an unknown mode
     * also sort by name A to Z.
     */
    public static class FileComparator implements Comparator<FileItem> {
        private int sortMode;

        public FileComparator(int sortMode) {
            this.sortMode = sortMode;
        }

        @Override
        public int compare(FileItem left, FileItem right) {
            File leftFile = new File(left.filePath);
            File rightFile = new File(right.filePath);

            // Directory and file checks read the disk at compare time, not from FileItem's stored
            // fields.
            if (leftFile.isDirectory() && rightFile.isFile()) {
                return -1;
            }
            if (leftFile.isFile() && rightFile.isDirectory()) {
                return 1;
            }
            if (leftFile.isDirectory() && rightFile.isDirectory()) {
                if (sortMode == 0) {
                    return leftFile.getName().compareToIgnoreCase(rightFile.getName());
                } else if (sortMode == 1) {
                    return rightFile.getName().compareToIgnoreCase(leftFile.getName());
                } else if (sortMode == 4) {
                    return compareLong(leftFile.lastModified(), rightFile.lastModified());
                } else if (sortMode == 5) {
                    return compareLong(rightFile.lastModified(), leftFile.lastModified());
                }
                return leftFile.getName().compareToIgnoreCase(rightFile.getName());
            }
            if (sortMode == 0) {
                return leftFile.getName().compareToIgnoreCase(rightFile.getName());
            } else if (sortMode == 1) {
                return rightFile.getName().compareToIgnoreCase(leftFile.getName());
            } else if (sortMode == 4) {// modify time old -> new
                return compareLong(leftFile.lastModified(), rightFile.lastModified());
            } else if (sortMode == 5) {// modify time new -> old
                return compareLong(rightFile.lastModified(), leftFile.lastModified());
            } else if (sortMode == 2) {// file size increase
                return compareLong(leftFile.length(), rightFile.length());
            } else if (sortMode == 3) {// file size decrease
                return compareLong(rightFile.length(), leftFile.length());
            }
            return leftFile.getName().compareToIgnoreCase(rightFile.getName());
        }

        /**
         * Returns -1, 0 or 1 by comparison, so a large gap between two longs never overflows an
         * int result.
         */
        public int compareLong(long x, long y) {
            return (x < y) ? -1 : ((x == y) ? 0 : 1);
        }
    }

    /**
     * Inner, not static: it reads and changes the fragment's files, selectedPaths and currentPath
     * directly.
     */
    class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tvName)
            public TextView tvName;
            @BindView(R.id.icon)
            public ImageView icon;
            @BindView(R.id.tvSize)
            public TextView tvSize;
            @BindView(R.id.checkBox)
            public CheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                // A position outside the list, such as -1 for a row being removed, is ignored. A
                // directory click opens it and rebuilds the breadcrumbs; any other path toggles
                // its flag, its checkbox and its membership in selectedPaths.
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position < 0 || files.size() <= position) {
                        return;
                    }
                    String path = files.get(position).filePath;
                    if (new File(path).isDirectory()) {// open folder
                        currentPath = path;
                        loadDirectory(currentPath);
                        buildPathBar(currentPath);
                    } else {// select file
                        FileItem item = files.get(position);
                        item.selected = !item.selected;
                        checkBox.setChecked(item.selected);
                        if (item.selected) {
                            if (!selectedPaths.contains(path)) {
                                selectedPaths.add(path);
                            }
                        } else {
                            if (selectedPaths.contains(path)) {
                                selectedPaths.remove(path);
                            }
                        }
                        updateShareButton();
                    }
                });
            }

        }

        @Override
        public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = getActivity().getLayoutInflater()
                    .inflate(R.layout.file_list_item, viewGroup, false);
            return new FilesAdapter.ViewHolder(view);
        }

        /**
         * Replace the contents of a view (invoked by the layout manager)
         */
        @Override
        public void onBindViewHolder(FilesAdapter.ViewHolder viewHolder, final int position) {
            // Folders hide the size and the checkbox, so only files show a check state.
            final File file = new File(files.get(position).filePath);
            viewHolder.tvName.setText(file.getName());
            if (!file.isDirectory()) {
                viewHolder.tvSize.setVisibility(View.VISIBLE);
                viewHolder.tvSize.setText(AppUtils.formatSize(file.length()));
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvSize.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            // Apk and image rows get a thumbnail that loads from the path, with a placeholder;
            // every other row gets a fixed icon chosen by type.
            if (file.getName().toLowerCase().endsWith(".apk")) {
                loadThumbnail(file.getPath(), viewHolder.icon, apkIcon);
            } else if (isImageFile(file.getName())) {
                loadThumbnail(file.getPath(), viewHolder.icon, imageIcon);
            } else {
                viewHolder.icon.setImageResource(getFileIconRes(file));
            }
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setChecked(files.get(position).selected);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Uses a bitmap from bitmapCache first, then a reference in recycledBitmaps that still
         * points to a bitmap that has not been recycled. Otherwise it starts a load with the
         * placeholder.
         */
        private void loadThumbnail(String path, ImageView imageView, Bitmap placeHolder) {
            if (bitmapCache.get(path) != null) {
                imageView.setImageBitmap(bitmapCache.get(path));
            } else if (recycledBitmaps.containsKey(path) && recycledBitmaps.get(path).get() != null
                    && !recycledBitmaps.get(path).get().isRecycled()) {
                imageView.setImageBitmap(recycledBitmaps.get(path).get());
            } else {
                loadImageWithPlaceholder(path, imageView, placeHolder);
            }
        }
    }

    /**
     * Checks run in order, so a directory gets the folder icon even if its name ends in a known
     * extension. Suffix checks ignore case, and names that match nothing get the unknown icon.
     */
    public static int getFileIconRes(File file) {
        int iconRes;
        String filename = file.getName();
        if (file.isDirectory()) {
            iconRes = R.drawable.icon_folder;
        } else if (filename.toLowerCase().endsWith(".pdf")) {
            iconRes = R.drawable.icon_pdf;
        } else if (filename.toLowerCase().endsWith(".txt")) {
            iconRes = R.drawable.icon_txt;
        } else if (filename.toLowerCase().endsWith(".xls") || filename.toLowerCase().endsWith(".xlsx")) {
            iconRes = R.drawable.icon_xls;
        } else if (filename.toLowerCase().endsWith(".zip") || filename.toLowerCase().endsWith(".rar") || filename.toLowerCase().endsWith(".gz")) {
            iconRes = R.drawable.icon_zip;
        } else if (filename.toLowerCase().endsWith(".doc") || filename.toLowerCase().endsWith(".docx") || filename.toLowerCase().endsWith(".wps")) {
            iconRes = R.drawable.icon_doc;
        } else if (filename.toLowerCase().endsWith(".ppt") || filename.toLowerCase().endsWith(".pptx")) {
            iconRes = R.drawable.icon_ppt;
        } else if (filename.toLowerCase().endsWith(".html") || filename.toLowerCase().endsWith(".xml")) {
            iconRes = R.drawable.icon_doc_default;
        }
        // music/ video/ image file
        else if (filename.toLowerCase().endsWith(".mp3") || filename.toLowerCase().endsWith(".aac")
                || filename.toLowerCase().endsWith(".wav") || filename.toLowerCase().endsWith(".ogg")
                || filename.toLowerCase().endsWith(".wma") || filename.toLowerCase().endsWith(".amr")
                || filename.toLowerCase().endsWith(".flac")) {
            iconRes = R.drawable.icon_audio;
        } else if (filename.toLowerCase().endsWith(".mp4") || filename.toLowerCase().endsWith(".rmvb")
                || filename.toLowerCase().endsWith(".3gp") || filename.toLowerCase().endsWith(".mpg")
                || filename.toLowerCase().endsWith(".wmv") || filename.toLowerCase().endsWith(".flv")) {
            iconRes = R.drawable.icon_video;
        } else if (filename.toLowerCase().endsWith(".png") || filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".bmp") || filename.toLowerCase().endsWith(".jpeg")) {
            iconRes = R.drawable.icon_image;
        } else if (filename.toLowerCase().endsWith(".apk")) {
            iconRes = R.drawable.icon_app_default;
        } else {
            iconRes = R.drawable.icon_unknown;
        }
        return iconRes;
    }

}
