// Stand-in for the host API (com.intellij.openapi.application.Application): only what the plug-in uses.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

public interface Application extends ComponentManager {
    void invokeLater(Runnable runnable);

    void invokeLater(Runnable runnable, ModalityState state);

    void invokeLater(Runnable runnable, BooleanSupplier expired);

    void invokeAndWait(Runnable runnable);

    default void invokeAndWait(Runnable runnable, ModalityState state) {
        // Ignores the modality state and waits as the one-argument form does; the platform runs
        // the runnable under the given modality.
        invokeAndWait(runnable);
    }

    boolean isDispatchThread();

    void runReadAction(Runnable action);

    <T> T runReadAction(Computable<T> computation);

    void runWriteAction(Runnable action);

    <T> T runWriteAction(Computable<T> computation);

    <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E;

    Future<?> executeOnPooledThread(Runnable action);

    <T> Future<T> executeOnPooledThread(Callable<T> action);

    void restart();

    boolean isInternal();

    boolean isUnitTestMode();
}
