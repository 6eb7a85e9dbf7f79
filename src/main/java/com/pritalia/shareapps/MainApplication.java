/*
 * Sets up process-wide state at startup. It keeps a static reference to itself for getAppContext,
 * starts the MoPub and Google Mobile Ads SDKs, and resets the rate-prompt counters when the
 * installed version code differs from the stored one. On Android O and later it registers
 * receivers for FTP server start/stop requests and for FTP state changes. On every version it
 * registers a receiver for newly added packages. It then stores the advertising ID in
 * AppPreferences, fetched on a background thread.
 */
package com.pritalia.shareapps;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.pritalia.billing.BillingClientLifecycle;
import com.pritalia.shareapps.swiftp.RequestStartStopReceiver;
import com.pritalia.shareapps.swiftp.gui.FsNotification;
import com.pritalia.shareapps.utils.Logger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;

import java.io.IOException;

// Main application class
public class MainApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate; getAppContext throws NullPointerException if it is called before that.
     */
    private static MainApplication instance;
    private AppPreferences settings;

    private RequestStartStopReceiver requestReceiver;
    private FsNotification fsNotification;
    private PackageAddedReceiver packageAddedReceiver;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public BillingClientLifecycle getBillingLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }

    /**
     * getAdvertisingIdInfo blocks and cannot run on the main thread, so onCreate calls this method
     * from a worker thread. Any of the three failures leaves the stored ID unchanged.
     */
    public void fetchAdvertisingId() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        if (adInfo != null) {
            String id = adInfo.getId();
            boolean isLAT = adInfo.isLimitAdTrackingEnabled();
            AppPreferences.getInstance(getApplicationContext()).setGaId(id);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that anything started later in onCreate can already call
        // getAppContext.
        instance = this;
        settings = AppPreferences.getInstance(this);

        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID");
        configBuilder.withLogLevel(MoPubLog.LogLevel.INFO);

        // The completion callback only writes a log line; nothing else waits for MoPub to finish
        // initializing.
        MoPub.initializeSdk(this, configBuilder.build(),
                () -> Logger.errorWithTag("MoPub", "onInitializationFinished"));

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        // Sets the volume of ad audio to half of the device volume.
        MobileAds.setAppVolume(0.5f);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, a stored code of 5 with version 6 installed resets the enter-main count
            // to 0, clears the has-shown-rate flag and stores 6. Equal codes leave the settings
            // untouched, and a lookup failure is only printed.
            if (packageInfo.versionCode != settings.getVersionCode()) {
                settings.setEnterMainCount(0);
                settings.setHasShowRate(false);
                settings.setVersionCode(packageInfo.versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Since Android 8.0 most implicit broadcasts no longer reach receivers declared only in
        // the manifest, so on those versions the FTP receivers are registered at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestReceiver = new RequestStartStopReceiver();
            IntentFilter ftpRequestFilter = new IntentFilter();
            ftpRequestFilter.addAction("com.pritalia.shareapps.swiftp.ACTION_START_FTPSERVER");
            ftpRequestFilter.addAction("com.pritalia.shareapps.swiftp.ACTION_STOP_FTPSERVER");
            registerReceiver(requestReceiver, ftpRequestFilter);

            /******************************************************************
             * Receives broadcasts about the state of the FTP server
             */
            fsNotification = new FsNotification();
            IntentFilter ftpStateFilter = new IntentFilter();
            ftpStateFilter.addAction("com.pritalia.shareapps.swiftp.FTPSERVER_STARTED");
            ftpStateFilter.addAction("com.pritalia.shareapps.swiftp.FTPSERVER_STOPPED");
            registerReceiver(fsNotification, ftpStateFilter);
        }

        // Backs up newly installed apps while automatic backup is on.
        packageAddedReceiver = new PackageAddedReceiver();
        IntentFilter packageAddedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so the filter matches them only once
        // this scheme is added.
        packageAddedFilter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, packageAddedFilter);

        // Runs the blocking advertising-ID lookup off the main thread.
        new Thread() {
            @Override
            public void run() {
                fetchAdvertisingId();
            }
        }.start();
    }
}
