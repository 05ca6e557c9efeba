/*
 * On a click, builds a SENDTO intent addressed to the support address from resources, with a
 * preset subject, and starts it from the fragment. The click is always reported as handled.
 */
package app.settings.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Send an email to technical support when a preference is clicked.
 */
public final class SupportEmailClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public SupportEmailClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String[] addresses = new String[]
            {fragment.getString(R.string.support_email_address)};
        String subject = fragment.getString(R.string.email_support_subject);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // A bare "mailto:" with ACTION_SENDTO limits the choice to email apps, while the
        // recipients travel in the EMAIL extra.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra("android.intent.extra.EMAIL", addresses);
        emailIntent.putExtra("android.intent.extra.SUBJECT", subject);

        // Without a context or package manager, the intent is not started.
        Context context = fragment.getContext();
        if (context != null)
            if (context.getPackageManager() != null)
                fragment.startActivity(emailIntent);

        return true;
    }
}
