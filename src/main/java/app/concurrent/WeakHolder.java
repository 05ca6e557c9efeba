/*
 * Wraps a non-null WeakReference; the reference itself is required, but its referent may be
 * cleared by garbage collection.
 */
package app.concurrent;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class WeakHolder<T> {

    public final WeakReference<T> ref;

    public WeakHolder(WeakReference<T> weakRef) {
        if (weakRef == null) {
            Intrinsics.checkNotNullParameter(weakRef, "weakRef");
            throw null;
        }
        this.ref = weakRef;
    }

}
