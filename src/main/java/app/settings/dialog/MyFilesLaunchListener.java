/*
 * Opens a file browser from a preference click. On devices whose manufacturer reads "samsung" in
 * any letter case, it launches My Files at the app's external files folder; on other devices it
 * fires the downloads view intent. Nothing happens without an attached activity, and the click is
 * always reported as handled.
 */
package app.settings.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import androidx.preference.Preference;

import com.nordania.android.androidapp.settings.SettingsFragment;

import java.util.Locale;

/**
 * Opens a file browser: on Samsung devices My Files at the app's files folder,
 * otherwise the downloads view.
 * */
public final class MyFilesLaunchListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment fragment;

    public MyFilesLaunchListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {

        Activity activity = this.fragment.getActivity();
        if (activity != null) {

            String manufacturer = Build.MANUFACTURER;
            boolean isSamsung;
            if (manufacturer != null) {
                // Lower-casing first makes the match case-insensitive, so "Samsung" and "SAMSUNG"
                // both count.
                isSamsung = "samsung".equals(manufacturer.toLowerCase(Locale.getDefault()));
            } else {
                isSamsung = false;
            }
            if (!isSamsung) {
                Intent downloadsIntent = new Intent("android.intent.action.VIEW_DOWNLOADS");
                activity.startActivity(downloadsIntent);
            } else {
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage
                        ("com.sec.android.app.myfiles");
                // If My Files is not installed there is no launch intent, so nothing opens and
                // there is no fallback to the downloads view.
                if (launchIntent != null) {
                    launchIntent.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
                    launchIntent.putExtra("samsung.myfiles.intent.extra.START_PATH", activity
                            .getExternalFilesDir(null));
                    activity.startActivity(launchIntent);
                }
            }
        }
        
        return true;
    }


}
