/*
 * Answers whether the app holds the fine location permission or the external storage write
 * permission, each with a single ContextCompat check.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PermissionChecks {
    public static final PermissionChecks.Companion companion;

    static {
        companion = new PermissionChecks.Companion((DefaultConstructorMarker) null);
    }

    /**
     * The same instance under the name callers also use.
     */
    public static final PermissionChecks.Companion Companion = companion;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public final boolean hasFineLocation(Context context) {
            int result = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
            // Only PERMISSION_GRANTED counts as true; a denied result or any other value gives
            // false.
            return result == PackageManager.PERMISSION_GRANTED;

        }

        public final boolean hasStorage(Context context) {
            // Same rule for storage: anything but PERMISSION_GRANTED reads as missing.
            int result = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }
}
