/*
 * Adapts a Kotlin no-argument function to Callable so it can go to an ExecutorService; call
 * returns the function's result unchanged.
 */
package app.concurrent;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

public final class CallableAdapter<T> implements Callable<T> {

    public final Function0<T> task;

    public CallableAdapter(Function0<? extends T> task) {
        this.task = (Function0<T>) task;
    }

    @Override
    public final T call() {
        return task.invoke();
    }

}
