package com.pritalia.shareapps.shareactivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the bottom-sheet style share screens.
 */
public abstract class BaseShareActivity extends AppCompatActivity {
}
