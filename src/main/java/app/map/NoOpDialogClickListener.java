/*
 * One shared listener for dialog buttons that should only close the dialog, since its click does
 * nothing.
 */
package app.map;

import android.content.DialogInterface;

/**
 * Do nothing
 */
public final class NoOpDialogClickListener 
        implements DialogInterface.OnClickListener {
    public static final  NoOpDialogClickListener INSTANCE 
    = new  NoOpDialogClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
