package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

/**
 * The left ("minus one") panel of the launcher; the launcher forwards its lifecycle to it.
 */
interface ICustomizationPanel {

    void onCreate(Context context, Bundle savedInstanceState);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onResume();

    void onPause();

    void onDestroy();

    void onAppLaunched(ComponentName component);
}
