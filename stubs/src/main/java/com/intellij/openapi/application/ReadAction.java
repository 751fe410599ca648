// Stand-in for the host API (com.intellij.openapi.application.ReadAction): only what the plug-in uses.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/** Read actions run directly: the stand-in has no read/write lock. */
public class ReadAction {
    private static final Map<Object, Object> LATEST = new ConcurrentHashMap<>();

    public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> computation) throws E {
        return computation.compute();
    }

    public static void run(Runnable action) {
        action.run();
    }

    public static <T> NonBlockingReadAction<T> nonBlocking(Callable<T> task) {
        return new NonBlocking<>(task, null, null, null);
    }

    /** A background computation; of several submitted with the same coalesce key, only the latest delivers its result. */
    private record NonBlocking<T>(Callable<T> task, Object key, ModalityState state, Consumer<? super T> onUi)
            implements NonBlockingReadAction<T> {
        @Override
        public NonBlockingReadAction<T> coalesceBy(Object... equality) {
            return new NonBlocking<>(task, java.util.List.of(equality), state, onUi);
        }

        @Override
        public NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, Consumer<? super T> consumer) {
            return new NonBlocking<>(task, key, modality, consumer);
        }

        @Override
        public Future<T> submit(Executor executor) {
            Object ticket = new Object();
            if (key != null) {
                LATEST.put(key, ticket);
            }
            CompletableFuture<T> future = new CompletableFuture<>();
            executor.execute(() -> {
                try {
                    T result = task.call();
                    // The earlier task still runs to its end and is only dropped afterwards. The
                    // host instead cancels earlier computations that share a coalesce key as soon
                    // as a newer one is submitted.
                    if (key != null && !LATEST.remove(key, ticket)) {
                        future.cancel(false);
                        return;
                    }
                    if (onUi != null) {
                        ApplicationManager.getApplication().invokeLater(() -> onUi.accept(result), state);
                    }
                    future.complete(result);
                } catch (Throwable e) {
                    future.completeExceptionally(e);
                }
            });
            return future;
        }
    }
}
