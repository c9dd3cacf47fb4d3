package com.android.launcher3;

import android.content.ContentValues;

/**
 * An item on the home screen or in a folder, as one row of the favorites table.
 */
public class ItemInfo {
    public long id = -1;
    public int itemType;
    public long container = -1;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int rank;
    public CharSequence title;

    public void writeToValues(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("rank", rank);
        values.put("title", title == null ? null : title.toString());
    }
}
