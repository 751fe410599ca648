// Stand-in for the host API (com.intellij.execution.process.ProcessAdapter): only what the plug-in uses.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** Listener of a process handler; every method does nothing until overridden. */
public abstract class ProcessAdapter {
    public void startNotified(ProcessEvent event) {
    }

    public void onTextAvailable(ProcessEvent event, Key outputType) {
    }

    public void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
    }

    public void processTerminated(ProcessEvent event) {
    }
}
