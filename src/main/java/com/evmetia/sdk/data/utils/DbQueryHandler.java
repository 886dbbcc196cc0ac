/*
 * Callback that DbHelper.query calls synchronously with its open cursor.
 */
package com.evmetia.sdk.data.utils;

import android.database.Cursor;

/**
 * Receives the cursor of a query; the cursor is closed after the call.
 */
public interface DbQueryHandler {
    void onNewCursor(Cursor cursor);
}
