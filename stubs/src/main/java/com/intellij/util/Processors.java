// Stand-in for the host API (com.intellij.util.Processors): only what the plug-in uses.
package com.intellij.util;

import com.intellij.openapi.progress.ProcessCanceledException;

import java.util.Collection;

public class Processors {
    /** Adds every element to the collection; stops the caller's loop by throwing when the thread is interrupted. */
    public static <T> Processor<T> cancelableCollectProcessor(Collection<? super T> collection) {
        return t -> {
            if (Thread.currentThread().isInterrupted()) {
                throw new ProcessCanceledException();
            }
            collection.add(t);
            return true;
        };
    }
}
