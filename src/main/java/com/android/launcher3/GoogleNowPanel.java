package com.android.launcher3;

/**
 * Left panel hosted by the Google app's overlay, another program that is not part of this build,
 * so the panel has nothing of its own here.
 */
class GoogleNowPanel extends AbstractCustomizationPanel {

    static ICustomizationPanel newInstance() {
        return new GoogleNowPanel();
    }
}
