/*
 * Navigates from the settings fragment to the quick start guide destination when the preference is
 * clicked, and always reports the click as handled.
 */
package app.settings.dialog;

import android.view.View;

import androidx.navigation.Navigation;
import androidx.preference.Preference;

import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Navigates to the quick start guide when the preference is clicked.
 */
public final class QuickStartGuideClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public QuickStartGuideClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        View view = this.fragment.getView();
        // If the fragment has no view yet, or its view is already destroyed, there is no nav
        // controller to find, so the click does nothing.
        if (view != null)
            Navigation.findNavController(view).navigate(R.id.quickStartGuideFragment, null, null);

        return true;
    }
}
