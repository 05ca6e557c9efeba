/*
 * A checkbox preference that guards turning NTRIP on. onClick reads the stored enable flag and the
 * connection fields from the preference manager's shared preferences. If the flag is off and host,
 * port, user or password is empty, it shows a not-set-up dialog. If those four are filled but the
 * mountpoint is empty, it shows a mountpoint dialog instead. In both cases it returns without
 * toggling; otherwise the checkbox's own click handling runs, so turning the option off is never
 * blocked.
 */
package com.nordania.android.androidapp.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceManager;

import com.nordania.android.androidapp.R;

import kotlin.jvm.internal.Intrinsics;

import app.settings.dialog.DialogCancelListener;
import app.settings.dialog.DialogDismissListener;

public final class NTRIPEnablePreference extends CheckBoxPreference {
    /**
     * Only the XML-inflation constructor exists, and both arguments must be non-null or
     * construction fails after the superclass constructor has already run.
     */
    public NTRIPEnablePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (context == null)
        {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (attrs == null)
        {
            Intrinsics.checkNotNullParameter(attrs, "attrs");
            throw null;
        }
    }

    // Enabling is only allowed once the connection settings and a mountpoint are filled in
    @Override
    public void onClick()
    {
        PreferenceManager preferenceManager = getPreferenceManager();
        Intrinsics.checkExpressionValueIsNotNull(preferenceManager, "preferenceManager");
        SharedPreferences preferences = preferenceManager.getSharedPreferences();
        // Checks the stored flag rather than the checkbox widget, and guards only the off-to-on
        // change. With the flag already true, the click goes straight to super.
        if (!preferences.getBoolean("pref_ntrip_enable", false))
        {
            preferenceManager = getPreferenceManager();
            Intrinsics.checkExpressionValueIsNotNull(preferenceManager, "preferenceManager");
            // Each field defaults to the empty string when its key is missing, so an absent key
            // counts as empty in the checks below.
            CharSequence host = preferenceManager.getSharedPreferences().getString("pref_ntrip_host", "");
            preferenceManager = getPreferenceManager();
            Intrinsics.checkExpressionValueIsNotNull(preferenceManager, "preferenceManager");
            CharSequence port = preferenceManager.getSharedPreferences().getString("pref_ntrip_port", "");
            preferenceManager = getPreferenceManager();
            Intrinsics.checkExpressionValueIsNotNull(preferenceManager, "preferenceManager");
            CharSequence user = preferenceManager.getSharedPreferences().getString("pref_ntrip_user", "");
            preferenceManager = getPreferenceManager();
            Intrinsics.checkExpressionValueIsNotNull(preferenceManager, "preferenceManager");
            CharSequence password = preferenceManager.getSharedPreferences().getString("pref_ntrip_password", "");
            preferenceManager = getPreferenceManager();
            Intrinsics.checkExpressionValueIsNotNull(preferenceManager, "preferenceManager");
            CharSequence mountpoint = preferenceManager.getSharedPreferences().getString("pref_ntrip_mountpoint", "");
            Dialog dialog = null;
            // One empty connection field is enough: with host and port set but an empty password,
            // this dialog still appears. The mountpoint is checked only after these four pass, so
            // at most one dialog appears per click.
            if (host == null || host.length() == 0 || port == null || port.length() == 0
                    || user == null || user.length() == 0 || password == null || password.length() == 0)
            {
                Context context = getContext();
                AlertDialog.Builder builder;
                // With no context, no builder is made and nothing is shown, but the return below
                // still consumes the click.
                if (context != null)
                {
                    builder = new AlertDialog.Builder(context);
                } else
                {
                    builder = null;
                }
                if (builder != null)
                {
                    builder.setMessage(R.string.dialog_ntrip_not_setup_message);
                    builder.setTitle(R.string.dialog_ntrip_not_set_up_title);
                }
                if (builder != null)
                {
                    // The OK button here uses DialogCancelListener, while the mountpoint dialog
                    // below uses DialogDismissListener.
                    builder.setPositiveButton(R.string.dialog_ok, DialogCancelListener.INSTANCE);
                }
                if (builder != null)
                {
                    dialog = builder.create();
                }
                if (dialog != null)
                {
                    dialog.show();
                }
                return;
            }
            // Reached only when all four connection fields are non-empty.
            if (mountpoint == null || mountpoint.length() == 0)
            {
                Context context = getContext();
                AlertDialog.Builder builder;
                if (context != null)
                {
                    builder = new AlertDialog.Builder(context);
                } else
                {
                    builder = null;
                }
                if (builder != null)
                {
                    builder.setMessage(R.string.dialog_mountpoint_not_selected_message);
                    builder.setTitle(R.string.dialog_ntrip_not_set_up_title);
                }
                if (builder != null)
                {
                    builder.setPositiveButton(R.string.dialog_ok, DialogDismissListener.INSTANCE);
                }
                if (builder != null)
                {
                    dialog = builder.create();
                }
                if (dialog != null)
                {
                    dialog.show();
                }
                return;
            }
        }
        // Reached when the flag is already on, or when every field including the mountpoint is
        // non-empty. The superclass then handles the toggle.
        super.onClick();
    }
}
