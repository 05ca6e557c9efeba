/*
 * Applies a gyroscope range picked in the single-choice dialog by resending all three sensor
 * ranges. The accelerometer and magnetometer values are kept from the latest range packet.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.collections.CollectionsKt;
import app.navigation.protocol.RangePacket;

import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Listeners for the gyroscope range dialog. OK (mode 0) does nothing and CHOICE (mode 1) sends
 * the chosen item. Other modes throw NullPointerException.
 */
public final class RangeApplyListener implements DialogInterface.OnClickListener {

    public static final RangeApplyListener OK = new RangeApplyListener(0);
    public static final RangeApplyListener CHOICE = new RangeApplyListener(1);

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Integer accelerometers, magnetometers;
        RangePacket value;

        switch (mode) {
            case 0:
                return;
            case 1:
                // Each kept range is null when no range packet is held, and then the send is
                // skipped.
                value = SettingsFragment.Companion.getPacketViewModel().getRangePacket().getValue();
                magnetometers = null;
                if (value != null) {
                    accelerometers = value.accelerometer;
                } else {
                    accelerometers = null;
                }
                value = SettingsFragment.Companion.getPacketViewModel().getRangePacket().getValue();
                if (value != null) {
                    magnetometers = value.magnetometer;
                }
                // the chosen item is the new gyroscope range
                if (accelerometers != null && magnetometers != null) {
                    // The pick takes the middle slot. For example, item 1 with accelerometer 2 and
                    // magnetometer 0 sends (2, 1, 0), followed by requestPackets with [184].
                    SettingsFragment.Companion.getBluetoothViewModel().sendSettings(accelerometers, which, magnetometers);
                    SettingsFragment.Companion.getBluetoothViewModel().requestPackets(CollectionsKt.listOf(184));
                }
                // The dialog closes after any pick, whether or not settings were sent.
                dialog.dismiss();
                return;
            default:
                throw null;
        }
    }

    /**
     * 0 builds the OK listener and 1 the CHOICE listener; any other mode throws
     * NullPointerException on click.
     */
    public RangeApplyListener(int mode) {
        this.mode = mode;
    }

    public final int mode;

}
