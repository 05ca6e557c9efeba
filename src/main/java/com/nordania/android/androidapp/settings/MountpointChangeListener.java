package com.nordania.android.androidapp.settings;

import androidx.preference.Preference;

import com.nordania.android.classes.MountpointPreference;

import l.f;
import l.i.a.b;
import l.i.b.e;

/**
 * Receives the mountpoint chosen in the picker, shows it as the summary and stores it. The third
 * constructor argument is not kept.
 */
public final class MountpointChangeListener extends e implements b {
    final /* synthetic */ SettingsFragment $fragment;
    final /* synthetic */ MountpointPreference $preference;

    public MountpointChangeListener(MountpointPreference mountpointPreference, SettingsFragment settingsFragment, Preference preference) {
        super(1);
        this.$preference = mountpointPreference;
        this.$fragment = settingsFragment;
    }

    @Override
    public Object a(Object newMountpoint) {
        String mountpoint = (String) newMountpoint;
        this.$preference.a((CharSequence) mountpoint);
        // Stored under the same key that resetNtrip clears.
        this.$fragment.F0().c().edit().putString("pref_ntrip_mountpoint", mountpoint).apply();
        return f.a;
    }
}
