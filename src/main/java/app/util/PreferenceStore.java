/*
 * Reads and writes the app's default SharedPreferences for the map type, the NTRIP switch and the
 * data logger switch, fetching the preferences from the given context on each call. The key
 * pref_ntrip_enable and its false default match what BluetoothGnssClient reads when it decides
 * whether to start NTRIP.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.nordania.android.androidapp.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PreferenceStore {
    public static final PreferenceStore.Companion companion;

    static {
        companion = new PreferenceStore.Companion((DefaultConstructorMarker) null);
    }

    /**
     * The same instance under the name callers also use.
     */
    public static final PreferenceStore.Companion Companion = companion;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public final int getMapType(Context context, int defaultValue) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Returns defaultValue while no map type has been stored, as on first start.
            return prefs.getInt("pref_map_type", defaultValue);
        }

        public final boolean isNtripEnabled(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            return prefs.getBoolean("pref_ntrip_enable", false);
        }

        public final boolean isDataLoggerEnabled(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The logger default comes from a boolean resource, so it can differ between resource
            // configurations.
            boolean defaultValue = context.getResources().getBoolean(R.bool.pref_data_logging_default_value);
  
            return prefs.getBoolean("pref_data_logger_enable", defaultValue);
        }

        public final void setMapType(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // a getMapType right after this sees the new value.
            prefs.edit().putInt("pref_map_type", value).apply();
        }

        public final void setDataLoggerEnabled(Context context, boolean value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean("pref_data_logger_enable", value).apply();
        }
    }
}
