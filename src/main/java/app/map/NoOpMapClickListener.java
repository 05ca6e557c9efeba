/*
 * A single shared dialog click listener whose onClick ignores the click entirely.
 */
package app.map;

import android.content.DialogInterface;

/**
 * Do nothing
 */
public final class  NoOpMapClickListener implements DialogInterface.OnClickListener {
    public static final  NoOpMapClickListener INSTANCE = new  NoOpMapClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
