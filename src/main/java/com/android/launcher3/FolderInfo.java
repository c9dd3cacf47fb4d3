/*
 * Folder item whose add and remove change the contents list first, then notify each listener in
 * the order it was registered, so a listener already sees the updated list. Options are a bitmask
 * saved through writeToValues. setOption writes the folder back only when a writer is given and a
 * bit actually changed.
 */
package com.android.launcher3;

import android.content.ContentValues;

import com.android.launcher3.model.ModelWriter;

import java.util.ArrayList;

/**
 * A folder and the items it holds; its listeners hear each item added or removed.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<ShortcutInfo> contents = new ArrayList<>();
    public int options;
    private final ArrayList<FolderListener> mListeners = new ArrayList<>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    public void add(ShortcutInfo item, boolean animate) {
        contents.add(item);
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onAdd(item);
        }
    }

    public void remove(ShortcutInfo item, boolean animate) {
        // Only the first equal item is removed, and listeners are notified even when the item was
        // not in the list.
        contents.remove(item);
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRemove(item);
        }
    }

    public void setOption(int option, boolean isEnabled, ModelWriter writer) {
        int oldOptions = options;
        // Example: with options 0b01, enabling 0b10 gives 0b11; disabling 0b01 from there gives
        // 0b10.
        options = isEnabled ? options | option : options & ~option;
        if (writer != null && oldOptions != options) {
            writer.updateItemInDatabase(this);
        }
    }

    public void addListener(FolderListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(FolderListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void writeToValues(ContentValues values) {
        super.writeToValues(values);
        values.put("options", options);
    }

    public interface FolderListener {
        void onAdd(ShortcutInfo item);

        void onRemove(ShortcutInfo item);
    }
}
