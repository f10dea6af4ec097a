/*
 * Row model for the AccountHistory table, mapping one account, its pwd and a timestamp to and from
 * SQLite values.
 */
package com.velsavik.sdk.database.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AccountHistory implements IEntity<AccountHistory> {

    public static final String TABLE_NAME = "AccountHistory";

    public static void createTable(SQLiteDatabase db) {
        // account is the primary key, so there is one row per account; dt holds epoch
        // milliseconds.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (account text primary key, pwd text, dt INTEGER)";
        db.execSQL(sql);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all rows instead of migrating them.
        db.execSQL("drop table if exists " + TABLE_NAME);
        createTable(db);
    }


    private String account;
    private String pwd;

    private long time;

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("pwd", pwd);
        // Stamps the write time rather than the time field, so every insert refreshes dt and moves
        // the row to the front of a dt-desc query.
        values.put("dt", System.currentTimeMillis());
        return values;
    }

    @Override
    public AccountHistory fromCursor(Cursor cursor) {
        // Fills this object in place and returns it, so callers chain it on a new instance.
        account = cursor.getString(cursor.getColumnIndex("account"));
        pwd = cursor.getString(cursor.getColumnIndex("pwd"));

        time = cursor.getLong(cursor.getColumnIndex("dt"));
        return this;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public long getTime() {
        return time;
    }
}
