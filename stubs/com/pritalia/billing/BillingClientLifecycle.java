// Stand-in for the maker's billing module (a Play Billing client), which this build does not have.
// No purchase is ever made or found: the user counts as unpaid. Nothing in the app asks it
// anything yet, so it has no other members.
package com.pritalia.billing;

import android.app.Application;

public class BillingClientLifecycle {
    private static volatile BillingClientLifecycle instance;

    private BillingClientLifecycle() {
    }

    public static BillingClientLifecycle getInstance(Application app) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle();
                }
            }
        }
        return instance;
    }
}
