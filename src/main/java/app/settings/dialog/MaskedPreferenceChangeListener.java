/*
 * Replaces the summary of a password EditText preference with one asterisk per character of the
 * new value, so the text itself never shows. The change is always accepted.
 */
package app.settings.dialog;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

/**
 * Update password mask when value is changed.
 */
public final class MaskedPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final EditTextPreference preference;

    public MaskedPreferenceChangeListener(EditTextPreference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference changedPref,
                                  Object newValue) {
        if (newValue instanceof CharSequence && preference != null) {
            String inputString = newValue.toString();

            // One "*" for every character of the value.
            StringBuilder stringBuilder = new StringBuilder();
            // i counts from 1 to length inclusive and appends one asterisk per pass. For "abc"
            // this writes "***"; for an empty value the check i <= length fails at once, so the
            // summary becomes empty.
            int i = 1;
            int length = inputString.length();
            if (i <= length) {
                while(true) {
                    stringBuilder.append("*");
                    if (i == length) {
                        break;
                    }

                    ++i;
                }
            }
            EditTextPreference passwordPref = preference;
            String passwordSummary = stringBuilder.toString();
            passwordPref.setSummary((CharSequence)passwordSummary);
        }
        return true;
    }
}
