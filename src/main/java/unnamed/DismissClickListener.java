/*
 * Two no-op dialog button listeners, CLOSE and CANCEL. AlertDialog dismisses itself after a button
 * click, so these only fill the button slots.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // neither mode does anything on click
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }

    public DismissClickListener(int mode) {
        this.mode = mode;
    }

    public static final DismissClickListener CLOSE = new DismissClickListener(0);
    public static final DismissClickListener CANCEL = new DismissClickListener(1);
    public final int mode;

}
