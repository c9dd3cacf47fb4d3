/*
 * Root frame that records the window's system insets and passes them to each Insettable child. It
 * does this when new insets arrive and again when a child is added later, so a late child also
 * gets the insets recorded so far.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * The launcher's top view: the workspace and the views that float over it.
 */
public class DragLayer extends FrameLayout {
    private final Rect mInsets = new Rect();

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        for (int i = 0; i < getChildCount(); i++) {
            setInsets(getChildAt(i));
        }
        return insets;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A child added before any insets arrive gets the rect as it stands, unset until the first
        // onApplyWindowInsets call.
        setInsets(child);
    }

    private void setInsets(View child) {
        if (child instanceof Insettable) {
            ((Insettable) child).setInsets(mInsets);
        }
    }
}
