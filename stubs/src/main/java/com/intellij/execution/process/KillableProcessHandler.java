// Stand-in for the host API (com.intellij.execution.process.KillableProcessHandler): only what the plug-in uses.
package com.intellij.execution.process;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/** Asks the process to end (SIGTERM), and kills it when it is still running after a while. */
public class KillableProcessHandler extends OSProcessHandler {
    public KillableProcessHandler(Process process, String commandLine, Charset charset) {
        super(process, commandLine, charset);
    }

    @Override
    protected void doDestroyProcess() {
        Process process = getProcess();
        process.destroy();
        process.onExit().completeOnTimeout(null, 5, TimeUnit.SECONDS).thenRun(() -> {
            if (process.isAlive()) {
                process.destroyForcibly();
            }
        });
    }
}
