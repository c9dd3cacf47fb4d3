/*
 * Shows a folder's items as a vertical column of shortcut views centred in the drag layer. It
 * registers as a listener on its FolderInfo when built, so items added or removed later add or
 * remove icons. Closing it unregisters it, takes it out of the drag layer and marks it destroyed.
 */
package com.android.launcher3.folder;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.ShortcutInfo;

/**
 * An open folder: the icons of its items, kept in step with its FolderInfo.
 */
public class Folder extends AbstractFloatingView implements FolderInfo.FolderListener {
    private final Launcher mLauncher;
    private final FolderInfo mInfo;
    private boolean mDestroyed;

    public Folder(Launcher launcher, FolderInfo info) {
        super(launcher, null, 0);
        mLauncher = launcher;
        mInfo = info;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        for (ShortcutInfo item : info.contents) {
            addIcon(item);
        }
        info.addListener(this);
    }

    public void animateOpen() {
        // A folder that is still attached is not added again; adding a view that already has a
        // parent throws.
        if (getParent() == null) {
            mLauncher.getDragLayer().addView(this);
        }
        mIsOpen = true;
        // It starts fully transparent and fades in with the view's default animation.
        setAlpha(0f);
        animate().alpha(1f);
    }

    /** True once the folder was closed and let go. */
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    protected void handleClose(boolean animate) {
        mIsOpen = false;
        mDestroyed = true;
        // Unregistering stops later content changes from reaching a view that is no longer shown.
        mInfo.removeListener(this);
        mLauncher.getDragLayer().removeView(this);
    }

    @Override
    protected boolean isOfType(int type) {
        // Matches when the TYPE_FOLDER bit is among the requested bits, so a mask of several types
        // also matches.
        return (type & TYPE_FOLDER) != 0;
    }

    @Override
    public int getLogContainerType() {
        // 3 is the container code that LoggerUtils.getTargetStr reads as FOLDER.
        return 3;
    }

    @Override
    public void onAdd(ShortcutInfo item) {
        addIcon(item);
    }

    @Override
    public void onRemove(ShortcutInfo item) {
        // Finds the icon whose tag equals the item; findViewWithTag returns null when no view
        // matches.
        removeView(findViewWithTag(item));
    }

    private void addIcon(ShortcutInfo item) {
        addView(mLauncher.createShortcut(item));
    }
}
