/*
 * Requests the fine location permission through the fragment when the dialog button is clicked. It
 * uses request code 2, the same code LocationPermissionPreferenceListener uses, so results from
 * both paths arrive under one code.
 */
package app.settings.dialog;

import android.Manifest;
import android.content.DialogInterface;

import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Request location permission when the dialog button is clicked.
 */
public final class LocationPermissionDialogListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public LocationPermissionDialogListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
        }, 2);
    }
}
