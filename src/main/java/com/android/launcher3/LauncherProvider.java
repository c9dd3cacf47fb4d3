/*
 * Stores the launcher's items and screens in an SQLite database and serves them through a content
 * provider. Each query, insert, update and delete takes its table name from the first path segment
 * of the URI. It hands the selection and values straight to SQLite, so the favorites content URI
 * reaches the favorites table. The inner helper creates both tables the first time the file is
 * opened and seeds one screen row.
 */
package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The launcher's database: the items on the home screen and its screens.
 */
public class LauncherProvider extends ContentProvider {
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the file only on the first getReadableDatabase or
        // getWritableDatabase call, so creating the provider does no disk work.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLite returns -1 when the row was not inserted, and the caller then gets null instead
        // of a URI that ends in the new row id.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // This is version 1 of a file named launcher.db, and onCreate runs only when that file
            // does not exist yet.
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                    + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                    + " spanX INTEGER, spanY INTEGER, itemType INTEGER, appWidgetProvider TEXT,"
                    + " iconPackage TEXT, iconResource TEXT, rank INTEGER NOT NULL DEFAULT 0,"
                    + " options INTEGER NOT NULL DEFAULT 0)");
            // The pages are kept in their own table, and screenRank gives their order.
            db.execSQL("CREATE TABLE workspaceScreens (_id INTEGER PRIMARY KEY,"
                    + " screenRank INTEGER)");
            // The home screen starts with one empty page.
            ContentValues firstScreen = new ContentValues();
            firstScreen.put("screenRank", 0);
            // No _id is given, so SQLite assigns the rowid, which is 1 in the empty table.
            db.insert(LauncherSettings.WorkspaceScreens.TABLE_NAME, null, firstScreen);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
