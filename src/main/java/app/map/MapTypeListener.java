/*
 * Turns a choice in the map type dialog into a GoogleMap map type, applies it to the fragment and
 * dismisses the dialog.
 */
package app.map;

import android.content.DialogInterface;

import com.nordania.android.androidapp.map.MapsFragment;
import com.google.android.gms.maps.GoogleMap;

    /**
     * Map type onclick listener
     */
   public final class MapTypeListener implements DialogInterface.OnClickListener {
        public final MapsFragment mapsFragment;

        public MapTypeListener(MapsFragment fragment) {
            super();
            mapsFragment = fragment;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int mapType;
            // Indexes 0 to 3 give normal, satellite, terrain and hybrid; for example which 2 gives
            // MAP_TYPE_TERRAIN, while the negative button indexes fall to default.
            switch(which) {
                case 0:
                    mapType = GoogleMap.MAP_TYPE_NORMAL;
                    break;
                case 1:
                    mapType = GoogleMap.MAP_TYPE_SATELLITE;
                    break;
                case 2:
                    mapType = GoogleMap.MAP_TYPE_TERRAIN;
                    break;
                case 3:
                    mapType = GoogleMap.MAP_TYPE_HYBRID;
                    break;
                default:
                    // Any other choice leaves the map type unchanged
                    dialog.dismiss();
                    return;
            }

            // The dialog is dismissed only after the new type has been applied.
            MapsFragment.setMapType(mapsFragment, mapType);
            dialog.dismiss();
        }
    }
