/*
 * Starts the SDK automatically. Android creates this provider during app start-up, before
 * Application.onCreate, and its onCreate initializes GoatInternal with the provider's context. The
 * data methods return null or 0, so the provider serves no data.
 */
package com.velsavik.sdk.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velsavik.sdk.utils.LogUtils;

public final class VelsaVikInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        try {
            GoatInternal.instance().init(getContext());
        } catch (Exception e) {
            LogUtils.e("Failed to auto initialize the VelsaVik SDK", e);
        }
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
