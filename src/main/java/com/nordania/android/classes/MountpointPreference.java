/*
 * A dialog preference whose dialog content comes from the dialog_mountpoint layout. A click passes
 * the preference to the manager's display listener, so whoever registered that listener shows the
 * dialog.
 */
package com.nordania.android.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.nordania.android.androidapp.R;

import androidx.preference.PreferenceManager;

public final class MountpointPreference extends DialogPreference {

    public MountpointPreference(Context context) {
        super(context);
    }

    // hands this preference to the preference manager's dialog listener, if one is set
    @Override
    public void onClick() {
        PreferenceManager.OnDisplayPreferenceDialogListener listener = getPreferenceManager().getOnDisplayPreferenceDialogListener();
        if (listener != null) {
            listener.onDisplayPreferenceDialog(this);
        }
    }

    public MountpointPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Because this getter is overridden, this layout is used even if a dialogLayout attribute is
     * set in XML.
     */
    @Override
    public int getDialogLayoutResource() {

        return R.layout.dialog_mountpoint;
    }

}
