/*
 * Supplies a fixed default map position at latitude 0, longitude 0, created once in the static
 * block and returned by the companion's getter, so every call gets the same LatLng instance.
 */
package app.util;

import com.google.android.gms.maps.model.LatLng;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MapDefaults {
    public static final LatLng defaultPosition;
    public static final MapDefaults.Companion companion;

    static {
        companion = new MapDefaults.Companion((DefaultConstructorMarker) null);
        defaultPosition = new LatLng(0.0D, 0.0D);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public final LatLng getDefaultPosition() {
            return MapDefaults.defaultPosition;
        }
    }
}
