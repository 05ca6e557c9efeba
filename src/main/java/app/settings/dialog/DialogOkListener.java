package app.settings.dialog;

import android.content.DialogInterface;

/**
 * Listener for the confirm button of a dialog; the dialog closes by itself.
 */
public final class DialogOkListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so this single shared instance serves every dialog that uses it.
     */
    public static final DialogOkListener INSTANCE = new DialogOkListener();

    /**
     * Does nothing.
     *
     * @param dialog The dialog that was clicked.
     * @param which The button that was clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Intentionally do nothing.
    }
}
