// Stand-in for the host API (com.intellij.openapi.util.ActionCallback): only what the plug-in uses.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

public class ActionCallback {
    private final List<Runnable> whenDone = new ArrayList<>();
    private boolean done;

    public void setDone() {
        List<Runnable> toRun;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            toRun = new ArrayList<>(whenDone);
            whenDone.clear();
        }
        toRun.forEach(Runnable::run);
    }

    /** The action did not run: the callbacks waiting for it are dropped. */
    public synchronized void setRejected() {
        whenDone.clear();
    }

    public ActionCallback doWhenDone(Runnable runnable) {
        synchronized (this) {
            if (!done) {
                whenDone.add(runnable);
                return this;
            }
        }
        runnable.run();
        return this;
    }
}
