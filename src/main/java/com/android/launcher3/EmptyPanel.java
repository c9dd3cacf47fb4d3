package com.android.launcher3;

/**
 * The "none" choice: no left panel.
 */
class EmptyPanel extends AbstractCustomizationPanel {

    static ICustomizationPanel newInstance() {
        return new EmptyPanel();
    }
}
