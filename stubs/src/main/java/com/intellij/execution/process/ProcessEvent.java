// Stand-in for the host API (com.intellij.execution.process.ProcessEvent): only what the plug-in uses.
package com.intellij.execution.process;

import java.util.EventObject;

public class ProcessEvent extends EventObject {
    private final String text;
    private final int exitCode;

    public ProcessEvent(ProcessHandler source, String text, int exitCode) {
        super(source);
        this.text = text;
        this.exitCode = exitCode;
    }

    public ProcessHandler getProcessHandler() {
        return (ProcessHandler) getSource();
    }

    public String getText() {
        return text;
    }

    public int getExitCode() {
        return exitCode;
    }

    @Override
    public String toString() {
        return "ProcessEvent[exitCode=" + exitCode + ", text=" + text + "]";
    }
}
