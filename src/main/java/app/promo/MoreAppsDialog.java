package app.promo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Exit dialog that recommends other APPs; APPs already installed on the
 * device or hidden by the caller are not displayed.
 *
 */
public class MoreAppsDialog {

    /**
     * Short referrer sources that openMarketPage uses in place of the current package name. They
     * apply only when the target is the qrcode_reader package and the running package is one of
     * the five names matched there.
     */
    private final static String APP_TRACK_APP_SCREENSHOT = "app1";
    private final static String APP_TRACK_APP_APP_LOCK = "app2";
    private final static String APP_TRACK_APP_SUPER_BACKUP = "app3";
    private final static String APP_TRACK_APP_VIDEO_COMPRESS = "app4";
    private final static String APP_TRACK_APP_SUPER_SHARE = "app5";

    /**
     * Show the exit confirmation, with the recommended APPs when 'showAppsCheck' is 'true'
     * @param activity the activity that is finished when the exit is confirmed
     * @param showAppsCheck whether the recommended APPs are listed
     * @param hiddenPkgs packages that must not be recommended
     * @return always true
     */
    public static boolean show2(final Activity activity, final boolean showAppsCheck, final List<String> hiddenPkgs) {
        // The application context serves only the PackageChecker lookups, while views and the
        // builder use the activity so they take its theme.
        final Context ctx = activity.getApplicationContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Stays false when showAppsCheck is false or every candidate is skipped, and in either
        // case the dialog falls back to a plain message below.
        boolean hasVisibleItem = false;
        if (showAppsCheck) {
            // Inflated with no parent because it becomes the dialog's custom view. If the layout
            // lacks llContainer, findViewById returns null and any addView below throws a
            // NullPointerException.
            View layout = LayoutInflater.from(activity).inflate(LayoutIds.dialog_more_apps, null);
            LinearLayout container = layout.findViewById(ViewIds.llContainer);

            // APP Lock is not installed, show the recommendation for it
            if (!PackageChecker.isInstalled(ctx, "com.exampledev.easyapplocker")  && !hiddenPkgs.contains("com.exampledev.easyapplocker")) {
                // A package appears only when it is both absent from the device and absent from
                // hiddenPkgs. The same test gates each row below, and later rows add SDK limits.
                hasVisibleItem = true;

                // Each row is a fresh inflation because a view can belong to only one parent.
                View more_app_item = LayoutInflater.from(activity).inflate(LayoutIds.dialog_more_app_item, null);

                // Tapping a row opens the store but does not dismiss the dialog, so only the two
                // buttons close it.
                more_app_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMarketPage(activity, "com.exampledev.easyapplocker");
                    }
                });

                // One TextView variable is reused, first for the row's name field and then for its
                // description field.
                TextView text = more_app_item.findViewById(ViewIds.name);
                text.setText(StringIds.app_lock);

                text = more_app_item.findViewById(ViewIds.desc);
                text.setText(StringIds.applock_desc);

                ImageView icon = more_app_item.findViewById(ViewIds.icon);
                icon.setImageResource(DrawableIds.icon_app_lock);

                // Rows are added in the order of the checks, so this row, when present, comes
                // first.
                container.addView(more_app_item);

            }

            // SuperBackup is not installed, show the recommendation for it
            boolean backupEasyInstalled = PackageChecker.isInstalled(ctx, "com.exampledev.backup.smscontacts");
            // If either of the two packages is installed, the row is suppressed, but hiddenPkgs is
            // checked only for the first name. For example, if hiddenPkgs holds just the second
            // name and neither is installed, the row is still shown.
            boolean backupProInstalled = PackageChecker.isInstalled(ctx, "com.exampledev.backup.smscontactspro");

            if ((!backupEasyInstalled && !backupProInstalled) && !hiddenPkgs.contains("com.exampledev.backup.smscontacts")) {
                hasVisibleItem = true;
                View more_app_item = LayoutInflater.from(activity).inflate(LayoutIds.dialog_more_app_item, null);

                more_app_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMarketPage(activity, "com.exampledev.backup.smscontacts");
                    }
                });

                TextView text = more_app_item.findViewById(ViewIds.name);
                text.setText(StringIds.super_backup);

                text = more_app_item.findViewById(ViewIds.desc);
                text.setText(StringIds.super_backup_desc);

                ImageView icon = more_app_item.findViewById(ViewIds.icon);
                icon.setImageResource(DrawableIds.icon_super_backup);

                container.addView(more_app_item);

            } else {
                // SuperShare is not installed, show the recommendation for it
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (!PackageChecker.isInstalled(ctx, "com.exampledev.share") && !hiddenPkgs.contains("com.exampledev.share")) {
                        hasVisibleItem = true;
                        View more_app_item = LayoutInflater.from(activity).inflate(LayoutIds.dialog_more_app_item, null);

                        more_app_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMarketPage(activity, "com.exampledev.share");
                            }
                        });

                        TextView text = more_app_item.findViewById(ViewIds.name);
                        text.setText(StringIds.super_share);

                        text = more_app_item.findViewById(ViewIds.desc);
                        text.setText(StringIds.super_share_desc);

                        ImageView icon = more_app_item.findViewById(ViewIds.icon);
                        icon.setImageResource(DrawableIds.icon_super_share);

                        container.addView(more_app_item);
                    }
                }
            }

            // The screenshot row requires API 21 or higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!PackageChecker.isInstalled(ctx, "com.exampledev.screenshot") && !hiddenPkgs.contains("com.exampledev.screenshot")) {
                    hasVisibleItem = true;
                    View more_app_item = LayoutInflater.from(activity).inflate(LayoutIds.dialog_more_app_item, null);

                    more_app_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMarketPage(activity, "com.exampledev.screenshot");
                        }
                    });

                    TextView text = more_app_item.findViewById(ViewIds.name);
                    text.setText(StringIds.screenshot);

                    text = more_app_item.findViewById(ViewIds.desc);
                    text.setText(StringIds.screenshot_desc);

                    ImageView icon = more_app_item.findViewById(ViewIds.icon);
                    icon.setImageResource(DrawableIds.icon_screenshot);

                    container.addView(more_app_item);
                }
            }

            // Requires API 19 or higher for the video_compress row, and the qrcode_reader check
            // below repeats the same bound on its own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // VideoCompress is not installed, show the recommendation for it
                if (!PackageChecker.isInstalled(ctx, "com.exampledev.videocompress") && !hiddenPkgs.contains("com.exampledev.videocompress")) {
                    hasVisibleItem = true;
                    View more_app_item = LayoutInflater.from(activity).inflate(LayoutIds.dialog_more_app_item, null);

                    more_app_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMarketPage(activity, "com.exampledev.videocompress");
                        }
                    });

                    TextView text = more_app_item.findViewById(ViewIds.name);
                    text.setText(StringIds.video_compress);

                    text = more_app_item.findViewById(ViewIds.desc);
                    text.setText(StringIds.video_compress_desc);

                    ImageView icon = more_app_item.findViewById(ViewIds.icon);
                    icon.setImageResource(DrawableIds.icon_video_compress);

                    container.addView(more_app_item);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // QR Code is not installed, show the recommendation for it
                if (!PackageChecker.isInstalled(ctx, "com.sampledev.barcode.qrcode") && !hiddenPkgs.contains("com.sampledev.barcode.qrcode")) {
                    hasVisibleItem = true;
                    View more_app_item = LayoutInflater.from(activity).inflate(LayoutIds.dialog_more_app_item, null);

                    more_app_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMarketPage(activity, "com.sampledev.barcode.qrcode");
                        }
                    });

                    TextView text = more_app_item.findViewById(ViewIds.name);
                    text.setText(StringIds.qrcode_reader);

                    text = more_app_item.findViewById(ViewIds.desc);
                    text.setText(StringIds.qrcode_reader_desc);

                    ImageView icon = more_app_item.findViewById(ViewIds.icon);
                    icon.setImageResource(DrawableIds.icon_qrcode_reader);

                    container.addView(more_app_item);
                }
            }

            // The 'CallRecorder' is only recommended from Android 5.0 up to Android 9
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)) {
                // As with the backup pair, either installed package suppresses the row, while
                // hiddenPkgs is matched against the first name only and the link always targets
                // the first name.
                boolean callRecorderInstalled = PackageChecker.isInstalled(ctx, "com.exampledev.callrecorder");
                boolean callRecorderProInstalled = PackageChecker.isInstalled(ctx, "com.demodev.callrecorder");
                if ((!callRecorderInstalled && !callRecorderProInstalled) && !hiddenPkgs.contains("com.exampledev.callrecorder")) {
                    hasVisibleItem = true;
                    View more_app_item = LayoutInflater.from(activity).inflate(LayoutIds.dialog_more_app_item, null);

                    more_app_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMarketPage(activity, "com.exampledev.callrecorder");
                        }
                    });

                    TextView text = more_app_item.findViewById(ViewIds.name);
                    text.setText(StringIds.call_recorder);

                    text = more_app_item.findViewById(ViewIds.desc);
                    text.setText(StringIds.call_recorder_desc);

                    ImageView icon = more_app_item.findViewById(ViewIds.icon);
                    icon.setImageResource(DrawableIds.icon_callrecorder);

                    container.addView(more_app_item);
                }
            }

            // With showAppsCheck true but no rows added, the inflated layout is discarded and the
            // message branch below runs instead.
            if (hasVisibleItem) {
                builder.setTitle(StringIds.exit);
                builder.setView(layout);
            }
        }

        if (!hasVisibleItem)
            builder.setMessage(StringIds.exit);

        // A null listener still closes the dialog, since AlertDialog buttons dismiss it by
        // default.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing the captured activity is the whole effect of confirming the exit.
                activity.finish();
            }

        });

        // Views are created and shown here, so show2 must be called on the main thread.
        AlertDialog exitDlg = builder.create();
        exitDlg.show();
        // The result never varies, so callers learn nothing from it.
        return true;
    }

    /**
     * Open the page for the package in Market, with a referrer naming the
     * current APP.
     *
     * @param activity
     * @param pkgName
     */
    private static void openMarketPage(Activity activity, String pkgName) {
        try {
            // track the event of clicking to install APP
            String currentPkg = activity.getPackageName();
            // Defaults to the running package name and is replaced below only for the one target
            // and the five source names. For example, running as the screenshot package and
            // tapping the qrcode_reader row gives app1, while tapping any other row keeps the full
            // package name.
            String referrerSource = currentPkg;
            if (pkgName.equals("com.sampledev.barcode.qrcode")) {
                if (currentPkg.equals("com.exampledev.screenshot")) {
                    referrerSource = APP_TRACK_APP_SCREENSHOT;
                } else if (currentPkg.equals("com.exampledev.easyapplocker")) {
                    referrerSource = APP_TRACK_APP_APP_LOCK;
                } else if (currentPkg.equals("com.exampledev.backup.smscontacts")) {
                    referrerSource = APP_TRACK_APP_SUPER_BACKUP;
                }  else if (currentPkg.equals("com.exampledev.videocompress")) {
                    referrerSource = APP_TRACK_APP_VIDEO_COMPRESS;
                } else if (currentPkg.equals("com.exampledev.share")) {
                    referrerSource = APP_TRACK_APP_SUPER_SHARE;
                }
            }

            Intent gotoMarket = new Intent(Intent.ACTION_VIEW);
            gotoMarket.setData(Uri.parse("market://details?id=" + pkgName + "&referrer=utm_source%3D" + referrerSource + "%26utm_medium%3DExitDialog"));
            // Started from an activity context, so no new-task flag is needed.
            activity.startActivity(gotoMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
