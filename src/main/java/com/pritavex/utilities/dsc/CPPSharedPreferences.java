/*
 * Persists configuration strings in a private SharedPreferences file, one entry per top-level key,
 * so they survive between app sessions; TUUpdaterImpl reads its "tut" entry through this class.
 */
package com.pritavex.utilities.dsc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class CPPSharedPreferences for storing DSC strings persistently between sessions.
 *
 */

public class CPPSharedPreferences implements ConfigurationPersistenceProvider {

    static final String DEFAULTPREFERENCES = "CPPSharedPreferences";

    private final SharedPreferences sharedPreferences;

    /**
     * Default constructor for CPPSharedPreferences.
     *
     * @param context the application context.
     */
    public CPPSharedPreferences(Context context) {
        // Construction fails on a null context, so every instance has a backing preferences file.
        if (context != null) {
            this.sharedPreferences = context.getSharedPreferences(DEFAULTPREFERENCES, Context
                    .MODE_PRIVATE);
        } else {
            throw new RuntimeException("CPPSharedPreferences requires valid context to" +
                    " initialize.");
        }
    }

    @Override
    public void putLatestConfiguration(String topLevelKey, String data) {
        SharedPreferences.Editor sharedPreferencesEditor = this.sharedPreferences.edit();
        sharedPreferencesEditor.putString(topLevelKey, data);
        // commit writes synchronously, so a following getLatestConfiguration sees the new value.
        sharedPreferencesEditor.commit();
    }

    @Override
    public String getLatestConfiguration(String topLevelKey) {
        // A key never written yields an empty string, which callers treat as no configuration.
        return sharedPreferences.getString(topLevelKey, "");
    }

    @Override
    public void clearAllConfigurationData() {
        SharedPreferences.Editor sharedPreferencesEditor = this.sharedPreferences.edit();
        // Removes every key in this preferences file, not only one top-level key.
        sharedPreferencesEditor.clear();
        sharedPreferencesEditor.commit();
    }
}
