package app.settings.dialog;

import android.content.DialogInterface;

/**
 * Dismiss a generic dialog.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so this one shared instance can be given to any number of dialogs.
     */
    public static final DialogCancelListener INSTANCE = new DialogCancelListener();

    /**
     * Does nothing; the dialog closes by itself.
     * @param dialog The dialog that was clicked.
     * @param which The button that was clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
