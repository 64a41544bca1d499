/*
 * SQLite store of message sessions and system messages per account, behind one helper per
 * application context, with every public method locked on it. saveSessions writes the server's
 * sessions and messages in one transaction. getSessions reads them back with per-session unread
 * counts, getSystemMessages lists one session's messages with their read marks, and updateSession
 * marks a session read. Read state lives only in the isRead column.
 */
package com.evdavan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The message sessions and system messages each account received, and which messages it has read.
 * A message is one row per user id and message id: its session, time, read mark and the message
 * as JSON.
 */
public final class MessageDatabase extends SQLiteOpenHelper {

    private static final String SESSION = "session";
    private static final String MESSAGE = "message";
    private static MessageDatabase instance;
    private final Gson gson = new Gson();
    private final Context appContext;

    private MessageDatabase(Context context) {
        super(context.getApplicationContext(), "evdavan_message.db", null, 1);
        appContext = context.getApplicationContext();
    }

    /**
     * One database per application: a new application (as in a new process) opens its own.
     */
    public static synchronized MessageDatabase getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new MessageDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Sessions are keyed by user and type, and messages by user and message id, so the same
        // message id under another user is a separate row.
        db.execSQL("CREATE TABLE " + SESSION + " (userId INTEGER NOT NULL, sessionType INTEGER NOT NULL, "
                + "sessionTitle TEXT, PRIMARY KEY (userId, sessionType))");
        db.execSQL("CREATE TABLE " + MESSAGE + " (userId INTEGER NOT NULL, id INTEGER NOT NULL, "
                + "sessionType INTEGER NOT NULL, time INTEGER NOT NULL, isRead INTEGER NOT NULL, "
                + "data TEXT NOT NULL, PRIMARY KEY (userId, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the sessions the server sent with their messages; a message stored before keeps its
     * read mark.
     */
    public synchronized void saveSessions(Account account, List<SystemSession> sessions) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (SystemSession session : sessions) {
                ContentValues values = new ContentValues();
                values.put("userId", account.getUserId());
                values.put("sessionType", session.getSessionType());
                values.put("sessionTitle", session.getSessionTitle());
                // REPLACE updates the title of a session already stored for this user and type.
                db.insertWithOnConflict(SESSION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // A session sent without a message list still gets its session row; only the
                // message loop is skipped.
                if (session.getMessages() == null) {
                    continue;
                }
                for (SystemMessage message : session.getMessages()) {
                    ContentValues row = new ContentValues();
                    row.put("userId", account.getUserId());
                    row.put("id", message.getId());
                    row.put("sessionType", session.getSessionType());
                    row.put("time", message.getTime());
                    // IGNORE skips a row whose user and id already exist, so its time and JSON
                    // also stay as first saved; only new rows take this 0.
                    row.put("isRead", 0);
                    row.put("data", gson.toJson(message));
                    db.insertWithOnConflict(MESSAGE, null, row, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            // Covers all sessions: if any insert throws, nothing from this call is kept.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The account's sessions in session-type order, each with the number of its unread messages.
     */
    public synchronized List<SystemSession> getSessions(Account account) {
        List<SystemSession> sessions = new ArrayList<>();
        // The subquery counts unread rows of the same user and type. Example: a session with five
        // stored messages, two of them read, gets 3, and a session with none gets 0. The
        // SystemSession built from each row has no message list.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT s.sessionType, s.sessionTitle, "
                + "(SELECT COUNT(*) FROM " + MESSAGE + " m WHERE m.userId = s.userId "
                + "AND m.sessionType = s.sessionType AND m.isRead = 0) FROM " + SESSION + " s "
                + "WHERE s.userId = ? ORDER BY s.sessionType", new String[]{String.valueOf(account.getUserId())})) {
            while (cursor.moveToNext()) {
                sessions.add(new SystemSession(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return sessions;
    }

    /**
     * The session's messages, the newest first.
     */
    public synchronized List<SystemMessage> getSystemMessages(Account account, SystemSession session) {
        List<SystemMessage> messages = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(MESSAGE, new String[]{"data", "isRead"},
                "userId = ? AND sessionType = ?", args(account, session), null, null, "time DESC, id DESC")) {
            while (cursor.moveToNext()) {
                SystemMessage message = gson.fromJson(cursor.getString(0), SystemMessage.class);
                // The column, not any read value inside the JSON, decides the flag.
                message.setRead(cursor.getInt(1) == 1);
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Marks every message of the session read, as the user has seen them.
     */
    public synchronized void updateSession(Account account, SystemSession session) {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        // Only messages already stored are marked; messages saved later for this session arrive
        // unread. The session row is not touched.
        getWritableDatabase().update(MESSAGE, values, "userId = ? AND sessionType = ?", args(account, session));
    }

    /**
     * Selection arguments bind as text; the INTEGER affinity of userId and sessionType makes them
     * compare as numbers.
     */
    private static String[] args(Account account, SystemSession session) {
        return new String[]{String.valueOf(account.getUserId()), String.valueOf(session.getSessionType())};
    }
}
