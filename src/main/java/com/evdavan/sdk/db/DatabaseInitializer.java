/*
 * Opening the writable database runs AccountDatabase.onCreate on first use, and the method returns
 * whether the connection is open.
 */
package com.evdavan.sdk.db;

import android.content.Context;

/**
 * Opens the account database at init, creating it on first use.
 */
public final class DatabaseInitializer {

    private DatabaseInitializer() {
    }

    public static Boolean init(Context context) {
        return AccountDatabase.getInstance(context).getWritableDatabase().isOpen();
    }
}
