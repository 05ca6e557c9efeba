/*
 * Click listeners for the accelerometer range dialog, chosen by mode. OK (0) does nothing. CHOICE
 * (1) sends the picked range together with the gyroscope and magnetometer ranges last received,
 * then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.collections.CollectionsKt;
import app.navigation.protocol.RangePacket;

import com.nordania.android.androidapp.settings.SettingsFragment;

public final class AlignmentApplyListener implements DialogInterface.OnClickListener {

    public static final AlignmentApplyListener OK = new AlignmentApplyListener(0);
    public static final AlignmentApplyListener CHOICE = new AlignmentApplyListener(1);
    public final int mode;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RangePacket value;

        switch (mode) {
            case 0:
                return;
            case 1:
                value = SettingsFragment.Companion.getPacketViewModel().getRangePacket().getValue();
                // The gyroscope and magnetometer ranges come from the latest range packet; with no
                // packet both stay null.
                Integer gyroscopes = value != null ? value.gyroscope : null;
                value = SettingsFragment.Companion.getPacketViewModel().getRangePacket().getValue();
                Integer magnetometers;
                if (value != null) {
                    magnetometers = value.magnetometer;
                } else {
                    magnetometers = null;
                }
                // the chosen item is the new accelerometer range
                if (gyroscopes != null && magnetometers != null) {
                    // The argument order is accelerometer, gyroscope, magnetometer. For example,
                    // picking item 2 with gyroscope 1 and magnetometer 0 sends (2, 1, 0).
                    SettingsFragment.Companion.getBluetoothViewModel().sendSettings(which, gyroscopes, magnetometers);
                    SettingsFragment.Companion.getBluetoothViewModel().requestPackets(CollectionsKt.listOf(184));
                }
                // Runs even when nothing was sent, so a pick made without a range packet just
                // closes the dialog.
                dialog.dismiss();
                return;
            default:
                // Modes other than 0 and 1 throw NullPointerException.
                throw null;
        }
    }

    public AlignmentApplyListener(int mode) {
        this.mode = mode;
    }

}
