/*
 * Works like the EditText variant but for any Preference. A new string value becomes the summary,
 * and a change from the value in the shared Ref.ObjectRef resets the NTRIP preferences.
 */
package app.settings.dialog;

import androidx.preference.Preference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Shows a newly selected string value on its preference and resets the NTRIP
 * preferences when the value differs from the previous one.
 */
public final class StringPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public final Ref.ObjectRef holder;
    public final Preference preference;

    public StringPreferenceChangeListener(Ref.ObjectRef holder, Preference preference, SettingsFragment fragment) {
        this.holder = holder;
        this.preference = preference;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference p, Object value) {
        if (value instanceof String) {
            if (!Intrinsics.areEqual((String) holder.element, value)) {
                SettingsFragment.resetNtripPreferences(fragment);
            }
            // The holder is written after the comparison, so the next change is compared with this
            // value and repeating the same value does not reset again.
            holder.element = (String) value;
            this.preference.setSummary((CharSequence)value);
        }
        return true;
    }

}
