// Stand-in for the host API (com.intellij.execution.process.ProcessHandler): only what the plug-in uses.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners and life-cycle of a running process; subclasses read its output and watch its end. */
public abstract class ProcessHandler {
    private final List<ProcessAdapter> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean startNotified;
    private volatile Integer exitCode;

    public void addProcessListener(ProcessAdapter listener) {
        listeners.add(listener);
    }

    public boolean isStartNotified() {
        return startNotified;
    }

    /** Tells the listeners that the process started, then begins to hand on its output. */
    public void startNotify() {
        synchronized (this) {
            if (startNotified) {
                throw new IllegalStateException("startNotify was already called");
            }
            startNotified = true;
        }
        ProcessEvent event = new ProcessEvent(this, null, 0);
        listeners.forEach(l -> l.startNotified(event));
        startOutputReading();
    }

    protected abstract void startOutputReading();

    protected abstract void doDestroyProcess();

    public void destroyProcess() {
        if (isProcessTerminated()) {
            return;
        }
        ProcessEvent event = new ProcessEvent(this, null, 0);
        listeners.forEach(l -> l.processWillTerminate(event, true));
        doDestroyProcess();
    }

    public boolean isProcessTerminated() {
        return exitCode != null;
    }

    public Integer getExitCode() {
        return exitCode;
    }

    public void notifyTextAvailable(String text, Key outputType) {
        ProcessEvent event = new ProcessEvent(this, text, isProcessTerminated() ? exitCode : 0);
        // a listener that fails is reported; the output goes on to the others and keeps being read
        listeners.forEach(l -> {
            try {
                l.onTextAvailable(event, outputType);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    protected void notifyProcessTerminated(int exitCode) {
        this.exitCode = exitCode;
        ProcessEvent event = new ProcessEvent(this, null, exitCode);
        listeners.forEach(l -> l.processTerminated(event));
    }
}
