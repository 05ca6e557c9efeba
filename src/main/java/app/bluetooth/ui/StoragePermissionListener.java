/*
 * Dialog listener that, for any button, has the fragment request the write-external-storage
 * permission. The request code 1 is what the result callback sees.
 */
package app.bluetooth.ui;

import android.Manifest;
import android.content.DialogInterface;

import com.nordania.android.androidapp.HomeFragment;

public class StoragePermissionListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;

    public StoragePermissionListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}
