package com.android.launcher3;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app icon: the intent it launches and its icon, when it carries one.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    public Bitmap iconBitmap;

    @Override
    public void writeToValues(ContentValues values) {
        super.writeToValues(values);
        values.put("intent", intent == null ? null : intent.toUri(0));
    }
}
