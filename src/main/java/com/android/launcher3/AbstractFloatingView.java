package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A view that floats over the workspace in the drag layer, such as a folder or a sheet.
 */
public abstract class AbstractFloatingView extends LinearLayout {
    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_SUGGEST_APPS = 8;

    protected boolean mIsOpen;

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    protected abstract void handleClose(boolean animate);

    protected abstract boolean isOfType(int type);

    public abstract int getLogContainerType();

    /** The open view of one of the given types in the launcher's drag layer, or null. */
    protected static AbstractFloatingView getOpenView(Launcher launcher, int type) {
        DragLayer dragLayer = launcher.getDragLayer();
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isOfType(type) && view.isOpen()) {
                    return view;
                }
            }
        }
        return null;
    }
}
