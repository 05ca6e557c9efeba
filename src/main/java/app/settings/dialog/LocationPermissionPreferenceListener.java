/*
 * On a click, checks whether the fine location permission is held. If it is not, the listener
 * either shows the fragment's rationale dialog or requests the permission directly with request
 * code 2. The click counts as handled only when one of those two was started.
 */
package app.settings.dialog;

import android.Manifest;
import android.content.Context;

import androidx.preference.Preference;

import app.util.PermissionChecks;

import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Asks for the location permission when the preference is clicked and the permission is missing.
 */
public final class LocationPermissionPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public LocationPermissionPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        boolean returnValue = false;
        // A fragment without a context is treated as having nothing to ask, so the click returns
        // false.
        Context ctx = fragment.getContext();
        if (ctx != null && !PermissionChecks.companion.hasFineLocation(ctx)) {
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                SettingsFragment.showBluetoothPermissionDialog(fragment);
            else
                fragment.requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
                }, 2);
            returnValue = true;
        }

        return returnValue;
    }
}
