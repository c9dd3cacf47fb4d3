/*
 * Wraps ObjectAnimator.ofPropertyValuesHolder so that one animator runs every given property
 * change on a single view.
 */
package com.android.launcher3;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class LauncherAnimUtils {

    public static ObjectAnimator ofPropertyValuesHolder(View target, PropertyValuesHolder... values) {
        return ObjectAnimator.ofPropertyValuesHolder(target, values);
    }
}
