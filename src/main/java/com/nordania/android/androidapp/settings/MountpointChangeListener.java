/*
 * Receives the mountpoint name chosen in MountpointFragment.
 * SettingsFragment.onDisplayPreferenceDialog installs it as that fragment's savePref callback. It
 * shows the name as the preference summary and saves it to shared preferences.
 */
package com.nordania.android.androidapp.settings;

import androidx.preference.Preference;

import com.nordania.android.classes.MountpointPreference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MountpointChangeListener extends Lambda implements Function1 {
    final SettingsFragment fragment;
    final MountpointPreference mountpointPreference;

    public MountpointChangeListener(MountpointPreference mountpointPreference, SettingsFragment settingsFragment, Preference preference) {
        super(1);
        this.mountpointPreference = mountpointPreference;
        this.fragment = settingsFragment;
    }

    @Override
    public Object invoke(Object newMountpoint) {
        // The argument must be a String, or the cast throws ClassCastException. An empty string is
        // stored and shown as is.
        String mountpoint = (String) newMountpoint;
        this.mountpointPreference.setSummary((CharSequence) mountpoint);
        // Stored under the same key that resetNtripPreferences clears.
        this.fragment.getPreferenceManager().getSharedPreferences().edit().putString("pref_ntrip_mountpoint", mountpoint).apply();
        // Kotlin's Function1 contract needs a return value, so Unit is returned.
        return Unit.INSTANCE;
    }
}
