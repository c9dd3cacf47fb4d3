/*
 * Pixel sizes for one orientation; each grid cell's size comes from dividing the screen evenly by
 * the grid's columns and rows.
 */
package com.android.launcher3;

import android.graphics.Point;

/**
 * Sizes of the launcher for one orientation.
 */
public class DeviceProfile {
    public final InvariantDeviceProfile inv;
    public final int widthPx;
    public final int heightPx;
    public final boolean isLandscape;
    public boolean isMultiWindowMode;
    public final int iconSizePx;
    public final int cellWidthPx;
    public final int cellHeightPx;

    DeviceProfile(InvariantDeviceProfile inv, int width, int height, boolean isLandscape,
            int iconSize) {
        this.inv = inv;
        widthPx = width;
        heightPx = height;
        this.isLandscape = isLandscape;
        iconSizePx = iconSize;
        // Integer division drops the remainder: a width of 1080 over 4 columns gives 270, and over
        // 5 columns gives 216.
        cellWidthPx = width / inv.numColumns;
        cellHeightPx = height / inv.numRows;
    }

    public Point getSuggestAppCellSize() {
        return new Point(cellWidthPx, cellHeightPx);
    }
}
