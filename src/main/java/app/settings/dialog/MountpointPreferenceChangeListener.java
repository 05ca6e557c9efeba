package app.settings.dialog;

import androidx.preference.Preference;

import com.nordania.android.classes.MountpointPreference;

/**
 * Update a mount point preference when a new selection is made.
 */
public final class MountpointPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final MountpointPreference mountpointPreference;

    /**
     * Setup the preference change listener for a Mountpoint preference.
     *
     * @param preference Mountpoint preference to update on change.
     */
    public MountpointPreferenceChangeListener(MountpointPreference preference) {
        mountpointPreference = preference;
    }

    /**
     * Pass the new value on to the Mountpoint preference.
     *
     * @param newValue New Mountpoint preference value
     */
    @Override
    public final boolean onPreferenceChange(Preference newPref, Object newValue) {
        // Only String values are passed on. Others are still accepted, because the method returns
        // true.
        if (newValue instanceof String) {
            mountpointPreference.setSummary((CharSequence)newValue);
        }
        // Returning true lets the preference store the new value.
        return true;
    }
}
