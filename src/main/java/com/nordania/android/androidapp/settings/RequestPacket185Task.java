package com.nordania.android.androidapp.settings;

import k.c.a.a.c.m.q;

/**
 * Posted by setAlignmentOffsets; it reads the static view model when it runs.
 */
public final class RequestPacket185Task implements Runnable {
  @Override public final void run() {
    SettingsFragment.Companion.getBluetoothViewModel()
        .requestPackets(q.b(Integer.valueOf(185)));
  }
}
