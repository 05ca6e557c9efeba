/*
 * Checks the latitude, longitude and height typed into a dialog's three fields when its button is
 * clicked. On success it stores them through SettingsFragment.setLocation and dismisses the
 * dialog. The fields, snackbar anchor, dialog and fragment are fixed at construction, and the
 * Context parameter is not stored.
 */
package app.settings.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.settings.SettingsFragment;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AlertDialog;

import kotlin.text.StringsKt;

/**
 * Used to validate and save the coordinates entered in a dialog.
 */
public final class CoordinatesSaveListener implements View.OnClickListener {
    public final EditText latitudeField;

    public final EditText longitudeField;

    public final EditText heightField;

    public final View anchorView;

    public final AlertDialog dialog;

    public final SettingsFragment fragment;

    public CoordinatesSaveListener(final EditText latitudeEditText,
                                   final EditText longitudeEditText,
                                   final EditText heightEditText,
                                   final View anchorView,
                                   final AlertDialog dialog,
                                   final Context context,
                                   final SettingsFragment fragment) {
        latitudeField = latitudeEditText;
        longitudeField = longitudeEditText;
        heightField = heightEditText;
        this.anchorView = anchorView;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    /**
     * Saves the coordinates and closes the dialog, or shows which value is invalid.
     * @param view the view that was clicked
     */
    @Override
    public final void onClick(View view) {
        Double latitude = StringsKt.toDoubleOrNull(latitudeField.getText().toString());
        Double longitude = StringsKt.toDoubleOrNull(longitudeField.getText().toString());
        Double height = StringsKt.toDoubleOrNull(heightField.getText().toString());

        // Values are checked in the order latitude, longitude, height, and only the first failure
        // is reported. For example, latitude 91 with an empty height shows only the latitude
        // message. Bounds are inclusive, so -90 and 180 pass.
        if (latitude == null ||  latitude < -90 || latitude > 90) {
            // Without an anchor view, invalid input shows no message and the dialog stays open.
            if (anchorView != null)
                Snackbar.make(anchorView, R.string.invalid_latitude, Snackbar.LENGTH_SHORT).show();
        } else if (longitude == null || longitude < -180 || longitude > 180) {
            if (anchorView != null)
                Snackbar.make(anchorView, R.string.invalid_longitude, Snackbar.LENGTH_SHORT).show();
        } else if (height == null) {
            // Height has no range limit, so any number, including a negative one, is accepted.
            if (anchorView != null)
                Snackbar.make(anchorView, R.string.invalid_height, Snackbar.LENGTH_SHORT).show();
        } else {
            // The dialog is dismissed only after all three values pass, so invalid input keeps it
            // open for correction.
            SettingsFragment.setLocation(fragment, latitude, longitude, height);
            dialog.dismiss();
        }
    }
}
