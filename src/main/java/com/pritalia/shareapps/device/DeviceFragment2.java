/*
 * Lets the user browse device storage folder by folder, check files or whole folders, and share
 * the checked files. DeviceFragment2 pushes one FolderFragment per visited folder onto its child
 * back stack, and each lists its non-hidden entries in a RecyclerView through FilesAdapter. All
 * folders write into one shared set, the parent's selectedPaths. A folder check is expanded by
 * SelectAllTask, which gathers the folder's whole tree with listAllFiles. Each resumed folder
 * writes its path into the parent's currentPath and rebuilds the breadcrumb bar. The share bar and
 * onClickShare count only paths that are regular files when they run.
 */
package com.pritalia.shareapps.device;

import android.app.ProgressDialog;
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
import android.view.Gravity;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.ImageLoaderFragment;
import com.pritalia.shareapps.ShareFragment;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;
import com.pritalia.shareapps.utils.MediaUtil;
import com.pritalia.shareapps.utils.ThreadPoolAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

public class DeviceFragment2 extends ShareFragment {

    /**
     * These views are bound by ButterKnife.bind in onViewCreated and are null before that call.
     */
    @BindView(R.id.btnCancel)
    protected Button btnCancel;
    @BindView(R.id.btnShare)
    protected Button btnShare;
    @BindView(R.id.llShare)
    protected LinearLayout llShare;
    @BindView(R.id.llPath)
    protected LinearLayout llPath;
    @BindView(R.id.horizontalScrollView)
    protected HorizontalScrollView horizontalScrollView;

    private Context context;

    /**
     * Shared by every FolderFragment. Holds paths of checked files and also of checked folders,
     * because listAllFiles returns a folder's own path and the paths of its subfolders. Counting
     * and sharing later filter these down to regular files.
     */
    public Set<String> selectedPaths = new HashSet<>();

    /**
     * With several storages this virtual root lists the storages. With one storage,
     * onViewCreated replaces it with that storage's path.
     */
    public String rootPath = "/" + "device";
    /**
     * The folder on screen. Row clicks, breadcrumb clicks and each FolderFragment's onResume
     * update it.
     */
    public String currentPath = rootPath;
    /**
     * Placeholders shown while image and APK thumbnails load, taken from resources in onCreate.
     */
    public Bitmap imageIcon;
    public Bitmap apkIcon;

    // Pops the folder back stack first; only defers to the parent at the top folder
    @Override
    public boolean handleBackPressed() {
        try {
            FragmentManager fm = getChildFragmentManager();
            // The first showFolder call is also put on the back stack. Popping at one entry would
            // undo that replace and leave the container empty, so the top folder defers to the
            // parent instead.
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.handleBackPressed();
    }

    /**
     * Checks the disk for each path at call time, so folder paths and paths deleted since they
     * were selected are skipped. Example: {/s/a/x.jpg, /s/a/sub}, where sub is a folder, gives 1.
     */
    private int countSelectedFiles() {
        int count = 0;
        for (String path : selectedPaths) {
            File file = new File(path);
            if (file.isFile()) {
                count++;
            }
        }
        return count;
    }

    /**
     * With 3 files the button reads the share string followed by "(3)". With 0 the bar is hidden
     * and the plain label is restored.
     */
    public void updateShareButton() {
        int countFiles = countSelectedFiles();
        if (countFiles > 0) {
            llShare.setVisibility(View.VISIBLE);
            btnShare.setText(getString(R.string.share) + "(" + countFiles + ")");
        } else {
            llShare.setVisibility(View.GONE);
            btnShare.setText(R.string.share);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();
        FileUtil.listStorageRoots(context);

        // Both casts require these drawables to be bitmap resources; any other drawable type would
        // throw ClassCastException here.
        imageIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_image)).getBitmap();
        apkIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_app_default)).getBitmap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // With exactly one storage, browsing starts inside it. With several, rootPath stays the
        // virtual "/device" and loadFolder lists the storages there.
        if (FileUtil.listStorageRoots(context).size() == 1) {
            rootPath = FileUtil.listStorageRoots(context).get(0);
            currentPath = rootPath;
        }
        showFolder(currentPath);
    }

    /**
     * Every onStop call drops the whole selection through onClickCancel.
     */
    @Override
    public void onStop() {
        super.onStop();
        onClickCancel();
    }

    /**
     * Every call pushes a new FolderFragment, so back presses retrace the visited folders in
     * order. The path travels in the "curPath" argument, which FolderFragment.onViewCreated reads
     * with the same key.
     */
    public void showFolder(String path) {
        Fragment folderFragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putString("curPath", path);
        folderFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.folder_fragment, folderFragment);
        fragmentTransaction.addToBackStack("FolderFragment");
        fragmentTransaction.commit();
    }


    /**
     * Shows one folder. Reads its path from the arguments, builds files from the disk, and writes
     * every selection change to the parent's selectedPaths. It overrides loadDrawable so that
     * thumbnails come from getFileIcon.
     */
    public static class FolderFragment extends ImageLoaderFragment {
        @BindView(R.id.recyclerView)
        protected RecyclerView recyclerView;
        @BindView(R.id.empty)
        protected TextView empty;

        private FilesAdapter adapter;
        private Context context;
        private DeviceFragment2 parentFragment;

        /**
         * loadFolder replaces this list with a new one on each load. The adapter reads it through
         * the enclosing instance, so it renders the new list after notifyDataSetChanged.
         */
        private List<FileItem> files = new ArrayList<>();
        private String currentPath;

        private void setupRecyclerView() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            adapter = new FilesAdapter();
            recyclerView.setAdapter(adapter);
        }

        @Override
        public Drawable loadDrawable(String path) {
            // Returns null for paths that are neither APKs nor images, and when both image decodes
            // fail.
            return DeviceFragment2.getFileIcon(context, path);
        }


        class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

            FilesAdapter() {
            }

            public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View view = FolderFragment.this.getActivity().getLayoutInflater().inflate(R.layout.file_list_item, viewGroup, false);
                return new ViewHolder(view);
            }

            public void onBindViewHolder(ViewHolder viewHolder, int position) {
                // isDirectory, length and the other checks below read the disk at bind time, not
                // the values stored in FileItem.
                File file = new File(files.get(position).filePath);
                if (isRtl()) {
                    viewHolder.tvName.setGravity(Gravity.RIGHT);
                } else {
                    viewHolder.tvName.setGravity(Gravity.LEFT);
                }
                viewHolder.tvName.setText(file.getName());
                if (file.isDirectory()) {
                    viewHolder.tvSize.setVisibility(View.GONE);
                    // Storage roots, listed at the virtual root, get no visible checkbox.
                    if (FileUtil.listStorageRoots(context).contains(files.get(position).filePath)) {
                        viewHolder.checkBox.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.tvSize.setVisibility(View.VISIBLE);
                    viewHolder.tvSize.setText(AppUtils.formatSize(file.length()));
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                }
                // APKs and images get cached or asynchronously loaded thumbnails with a bitmap
                // placeholder. Every other file gets a static icon chosen by extension.
                if (file.getName().toLowerCase().endsWith(".apk")) {
                    loadThumbnail(file.getPath(), viewHolder.icon, parentFragment.apkIcon);
                } else if (isImageFile(file.getName())) {
                    loadThumbnail(file.getPath(), viewHolder.icon, parentFragment.imageIcon);
                } else {
                    viewHolder.icon.setImageResource(getIconForFile(file));
                }
                viewHolder.checkBox.setTag(Integer.valueOf(position));
                // setChecked fires the holder's OnCheckedChangeListener when the state changes.
                // That listener then finds item.selected already equal to isChecked and returns,
                // so binding never alters the selection.
                viewHolder.checkBox.setChecked(files.get(position).selected);
            }

            /**
             * Uses the cached bitmap first. Next it tries a reference in recycledBitmaps whose
             * bitmap is still held and not recycled. Only then does it call
             * loadImageWithPlaceholder with the given placeholder.
             */
            private void loadThumbnail(String path, ImageView imageView, Bitmap placeholder) {
                if (bitmapCache.get(path) != null) {
                    imageView.setImageBitmap(bitmapCache.get(path));
                } else if (recycledBitmaps.containsKey(path) && recycledBitmaps.get(path).get() != null && !recycledBitmaps.get(path).get().isRecycled()) {
                    imageView.setImageBitmap(recycledBitmaps.get(path).get());
                } else {
                    loadImageWithPlaceholder(path, imageView, placeholder);
                }
            }

            public int getItemCount() {
                return files.size();
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                @BindView(R.id.tvName)
                public TextView tvName;
                @BindView(R.id.icon)
                public ImageView icon;
                @BindView(R.id.tvSize)
                public TextView tvSize;
                @BindView(R.id.checkBox)
                public CheckBox checkBox;

                public ViewHolder(View view) {
                    super(view);
                    ButterKnife.bind(this, view);
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        // Holders are reused, so the position is read on every event.
                        // getAdapterPosition returns -1 while no position is known, and the range
                        // check ignores that.
                        int pos = getAdapterPosition();
                        if (pos < 0 || files.size() <= pos) {
                            return;
                        }
                        FileItem item = files.get(pos);
                        // This guard also absorbs the setChecked calls made in onBindViewHolder
                        // and in the row click handler, which set item.selected first.
                        if (item.selected == isChecked) {
                            return;
                        }
                        item.selected = isChecked;
                        String path = item.filePath;
                        if (new File(path).isDirectory()) {
                            // A folder check adds or removes the folder and its whole subtree.
                            // SelectAllTask applies the result when the tree walk finishes.
                            new SelectAllTask().executeAsync(item);
                        } else {
                            if (item.selected) {
                                if (parentFragment.selectedPaths.contains(path) == false) {
                                    parentFragment.selectedPaths.add(path);
                                }
                            } else {
                                if (parentFragment.selectedPaths.contains(path)) {
                                    parentFragment.selectedPaths.remove(path);
                                }
                            }
                        }
                        if (!item.selected) {
                            // Unchecking also removes every ancestor folder whose path is in the
                            // set, walking upward. Example: unchecking /s/a/b/x.jpg while /s/a and
                            // /s/a/b are selected removes /s/a/b, then /s/a, then stops at /s.
                            deselectParents(path);
                        }
                        parentFragment.updateShareButton();
                    });

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = getAdapterPosition();
                            if (pos < 0 || files.size() <= pos) {
                                return;
                            }
                            String path = files.get(pos).filePath;
                            if (new File(path).isDirectory()) {
                                // Opening a folder pushes a new FolderFragment through the parent.
                                // If parentFragment is null, the click does nothing.
                                if (parentFragment != null) {
                                    parentFragment.currentPath = path;
                                    parentFragment.showFolder(parentFragment.currentPath);
                                }
                                return;
                            }
                            FileItem item = files.get(pos);
                            // The flag is flipped before setChecked, so the checkbox listener
                            // returns early and this handler updates the set itself.
                            item.selected = !item.selected;
                            checkBox.setChecked(item.selected);
                            if (item.selected) {
                                if (parentFragment.selectedPaths.contains(path) == false) {
                                    parentFragment.selectedPaths.add(path);
                                }
                            } else {
                                if (parentFragment.selectedPaths.contains(path)) {
                                    parentFragment.selectedPaths.remove(path);
                                }
                            }
                            parentFragment.updateShareButton();
                        }
                    });
                }
            }
        }

        /**
         * Selecting marks only files directly in this folder. Deselecting clears every item's flag
         * and removes the files, and the whole tree of each checked folder, from the selection.
         */
        private void selectAll(boolean selected) {
            if (selected) {
                for (int i = 0; i < files.size(); i++) {
                    File file = new File(files.get(i).filePath);
                    if (file.isFile()) {
                        files.get(i).selected = true;
                        // When selecting, folders are skipped, so their flags and paths stay as
                        // they were.
                        parentFragment.selectedPaths.add(files.get(i).filePath);
                    }
                }
            } else {
                for (int i = 0; i < files.size(); i++) {
                    files.get(i).selected = false;
                    File file = new File(files.get(i).filePath);
                    if (file.isFile()) {
                        parentFragment.selectedPaths.remove(files.get(i).filePath);
                    } else if (parentFragment.selectedPaths.contains(files.get(i).filePath)) {
                        parentFragment.selectedPaths.removeAll(listAllFiles(file));
                    }
                }
            }
        }

        /**
         * onClickCancel calls this after clearing the shared set, so it only resets the item flags
         * and redraws. adapter stays null until setupRecyclerView has run in onViewCreated.
         */
        public void refreshSelection() {
            selectAll(false);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Assumes parentFragment was set in onCreate(Bundle). Syncing here keeps the parent's
            // currentPath and path bar on this folder.
            parentFragment.currentPath = currentPath;
            parentFragment.updatePathBar(parentFragment.currentPath);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            context = getContext();
            // The parent's setHasOptionsMenu also forwards this flag to each child, keeping both
            // in step.
            setHasOptionsMenu(true);
            // parentFragment stays null unless getParentFragment() is a DeviceFragment2. Most methods here
            // dereference it without a check.
            Fragment fragment = getParentFragment();
            if (fragment instanceof DeviceFragment2) {
                parentFragment = (DeviceFragment2) fragment;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.folder_list, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.bind(this, view);
            setupRecyclerView();
            // Requires the arguments bundle that showFolder sets, under the same "curPath" key.
            currentPath = getArguments().getString("curPath");
            loadFolder(currentPath);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_select:
                    // isChecked still holds the previous state. Unchecked leads to selectAll(true)
                    // and the selected icon; checked leads to selectAll(false) and the unselected
                    // icon.
                    boolean checked = item.isChecked();
                    selectAll(!checked);
                    item.setChecked(!checked);
                    if (checked) {
                        item.setIcon(R.drawable.ic_menu_unselected);
                    } else {
                        item.setIcon(R.drawable.ic_menu_selected);
                    }
                    parentFragment.updateShareButton();
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.menu_sort:
                    AlertDialog.Builder sortBuilder = new AlertDialog.Builder(getActivity());
                    sortBuilder.setTitle(R.string.menu_sort);
                    // Preselects the stored sort index. The choice is applied with
                    // DeviceFragment.FileComparator, while loadFolder sorts with this file's
                    // FileComparator; both receive the same stored index.
                    sortBuilder.setSingleChoiceItems(R.array.sort_list, AppPreferences.getInstance(context).getDeviceSortType(),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Collections.sort(files, new DeviceFragment.FileComparator(which));
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    // The index is persisted, so later loadFolder calls sort the
                                    // same way.
                                    AppPreferences.getInstance(context).setDeviceSortType(which);
                                }
                            }
                    );
                    sortBuilder.show();
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

        private void loadFolder(String path) {
            // With several storages, the root lists the storages themselves
            if (FileUtil.listStorageRoots(context).size() > 1 && parentFragment.rootPath.equals(path)) {
                ArrayList<String> storageRoots = FileUtil.listStorageRoots(context);
                files = new ArrayList<>();
                for (String storageRoot : storageRoots) {
                    File file = new File(storageRoot);
                    FileItem fileItem = new FileItem();
                    fileItem.title = file.getName();
                    fileItem.filePath = file.getPath();
                    fileItem.dateModified = file.lastModified();
                    fileItem.size = file.length();
                    files.add(fileItem);
                }
                // This branch leaves the empty label and the sort order untouched. Storages appear
                // in the order listStorageRoots returns them.
                adapter.notifyDataSetChanged();
                return;
            }
            File file = new File(path);
            // A missing folder, or one whose listFiles returns null, keeps the previous list and
            // label. On the first load that list is empty.
            if (file.exists() == false) {
                return;
            }
            File[] fileList = file.listFiles();
            if (fileList == null) {
                return;
            }
            files = new ArrayList();
            List<File> lst = Arrays.asList(fileList);
            for (int i = 0; i < fileList.length; i++) {
                File child = lst.get(i);
                // Dot-prefixed entries are hidden, which matches the file filter in listAllFiles.
                if (!child.getName().startsWith(".")) {
                    FileItem fileItem = new FileItem();
                    fileItem.title = child.getName();
                    fileItem.filePath = child.getPath();
                    fileItem.dateModified = child.lastModified();
                    fileItem.size = child.length();
                    // Flags are rebuilt from the shared set on every load. A folder whose view is
                    // recreated from the back stack therefore reflects changes made in other
                    // folders.
                    if (parentFragment.selectedPaths.contains(child.getPath())) {
                        fileItem.selected = true;
                    }
                    files.add(fileItem);
                }
            }
            if (files.size() > 0) {
                empty.setVisibility(View.GONE);
            } else {
                empty.setVisibility(View.VISIBLE);
            }
            Collections.sort(this.files, new FileComparator(AppPreferences.getInstance(context).getDeviceSortType()));
            adapter.notifyDataSetChanged();
        }

        private void deselectParents(String path) {
            File file = new File(path);
            // At the filesystem root getParent() returns null. The HashSet holds no null, so
            // contains is false and the recursion ends there, if it has not ended earlier.
            String parentPath = file.getParent();
            if (parentFragment.selectedPaths.contains(parentPath)) {
                parentFragment.selectedPaths.remove(parentPath);
                deselectParents(parentPath);
            }
        }

        /**
         * Expands one folder check into every path under it while a non-cancelable progress dialog
         * is showing. doInBackground gathers the paths, and onPostExecute adds or removes them
         * according to the item's flag.
         */
        private class SelectAllTask extends ThreadPoolAsyncTask<FileItem, Void, ArrayList<String>> {
            private FileItem item;
            private ProgressDialog progressDialog;

            @Override
            protected ArrayList<String> doInBackground(FileItem... items) {
                // The item is kept on the task so that onPostExecute can read its selected flag.
                item = items[0];
                File dir = new File(item.filePath);
                return listAllFiles(dir);
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(FolderFragment.this.getActivity());
                progressDialog.setMessage(FolderFragment.this.getString(R.string.waiting));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(ArrayList<String> resultList) {
                progressDialog.dismiss();
                if (resultList.size() > 0) {
                    for (String path : resultList) {
                        // The flag is read when the walk finishes, so it applies the row's state
                        // at that moment, not the state at the moment of the click.
                        if (item.selected) {
                            if (parentFragment.selectedPaths.contains(path) == false) {
                                parentFragment.selectedPaths.add(path);
                            }
                        } else {
                            if (parentFragment.selectedPaths.contains(path)) {
                                parentFragment.selectedPaths.remove(path);
                            }
                        }
                    }
                }
                parentFragment.updateShareButton();
            }
        }
    }

    /**
     * Walks the tree depth-first with an explicit stack instead of recursion. The top path comes
     * first, then each visited folder's path followed by its non-hidden files. Folders are entered
     * even when their names start with a dot, because only files are filtered. A top that is a
     * plain file, or an unreadable folder, yields only its own path. Example, with listFiles
     * returning entries in this order: /s/a holding x.jpg and sub/y.txt gives [/s/a, /s/a/x.jpg,
     * /s/a/sub, /s/a/sub/y.txt].
     */
    public static ArrayList<String> listAllFiles(File top) {
        ArrayList<String> result = new ArrayList<String>();
        Stack<File> dirStack = new Stack<File>();
        dirStack.push(top);

        while (!dirStack.empty()) {
            File dir = dirStack.pop();
            result.add(dir.getPath());
            File[] entries = dir.listFiles();
            if (null == entries) {
                continue;
            }
            for (File f : entries) {
                if (f.isFile()) {
                    if (!f.getName().startsWith(".")) {
                        result.add(f.getPath());
                    }
                } else {
                    dirStack.push(f);
                }
            }
        }
        return result;
    }

    @OnClick(R.id.btnCancel)
    public void onClickCancel() {
        selectedPaths.clear();
        // getFragments returns only fragments currently added, meaning the visible folder. Folders
        // on the back stack rebuild their flags from the now-empty set when their views are
        // recreated.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FolderFragment) {
                ((FolderFragment) fragment).refreshSelection();
            }
        }
        llShare.setVisibility(View.GONE);
    }

    /**
     * Only paths that are regular files become file URIs through Uri.fromFile; folder paths are
     * skipped. The MIME type stays application/octet-stream unless the set holds exactly one path
     * whose extension MimeTypeMap maps. Example: {/s/a.pdf} can give a specific type, while
     * {/s/a.pdf, /s/b.jpg} stays octet-stream.
     */
    @OnClick(R.id.btnShare)
    public void onClickShare() {
        if (selectedPaths.size() > 0) {
            ArrayList<String> arrPaths = new ArrayList<String>(selectedPaths);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // arrPaths is a copy of selectedPaths, so both sizes match and the index never runs
            // past the copy.
            for (int i = 0; i < selectedPaths.size(); i++) {
                File file = new File(arrPaths.get(i));
                if (file.isFile()) {
                    uris.add(Uri.fromFile(file));
                }
            }
            String mimeType = "application/octet-stream";
            // The size test counts folder paths too. A set of one folder plus one file therefore
            // keeps the generic type.
            if (selectedPaths.size() == 1) {
                File file = new File(arrPaths.get(0));
                String extension = AppUtils.getFileExtension(file);
                if (!TextUtils.isEmpty(extension)) {
                    String extensionType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (extensionType != null) {
                        // APK files are shared as zip
                        if (extensionType.equals("application/vnd.android.package-archive")) {
                            mimeType = "application/zip";
                        } else {
                            mimeType = extensionType;
                        }
                    }
                }
            }
            shareUriList(uris, mimeType);
        }
    }

    @Override
    public void setHasOptionsMenu(final boolean visible) {
        // Forwards the flag to every child fragment so that folder menus appear and disappear with
        // the parent's. Called from onCreate before any child exists, in which case the loop has
        // nothing to do. Exceptions are logged and ignored.
        super.setHasOptionsMenu(visible);
        try {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    fragment.setHasOptionsMenu(visible);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from menu_device, dropping any items added earlier
        // in the same pass.
        menu.clear();
        inflater.inflate(R.menu.menu_device, menu);
    }

    /**
     * Rebuilds the breadcrumb row. The first item is the "device" label, tagged with rootPath. It
     * is followed by one item per path segment from the storage level down, each tagged with the
     * cumulative path. Tapping an item opens its tagged path unless that path is already current.
     */
    public void updatePathBar(String path) {
        llPath.removeAllViews();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.path_item, llPath, false);
        TextView textView = view.findViewById(R.id.textFolder);
        View imageView = view.findViewById(R.id.image);
        imageView.setVisibility(View.GONE);
        textView.setText(R.string.device);
        textView.setTag(rootPath);
        llPath.addView(view);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				TextView textView = v.findViewById(R.id.textFolder);
				String tag = (String) textView.getTag();
				if (!tag.equals(currentPath)) {
					currentPath = tag;
					showFolder(currentPath);
				}
			}
		};

		view.setOnClickListener(onClickListener);
        if (!path.equals(rootPath)) {
            // A leading separator produces an empty first part, and the isEmpty check skips it.
            String[] parts = path.split(File.separator);
            // The click listener uses the currentPath field, not this running prefix.
            String crumbPath = "";
            boolean showCrumbs = false;
            for (String name : parts) {
                if (!name.isEmpty()) {
                    crumbPath += File.separator + name;
                    // Segments are shown only from the storage root onwards
                    if (!showCrumbs) {
                        if (FileUtil.listStorageRoots(context).size() > 1) {
                            if (FileUtil.listStorageRoots(context).contains(crumbPath)) {
                                showCrumbs = true;
                            }
                        } else {
                            // Example with one storage root /storage/emulated/0 and path
                            // /storage/emulated/0/DCIM/Camera. /storage and /storage/emulated fail
                            // startsWith, and /storage/emulated/0 is not longer than the root, so
                            // only DCIM and Camera are shown. With several roots, the storage's
                            // own segment is shown: /storage/sd/Music with /storage/sd as a root
                            // gives "sd" and "Music".
                            if (crumbPath.startsWith(rootPath) && crumbPath.length() > rootPath.length()) {
                                showCrumbs = true;
                            }
                        }
                    }
                    if (showCrumbs) {
                        View childView = LayoutInflater.from(getContext()).inflate(R.layout.path_item, llPath, false);
                        textView = childView.findViewById(R.id.textFolder);
                        textView.setText(name);
                        llPath.addView(childView);
                        textView.setTag(crumbPath);
                        childView.setOnClickListener(onClickListener);
                    }
                }
            }
        }
        // At this point textView is the last crumb added, or the "device" item when no crumb is
        // added, so the current folder is the one marked selected.
        textView.setSelected(true);
        // Posted with a delay so the scroll runs after the new crumbs are laid out. It scrolls to
        // the current crumb at the end of the row, which is the left edge in RTL.
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRtl()) {
                    horizontalScrollView.fullScroll(View.FOCUS_LEFT);
                } else {
                    horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 100);
    }

    /**
     * APK icons come from AppUtils. For images, the method first looks up the MediaStore row whose
     * DATA equals this exact path and decodes that row's thumbnail. If there is no such thumbnail,
     * it falls back to MediaUtil.decodeScaledBitmap on the file itself with 256, 256. Returns null
     * for other types, or when neither decode produces a bitmap.
     */
    public static Drawable getFileIcon(Context context, String path) {
        if (path.toLowerCase().endsWith(".apk")) {
            return AppUtils.getApkIcon(context, path);
        } else if (isImageFile(path)) {
            Bitmap bitmap = null;
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            String selection = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = {path};
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String thumbPath = getThumbnailPath(context, id);
                    if (thumbPath != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves
                        // the memory each thumbnail takes. It drops transparency.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        bitmap = BitmapFactory.decodeFile(thumbPath, options);
                    }
                }
                cursor.close();
            }
            if (bitmap == null) {
                bitmap = MediaUtil.decodeScaledBitmap(path, 256, 256);
            }
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return null;
    }

    /**
     * Returns the DATA path of the thumbnail row for imageId only if that file still exists.
     * Returns null when the query yields no cursor, no row matches, or the file is gone.
     */
    public static String getThumbnailPath(Context context, long imageId) {
        String thumbnailPath = null;
        String[] projection = {MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection, selection, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            File file = new File(path);
            if (file.exists()) {
                thumbnailPath = path;
            }
        }
        cursor.close();
        return thumbnailPath;
    }

    /**
     * Decides the direction from the first character of the default locale's display name. A
     * display name that begins with an Arabic or Hebrew letter gives true. An empty display name,
     * such as that of Locale.ROOT, makes charAt(0) throw.
     */
    public static boolean isRtl() {
        return isRtlLocale(Locale.getDefault());
    }

    public static boolean isRtlLocale(Locale locale) {
        final byte directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * Checks for a directory first, then each extension group in order, ignoring case. Names that
     * match no group keep icon_unknown. Example: "Report.DOCX" gives icon_doc.
     */
    public static int getIconForFile(File file) {
        int icon = R.drawable.icon_unknown;
        String name = file.getName();
        if (file.isDirectory()) {
            icon = R.drawable.icon_folder;
        } else if (name.toLowerCase().endsWith(".pdf")) {
            icon = R.drawable.icon_pdf;
        } else if (name.toLowerCase().endsWith(".txt")) {
            icon = R.drawable.icon_txt;
        } else if (name.toLowerCase().endsWith(".xls") || name.toLowerCase().endsWith(".xlsx")) {
            icon = R.drawable.icon_xls;
        } else if (name.toLowerCase().endsWith(".zip") || name.toLowerCase().endsWith(".rar") || name.toLowerCase().endsWith(".gz")) {
            icon = R.drawable.icon_zip;
        } else if (name.toLowerCase().endsWith(".doc") || name.toLowerCase().endsWith(".docx") || name.toLowerCase().endsWith(".wps")) {
            icon = R.drawable.icon_doc;
        } else if (name.toLowerCase().endsWith(".ppt") || name.toLowerCase().endsWith(".pptx")) {
            icon = R.drawable.icon_ppt;
        } else if (name.toLowerCase().endsWith(".html") || name.toLowerCase().endsWith(".xml")) {
            icon = R.drawable.icon_doc_default;
        } else if (name.toLowerCase().endsWith(".mp3") || name.toLowerCase().endsWith(".aac") ||
                name.toLowerCase().endsWith(".wav") || name.toLowerCase().endsWith(".ogg") ||
                name.toLowerCase().endsWith(".wma") || name.toLowerCase().endsWith(".amr") ||
                name.toLowerCase().endsWith(".flac")) {
            icon = R.drawable.icon_audio;
        } else if (name.toLowerCase().endsWith(".mp4") || name.toLowerCase().endsWith(".rmvb") ||
                name.toLowerCase().endsWith(".3gp") || name.toLowerCase().endsWith(".mpg") ||
                name.toLowerCase().endsWith(".wmv") || name.toLowerCase().endsWith(".flv")) {
            icon = R.drawable.icon_video;

        } else if (name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".jpg") ||
                name.toLowerCase().endsWith(".bmp") || name.toLowerCase().endsWith(".jpeg")) {
            icon = R.drawable.icon_image;
        } else if (name.toLowerCase().endsWith(".apk")) {
            icon = R.drawable.icon_app_default;
        }
        return icon;
    }

    /**
     * An extension test only, using the same four suffixes as the image group in getIconForFile.
     * "photo.JPG" counts; "photo.webp" does not.
     */
    public static boolean isImageFile(String path) {
        return path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpg") ||
                path.toLowerCase().endsWith(".bmp") || path.toLowerCase().endsWith(".jpeg");
    }

    /**
     * Folders always sort before files. sortType 0 sorts by name A–Z, 1 by name Z–A, 2 by size
     * ascending, 3 by size descending, 4 by modification time oldest first, and 5 newest first.
     * Any other value falls back to name A–Z, and names always compare ignoring case. Example:
     * with sortType 2, b.txt (5 bytes) comes before a.txt (10 bytes).
     */
    public static class FileComparator implements Comparator<FileItem> {
        private int sortType;

        public FileComparator(int sortType) {
            this.sortType = sortType;
        }

        public int compare(FileItem e1, FileItem e2) {
            File f1 = new File(e1.filePath);
            File f2 = new File(e2.filePath);
            if (f1.isDirectory() && f2.isFile())
                return -1;
            else if (f1.isFile() && f2.isDirectory())
                return 1;
            else {
                // Directories have no size, so size sorting falls back to name
                if (f1.isDirectory() && f2.isDirectory()) {
                    if (sortType == 0) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    } else if (sortType == 1) {
                        return f2.getName().compareToIgnoreCase(f1.getName());
                    } else if (sortType == 4) {
                        return compareLong(f1.lastModified(), f2.lastModified());
                    } else if (sortType == 5) {
                        return compareLong(f2.lastModified(), f1.lastModified());
                    }
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
                if (sortType == 0) {
                    return f1.getName().compareToIgnoreCase(f2.getName());
                } else if (sortType == 1) {
                    return f2.getName().compareToIgnoreCase(f1.getName());
                } else if (sortType == 4) {
                    return compareLong(f1.lastModified(), f2.lastModified());
                } else if (sortType == 5) {
                    return compareLong(f2.lastModified(), f1.lastModified());
                } else if (sortType == 2) {
                    return compareLong(f1.length(), f2.length());
                } else if (sortType == 3) {
                    return compareLong(f2.length(), f1.length());
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        }

        /**
         * Returns only the sign. Subtracting the two longs and casting to int could overflow and
         * flip the sign when the values are far apart.
         */
        public int compareLong(long a, long b) {
            if (a > b) {
                return 1;
            } else if (a < b) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
