// Stand-in for the host API (com.intellij.openapi.util.Disposer): only what the plug-in uses.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Disposer {
    private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
    private static final Map<Disposable, Disposable> PARENT = new IdentityHashMap<>();
    /**
     * Disposal is recorded only for this class's own use, since IntelliJ's public isDisposed query
     * is not offered by this stub.
     */
    private static final Map<Disposable, Boolean> DISPOSED = new java.util.WeakHashMap<>();

    public static Disposable newDisposable() {
        return newDisposable("newDisposable");
    }

    public static Disposable newDisposable(String debugName) {
        return new Disposable() {
            @Override
            public void dispose() {
            }

            @Override
            public String toString() {
                return debugName;
            }
        };
    }

    /** The child is disposed with the parent, before it; at once when the parent is already disposed. */
    public static void register(Disposable parent, Disposable child) {
        synchronized (CHILDREN) {
            if (!DISPOSED.containsKey(parent)) {
                Disposable old = PARENT.put(child, parent);
                if (old != null) {
                    CHILDREN.get(old).remove(child);
                }
                CHILDREN.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
                return;
            }
        }
        dispose(child);
    }

    public static void dispose(Disposable disposable) {
        List<Disposable> children;
        synchronized (CHILDREN) {
            if (DISPOSED.put(disposable, Boolean.TRUE) != null) {
                return;
            }
            children = CHILDREN.remove(disposable);
            Disposable parent = PARENT.remove(disposable);
            if (parent != null && CHILDREN.containsKey(parent)) {
                CHILDREN.get(parent).remove(disposable);
            }
        }
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                synchronized (CHILDREN) {
                    PARENT.remove(children.get(i));
                }
                dispose(children.get(i));
            }
        }
        disposable.dispose();
    }
}
