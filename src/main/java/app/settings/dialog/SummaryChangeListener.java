/*
 * Copies a new CharSequence value into the summary of the preference given at construction, not
 * the one passed in. Other value types and a null preference are ignored, and the change is always
 * accepted.
 */
package app.settings.dialog;

import androidx.preference.Preference;

/**
 * Pass a newly selected value on to a generic preference.
 */
public final class SummaryChangeListener implements Preference.OnPreferenceChangeListener {
    public final Preference preference;

    public SummaryChangeListener(Preference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        if (newValue instanceof CharSequence && this.preference != null) {
            this.preference.setSummary((CharSequence)newValue);
        }

        return true;
    }
}
