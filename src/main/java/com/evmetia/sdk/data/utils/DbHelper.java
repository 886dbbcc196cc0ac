/*
 * Wraps Android's SQLiteOpenHelper for one database file per name. On first creation it runs the
 * matching SQL asset to build the tables and data; afterwards it serves reads through query(). The
 * cursor lives only as long as the handler call. The version is fixed at 1 and onUpgrade does
 * nothing, so an existing database file is used as it is.
 */
package com.evmetia.sdk.data.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens a named database. A new one is created from its SQL asset, databases/NAME.sql (NAME without
 * ".db"), whose statements each end with a semicolon at the end of a line.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = DbHelper.class.getSimpleName();
    private final Context context;
    private final String name;

    public DbHelper(Context context, String name) {
        // Keeps the application context rather than the caller's, so the helper does not hold on
        // to a short-lived context.
        super(context.getApplicationContext(), name, null, 1);
        this.context = context.getApplicationContext();
        this.name = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For example, "map-3.db" gives "databases/map-3.sql"; a name that doesn't end in ".db"
        // simply gets ".sql" appended.
        String asset = "databases/" + name.replaceAll("\\.db$", "") + ".sql";
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads the whole asset into memory before splitting it into statements.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Splits where a semicolon is followed by optional whitespace and then a newline, so a
            // semicolon inside a line does not end a statement. Blank pieces are skipped.
            for (String statement : out.toString(StandardCharsets.UTF_8.name()).split(";\\s*\\n")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged and leaves the new database without its
            // tables. The file still counts as created, so onCreate does not run for it again.
            Log.w(TAG, "No data for " + name + ": " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the query now and hands its cursor to the handler.
     */
    public void query(String sql, String[] args, DbQueryHandler handler) {
        // try-with-resources closes the cursor as soon as the handler returns, so a handler must
        // copy out what it needs during the call.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            handler.onNewCursor(cursor);
        }
    }
}
