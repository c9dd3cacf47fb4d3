/*
 * Turns items into content values through their writeToValues, then inserts, updates or deletes
 * rows of the favorites table through the content resolver. Updates and deletes match the row by
 * the item's id.
 */
package com.android.launcher3.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherSettings.Favorites;

/**
 * Writes the launcher's items to its provider.
 */
public class ModelWriter {
    private final Context mContext;

    public ModelWriter(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Inserts the item as a new row and gives it the row's id. */
    public void addItemToDatabase(ItemInfo item) {
        // The id is read from the last segment of the URI the provider returns, which is the new
        // row id.
        item.id = ContentUris.parseId(mContext.getContentResolver().insert(Favorites.CONTENT_URI,
                values(item)));
    }

    public void updateItemInDatabase(ItemInfo item) {
        // Rewrites every column the item writes, matched on _id; an id that is not in the table
        // updates nothing.
        mContext.getContentResolver().update(Favorites.CONTENT_URI, values(item), "_id = ?",
                new String[]{Long.toString(item.id)});
    }

    public void deleteItemFromDatabase(ItemInfo item) {
        mContext.getContentResolver().delete(Favorites.CONTENT_URI, "_id = ?",
                new String[]{Long.toString(item.id)});
        // -1 marks the item as no longer stored.
        item.id = -1;
    }

    private static ContentValues values(ItemInfo item) {
        ContentValues values = new ContentValues();
        item.writeToValues(values);
        return values;
    }
}
