/*
 * Shows the received-files screen with an up button and a label naming the received folder, where
 * the external storage path is written as /sdcard.
 */
package com.pritalia.shareapps;

import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pritalia.share.R;
import com.pritalia.shareapps.utils.FileUtil;

import java.io.File;

public class ReceivedFilesActivity extends BannerAdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_files);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvFolder = findViewById(R.id.tvFolder);
        // For example, a root of /storage/emulated/0/Share, with external storage at
        // /storage/emulated/0, is shown as /sdcard/Share/.
        String rootDirectory = FileUtil.rootDirectory.replace(Environment.getExternalStorageDirectory().getPath(), File.separator + "sdcard");

        tvFolder.setText(rootDirectory + File.separator);
    }
}
