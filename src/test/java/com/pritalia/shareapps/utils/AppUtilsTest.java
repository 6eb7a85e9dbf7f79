/*
 * Plain JUnit tests for AppUtils' size text, file extension and .apks reading helpers. The .apks
 * inputs are built as zips in a temporary folder.
 */
package com.pritalia.shareapps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void formatSizeStepsAtThousandsButDividesBy1024() {
        Locale saved = Locale.getDefault();
        // Fixed to US so the decimal point is '.', and restored afterwards so other tests keep
        // their locale.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("999 B", AppUtils.formatSize(999));
            // Units change at 1000 but values divide by 1024. 1000 gives 0.98 KB, shown as 1.
            // 5000000 gives 4.77 MB, shown as 4.8. 3 << 30 is exactly 3 GB, shown with two
            // decimals.
            assertEquals("1 KB", AppUtils.formatSize(1000));
            assertEquals("4.8 MB", AppUtils.formatSize(5000000));
            assertEquals("3.00 GB", AppUtils.formatSize(3L << 30));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void fileExtensionIsLowerCaseAndNeedsANameAndASuffix() {
        assertEquals("apk", AppUtils.getFileExtension(new File("Base.APK")));
        // A leading dot leaves no name before it and a trailing dot leaves no suffix after it, so
        // both yield an empty string, as does null.
        assertEquals("", AppUtils.getFileExtension(new File(".nomedia")));
        assertEquals("", AppUtils.getFileExtension(new File("name.")));
        assertEquals("", AppUtils.getFileExtension(null));
    }

    /** The app's own linked resource package serves as base.apk: it carries a binary manifest. */
    @Test
    public void readApksInfoReadsTheBaseApkManifest() throws Exception {
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        byte[] baseApk = Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
        // A split entry comes first, so base.apk has to be found by its name, not by its position.
        File apks = zip("app.apks", "split_config.en.apk", new byte[]{1, 2}, "base.apk", baseApk);

        AppUtils.ApkFileInfo info = AppUtils.readApksInfo(apks.getPath());
        assertEquals("File Share", info.title);
        assertEquals("com.pritalia.share", info.packageName);
        assertEquals("1.0", info.versionName);
        assertEquals("res/drawable/app.png", info.sourcePath);

        // An archive without base.apk yields null.
        assertNull(AppUtils.readApksInfo(zip("splits.apks", "split_config.en.apk", new byte[]{1}).getPath()));
    }

    /**
     * entries alternate between an entry name and its content bytes, written in that order.
     */
    private File zip(String name, Object... entries) throws Exception {
        File file = temp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return file;
    }
}
