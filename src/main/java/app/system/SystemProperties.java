/*
 * Reads a JVM system property by name and gives null both when it is unset and when a
 * SecurityException blocks the read; a null name is rejected.
 */
package app.system;

import kotlin.jvm.internal.Intrinsics;

public final class SystemProperties {

    static {
        Runtime.getRuntime().availableProcessors();
    }

    public static String getSystemProperty(String propertyName) {
        if (propertyName == null) {
            Intrinsics.checkNotNullParameter(propertyName, "propertyName");
            throw null;
        }
        try {
            return System.getProperty(propertyName);
        } catch (SecurityException ignored) {
            return null;
        }
    }

}
