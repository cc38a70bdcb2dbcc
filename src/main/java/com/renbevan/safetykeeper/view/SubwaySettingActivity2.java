/*
 * Hosts the subway preference screen: onCreate puts a single SubwaySettingFragment in the content
 * area, and both back and the action bar's home key close the screen. The fragment loads the
 * pref_subway XML and binds SUBWAY_SAC_CHECK to a shared change listener, which it fires once with
 * the stored value. That listener logs switch and checkbox changes and sets the summary for plain
 * preferences. Back navigation closes the activity with result code 3.
 */
package com.renbevan.safetykeeper.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.renbevan.safetykeeper.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.Logger;
import app.handicap.AppCompatPrefActivity;

@Deprecated
public class SubwaySettingActivity2 extends AppCompatPrefActivity {
    /**
     * Masks the size bits out of screenLayout and compares them with XLARGE. Because the size
     * constants rise from small to xlarge, only xlarge screens return true.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public final void finishWithResult() {
        setResult(3, new Intent());
        finish();
    }

    public final void setupActionBar() {
        ActionBar actionbar = getActionBarCompat();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            // Zero elevation removes the action bar's shadow.
            actionbar.setElevation(0.0f);
        }
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Only the base PreferenceFragment and this class's own fragment may be attached; any
        // other fragment name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SubwaySettingFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives code 3.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupActionBar();
        // The fragment replaces android.R.id.content, so the preference screen fills the whole
        // window.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SubwaySettingFragment())
                .commit();
    }

    @Override
    public boolean onIsMultiPane() {
        // Multi-pane layout is used only on xlarge screens, as isLargeScreen decides.
        return isLargeScreen(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static class SubwaySettingFragment extends PreferenceFragment {
        public final String tag = getClass().getSimpleName();

        /*
         * A preference value change listener that updates the preference's
         * summary to reflect its new value.
         */
        public Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Converts every value to a string first. bindPreferenceSummary always passes
                // either a Boolean or a string read with an empty default, so this is never null
                // there.
                String stringValue = value.toString();

                if (preference instanceof SwitchPreference) {
                    Logger.info(SubwaySettingFragment.getLogTag(SubwaySettingFragment.this), "pref SwitchPreference :: " + stringValue + " , " + preference.getKey() + " , " + 0);
                } else if (preference instanceof ListPreference) {
                    String[] keyArray = getResources().getStringArray(R.array.pref_example_list_titles);
                    String[] valueArray = getResources().getStringArray(R.array.pref_example_list_values);

                    Map values = new HashMap();
                    for (int i = 0; i < keyArray.length; i++) {
                        String key = keyArray[i];
                        String v = valueArray[i];

                        values.put(v, key);
                    }
                } else if (preference instanceof CheckBoxPreference) {
                    Logger.info(SubwaySettingFragment.getLogTag(SubwaySettingFragment.this), "pref CheckBoxPreference :: " + stringValue + " , " + preference.getKey() + " , " + 0);
                } else {
                    // For all other preferences, set the summary to the value's
                    // simple string representation.
                    preference.setSummary(stringValue);
                }
                return true;
            }
        };

        public static String getLogTag(SubwaySettingFragment fragment) {
            return fragment.tag;
        }

        /**
         * Registers the shared listener, then calls it once with the stored value so the display
         * matches storage when the screen opens. Switch and checkbox values are read as booleans
         * that default to true, and all others as strings that default to "".
         */
        public final void bindPreferenceSummary(Preference preference) {
            preference.setOnPreferenceChangeListener(preferenceChangeListener);

            Object bindValue = null;
            if (preference instanceof SwitchPreference || preference instanceof CheckBoxPreference) {
                bindValue = PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getBoolean(preference.getKey(), true);
            } else {
                bindValue = PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), "");
            }
            preferenceChangeListener.onPreferenceChange(preference, bindValue);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_subway);
            setHasOptionsMenu(true);

            bindPreferenceSummary(findPreference("SUBWAY_SAC_CHECK"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            Logger.info(tag, "id :: " + id);
            // The home key finishes the activity directly, so the result code 3 set by
            // finishWithResult is not set on this path.
            if (id == android.R.id.home) {
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
