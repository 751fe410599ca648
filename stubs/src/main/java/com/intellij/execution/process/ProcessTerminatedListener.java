// Stand-in for the host API (com.intellij.execution.process.ProcessTerminatedListener): only what the plug-in uses.
package com.intellij.execution.process;

/** Adds a last line of system output with the exit code once the process ended. */
public class ProcessTerminatedListener {
    public static void attach(ProcessHandler handler) {
        handler.addProcessListener(new ProcessAdapter() {
            @Override
            public void processTerminated(ProcessEvent event) {
                handler.notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n",
                        ProcessOutputTypes.SYSTEM);
            }
        });
    }
}
