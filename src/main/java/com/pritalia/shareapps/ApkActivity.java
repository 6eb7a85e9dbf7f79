/*
 * onCreate inflates the layout and installs its toolbar as the action bar with an Up arrow. On
 * first creation only, it puts a fresh ApkActivityFragment into apk_container.
 */
package com.pritalia.shareapps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pritalia.share.R;

/**
 * Hosts ApkActivityFragment under a toolbar. The fragment handles Home by finishing this activity.
 */
public class ApkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.apk_container, new ApkActivityFragment())
                    .commit();
        }
    }
}
