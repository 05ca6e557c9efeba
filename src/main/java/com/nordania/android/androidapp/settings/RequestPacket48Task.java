/*
 * Requests packet 48 through the shared BluetoothViewModel. SettingsFragment.setHeading posts it
 * 200 ms after sending a heading.
 */
package com.nordania.android.androidapp.settings;

import kotlin.collections.CollectionsKt;

public final class RequestPacket48Task implements Runnable {
  @Override public final void run() {
    SettingsFragment.Companion.getBluetoothViewModel()
        .requestPackets(CollectionsKt.listOf(48));
  }
}
