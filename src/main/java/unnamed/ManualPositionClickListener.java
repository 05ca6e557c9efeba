/*
 * Handles two preference clicks, chosen by mode. Mode 0 opens a dialog prefilled with the manual
 * initial position (latitude, longitude, height) and wires its OK button to
 * CoordinatesSaveListener after showing. Mode 1 opens a dialog prefilled with the GPS heading and
 * hands it to HeadingDialogListener at show time. Both require a CONNECTED Bluetooth state and
 * otherwise show the fragment's not-connected dialog. Every handled mode returns true.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.preference.Preference;

import app.bluetooth.ui.BluetoothViewModel;
import app.bluetooth.ui.PacketViewModel;

import app.navigation.protocol.GpsData;
import app.navigation.protocol.ManualPosition;

import app.settings.dialog.CoordinatesSaveListener;
import app.settings.dialog.HeadingDialogListener;

import app.util.AngleConverter;

import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.settings.SettingsFragment;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class ManualPositionClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Context context;
        ManualPosition manualPosition;
        EditText longitudeField;
        double[] position;

        switch (mode) {
            case 0:
                // Only an exact CONNECTED state proceeds; any other or missing state shows the
                // not-connected dialog.
                if (SettingsFragment.Companion.getBluetoothViewModel().getConnectionState().getValue() == BluetoothViewModel.ConnectionState.CONNECTED) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                    context = settingsFragment.getContext();
                    // With no context nothing is shown, yet the click is still reported as
                    // handled.
                    if (context != null) {
                        PacketViewModel packetViewModel = SettingsFragment.packetViewModel;
                        // If the static view-model field was never set, Kotlin's
                        // uninitialized-property exception is thrown.
                        if (packetViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("packetViewModel");
                            throw null;
                        }
                        manualPosition = packetViewModel.getManualPosition().getValue();
                        // The dialog opens only when a manual position with a position array is
                        // held; otherwise the click silently does nothing. The array needs at
                        // least three entries: index 0 fills latitude, 1 longitude and 2 height.
                        if (manualPosition != null && (position = manualPosition.position) != null) {
                            Object value;
                            // The layout supplies the three edit fields looked up below.
                            View view = settingsFragment.getLayoutInflater().inflate(R.layout.view_dialog_manual_init_position, null);
                            EditText latitudeField = view.findViewById(R.id.latitudeEditText);
                            Locale locale = Locale.ENGLISH;
                            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
                            // Latitude goes through AngleConverter's toDegrees and is shown with
                            // six decimals in English locale. For example, a converted 55.6761234
                            // shows as 55.676123.
                            value = AngleConverter.companion.toDegrees(position[0]);
                            String format = String.format(locale, "%.6f", value);
                            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
                            latitudeField.setText(format);
                            Intrinsics.checkExpressionValueIsNotNull(latitudeField, "latitudeEditText");
                            // Each field's cursor is placed after its prefilled text.
                            latitudeField.setSelection(latitudeField.getText().length());

                            longitudeField = view.findViewById(R.id.longitudeEditText);
                            locale = Locale.ENGLISH;
                            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
                            // Longitude gets the same conversion and six-decimal format, taken
                            // from index 1.
                            value = AngleConverter.companion.toDegrees(position[1]);
                            format = String.format(locale, "%.6f", value);
                            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
                            longitudeField.setText(format);
                            Intrinsics.checkExpressionValueIsNotNull(longitudeField, "longitudeEditText");
                            longitudeField.setSelection(longitudeField.getText().length());

                            EditText heightField = view.findViewById(R.id.heightEditText);
                            locale = Locale.ENGLISH;
                            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
                            // Height is not converted and keeps only three decimals; for example,
                            // 12.3456 shows as 12.346.
                            value = position[2];
                            format = String.format(locale, "%.3f", value);
                            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
                            heightField.setText(format);
                            Intrinsics.checkExpressionValueIsNotNull(heightField, "heightEditText");
                            heightField.setSelection(heightField.getText().length());

                            Builder builder = new Builder(context);
                            builder.setTitle(R.string.manual_init_position);
                            // The OK listener set here never runs, because after show() the
                            // button's click handling is replaced below.
                            builder.setPositiveButton(R.string.dialog_ok, DismissClickListener.CLOSE);
                            builder.setNegativeButton(R.string.cancel, DismissClickListener.CANCEL);
                            // custom content view, no extra spacing
                            builder.setView(view);
                            AlertDialog alertDialog = builder.create();
                            // show() must come first, because the dialog's buttons exist only once
                            // it is shown and getButton could return null before that.
                            alertDialog.show();
                            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            if (button != null) {
                                // Replacing the button's own click listener stops AlertDialog from
                                // closing on OK. CoordinatesSaveListener receives the three
                                // fields, the view, the dialog, the context and the fragment.
                                button.setOnClickListener(new CoordinatesSaveListener(latitudeField,
                                        longitudeField, heightField, view, alertDialog, context, settingsFragment));
                            }
                        }
                    }
                } else {
                    ((SettingsFragment) fragment).showConfigurationNotConnectedDialog();
                }
                // Reached in every branch of mode 0, including the silent no-position case.
                return true;
            case 1:
                // The heading editor runs the same connection, context and view-model checks as
                // mode 0.
                if (SettingsFragment.Companion.getBluetoothViewModel().getConnectionState().getValue() == BluetoothViewModel.ConnectionState.CONNECTED) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                    context = settingsFragment.getContext();
                    if (context != null) {
                        PacketViewModel packetViewModel = SettingsFragment.packetViewModel;
                        if (packetViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("packetViewModel");
                            throw null;
                        }
                        GpsData gpsData = packetViewModel.getGpsData().getValue();
                        // Without GPS data the heading defaults to 0, which still passes through
                        // toDegrees before display.
                        float gpsHeading = gpsData != null ? gpsData.heading : 0;

                        View view = settingsFragment.getLayoutInflater().inflate(R.layout.view_dialog_edit_text, null);
                        EditText editText = view.findViewById(R.id.editText);
                        Locale locale = Locale.ENGLISH;
                        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
                        // Three decimals in English locale, so the text always uses a dot; for
                        // example, 271.04567 becomes 271.046.
                        String format = String.format(locale, "%.3f",
                                AngleConverter.companion.toDegrees(gpsHeading));
                        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");

                        editText.setText(format);
                        Intrinsics.checkExpressionValueIsNotNull(editText, "editText");
                        editText.setSelection(editText.getText().length());

                        Builder builder = new Builder(context);
                        builder.setTitle(R.string.dialog_manual_init_heading);
                        // OK and Cancel get no listeners. HeadingDialogListener is attached before
                        // show() so it runs for this showing, and it gets the field, the view and
                        // the fragment.
                        builder.setPositiveButton(R.string.dialog_ok, null);
                        builder.setNegativeButton(R.string.cancel, null);
                        // custom content view, no extra spacing
                        builder.setView(view);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setOnShowListener(new HeadingDialogListener(editText, view, settingsFragment));
                        alertDialog.show();
                    }
                } else {
                    ((SettingsFragment) fragment).showConfigurationNotConnectedDialog();
                }
                return true;
            default:
                // Modes other than 0 and 1 throw NullPointerException.
                throw null;
        }
    }

    /**
     * Mode 0 edits the manual position and mode 1 the heading. fragment must be a
     * SettingsFragment, because both branches cast it.
     */
    public ManualPositionClickListener(int i, Object fragment) {
        this.mode = i;
        this.fragment = fragment;
    }

    public final Object fragment;
    public final int mode;

}
