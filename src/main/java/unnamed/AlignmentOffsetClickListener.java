/*
 * Handles clicks on the three alignment offset preferences, chosen by mode: 0 edits roll, 1 pitch
 * and 2 heading. Each mode checks the Bluetooth connection, reads the current offset from the
 * packet view model, prefills a one-field dialog with it and attaches a show listener built from
 * the field, view and fragment. Without a connection the fragment's not-connected dialog is shown
 * instead. Every handled mode returns true to mark the click as consumed.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.preference.Preference;

import app.bluetooth.ui.BluetoothViewModel;
import app.bluetooth.ui.PacketViewModel;

import app.navigation.protocol.AlignmentOffsets;

import app.settings.dialog.DialogNeutralListener;
import app.settings.dialog.DialogPositiveListener;
import app.settings.dialog.LatitudeDialogListener;
import app.settings.dialog.LongitudeDialogListener;
import app.settings.dialog.PitchDialogListener;

import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.settings.SettingsFragment;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class AlignmentOffsetClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0:
                // Only an exact CONNECTED state opens the editor; any other state, including no
                // value yet, goes to the not-connected dialog.
                if (SettingsFragment.Companion.getBluetoothViewModel().getConnectionState().getValue() == BluetoothViewModel.ConnectionState.CONNECTED) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                    Context context = settingsFragment.getContext();
                    // A fragment with no context shows nothing, but the click still counts as
                    // handled.
                    if (context != null) {
                        PacketViewModel packetViewModel = SettingsFragment.packetViewModel;
                        // The static view-model field is read directly; if it was never set,
                        // Kotlin's uninitialized-property exception is thrown.
                        if (packetViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("packetViewModel");
                            throw null;
                        }
                        // The offsets value may be null, in which case the roll default below
                        // covers it.
                        AlignmentOffsets alignmentOffsets = packetViewModel.getAlignmentOffsets().getValue();
                        Number roll = null;
                        if (alignmentOffsets != null) {
                            roll = alignmentOffsets.getRoll();
                        }
                        // Missing offsets or a missing roll fall back to 0f, so the field shows
                        // 0.000.
                        if (roll == null) {
                            roll = 0f;
                        }

                        // The dialog body is inflated without a parent and passed to the builder,
                        // so the same view object is both the dialog content and the show
                        // listener's argument.
                        View view = settingsFragment.getLayoutInflater().inflate(R.layout.view_dialog_edit_text, null);
                        EditText editText = view.findViewById(R.id.editText);
                        // English locale keeps the decimal separator a dot whatever the device
                        // language. For example, a roll of 1.23456 is shown as 1.235, never 1,235,
                        // and -0.5 as -0.500.
                        Locale locale = Locale.ENGLISH;
                        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
                        String format = String.format(locale, "%.3f", roll);
                        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
                        editText.setText(format);
                        Intrinsics.checkExpressionValueIsNotNull(editText, "editText");
                        // Puts the cursor after the prefilled text.
                        editText.setSelection(editText.getText().length());

                        // The builder uses the context obtained above, which the earlier null
                        // check guarantees.
                        Builder builder = new Builder(context);
                        builder.setTitle(R.string.dialog_allignment_offset_roll);
                        // OK is given no click listener, so this code itself sends nothing when OK
                        // is pressed.
                        builder.setPositiveButton(R.string.dialog_ok, null);
                        // Cancel uses DialogPositiveListener.INSTANCE for roll,
                        // DialogNeutralListener.INSTANCE for pitch and no listener for heading. OK
                        // never has one.
                        builder.setNegativeButton(R.string.cancel, DialogPositiveListener.INSTANCE);
                        // custom content view, no extra spacing
                        builder.setView(view);
                        // create() builds the dialog without showing it, which lets the show
                        // listener be set first.
                        AlertDialog dialog = builder.create();
                        // For roll the show listener is PitchDialogListener, built with the edit
                        // field, the inflated view and the fragment. It has to be set before
                        // show() to run for this showing.
                        dialog.setOnShowListener(new PitchDialogListener(editText, view, settingsFragment));
                        dialog.show();
                    }
                } else {
                    ((SettingsFragment) fragment).showConfigurationNotConnectedDialog();
                }
                // Returned in every outcome of this mode: connected or not, with or without a
                // context.
                return true;
            case 1:
                // Pitch follows the roll path step for step; only the offset read, the title, the
                // Cancel listener and the show listener differ.
                if (SettingsFragment.Companion.getBluetoothViewModel().getConnectionState().getValue() == BluetoothViewModel.ConnectionState.CONNECTED) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                    Context context = settingsFragment.getContext();
                    if (context != null) {
                        PacketViewModel packetViewModel = SettingsFragment.packetViewModel;
                        if (packetViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("packetViewModel");
                            throw null;
                        }
                        AlignmentOffsets alignmentOffsets = packetViewModel.getAlignmentOffsets().getValue();
                        Number pitch = null;
                        if (alignmentOffsets != null) {
                            pitch = alignmentOffsets.getPitch();
                        }
                        // No offsets or no pitch yields 0f, which is shown as 0.000.
                        if (pitch == null) {
                            pitch = 0f;
                        }

                        View view = settingsFragment.getLayoutInflater().inflate(R.layout.view_dialog_edit_text, null);
                        EditText editText = view.findViewById(R.id.editText);
                        Locale locale = Locale.ENGLISH;
                        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
                        String format = String.format(locale, "%.3f", pitch);
                        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
                        editText.setText(format);
                        Intrinsics.checkExpressionValueIsNotNull(editText, "editText");
                        editText.setSelection(editText.getText().length());

                        Builder builder = new Builder(context);
                        builder.setTitle(R.string.dialog_allignment_offset_pitch);
                        builder.setPositiveButton(R.string.dialog_ok, null);
                        builder.setNegativeButton(R.string.cancel, DialogNeutralListener.INSTANCE);
                        // custom content view, no extra spacing
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        // Pitch attaches LatitudeDialogListener as its show listener, with the
                        // same field, view and fragment arguments as roll.
                        dialog.setOnShowListener(new LatitudeDialogListener(editText, view, settingsFragment));
                        dialog.show();
                    }
                } else {
                    ((SettingsFragment) fragment).showConfigurationNotConnectedDialog();
                }
                return true;
            case 2:
                // Heading repeats the same path once more, reading getHeading.
                if (SettingsFragment.Companion.getBluetoothViewModel().getConnectionState().getValue() == BluetoothViewModel.ConnectionState.CONNECTED) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                    Context context = settingsFragment.getContext();
                    if (context != null) {
                        PacketViewModel packetViewModel = SettingsFragment.packetViewModel;
                        if (packetViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("packetViewModel");
                            throw null;
                        }
                        AlignmentOffsets alignmentOffsets = packetViewModel.getAlignmentOffsets().getValue();
                        Number heading = null;
                        if (alignmentOffsets != null) {
                            heading = alignmentOffsets.getHeading();
                        }
                        // A missing heading also defaults to 0f.
                        if (heading == null) {
                            heading = 0f;
                        }

                        View view = settingsFragment.getLayoutInflater().inflate(R.layout.view_dialog_edit_text, null);
                        EditText editText = (EditText) view.findViewById(R.id.editText);
                        Locale locale = Locale.ENGLISH;
                        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.ENGLISH");
                        String format = String.format(locale, "%.3f", heading);
                        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
                        editText.setText(format);
                        Intrinsics.checkExpressionValueIsNotNull(editText, "editText");
                        editText.setSelection(editText.getText().length());

                        Builder builder = new Builder(context);
                        builder.setTitle(R.string.dialog_allignment_offset_heading);
                        builder.setPositiveButton(R.string.dialog_ok, null);
                        builder.setNegativeButton(R.string.cancel, null);
                        // custom content view, no extra spacing
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        // Heading uses LongitudeDialogListener as its show listener.
                        dialog.setOnShowListener(new LongitudeDialogListener(editText, view, settingsFragment));
                        dialog.show();
                    }
                } else {
                    ((SettingsFragment) fragment).showConfigurationNotConnectedDialog();
                }
                return true;
            default:
                // Modes other than 0, 1 and 2 throw NullPointerException.
                throw null;
        }
    }

    /**
     * mode picks the offset (0 roll, 1 pitch, 2 heading). fragment must be a SettingsFragment,
     * since each branch casts it and would otherwise throw ClassCastException.
     */
    public AlignmentOffsetClickListener(int i, Object fragment) {
        this.mode = i;
        this.fragment = fragment;
    }

    public final int mode;
    public final Object fragment;

}
