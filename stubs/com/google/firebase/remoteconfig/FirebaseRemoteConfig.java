/* Stand-in for Firebase Remote Config: fetch copies SERVER_VALUES (set by a test or host), activateFetched makes them the values read. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    /** What the Remote Config server holds; empty unless a test or host puts values in. */
    public static final Map<String, String> SERVER_VALUES = new ConcurrentHashMap<String, String>();

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<String, String>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Always copies SERVER_VALUES, while Firebase reuses its cache until cacheExpirationSeconds
     * pass.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        fetched = new HashMap<String, String>(SERVER_VALUES);
        return Task.forResult(null);
    }

    /** False when nothing was fetched since the last activation. */
    public synchronized boolean activateFetched() {
        if (fetched == null)
            return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
