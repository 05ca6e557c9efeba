package app.settings.dialog;

import android.content.DialogInterface;

/**
 * Click listener for a dialog button that does nothing.
 */
public final class DialogPositiveListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so this single shared instance serves every dialog that uses it.
     */
    public static final DialogPositiveListener INSTANCE = new DialogPositiveListener();

    /**
     * Handle clicked button.
     *
     * @param dialog The dialog that was clicked.
     * @param which The button that was clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Intentionally does nothing.
    }
}
