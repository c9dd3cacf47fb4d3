/*
 * Keeps a fixed list of the panels that can fill the minus-one screen and answers two questions
 * about it: which panels a user may pick in settings, and which panel a stored key maps to. The
 * static block fills sPanelDefines once, in the order empty, app-flash, then the config-gated
 * panel. getValidDefinedPanels filters that list by isReady, while choosePanel matches by key
 * without checking readiness and falls back to the empty panel. Keys and titles come from string
 * resources, so a stored key matches only if it equals the string the given context resolves now.
 */
package com.android.launcher3;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.launcher3.util.PackageManagerHelper;
import com.mot.launcher3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class maintain all pre-defined panel for MinusOneScreen
 */
final class PanelCreator {

    /**
     * Filled only by the static block. Its order is the order shown in settings after the empty
     * entry, and the order choosePanel searches.
     */
    private static List<DefinedPanel> sPanelDefines = new ArrayList<DefinedPanel>();

    /**
     * Fallback entry. Its isReady is always false, so the filter never copies it from the list;
     * getValidDefinedPanels inserts it by hand at the front instead, and choosePanel and
     * defaultPanel return it when nothing else fits.
     */
    private static final DefinedPanel EMPTY_PANEL = new DefinedPanel() {
        @NonNull
        public CharSequence key(@NonNull Context context) {
            return context.getString(R.string.minus_one_panel_choice_None);
        }

        @NonNull
        public CharSequence title(@NonNull Context context) {
            return context.getString(R.string.minus_one_panel_choice_title_None);
        }

        @NonNull
        public ICustomizationPanel panel() {
            return EmptyPanel.newInstance();
        }

        public boolean isReady(@NonNull Context context) {
            return false;
        }
    };

    private static final DefinedPanel GOOGLE_NOW_PANEL = new DefinedPanel() {
        @NonNull
        public CharSequence key(@NonNull Context context) {
            return context.getString(R.string.minus_one_panel_choice_GoogleNow);
        }

        @NonNull
        public CharSequence title(@NonNull Context context) {
            return context.getString(R.string.minus_one_panel_choice_title_GoogleNow);
        }

        @NonNull
        public ICustomizationPanel panel() {
            return GoogleNowPanel.newInstance();
        }

        public boolean isReady(@NonNull Context context) {
            // Offered only when this boolean resource is true for the current configuration.
            return context.getResources().getBoolean(R.bool.config_use_google_now_panel_in_left_screen);
        }
    };


    private static final DefinedPanel APP_FLASH = new DefinedPanel() {
        @NonNull
        public CharSequence key(@NonNull Context context) {
            return context.getString(R.string.minus_one_panel_choice_AppFlash);
        }

        @NonNull
        public CharSequence title(@NonNull Context context) {
            return context.getString(R.string.minus_one_panel_choice_title_AppFlash);
        }

        @NonNull
        public ICustomizationPanel panel() {
            return AppFlashScreenPanel.newInstance();
        }

        public boolean isReady(@NonNull Context context) {
            // Offered only while PackageManagerHelper reports this app package as enabled.
            return PackageManagerHelper.isAppEnabled(context.getPackageManager(), "com.discoveryscreen");
        }
    };

    /**
     * Has no body, so every message passed here is built and then dropped.
     */
    static void log(String string) {
    }

    static {
        // init pre-defined panels.
        sPanelDefines.add(EMPTY_PANEL);
        sPanelDefines.add(APP_FLASH);
        sPanelDefines.add(GOOGLE_NOW_PANEL);

        log("predefined panel init, count: " + sPanelDefines.size());
    }

    /**
     * Builds a new list on each call. Example: if only the app-flash panel is ready the result is
     * [empty, app-flash]; if none is ready the result stays empty rather than holding the empty
     * panel alone, so callers get an empty list when there is nothing real to choose.
     */
    @NonNull static List<DefinedPanel> getValidDefinedPanels(@NonNull Context context){
        List<DefinedPanel> readyPanel = new ArrayList<DefinedPanel>();
        for(DefinedPanel definedPanel: sPanelDefines) {
            if(definedPanel.isReady(context)) {
                readyPanel.add(definedPanel);
            }
        }
        if(!readyPanel.isEmpty()) {
            readyPanel.add(0, EMPTY_PANEL);
        }
        log("getValidDefinedPanels, valid size is: " + readyPanel.size());
        return readyPanel;
    }

    /**
     * Linear search comparing each panel's key, resolved against ctx, with the given key. Every
     * key() is declared non-null, so a null key matches nothing and yields the empty panel.
     * Readiness is not checked, so a saved key still selects a panel that is no longer ready.
     */
    @NonNull static DefinedPanel choosePanel(@NonNull Context ctx, @Nullable CharSequence key) {
        DefinedPanel definedPanel = null;
        log("choose panel with key? [" + key + "]");
        for(DefinedPanel defined : sPanelDefines) {
            if(TextUtils.equals(defined.key(ctx), key)) {
                definedPanel = defined;
                break;
            }
        }
        if(definedPanel == null) {
            definedPanel = EMPTY_PANEL;
        }
        return definedPanel;
    }
    @NonNull static DefinedPanel defaultPanel() {
        log("get default defined panel value");
        return EMPTY_PANEL;
    }

    /* package */ interface DefinedPanel {
        // should be unique when do compare, *must* shown for user choose, use the attached activity's application context.
        @NonNull CharSequence key(@NonNull Context context);
        /**
         * Text shown to the user, kept apart from key so the stored value and the displayed label
         * can differ.
         */
        @NonNull CharSequence title(@NonNull Context context);
        @NonNull ICustomizationPanel panel();
        // determine if it can be chose by user, only used in setting, not used when choose panel.
        boolean isReady(@NonNull Context context);
    }
}
