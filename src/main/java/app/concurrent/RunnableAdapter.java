/*
 * Adapts a one-argument Kotlin function and a fixed value to Runnable; each run calls the function
 * with the same stored value.
 */
package app.concurrent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RunnableAdapter<T> implements Runnable {

    public final Function1<T, Unit> block;
    public final T value;

    public RunnableAdapter(Function1<? super T, Unit> block, T value) {
        this.block = (Function1<T, Unit>) block;
        this.value = value;
    }

    @Override
    public final void run() {
        block.invoke(value);
    }

}
