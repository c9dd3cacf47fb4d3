package com.android.launcher3;

import android.graphics.Rect;

/**
 * A view that the drag layer hands its window insets to.
 */
public interface Insettable {

    void setInsets(Rect insets);
}
