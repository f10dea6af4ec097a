/* Stand-in for Firebase Analytics: keeps and prints each logged event; EVENTS holds them. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    /** One line per logEvent: the name, then the parameters sorted by key, e.g. "revenue {currency=USD, price=9.99, value=9.99}". */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Logs any name or parameter; Firebase drops invalid or reserved event names.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet())
                sorted.put(key, params.get(key));
        }
        String line = name + " " + sorted;
        EVENTS.add(line);
        System.out.println("FIREBASE logEvent " + line);
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
    }
}
