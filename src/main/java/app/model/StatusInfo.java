/*
 * Immutable holder of a status text and its StatusColour. The constructor throws through the
 * Kotlin null check when either argument is null, before any field is set.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class StatusInfo {

    public final String text;

    public final StatusColour colour;

    public StatusInfo(String status, StatusColour statusColour) {

        if (status == null) {
            Intrinsics.checkNotNullParameter(status, "status");
            throw null;
        }

        if (statusColour == null) {
            Intrinsics.checkNotNullParameter(statusColour, "statusColour");
            throw null;
        }

        this.text = status;
        this.colour = statusColour;
    }
}
