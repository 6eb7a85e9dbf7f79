/*
 * Hosts the Wi-Fi sharing screen around a single WifiMainFragment, in send or receive mode as
 * chosen by the "isReceiveFile" intent extra. On first creation it builds the fragment, passes it
 * the mode and the "type" extra as arguments, and adds it. On recreation it takes the fragment the
 * fragment manager restored. In send mode the title shows how many files SharedUriHolder has
 * pending, and the activity finishes at once if there is nothing to send. Back and the toolbar
 * home button both ask the fragment first through handleBackPressed. When onCreate is not cut
 * short, it runs WifiSetup.init and, on API 26 and above, requests fine location.
 */
package com.pritalia.shareapps.wifi;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.pritalia.share.R;
import com.pritalia.shareapps.BaseActivity;
import com.pritalia.shareapps.SharedUriHolder;
import com.pritalia.shareapps.utils.AnalyticsLogger;

import java.util.ArrayList;

public class WifiMainActivity extends BaseActivity {

    /**
     * Set on both onCreate paths; onBackPressed and onOptionsItemSelected dereference it.
     */
    private WifiMainFragment fragment;

    @Override
    public void onBackPressed() {
        // Back is consumed without leaving while the fragment's handleBackPressed() returns true.
        if (fragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_main);
        // 将界面常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 统计流程到达分享WIFI界面
        AnalyticsLogger.getInstance(getApplicationContext())
                .logEvent(AnalyticsLogger.showSelectFilesAltEvent);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 在ActionBar上显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 首次创建时新建fragment，否则复用已有的fragment
        if (savedInstanceState == null) {
            // 加载WifiMainFragment模块实例
            fragment = new WifiMainFragment();

            // If the extra is absent, the default of false puts the screen in send mode.
            boolean receiveFile = getIntent().getBooleanExtra("isReceiveFile", false);
            String type = getIntent().getStringExtra("type");

            Bundle bundle = new Bundle();
            bundle.putBoolean("isReceiveFile", receiveFile);
            bundle.putString("type", type);

            if (!receiveFile) {
                int pendingCount = getFileCount();
                // With nothing pending the screen closes before the fragment is added, and the
                // return also skips WifiSetup.init and the permission request.
                if (pendingCount == 0) {
                    finish();
                    return;
                }
                // The title string is formatted with the count, so 3 pending files put 3 into
                // send_files_title.
                setTitle(getString(R.string.send_files_title, pendingCount));
            } else {
                setTitle(R.string.receive);
            }
            //此类的自定义参数
            fragment.setArguments(bundle);
            // 使用 FragmentManager 添加 WifiMainFragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, fragment);
            transaction.commit();


        } else {
            // The fragment manager has already re-added the fragment, so it is only looked up
            // here; adding a new one would put a second fragment in R.id.fragment.
            fragment = (WifiMainFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            boolean receiveFile = getIntent().getBooleanExtra("isReceiveFile", false);

            if (!receiveFile) {
                // This path gets its count from the list returned by getPendingUris, not from
                // getFileCount, and a null list closes the screen.
                ArrayList<Uri> uriList = getPendingUris();
                if (uriList == null) {
                    finish();
                    return;
                }
                int pendingCount = uriList.size();
                setTitle(getString(R.string.send_files_title, pendingCount));
            } else {
                setTitle(R.string.receive);
            }
        }
        // This runs in both modes and on both the fresh and the recreated paths.
        WifiSetup.init(this, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 请求定位权限
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 处理ActionBar item上的点击事件
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home closes the screen only when handleBackPressed() is false, and the event is always
            // reported as handled.
            if (!fragment.handleBackPressed()) {
                finish();
            }
            // Home is always reported as handled, so super never sees it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Protected so a subclass can supply the list; only the recreation path in onCreate calls it.
     */
    protected ArrayList<Uri> getPendingUris() {
        return SharedUriHolder.takePendingUris();
    }

    /**
     * Used only on first creation to decide between finishing and titling the screen.
     */
    protected int getFileCount() {
        return SharedUriHolder.getPendingCount();
    }

}
