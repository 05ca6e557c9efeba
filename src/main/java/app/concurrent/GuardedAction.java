/*
 * Zero-argument function that runs a block on a WeakHolder. Any Throwable from the block goes to
 * onError, or is dropped when onError is null.
 */
package app.concurrent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class GuardedAction<T> extends Lambda<Unit> implements Function0<Unit> {

    public final Function1<WeakHolder<T>, Unit> block;
    public final WeakHolder<T> weakRef;
    public final Function1<Throwable, Unit> onError;

    @Override
    public Unit invoke() {
        try {
            this.block.invoke(weakRef);
        } catch (Throwable throwable) {
            Function1<Throwable, Unit> onError = this.onError;
            if (onError != null) {
                onError.invoke(throwable);
            }
        }
        // Returns Unit both after success and after a caught failure, so callers cannot tell the
        // two apart.
        return Unit.INSTANCE;
    }

    public GuardedAction(Function1<WeakHolder<T>, Unit> block, WeakHolder<T> weakRef, Function1<Throwable, Unit> onError) {
        super(0);
        this.block = block;
        this.weakRef = weakRef;
        this.onError = onError;
    }

}
