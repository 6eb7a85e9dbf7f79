/*
 * Collects the share intent through a chaining setter and wraps it as the shareIntent extra of an
 * explicit intent for MyShareChooserActivity. build can be called again and always uses the intent
 * set last.
 */
package com.pritalia.shareapps.shareactivity;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that starts MyShareChooserActivity for a share intent.
 */
public class IntentBuilder {
    private final Context context;
    private Intent shareIntent;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, MyShareChooserActivity.class);
        intent.putExtra("shareIntent", shareIntent);
        return intent;
    }
}
