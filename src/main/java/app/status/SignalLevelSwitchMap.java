/*
 * Gives GREEN, ORANGE and RED the values 1, 2 and 3 at their ordinals; any other StatusColour
 * keeps the array's initial 0.
 */
package app.status;

import app.model.StatusColour;

/**
 * Maps each status colour to its switch case index.
 */
public final class SignalLevelSwitchMap {
    public static final int[] $SwitchMap$app$model$StatusColour = new int[StatusColour.values().length];

    static {
        $SwitchMap$app$model$StatusColour[StatusColour.GREEN.ordinal()] = 1;
        $SwitchMap$app$model$StatusColour[StatusColour.ORANGE.ordinal()] = 2;
        $SwitchMap$app$model$StatusColour[StatusColour.RED.ordinal()] = 3;
    }
}
