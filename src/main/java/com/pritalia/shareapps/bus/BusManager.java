package com.pritalia.shareapps.bus;

import android.content.Context;

import e.a.a.k_2;
import e.a.a.s.h_2;
import e.b.e.b;
import e.b.e.c;

public class BusManager
{
    private static BusManager instance = null;
    private static Context appContext;

    private k_2 eventBus;

    private BusManager(Context context) {
        appContext = context;

        this.eventBus = getBus();

        // Created but never used
        new b() {
                   @Override
                   public boolean a(c element) {
                       return element.a().startsWith("_");
                   }

                   @Override
                   public boolean a(Class<?> clazz) {
                       return false;
                   }
           };
    }

    /**
     * The first caller's context is kept in a static field, and contexts passed on later calls are
     * ignored.
     */
    public static synchronized BusManager getInstance(Context context) {
        if (instance == null) {
            instance = new BusManager(context);
        }

        return instance;
    }

    /**
     * The bus is built lazily from the application context the first time it is needed.
     */
    public k_2 getBus() {
        if (eventBus == null) {
            eventBus = h_2.a(appContext.getApplicationContext());
        }
        return eventBus;
    }

    public void post(Object object) {
        getBus().a(object);
    }
}
