/*
 * Class loading builds an instance, which captures a Handler bound to the main Looper and that
 * Looper's thread. Both are kept in static fields for later posting or thread checks.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

    public static Handler handler = null;
    public static Thread mainThread = null;

    public static MainThread INSTANCE = null;

    public final Thread getMainThread() {
        return mainThread;
    }

    public final Handler getHandler() {
        return handler;
    }

    public MainThread() {
        MainThread.INSTANCE = this;
        handler = new Handler(Looper.getMainLooper());
        mainThread = Looper.getMainLooper().getThread();
    }

    static {
        new MainThread();
    }

}
