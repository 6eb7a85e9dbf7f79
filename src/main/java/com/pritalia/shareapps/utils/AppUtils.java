/*
 * Static helpers that find, describe, pack and install Android packages, both single .apk files
 * and .apks archives, which are zip files holding split apks with a base.apk among them.
 * collectApkFiles walks a document tree, and scanAppInfos turns each file it finds into an
 * ApkFileInfo, read by PackageManager or by readApksInfo, and hands each one to a callback.
 * getFilePath maps a DocumentFile to a filesystem path for the readers that need one, and gives ""
 * when it cannot. installApk sends a single apk to the system installer screen, while a .apks goes
 * through installFromFile, installFromStream and writeSessionEntry into a PackageInstaller
 * session. packSplitsToZip builds such an archive from split paths, and the icon methods read a
 * package's image.
 */
package com.pritalia.shareapps.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.pritalia.shareapps.model.FileItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Has no fields, so no state is kept between calls and the methods can be used in any order.
 */
public class AppUtils {


    /**
     * Представляет элемент в списке файлов.
     *
     */
    public static class AppInfoBase extends FileItem {
        /**
         * ID пакета.
         */
        public String packageName;


        /**
         * Версия.
         */
        public String versionName;

        /**
         * Размер.
         */
        public String sizeText;

        /**
         * Дата изменения или установки.
         */
        public String dateText;
    }


    /**
     * Данные об установленном приложении.
     *
     */
    public static class InstalledAppInfo extends AppInfoBase {

        /**
         * Set from ApplicationInfo.FLAG_SYSTEM by getInstalledAppInfo.
         */
        public boolean isSystemApp;
        public List<String> splitPaths;

        /**
         * Filled from publicSourceDir, the base apk of the installed package, which
         * getInstalledAppInfo also measures for size and date.
         */
        public String sourcePath;

        public InstalledAppInfo() {
            new ArrayList<String>();
        }
    }

    /**
     * Данные об apk или apks файле.
     *
     */
    public static class ApkFileInfo extends AppInfoBase {

        /**
         * Файл apk
         */
        public DocumentFile apkFile;

        /**
         * readApksInfo stores here the icon path named in the base.apk manifest, not a file path;
         * the single-apk branch of scanAppInfos leaves it null.
         */
        public String sourcePath;

    }

    /**
     * Копируем файл.
     */
    public static boolean copyUriToFile(Context context, Uri uriFrom, DocumentFile fileTo) {
        // Buffered wrappers and raw streams are kept apart so the finally block can close every
        // one that was opened, whichever step failed.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uriFrom);
            in = new BufferedInputStream(inputStream);
            outputStream = context.getContentResolver().openOutputStream(fileTo.getUri());
            out = new BufferedOutputStream(outputStream);
            // Copies in 100 KB chunks until read returns -1; any exception returns false and may
            // leave fileTo partly written.
            byte[] buffer = new byte[100 * 1024];
            boolean eofReached = false;
            while (!eofReached) {
                int n = in.read(buffer);
                if (n == -1) {
                    eofReached = true;
                } else {
                    out.write(buffer, 0, n);
                }
            }
            // Flushing here makes a write error land in the catch and return false, instead of
            // surfacing in the finally block where it is only printed.
            out.flush();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Установка файла. (.apks file).
     */
    public static boolean installFromFile(Context context, DocumentFile splitsFile, PendingIntent statusIntent) throws IOException {
        // Throws IOException when the document cannot be opened; the stream opened here is closed
        // by installFromStream.
        String filePath = getFilePath(splitsFile);

        // getFilePath gives "" for a document outside the primary volume, which is opened through
        // its uri instead.
        return installFromStream(context, filePath.isEmpty() ? context.getContentResolver().openInputStream(splitsFile.getUri()) : new FileInputStream(filePath), statusIntent);
    }


    /**
     * Получение информации об установленном приложении.
     */
    public static InstalledAppInfo getInstalledAppInfo(Context context, String packageName) {
        PackageManager pm;
        InstalledAppInfo appInfo = null;
        try {
            pm = context.getPackageManager();
            // For an unknown package getPackageInfo throws before appInfo exists, so null is
            // returned; a failure after that point returns the partly filled object.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            appInfo = new InstalledAppInfo();
            appInfo.title = packageInfo.applicationInfo.loadLabel(pm).toString();
            appInfo.packageName = packageInfo.packageName;
            appInfo.versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            Drawable appImage = packageInfo.applicationInfo.loadIcon(pm);
            appInfo.sourcePath = packageInfo.applicationInfo.publicSourceDir;
            appInfo.isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

            // Only the publicSourceDir file is measured, so split apks of the package add nothing
            // to size.
            File file = new File(packageInfo.applicationInfo.publicSourceDir);
            appInfo.size = file.length();
            appInfo.sizeText = formatSize(appInfo.size);
            long lastModified = file.lastModified();
            // On API 9 and above the date is the package's first install time; the file
            // modification time is kept only on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                lastModified = packageInfo.firstInstallTime;
            }
            // Uses the device's default locale and time zone; the same pattern is used for apk
            // files in scanAppInfos.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            appInfo.dateModified = lastModified;
            appInfo.dateText = simpleDateFormat.format(new Date(lastModified));

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Читаем изображение из base.apk внутри apks файла.
     */
    public static Bitmap getApksEntryBitmap(Context ctx, String apksPath, String entryName) {
        Bitmap result = null;
        // The zip file closes with its inner streams also when reading or decoding throws.
        try (ZipFile zipFile = new ZipFile(apksPath)) {
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                // Only the first entry named base.apk, in any letter case, is searched; the break
                // after it ends the outer loop.
                if (zipEntry.getName().equalsIgnoreCase("base.apk")) {
                    // ищем нужный элемент внутри base.apk
                    ZipInputStream baseStream = new ZipInputStream(zipFile.getInputStream(zipEntry));
                    // Names inside base.apk are matched exactly, with case; decodeStream reads
                    // from the start of the matching entry's data. The result stays null if
                    // nothing matches or the data is not an image.
                    for (ZipEntry entry = baseStream.getNextEntry(); entry != null; entry = baseStream.getNextEntry()) {
                        if (entry.getName().equals(entryName)) {
                            result = BitmapFactory.decodeStream(baseStream);
                            break;
                        }
                    }
                    baseStream.close();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Called once for each file that scanAppInfos could read, in the order collectApkFiles listed
     * them.
     */
    public interface AppInfoCallback {
        void onAppInfo(ApkFileInfo apkFileInfo);
    }


    /**
     * считываем информацию apk файлов.
     */
    public static void scanAppInfos(DocumentFile targetDirectory, Context context, AppInfoCallback callback) {
        ApkFileInfo applyAppInfo;
        List<DocumentFile> allAppFiles = new ArrayList<>();
        // The whole tree is listed first; each file is then read and reported on its own, so
        // results come in one by one and no list is returned.
        collectApkFiles(targetDirectory, allAppFiles);

        PackageManager pm;

        pm = context.getPackageManager();

        DisplayMetrics metrics = new DisplayMetrics();
        try {
            metrics.setToDefaults();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (DocumentFile f : allAppFiles) {
            try {
                // A document off the primary volume yields "" here; the single-apk branch then
                // cannot parse it and the file ends in the catch below.
                String appFilePath = getFilePath(f);

                applyAppInfo = null;

                ApkFileInfo fileInfo = new ApkFileInfo();
                fileInfo.title = "";

                // This test is case-sensitive, unlike collectApkFiles, so a name ending in ".APKS"
                // takes the single-apk branch.
                if (appFilePath.endsWith(".apks")) {
                    // ==== пакет под кучу сплитов
                    fileInfo = readApksInfo(appFilePath);
                } else {
                    // getPackageArchiveInfo returns null for a file it cannot parse, so the field
                    // access throws and the file is skipped.
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(appFilePath, 0);
                    fileInfo.title = "";
                    fileInfo.packageName = packageInfo.packageName;
                    int versionCode = packageInfo.versionCode;
                    fileInfo.versionName = packageInfo.versionName;
                    // Pointing both source paths at the archive lets loadLabel read the label from
                    // the apk's own resources.
                    packageInfo.applicationInfo.sourceDir = appFilePath;
                    packageInfo.applicationInfo.publicSourceDir = appFilePath;

                    // получаем из него LABEL
                    CharSequence label = packageInfo.applicationInfo.loadLabel(pm);
                    if (label != null) {
                        fileInfo.title = label.toString();
                    }
                }
                // если не получили имя то вытаскиваем из файла.
                if (TextUtils.isEmpty(fileInfo.title)) {
                    String name = f.getName();
                    int ind = name.indexOf('_');
                    if (ind > 0) {
                        fileInfo.title = name.substring(0, ind);
                    } else {
                        fileInfo.title = name;
                    }
                }

                applyAppInfo = fileInfo;


                if (applyAppInfo != null) {
                    applyAppInfo.apkFile = f;
                    // Date and size always come from the document itself; neither branch above
                    // fills them.
                    applyAppInfo.dateModified = f.lastModified();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    applyAppInfo.dateText = simpleDateFormat.format(new Date(applyAppInfo.dateModified));
                    applyAppInfo.size = f.length();
                    applyAppInfo.sizeText = formatSize(applyAppInfo.size);
                    // добавляем
                    if (callback != null) {
                        callback.onAppInfo(applyAppInfo);
                    }
                }
            } catch (Exception ex) {
                // A failure costs only the current file; the loop goes on and no error reaches the
                // caller.
                ex.printStackTrace();
            }
        }
    }


    /**
     * Считываем параметры apks файла.
     *
     */
    public static ApkFileInfo readApksInfo(String apksPath) throws IOException {
        ApkFileInfo result = null;
        // Opened outside the try, so a path that is not a zip throws IOException straight to the
        // caller.
        ZipFile zipFile = new ZipFile(apksPath);
        try {
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            // ищем в нем apk файлы
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                // The loop does not stop at a match: with several base.apk entries, the last one
                // parsed wins; with none, null is returned.
                if (zipEntry.getName().equalsIgnoreCase("base.apk")) {
                    // получаем информацию о apk файле.
                    net.dongliu.apk.parser.ByteArrayApkFile apkReader = new net.dongliu.apk.parser.ByteArrayApkFile(net.dongliu.apk.parser.utils.Inputs.readAllAndClose(zipFile.getInputStream(zipEntry)));
                    net.dongliu.apk.parser.bean.ApkMeta apkMeta = apkReader.getApkMeta();
                    if (apkMeta != null) {
                        result = new ApkFileInfo();
                        if (apkMeta.getLabel() != null)
                            result.title = apkMeta.getLabel();
                        result.packageName = apkMeta.getPackageName();
                        apkMeta.getVersionCode().longValue();
                        result.versionName = apkMeta.getVersionName();
                        // This manifest icon path is the kind of name getApksEntryBitmap looks up
                        // inside base.apk.
                        result.sourcePath = apkMeta.getIcon();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
        return result;
    }

    /**
     * Получаем список apk файлов, имя которых начинается с указанного префикса.
     */
    public static List<AppUtils.ApkFileInfo> findAppsByPrefix(Context context, String packagePrefix) {
        List<ApkFileInfo> allItems = new ArrayList<>();
        ApkFileInfo info;
        List<DocumentFile> allSplitsFiles = new ArrayList<>();

        // Matches only the start of the file name, with case; an empty prefix matches every apk
        // and .apks file. Items carry just the document and its date, no package data.
        DocumentFile targetDirectory = FileUtil.getBackupDocumentFile();

        collectApkFiles(targetDirectory, allSplitsFiles);
        for (DocumentFile file : allSplitsFiles) {
            try {
                String fileName = file.getName();
                if (fileName.startsWith(packagePrefix)) {
                    info = new ApkFileInfo();
                    info.apkFile = file;
                    info.dateModified = file.lastModified();
                    allItems.add(info);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        FileItem.sort(allItems, 4);
        return allItems;
    }



    /**
     * Установка из потока apks файла.
     */
    public static boolean installFromStream(Context context, InputStream apksStream, PendingIntent statusIntent) throws IOException {

        // PackageInstaller needs API 21; installApk checks the version before reaching here
        // through installFromFile.
        PackageManager packageManager = context.getPackageManager();
        PackageInstaller packageInstaller = packageManager.getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);

        // The session is created before any data is read; the catch below abandons it when reading
        // or writing throws IOException.
        int sessionId = packageInstaller.createSession(params);

        ZipInputStream splitsZipStream = new ZipInputStream(apksStream);

        try {
            ZipEntry splitEntry = splitsZipStream.getNextEntry();

            // Each zip entry becomes one session entry with the same name; getSize can be -1 for a
            // streamed entry, which openWrite accepts as an unknown length.
            while (splitEntry != null) {
                writeSessionEntry(packageInstaller, sessionId, splitEntry.getName(), splitsZipStream, splitEntry.getSize());
                splitEntry = splitsZipStream.getNextEntry();
            }

            splitsZipStream.closeEntry();
        } catch (IOException e) {
            // A split that cannot be read or written leaves no half-written session behind.
            packageInstaller.abandonSession(sessionId);
            throw e;
        } finally {
            splitsZipStream.close();
        }

        // Reopened by id because writeSessionEntry closes its handle after each entry; the session
        // lives on until commit or abandon.
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        // The result of the install arrives later through statusIntent. The true returned here
        // only means the commit was sent.
        session.commit(statusIntent.getIntentSender());
        session.close();

        return true;
    }

    /**
     * Записываем элемент в сессию установки.
     */
    private static boolean writeSessionEntry(final PackageInstaller packageInstaller, final int sessionId, final String entryName, final InputStream in, long sizeBytes) throws IOException {

        OutputStream out = null;
        PackageInstaller.Session session = null;
        boolean result = true;
        session = packageInstaller.openSession(sessionId);
        try {
            // Starts at offset 0; reading until -1 on a ZipInputStream stops at the end of the
            // current entry, so each call copies exactly one split.
            out = session.openWrite(entryName, 0, sizeBytes);
            byte[] buffer = new byte[65536];
            int c;
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            // fsync makes the written bytes durable in the session before the stream is closed.
            session.fsync(out);
        } finally {
            if (out != null) {
                out.close();
            }
            session.close();
        }

        return result;
    }



    /**
     * Установка apk или apks файла.
     */
    public static void installApk(Context ctx, DocumentFile apkFile, PendingIntent statusIntent) {
        // The extension test is case-sensitive. A .apks is installed only on API 21 and above and
        // nothing happens below that; errors are only printed, and the install result comes later
        // through statusIntent.
        if (apkFile.getName().endsWith(".apks")) {
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    installFromFile(ctx, apkFile, statusIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            // старая установка apk файлов.
            Intent promptInstall = new Intent();
            promptInstall.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets ctx be an application or service context when starting the installer
            // screen.
            promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A document outside the primary volume has no path and goes out by its own uri.
            String apkPath = getFilePath(apkFile);
            // getUriForFile throws when no provider under this authority covers the path, and that
            // is not caught here; the read grant below lets the installer open the uri.
            promptInstall.setDataAndType(apkPath.isEmpty() ? apkFile.getUri() :
                    FileProvider.getUriForFile(ctx,
                            ctx.getPackageName() + ".fileprovider",
                            new File(apkPath)),
                    "application/vnd.android.package-archive");
            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(promptInstall);
        }
    }


    /**
     * получаем иконку приложения для одного apk файла.
     */
    public static Drawable getApkIcon(Context ctx, String apkPath) {
        Drawable result = null;

        // Both Exception and OutOfMemoryError are caught, so the method returns null, or the last
        // drawable set, instead of throwing.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);

            // пробуем вытащить название приложения и логотип.
            packageInfo.applicationInfo.sourceDir = apkPath;
            packageInfo.applicationInfo.publicSourceDir = apkPath;
            // получаем ICON
            result = packageInfo.applicationInfo.loadIcon(pm);
            if (result == null) {
                result = packageInfo.applicationInfo.loadLogo(pm);
            }

            if (result != null && result instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) result).getBitmap();
                // Bitmaps larger than 192*192*4 = 147,456 bytes are scaled: a 256x256 ARGB_8888
                // icon uses 1024*256 = 262,144 bytes and becomes 192x192, which also squares a
                // non-square image. An exact 192x192 at 4 bytes per pixel is kept.
                if ((b.getRowBytes() * b.getHeight()) > 192 * 192 * 4) {
                    final int targetSize = 192;
                    Bitmap bm = Bitmap.createScaledBitmap(b, targetSize, targetSize, false);
                    result = new BitmapDrawable(ctx.getResources(), bm);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {

        }
        return result;
    }


    /**
     * получаем иконку приложения.
     *
     */
    public static Drawable getApkIconForEntry(Context ctx, String packagePath, String iconEntryName) {
        Drawable result = null;
        // For .apks, iconEntryName is the path of an entry inside base.apk.
        if (packagePath.endsWith(".apks")) {
            // A missing entry or an undecodable image leaves result null; this branch does no
            // downscaling.
            Bitmap resultBitmap = getApksEntryBitmap(ctx, packagePath, iconEntryName);
            if (resultBitmap != null) {
                result = new BitmapDrawable(ctx.getResources(), resultBitmap);
            }
        } else {
            try {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(packagePath, 0);
                // пробуем вытащить название приложения и логотип.
                packageInfo.applicationInfo.sourceDir = packagePath;
                packageInfo.applicationInfo.publicSourceDir = packagePath;
                // получаем ICON
                result = packageInfo.applicationInfo.loadIcon(pm);
                if (result == null) {
                    result = packageInfo.applicationInfo.loadLogo(pm);
                }

                if (result != null && result instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable) result).getBitmap();
                    // Same 147,456-byte limit and 192x192 scaling as in getApkIcon.
                    if ((b.getRowBytes() * b.getHeight()) > 192 * 192 * 4) {
                        final int targetSize = 192;
                        Bitmap bm = Bitmap.createScaledBitmap(b, targetSize, targetSize, false);
                        result = new BitmapDrawable(ctx.getResources(), bm);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError error) {

            }
        }
        return result;
    }


    /**
     * Depth-first: a subdirectory's files are added at the point where it appears in the listing.
     * The list is only appended to, never cleared, so any earlier items stay.
     */
    public static void collectApkFiles(DocumentFile directory, List<DocumentFile> result) {
        // получаем список всех файлов и директорий
        DocumentFile[] filesFromCurrentDirectory = directory.listFiles();
        // A null or empty listing ends the walk for this directory.
        if (filesFromCurrentDirectory != null && filesFromCurrentDirectory.length != 0) {
            for (DocumentFile file : filesFromCurrentDirectory) {
                if (file.isDirectory()) {
                    collectApkFiles(file, result);
                } else {
                    // проверяем, что у файла расширение .apk или .apks
                    String fileName = file.getName();
                    // Case-insensitive, so "App.APK" counts; a document with no name is skipped.
                    boolean isApk = !TextUtils.isEmpty(fileName) && (fileName.toLowerCase().endsWith(".apk") || fileName.toLowerCase().endsWith(".apks"));
                    if (isApk) {
                        result.add(file);
                    }
                }
            }
        }
    }

    /**
     * Получаем строку с размером файла
     *
     */
    public static String formatSize(long size) {
        // Below 1000 bytes the exact count is shown, e.g. 999 gives "999 B".
        if (size < 1000)
            return size + " " + "B";
        // From 1000 to 1,023,999 bytes, KB with no decimals: 1500/1024 = 1.46 gives "1 KB", and
        // 1000 itself gives 0.98, shown as "1 KB".
        if (size >= 1000 && size < 1024 * 1000)
            return new DecimalFormat("#").format(size / (double) 1024) + " " + "KB";
        // From 1,024,000 bytes up to below 1024*1024*1000, MB with one decimal:
        // 1,500,000/1,048,576 = 1.43 gives "1.4 MB".
        if (size >= 1024 * 1000 && size < 1024L * 1024 * 1000)
            return new DecimalFormat("#.0").format(size / (double) (1024 * 1024)) + " " + "MB";

        // The rest in GB with two decimals: 2,000,000,000/1,073,741,824 = 1.86 gives "1.86 GB";
        // 1024^3 is 2^30 and fits in an int.
        return new DecimalFormat("#.00").format(size / (double) (1024 * 1024 * 1024)) + " " + "GB";
    }

    /**
     * возвращает расширение файла.
     *
     */
    public static String getFileExtension(File file) {
        String result = "";
        if (file != null) {
            String name = file.getName();
            int dot = name.lastIndexOf(".");
            // dot > 0 rules out names like ".nomedia", and the upper bound rules out a trailing
            // dot; "A.Tar.GZ" gives "gz".
            if (dot > 0 && dot < name.length() - 1) {
                result = name.substring(dot + 1).toLowerCase();
            }
        }
        return result;
    }




    /**
     * Собираем установочные файлы в zip файл.
     */
    public static boolean packSplitsToZip(Context ctx, List<String> srcSplitsPaths, DocumentFile zippedSplitsFile) {
        ZipOutputStream out = null;

        boolean result = false;
        try {

            // Any failure opening the document skips every entry and returns false.
            out = new ZipOutputStream(ctx.getContentResolver().openOutputStream(zippedSplitsFile.getUri()));
            // STORED equals 0, so this sets compression level 0 and the split data goes in
            // uncompressed.
            out.setLevel(ZipOutputStream.STORED);

            for (String filePath : srcSplitsPaths) {
                BufferedInputStream inputStream = null;
                InputStream entryStream = null;
                File srcFile = new File(filePath);
                Logger.debugWithTag("AppUtils","extractSplits: src "+srcFile);
                // The entry name is only the file name, so a second source with the same name
                // makes putNextEntry throw; that file is caught and left out.
                ZipEntry entry = new ZipEntry(srcFile.getName());

                try {
                    out.putNextEntry(entry);
                    entryStream = new FileInputStream(srcFile);
                    inputStream = new BufferedInputStream(entryStream);
                    byte[] buffer = new byte[100 * 1024];
                    int n;
                    while ((n = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.closeEntry();
                    // Becomes true after the first entry written in full, so true means at least
                    // one split was packed, not all of them.
                    result = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (entryStream != null) {
                            entryStream.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A close failure ends the loop, leaving later sources unpacked.
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // finish writes the zip's central directory before close; a failure here is
                    // only printed and does not change result.
                    out.finish();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }

    /**
     * Returns "" for null or an unresolved document; installFromFile and installApk treat "" as a
     * signal to use the document's own uri.
     */
    public static String getFilePath(DocumentFile contentFile) {
        if (contentFile == null){
            return "";
        }
        if ("file".equalsIgnoreCase(contentFile.getUri().getScheme())){
            return contentFile.getUri().getPath();
        }
        // On API 21 and above a content uri is mapped through its document id; older releases
        // return the uri path as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return getStoragePath(contentFile.getUri());
        }
        return contentFile.getUri().getPath();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getStoragePath(Uri uri) {
        // Expects a document uri. An id such as "primary:Download/app.apk" gives the external
        // storage directory plus "/Download/app.apk", "primary" alone gives that directory, and
        // any other volume gives "".
        String docId = DocumentsContract.getDocumentId(uri);
        String[] parts = docId.split(":");
        if ("primary".equalsIgnoreCase(parts[0])) {
            if (parts.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
            return Environment.getExternalStorageDirectory().getPath();
        }
        return "";
    }


}
