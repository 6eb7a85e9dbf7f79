/*
 * Keeps one lazily built Volley RequestQueue behind a synchronized singleton. The first
 * getInstance call stores its Context in a static field, and getBus builds the queue from that
 * context's application context on first use. post casts an object to a Volley Request and adds it
 * to the queue.
 */
package com.pritalia.shareapps.bus;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class BusManager
{
    private static BusManager instance = null;
    /**
     * Static and set by the constructor before getBus runs, because getBus reads it to build the
     * queue.
     */
    private static Context appContext;

    private RequestQueue requestQueue;

    private BusManager(Context context) {
        appContext = context;

        this.requestQueue = getBus();

        // Created but never used
        new ExclusionStrategy() {
                   @Override
                   public boolean shouldSkipField(FieldAttributes element) {
                       return element.getName().startsWith("_");
                   }

                   @Override
                   public boolean shouldSkipClass(Class<?> clazz) {
                       return false;
                   }
           };
    }

    /**
     * Only the context from the first call is kept; once instance exists, later arguments are
     * ignored.
     */
    public static synchronized BusManager getInstance(Context context) {
        if (instance == null) {
            instance = new BusManager(context);
        }

        return instance;
    }

    public RequestQueue getBus() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public void post(Object object) {
        // Any argument that is not a Volley Request throws ClassCastException at this cast.
        getBus().add((com.android.volley.Request<?>) object);
    }
}
