/* Stand-in for Play services' AdvertisingIdClient: an advertising id generated once and kept. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

    private static Info info;

    /**
     * Allowed on the main thread, unlike Play services.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (info == null)
            info = new Info(UUID.randomUUID().toString());
        return info;
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
