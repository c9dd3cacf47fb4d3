/*
 * Reads the grid choice from preferences, fixes the row count and icon size, and builds a portrait
 * and a landscape profile up front. getDeviceProfile picks one of them from the context's current
 * orientation.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.mot.launcher3.R;

/**
 * The icon grid chosen in settings, and the device profiles for both orientations.
 */
public class InvariantDeviceProfile {
    public final int numRows = 5;
    public final int numColumns;
    public final DeviceProfile portraitProfile;
    public final DeviceProfile landscapeProfile;

    public InvariantDeviceProfile(Context context) {
        String grid = Utilities.getPrefs(context).getString("pref_grid", "");
        // Only a stored value equal to the 5x5 title string selects five columns; an unset or any
        // other value gives four.
        numColumns = grid.equals(context.getString(R.string.grid_title_5x5)) ? 5 : 4;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int small = Math.min(dm.widthPixels, dm.heightPixels);
        int large = Math.max(dm.widthPixels, dm.heightPixels);
        // 48 density-independent pixels, for example 144 px at density 3.0.
        int iconSize = (int) (48 * dm.density);
        // Portrait uses the shorter display side as its width, and landscape swaps the two sides.
        portraitProfile = new DeviceProfile(this, small, large, false, iconSize);
        landscapeProfile = new DeviceProfile(this, large, small, true, iconSize);
    }

    public DeviceProfile getDeviceProfile(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? landscapeProfile : portraitProfile;
    }
}
