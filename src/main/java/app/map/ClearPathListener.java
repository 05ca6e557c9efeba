/*
 * Dialog button listener that, for any button index it receives, trims the fragment's map path
 * down to its last point.
 */
package app.map;

import android.content.DialogInterface;

import com.nordania.android.androidapp.map.MapsFragment;

/**
 * Clear Path onclick listener
 */
public final class ClearPathListener implements DialogInterface.OnClickListener {
    public final MapsFragment mapsFragment;

    public ClearPathListener(MapsFragment fragment) {
        super();
        mapsFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MapViewModel mapViewModel = mapsFragment.mapViewModel;

        mapViewModel.trimPathHistory();
    }
}
