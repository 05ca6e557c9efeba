/*
 * Keeps an EditText preference's summary equal to its new string value. When the value differs
 * from the last one seen, it resets the NTRIP preferences through the fragment. The last value
 * lives in a Ref.ObjectRef shared with the creator, which therefore sets the starting value.
 */
package app.settings.dialog;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Shows a newly entered value on its EditText preference and resets the NTRIP
 * preferences when the value differs from the previous one.
 */
public final class EditTextChangeListener implements Preference.OnPreferenceChangeListener {

    public final Ref.ObjectRef holder;
    public final EditTextPreference preference;
    public final SettingsFragment fragment;

    public EditTextChangeListener(Ref.ObjectRef holder, EditTextPreference preference, SettingsFragment fragment) {
        this.holder = holder;
        this.preference = preference;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object value) {
        if (value instanceof String) {
            // Intrinsics.areEqual accepts a null previous value, so the first change after a null
            // start counts as different and triggers the reset.
            if (!Intrinsics.areEqual((String) holder.element, value)) {
                SettingsFragment.resetNtripPreferences(fragment);
            }
            // The holder is updated even when nothing changed, and non-string values leave both
            // holder and summary untouched.
            holder.element = (String) value;
            this.preference.setSummary((CharSequence)value);
        }
        return true;
    }

}
