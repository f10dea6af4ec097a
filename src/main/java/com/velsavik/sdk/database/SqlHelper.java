/*
 * Opens the SDK's SQLite file through one shared helper built from the GoatInternal context,
 * creating and upgrading only the AccountHistory table.
 */
package com.velsavik.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.internal.GoatInternal;

public class SqlHelper extends SQLiteOpenHelper {
    private static final String NAME = "h.db";
    private static final int VERSION = 1;
    /**
     * Volatile so the double-checked lock in getInstance sees a fully built helper.
     */
    private static volatile SqlHelper instance;

    public static SqlHelper getInstance() {
        if (instance == null) {
            synchronized (SqlHelper.class) {
                if (instance == null) {
                    instance = new SqlHelper(GoatInternal.instance().getContext());
                }
            }
        }
        return instance;
    }

    private SqlHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AccountHistory.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising VERSION triggers this, which drops and rebuilds the table and loses stored rows.
        AccountHistory.onUpgrade(db, oldVersion, newVersion);
    }
}
