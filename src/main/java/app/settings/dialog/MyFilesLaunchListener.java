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

        Activity act = this.fragment.getActivity();
        if (act != null) {
            Activity actNN = act;

            String manufacturer = Build.MANUFACTURER;
            boolean isSamsung;
            if (manufacturer != null) {
                // Compared lower-cased, so any capitalisation of the manufacturer name matches.
                isSamsung = "samsung".equals(manufacturer.toLowerCase(Locale.getDefault()));
            } else {
                isSamsung = false;
            }
            if (!isSamsung) {
                Intent myFileIntent = new Intent("android.intent.action.VIEW_DOWNLOADS");
                actNN.startActivity(myFileIntent);
            } else {
                // Null when My Files is not installed. In that case nothing is opened on Samsung
                // devices, with no fallback to the downloads view.
                Intent it = actNN.getPackageManager().getLaunchIntentForPackage
                        ("com.sec.android.app.myfiles");
                if (it != null) {
                    it.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
                    it.putExtra("samsung.myfiles.intent.extra.START_PATH", actNN
                            .getExternalFilesDir(null));
                    actNN.startActivity(it);
                }
            }
        }
        
        // True even when no activity or launch intent was available.
        return true;
    }


}
