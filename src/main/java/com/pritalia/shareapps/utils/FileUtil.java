/*
 * Gathers file-system helpers for shared files: it creates category folders under a fixed folder
 * in public Downloads, sorts paths into FileType buckets by extension, finds storage volume roots,
 * and opens files or folders through intents. listStorageRoots fills the static storagePaths and
 * externalStoragePath once and serves the cached list afterwards. openFile, openFolder and
 * openFileManager form one chain: directories go to a file manager, split-APK bundles go to the
 * in-app installer, and everything else goes to an ACTION_VIEW intent typed from the extension.
 */
package com.pritalia.shareapps.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.pritalia.share.R;
import com.pritalia.shareapps.apps.InstallApksActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtil {
    public enum FileType {
        APP("app"), AUDIO("audio"), IMAGE("image"), VIDEO("video"), FILES("file"), BACKUP("backup");

        private String label;

        private FileType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Evaluated once when the class loads; every category and backup path is built beneath it.
     */
    public static final String rootDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "EasyShare";

    /**
     * Cache filled by the first listStorageRoots call and returned unchanged by later calls,
     * whatever context they pass.
     */
    public static ArrayList<String> storagePaths;
    /**
     * Set by listStorageRoots to the last storage root it judged not to be the primary volume;
     * stays null if none was found.
     */
    public static String externalStoragePath;

    /**
     * Creates the folder on demand and returns its path whether or not mkdirs succeeded, so
     * callers still must handle a missing directory.
     */
    public static String getCategoryPath(FileType type) {
        File folderPath = new File(rootDirectory, type.getLabel());
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        return folderPath.getPath();
    }

    public static String getBackupPath() {
        String folderPath = rootDirectory + File.separator + FileType.BACKUP.getLabel();
        File backupPath = new File(folderPath);
        if (!backupPath.exists()) {
            backupPath.mkdirs();
        }
        return folderPath;
    }

    public static DocumentFile getBackupDocumentFile() {
        File directory = new File(rootDirectory, FileType.BACKUP.getLabel());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return DocumentFile.fromFile(directory);
    }

    /**
     * Matches the lowercased path's ending against fixed extension lists, tested in the order APP,
     * AUDIO, VIDEO, IMAGE; anything else is FILES. For example, "Song.MP3" is AUDIO, while
     * "bundle.apks" is FILES because it does not end in ".apk". filePath must be non-null.
     */
    public static FileType getFileType(String filePath) {
        if (filePath.toLowerCase().endsWith(".apk")) {
            return FileType.APP;
        } else if (filePath.toLowerCase().endsWith(".mp3") || filePath.toLowerCase().endsWith(".aac") || filePath.toLowerCase().endsWith(".wav")
                || filePath.toLowerCase().endsWith(".ogg") || filePath.toLowerCase().endsWith(".wma") || filePath.toLowerCase().endsWith(".amr")) {
            return FileType.AUDIO;
        } else if (filePath.toLowerCase().endsWith(".mp4") || filePath.toLowerCase().endsWith(".rmvb") || filePath.toLowerCase().endsWith(".3gp")
                || filePath.toLowerCase().endsWith(".mpg") || filePath.toLowerCase().endsWith(".wmv") || filePath.toLowerCase().endsWith(".flv")) {
            return FileType.VIDEO;
        } else if (filePath.toLowerCase().endsWith(".png") || filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".bmp")
                || filePath.toLowerCase().endsWith(".jpeg")) {
            return FileType.IMAGE;
        } else {
            return FileType.FILES;
        }
    }

    /**
     * Returns volume root paths, with the primary storage first on API 19 and above. The primary
     * root is the canonical form of /sdcard when readable, else the external storage directory;
     * another path counts as external when neither its absolute nor its canonical path starts with
     * that root.
     */
    public static ArrayList<String> listStorageRoots(Context context) {
        if (storagePaths != null) {
            return storagePaths;
        }
        storagePaths = new ArrayList<>();
        String canonicalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File root = new File("/sdcard");
        if (root.exists() && root.canRead()) {
            try {
                // Resolving /sdcard through symlinks lets the startsWith checks below match paths
                // the platform reports under their real location.
                canonicalPath = root.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                storagePaths.add(canonicalPath);
                // Gives one app-specific directory per volume, with null entries for volumes that
                // are not available, hence the null check.
                File[] dirs = context.getExternalFilesDirs(null);
                if (dirs != null) {
                    for (File dir : dirs) {
                        if (dir != null) {
                            String path = dir.getAbsolutePath();
                            boolean isInternal = path.startsWith(canonicalPath);
                            try {
                                if (dir.getCanonicalPath().startsWith(canonicalPath)) {
                                    isInternal = true;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (!isInternal) {
                                // Strip Android/data/<package>/files to reach the volume root
                                externalStoragePath = dir.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
                                // If several removable volumes exist, each is listed, but
                                // externalStoragePath ends up holding the last one.
                                storagePaths.add(externalStoragePath);
                            }
                        }
                    }
                }
            }
        } else {
            // Before API 19 there is no per-volume API, so the writable children of /mnt, or of
            // /storage when /mnt is missing, are taken as storage roots.
            File fsRoot = new File("/mnt");
            if (!fsRoot.exists()) {
                fsRoot = new File("/storage");
                if (!fsRoot.exists()) {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        storagePaths.add(canonicalPath);
                    }
                    // This early return can hand back an empty list when storage is not mounted,
                    // and that list stays cached.
                    return storagePaths;
                }
            }
            File[] list = fsRoot.listFiles();
            if (list != null) {
                // 在存储的目录下采用遍历形式添加
                for (File f : list) {
                    try {
                        if (isWritable(f)) {
                            String path = f.getCanonicalPath();
                            storagePaths.add(path);
                            String absPath = f.getAbsolutePath();
                            boolean isInternal = absPath.startsWith(canonicalPath);
                            try {
                                if (f.getCanonicalPath().startsWith(canonicalPath)) {
                                    isInternal = true;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (!isInternal) {
                                externalStoragePath = path;
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        // On API 19 and above an unmounted primary volume leaves the list empty, so the primary
        // root is added as a fallback.
        if (storagePaths.size() == 0) {
            storagePaths.add(canonicalPath);
        }
        return storagePaths;
    }

    public static boolean isWritable(File f) {
        return f != null && f.exists() && f.canWrite();
    }

    public static void openFolder(Context context, String filePath) {
        openFileManager(context, filePath);
    }

    /**
     * Resolution order: a directory opens the file manager; on API 21 and above a ".apks" file
     * opens InstallApksActivity; any other file is offered to viewer apps.
     */
    public static void openFile(Context context, String filePath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            openFolder(context, filePath);
            return;
        }
        if (file.getName().endsWith(".apks") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Split APK bundles are opened in the in-app installer
            String appName = file.getName();
            // The display name is the text before the first underscore, e.g. "Maps_1.0.apks" gives
            // "Maps"; a name with no underscore, or one starting with it, is passed whole.
            if (file.getName().indexOf("_") > 0) {
                appName = file.getName().substring(0, file.getName().indexOf("_"));
            }
            context.startActivity(new Intent(context, InstallApksActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.fromFile(file)).putExtra(
                    "name", appName));
            return;
        }
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        String extension = AppUtils.getFileExtension(new File(filePath));
        String mimeType = "application/octet-stream";
        if (!TextUtils.isEmpty(extension)) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null)
                mimeType = type;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), mimeType);
        } else {
            viewIntent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
        }

        // NEW_TASK is needed because context may not be an Activity; the read grant lets the
        // receiving app open the content URI.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openFileManager(Context context, String path) {
        // On devices passing the manufacturer check, the vendor file manager is launched at path
        // if installed; otherwise the system downloads screen opens, which ignores path.
        if (isSamsungDevice()) {
            final Intent samsungIntent = context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
            if (samsungIntent != null) {
                samsungIntent.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
                samsungIntent.putExtra("samsung.myfiles.intent.extra.START_PATH", path);
                context.startActivity(samsungIntent);
                return;
            }
        }

        try {
            context.startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.install_file_manager, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same extension lookup as openFile, but the APK type is reported as zip, e.g. "app.apk" gives
     * "application/zip" while "notes.txt" gives "text/plain".
     */
    public static String getMimeType(String filePath) {
        String extension = AppUtils.getFileExtension(new File(filePath));

        String mimeType = "application/octet-stream";
        if (!TextUtils.isEmpty(extension)) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null)
                mimeType = type;
            if (mimeType.equals("application/vnd.android.package-archive"))
                mimeType = "application/zip";
        }

        return mimeType;
    }

    public static boolean isSamsungDevice() {
        final String manufacturer = Build.MANUFACTURER;
        // Case-insensitive match on Build.MANUFACTURER; null counts as no match.
        return manufacturer == null ? false : manufacturer.toLowerCase().equals("samsung");
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not visible to this app,
     * which is turned into false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
