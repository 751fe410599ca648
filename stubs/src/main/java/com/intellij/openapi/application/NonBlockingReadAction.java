// Stand-in for the host API (com.intellij.openapi.application.NonBlockingReadAction): only what the plug-in uses.
package com.intellij.openapi.application;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.function.Consumer;

public interface NonBlockingReadAction<T> {
    NonBlockingReadAction<T> coalesceBy(Object... equality);

    NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, Consumer<? super T> uiThreadAction);

    Future<T> submit(Executor backgroundThreadExecutor);
}
