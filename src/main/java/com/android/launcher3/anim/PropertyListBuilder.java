/*
 * Gathers PropertyValuesHolder entries through chained calls and hands them out as one array,
 * ready for LauncherAnimUtils.ofPropertyValuesHolder.
 */
package com.android.launcher3.anim;

import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;

/**
 * Collects the view properties that one animator animates.
 */
public class PropertyListBuilder {
    private final ArrayList<PropertyValuesHolder> mProperties = new ArrayList<>();

    public PropertyListBuilder translationY(float value) {
        mProperties.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, value));
        return this;
    }

    public PropertyValuesHolder[] build() {
        // Each call returns a new array of the entries added so far; the builder keeps them and
        // can go on adding.
        return mProperties.toArray(new PropertyValuesHolder[0]);
    }
}
