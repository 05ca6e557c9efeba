package app.bluetooth.ui;

import android.content.DialogInterface;

import com.nordania.android.androidapp.HomeFragment;

import app.util.PreferenceStore;

public class HomeDialogListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;

    public HomeDialogListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored, so any button disables the data logger. Nothing happens when
        // fragment.getContext() is null.
        if (fragment.getContext() != null) {
            PreferenceStore.Companion.setDataLoggerEnabled(fragment.getContext(), false);
        }
    }
}
