package com.nordania.android.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.nordania.android.androidapp.R;

import j.q.j_2;

public final class MountpointPreference extends DialogPreference {

    public MountpointPreference(Context context) {
        super(context);
    }

    // hands this preference to the preference manager's dialog listener, if one is set
    @Override
    public void B() {
        j_2.a listener = m().k;
        if (listener != null) {
            listener.a(this);
        }
    }

    public MountpointPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int I() {

        return R.layout.dialog_mountpoint;
    }

}
