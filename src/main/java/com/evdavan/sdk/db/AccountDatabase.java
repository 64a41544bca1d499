/*
 * SQLite store of the device's accounts, behind one helper per application context, with every
 * public method locked on it. Each row keeps the account's Gson JSON with two columns beside it.
 * The current column is kept single by saveAccount, which clears the others. The updated column is
 * a save time that orders every list. Reads parse the JSON and then overwrite the current flag and
 * last login time from those columns, so the columns count over the JSON.
 */
package com.evdavan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdavan.sdk.bean.Account;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts used on this device, one row per user id: the account as JSON, whether it is the
 * current one, and when it was last saved.
 */
public final class AccountDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "account";
    private static AccountDatabase instance;
    private final Gson gson = new Gson();
    private final Context appContext;

    private AccountDatabase(Context context) {
        super(context.getApplicationContext(), "evdavan_account.db", null, 1);
        appContext = context.getApplicationContext();
    }

    /**
     * One database per application: a new application (as in a new process) opens its own.
     */
    public static synchronized AccountDatabase getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AccountDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (userId INTEGER PRIMARY KEY, current INTEGER NOT NULL, "
                + "updated INTEGER NOT NULL, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every write stamps updated with the current time, so updateAccount and updateNickname also
     * move that account to the front of getAccounts and make it the one getLastAccount returns.
     */
    private ContentValues values(Account account) {
        ContentValues values = new ContentValues();
        values.put("userId", account.getUserId());
        values.put("current", account.getIsCurrentLoginAccount());
        values.put("updated", System.currentTimeMillis());
        values.put("data", gson.toJson(account));
        return values;
    }

    /**
     * Inserts or replaces the account; a current account makes every other row not current.
     */
    public synchronized void saveAccount(Account account) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing and inserting share one transaction: if the insert throws, endTransaction
        // without success rolls back, and the previous current account stays current.
        db.beginTransaction();
        try {
            if (account.getIsCurrentLoginAccount() == 1) {
                ContentValues notCurrent = new ContentValues();
                notCurrent.put("current", 0);
                db.update(TABLE, notCurrent, null, null);
            }
            // REPLACE deletes any row with the same userId before inserting, so saving an account
            // twice leaves one row.
            db.insertWithOnConflict(TABLE, null, values(account), SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void updateAccount(Account account) {
        // Changes only the row with this user id, its current column included; nothing is inserted
        // when no row matches.
        getWritableDatabase().update(TABLE, values(account), "userId = ?", new String[]{String.valueOf(account.getUserId())});
    }

    public synchronized void updateNickname(long userId, String nick) {
        Account account = getAccount(userId);
        if (account != null) {
            account.setNick(nick);
            // updateAccount is also synchronized; Java monitors are reentrant, so this nested call
            // does not block.
            updateAccount(account);
        }
    }

    public synchronized void deleteAccount(long userId) {
        getWritableDatabase().delete(TABLE, "userId = ?", new String[]{String.valueOf(userId)});
    }

    public synchronized Account queryCurrentAccount() {
        // If several rows are marked current, the most recently updated one is returned.
        List<Account> accounts = query("current = 1", null);
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * The account saved last.
     */
    public synchronized Account getLastAccount() {
        List<Account> accounts = getAccounts();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * Every stored account, the one saved last first.
     */
    public synchronized List<Account> getAccounts() {
        return query(null, null);
    }

    private Account getAccount(long userId) {
        List<Account> accounts = query("userId = ?", new String[]{String.valueOf(userId)});
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    private List<Account> query(String selection, String[] args) {
        List<Account> accounts = new ArrayList<>();
        // Newest save comes first. userId INTEGER PRIMARY KEY makes userId the SQLite rowid, so
        // equal update times fall back to the higher user id.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data", "current", "updated"}, selection, args,
                null, null, "updated DESC, rowid DESC")) {
            while (cursor.moveToNext()) {
                Account account = gson.fromJson(cursor.getString(0), Account.class);
                // These column values replace whatever the JSON held for the two fields.
                account.setIsCurrentLoginAccount(cursor.getShort(1));
                account.setLastLoginTime(cursor.getLong(2));
                accounts.add(account);
            }
        }
        return accounts;
    }
}
