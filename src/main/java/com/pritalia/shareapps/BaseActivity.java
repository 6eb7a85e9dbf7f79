/*
 * Wraps ActivityCompat and ContextCompat so subclasses and their fragments can check and request
 * one permission at a time. It also makes Up finish any screen that does not handle Up itself.
 */
package com.pritalia.shareapps;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the app's screens: runtime-permission helpers shared by the activities and their pages.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Every request uses this same code, so a result handler cannot tell requests apart by it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Asks the user for the permission unless it is already granted. The answer comes later, to
     * onRequestPermissionsResult.
     */
    public void requestPermission(String permission) {
        if (!hasPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * True only when the platform reports PERMISSION_GRANTED; any other result gives false.
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Up leaves the screen, as on the screens that handle it themselves.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
