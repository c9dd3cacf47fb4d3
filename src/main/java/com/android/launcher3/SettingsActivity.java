/*
 * Shows the launcher's preferences, stored in the same file that Utilities.getPrefs reads. It
 * fills the left panel list from the panels PanelCreator reports as valid, and shows the saved
 * grid as the summary of the grid entry.
 */
package com.android.launcher3;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.mot.launcher3.R;

import java.util.List;

/**
 * The launcher's settings: the left panel choice and the icon grid.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource so that the preferences inflated from
        // XML read and write Utilities.PREFS_NAME instead of the default file.
        getPreferenceManager().setSharedPreferencesName(Utilities.PREFS_NAME);
        addPreferencesFromResource(R.xml.launcher_preferences);

        ListPreference panelPref = (ListPreference) findPreference(Launcher.PANEL_PREF_KEY);
        List<PanelCreator.DefinedPanel> panels = PanelCreator.getValidDefinedPanels(this);
        // With no valid panel, the panel choice is taken off the screen, and its entries are never
        // filled.
        if (panels.isEmpty()) {
            getPreferenceScreen().removePreference(panelPref);
            return;
        }
        CharSequence[] titles = new CharSequence[panels.size()];
        CharSequence[] keys = new CharSequence[panels.size()];
        for (int i = 0; i < panels.size(); i++) {
            titles[i] = panels.get(i).title(this);
            keys[i] = panels.get(i).key(this);
        }
        panelPref.setEntries(titles);
        panelPref.setEntryValues(keys);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is read in onResume so that coming back from the grid chooser shows the value just
        // saved; with nothing saved the summary is empty.
        findPreference("pref_grid").setSummary(
                Utilities.getPrefs(this).getString("pref_grid", ""));
    }
}
