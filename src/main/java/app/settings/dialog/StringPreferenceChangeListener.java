package app.settings.dialog;

import androidx.preference.Preference;

import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Shows a newly selected string value on its preference and resets the NTRIP
 * preferences when the value differs from the previous one.
 */
public final class StringPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public final l.i.b.f holder;
    public final Preference preference;

    public StringPreferenceChangeListener(l.i.b.f holder, Preference preference, SettingsFragment fragment) {
        this.holder = holder;
        this.preference = preference;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference p, Object value) {
        if (value instanceof String) {
            // The NTRIP preferences are reset only when the value differs from the one kept in
            // holder. The new value is stored right after, so repeating it does not reset again.
            if (!l.i.b.d.a((String) holder.d, value)) {
                SettingsFragment.resetNtripPreferences(fragment);
            }
            holder.d = (String) value;
            this.preference.a((CharSequence)value);
        }
        // Always true. Non-String values are accepted without reset or display update.
        return true;
    }

}
