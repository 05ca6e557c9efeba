/*
 * Runs Kotlin no-argument functions on a shared thread pool. Loading the class runs the
 * constructor, which records the instance and creates the pool. submit wraps each task in
 * CallableAdapter and returns the pool's Future.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BackgroundExecutor {

    public static BackgroundExecutor INSTANCE;

    public static ExecutorService executor;

    public final <T> Future<T> submit(Function0<? extends T> task) {
        // A null task is rejected by the Kotlin check and never reaches the pool.
        if (task == null) {
            Intrinsics.checkNotNullParameter(task, "task");
            throw null;
        }
        Future<T> future = executor.submit(new CallableAdapter<>(task));
        Intrinsics.checkExpressionValueIsNotNull(future, "executor.submit(task)");
        return future;
    }

    public BackgroundExecutor() {
        INSTANCE = this;
        // The core pool size is twice the processor count, so 4 processors give 8 threads.
        ScheduledExecutorService newExecutor = Executors.newScheduledThreadPool(
                Runtime.getRuntime().availableProcessors() * 2);
        Intrinsics.checkExpressionValueIsNotNull(newExecutor, "Executors.newScheduledTh…().availableProcessors())");
        executor = newExecutor;
    }

    static {
        new BackgroundExecutor();
    }

}
