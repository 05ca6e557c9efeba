/*
 * Converts between degrees and radians through one shared instance, reachable as either companion
 * or Companion.
 */
package app.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AngleConverter {
    public static final AngleConverter.Companion companion;

    static {
        companion = new AngleConverter.Companion((DefaultConstructorMarker) null);
    }

    /**
     * The same instance under the name callers also use.
     */
    public static final AngleConverter.Companion Companion = companion;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public final double toRadians(double degrees) {
            // Multiplies by pi over 180, so 180 degrees gives pi.
            return degrees * Math.PI / (double) 180;
        }

        public final double toDegrees(double radians) {
            // Inverse of toRadians: pi/2 radians gives 90 degrees.
            return radians * (double) 180 / Math.PI;
        }
    }
}
