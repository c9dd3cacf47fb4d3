/*
 * Shows an item's title with its icon drawn above it. applyFromShortcutInfo tags the view with the
 * item and uses the item's bitmap. verifyHighRes, called after it, loads the app's activity icon
 * when the item has none. Every icon is sized to the square icon size that the constructor reads
 * once from the launcher's device profile.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An icon with its title below it, for an app or a folder.
 */
public class BubbleTextView extends TextView {
    private final int mIconSize;
    private Drawable mIcon;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must resolve to a Launcher whose device profile is already loaded, or this
        // line throws.
        mIconSize = Launcher.getLauncher(context).getDeviceProfile().iconSizePx;
        setGravity(Gravity.CENTER_HORIZONTAL);
        setSingleLine();
    }

    public void applyFromShortcutInfo(ShortcutInfo info) {
        setTag(info);
        setText(info.title);
        if (info.iconBitmap != null) {
            setIcon(new FastBitmapDrawable(info.iconBitmap));
        }
    }

    /** Loads the app's own icon when the item carries none. */
    public void verifyHighRes() {
        ShortcutInfo info = (ShortcutInfo) getTag();
        // The tag must already hold a ShortcutInfo, so applyFromShortcutInfo has to run first.
        if (info.iconBitmap != null || info.intent == null) {
            return;
        }
        try {
            // The loaded bitmap is stored back on the item, so a later call for the same item
            // returns early.
            info.iconBitmap = ImageUtils.toBitmap(
                    getContext().getPackageManager().getActivityIcon(info.intent));
            setIcon(new FastBitmapDrawable(info.iconBitmap));
        } catch (PackageManager.NameNotFoundException e) {
            // the app is gone: the title stays without an icon
        }
    }

    private void setIcon(Drawable icon) {
        mIcon = icon;
        // setCompoundDrawables draws at the bounds the drawable already has, so the bounds are set
        // first.
        icon.setBounds(0, 0, mIconSize, mIconSize);
        setCompoundDrawables(null, icon, null, null);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public int getIconSize() {
        return mIconSize;
    }
}
