/*
 * Builds and shows alert and yes/no confirmation dialogs, wiring their buttons to listeners: a
 * shared dismiss listener for the single alert button, a shared no-op for the No button, and a
 * per-call listener that runs the caller's function for Yes. Titles, messages and button texts are
 * string resource IDs that the dialog resolves from the given context. Callers reach both methods
 * through the static companion field.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DialogUtils {
    public static final DialogUtils.Companion companion;

    static {
        companion = new DialogUtils.Companion((DefaultConstructorMarker) null);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public final void showAlert(Context context, int titleRes, int messageRes, int buttonTextRes) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(titleRes);
            dialogBuilder.setMessage(messageRes);
            dialogBuilder.setPositiveButton(buttonTextRes, DialogUtils.Companion.DismissListener.INSTANCE);
            AlertDialog alertDialog = dialogBuilder.create();
           
            // The dialog is shown at once and not returned, so callers cannot dismiss it
            // themselves.
            alertDialog.show();
        }

        public final void showConfirm(Context context, int titleRes, int messageRes, int yesRes, int noRes, Function0<Unit> positiveFunction) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(titleRes);
            dialogBuilder.setMessage(messageRes);
            // A new listener per call holds this call's function, which runs when Yes is pressed.
            dialogBuilder.setPositiveButton(yesRes, new DialogUtils.Companion.FunctionClickListener(positiveFunction));
            // No closes the dialog without any callback.
            dialogBuilder.setNegativeButton(noRes, DialogUtils.Companion.NoOpClickListener.INSTANCE);
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }

        /**
         * Ignores which button and the dialog, and only invokes the held function.
         */
        public static final class FunctionClickListener implements android.content.DialogInterface.OnClickListener {
            public FunctionClickListener(Function0<Unit> positiveFunction) {
                this.positiveFunction=positiveFunction;
            }
            public final Function0<Unit> positiveFunction;
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positiveFunction.invoke();
            }
        }

        public static final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
            /**
             * Stateless, so the one instance made in the static block serves every dialog.
             */
            public static final DialogUtils.Companion.NoOpClickListener INSTANCE;

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

            static {
                DialogUtils.Companion.NoOpClickListener listener = new DialogUtils.Companion.NoOpClickListener();
                INSTANCE = listener;
            }
        }

        public static final class DismissListener implements android.content.DialogInterface.OnClickListener {
            public static final DialogUtils.Companion.DismissListener INSTANCE;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            static {
                DialogUtils.Companion.DismissListener listener = new DialogUtils.Companion.DismissListener();
                INSTANCE = listener;
            }
        }
    }
}
