/*
 * Singleton DAO over the SqlHelper database for AccountHistory rows: insert replaces any row with
 * the same account, insertAll batches those inserts in one transaction, and query returns all rows
 * newest first.
 */
package com.velsavik.sdk.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.velsavik.sdk.database.SqlHelper;
import com.velsavik.sdk.database.bean.AccountHistory;

import java.util.ArrayList;
import java.util.List;

public class AccountHistoryDAO implements IDAO<AccountHistory> {

    private SqlHelper helper;
    private static volatile AccountHistoryDAO instance;

    private AccountHistoryDAO() {
        helper = SqlHelper.getInstance();
    }

    public static AccountHistoryDAO getInstance() {
        if (instance == null) {
            synchronized (AccountHistoryDAO.class) {
                if (instance == null) {
                    instance = new AccountHistoryDAO();
                }
            }
        }
        return instance;
    }

    @Override
    public int delete(String uid) {
        // Returns the number of rows removed, 0 when the account is absent.
        return helper.getWritableDatabase().delete(AccountHistory.TABLE_NAME, " account= ? ", new String[]{uid});
    }

    @Override
    public long insert(AccountHistory v) {
        if (v != null) {
            // Removing the old row first avoids a primary-key clash on account and keeps one row
            // per account.
            delete(v.getAccount());
            ContentValues values = v.toValues();
            // Returns the new row id, or -1 when SQLite rejects the insert; null input returns 0.
            return helper.getWritableDatabase().insert(AccountHistory.TABLE_NAME, null, values);
        }
        return 0L;
    }

    @Override
    public long insertAll(List<AccountHistory> list) {
        long count = 0;
        // SQLiteOpenHelper hands back the same cached open database on each call, so the inserts
        // below join this transaction.
        helper.getWritableDatabase().beginTransaction();
        try {
            for (AccountHistory v : list) {
                // Only inserts returning a positive row id are counted.
                if (insert(v) > 0) {
                    ++count;
                }
            }

            // Without this mark, endTransaction rolls back every insert in the batch.
            helper.getWritableDatabase().setTransactionSuccessful();
        } finally {
            helper.getWritableDatabase().endTransaction();
        }
        return count;
    }

    @Override
    public List<AccountHistory> query() {
        Cursor cursor = helper.getReadableDatabase().query(
                AccountHistory.TABLE_NAME, null, null, null, null, null, " dt desc ");
        List<AccountHistory> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            AccountHistory v = new AccountHistory().fromCursor(cursor);
            list.add(v);
        }
        cursor.close();
        return list;
    }
}
