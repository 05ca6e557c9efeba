/*
 * Fills a list preference with the adapter's bonded Bluetooth devices, showing each device name
 * and storing its hardware address as the entry value. loadBondedDevices builds two parallel
 * arrays from the bonded set and hands them to ListPreference. The one-argument constructor goes
 * through the two-argument one, which already loads, and then runs the same load inline. A tap
 * opens the list only when a fine-location check passes.
 */
package com.nordania.android.androidapp.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.util.PermissionChecks;

import java.util.Set;

public class BluetoothDevicePreference extends ListPreference {

    public BluetoothDevicePreference(Context context) {
        this(context, null);

        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null default adapter means the device has no Bluetooth, and the entries are left as
        // they were.
        if (btAdapter == null)
            return;

        final Set<BluetoothDevice> bondedDevices;
        try {
            bondedDevices = btAdapter.getBondedDevices();
        } catch (SecurityException e) {
            // Without the Bluetooth connect permission the entries are left as they were.
            return;
        }


        CharSequence entries[] = new CharSequence[bondedDevices.size()];
        CharSequence entryValues[] = new CharSequence[bondedDevices.size()];

        int i = 0;

        // Both arrays are filled in the set's iteration order, so index i in entries and
        // entryValues always refers to the same device.
        for (BluetoothDevice device : bondedDevices) {
            entries[i] = device.getName();
            entryValues[i] = device.getAddress();
            i++;
        }

        setEntries(entries);
        setEntryValues(entryValues);

    }

    // The device list only opens when the permission check passes
    @Override
    public void onClick() {
        // When the check fails, the tap is ignored and the user gets no prompt or message.
        if (PermissionChecks.Companion.hasFineLocation(getContext())) {
            super.onClick();
        }
    }

    public BluetoothDevicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBondedDevices();
    }

    /**
     * Public, so it can be called again to rebuild the list. An empty bonded set gives zero-length
     * arrays and an empty list.
     */
    public void loadBondedDevices() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter == null)
            return;

        Set<BluetoothDevice> bondedDevices;
        try {
            bondedDevices = btAdapter.getBondedDevices();
        } catch (SecurityException e) {
            // Without the Bluetooth connect permission the list is left unchanged.
            return;
        }


        CharSequence entries[] = new CharSequence[bondedDevices.size()];
        CharSequence entryValues[] = new CharSequence[bondedDevices.size()];

        int i = 0;

        for (BluetoothDevice device : bondedDevices) {
            entries[i] = device.getName();
            entryValues[i] = device.getAddress();
            i++;
        }

        setEntries(entries);
        setEntryValues(entryValues);
    }
}
