/*
 * Applies a magnetometer range picked in the single-choice dialog by resending all three sensor
 * ranges. The accelerometer and gyroscope values are kept from the latest range packet.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.collections.CollectionsKt;
import app.navigation.protocol.RangePacket;

import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Listeners for the magnetometer range dialog. OK (mode 0) does nothing and CHOICE (mode 1)
 * sends the chosen item. Other modes throw NullPointerException.
 */
public final class ConfigApplyListener implements DialogInterface.OnClickListener {

    public static final ConfigApplyListener OK = new ConfigApplyListener(0);
    public static final ConfigApplyListener CHOICE = new ConfigApplyListener(1);

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Integer accelerometers, gyroscopes;
        RangePacket value;

        switch (mode) {
            case 0:
                return;
            case 1:
                // Both kept ranges come from the latest range packet; without one they stay null
                // and nothing is sent.
                value = SettingsFragment.Companion.getPacketViewModel().getRangePacket().getValue();
                gyroscopes = null;
                if (value != null) {
                    accelerometers = value.accelerometer;
                } else {
                    accelerometers = null;
                }
                value = SettingsFragment.Companion.getPacketViewModel().getRangePacket().getValue();
                if (value != null) {
                    gyroscopes = value.gyroscope;
                }
                // the chosen item is the new magnetometer range
                if (accelerometers != null && gyroscopes != null) {
                    // The order is accelerometer, gyroscope, magnetometer. For example, picking
                    // item 3 with accelerometer 1 and gyroscope 2 sends (1, 2, 3), then calls
                    // requestPackets with the list [184].
                    SettingsFragment.Companion.getBluetoothViewModel().sendSettings(accelerometers, gyroscopes, which);
                    SettingsFragment.Companion.getBluetoothViewModel().requestPackets(CollectionsKt.listOf(184));
                }
                // Dismisses on every pick, even when a missing packet stopped the send.
                dialog.dismiss();
                return;
            default:
                throw null;
        }
    }

    /**
     * Modes 0 and 1 match the OK and CHOICE constants; any other value only fails when its
     * listener is clicked.
     */
    public ConfigApplyListener(int mode) {
        this.mode = mode;
    }

    public final int mode;

}
