// Stand-in for the host API (com.intellij.execution.process.OSProcessHandler): only what the plug-in uses.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.util.io.BaseOutputReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/** Hands a real process's stdout and stderr to the listeners as text, and its exit code when it ends. */
public class OSProcessHandler extends ProcessHandler {
    private final Process process;
    private final String commandLine;
    private final Charset charset;

    public OSProcessHandler(Process process, String commandLine, Charset charset) {
        this.process = process;
        this.commandLine = commandLine;
        this.charset = charset;
    }

    public Process getProcess() {
        return process;
    }

    protected BaseOutputReader.Options readerOptions() {
        return new BaseOutputReader.Options();
    }

    @Override
    protected void startOutputReading() {
        boolean splitToLines = readerOptions().splitToLines();
        Thread out = reader(process.getInputStream(), ProcessOutputTypes.STDOUT, splitToLines);
        Thread err = reader(process.getErrorStream(), ProcessOutputTypes.STDERR, splitToLines);
        Thread waiter = new Thread(() -> {
            int code;
            try {
                code = process.waitFor();
                out.join();
                err.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            notifyProcessTerminated(code);
        }, "process waiter: " + commandLine);
        waiter.setDaemon(true);
        waiter.start();
    }

    private Thread reader(InputStream stream, Key<?> type, boolean splitToLines) {
        Thread thread = new Thread(() -> {
            char[] buffer = new char[8192];
            StringBuilder line = new StringBuilder();
            try (Reader reader = new InputStreamReader(stream, charset)) {
                int n;
                while ((n = reader.read(buffer)) > 0) {
                    if (!splitToLines) {
                        notifyTextAvailable(new String(buffer, 0, n), type);
                        continue;
                    }
                    for (int i = 0; i < n; i++) {
                        line.append(buffer[i]);
                        if (buffer[i] == '\n') {
                            notifyTextAvailable(line.toString(), type);
                            line.setLength(0);
                        }
                    }
                }
            } catch (IOException ignored) {
                // the stream closes when the process is destroyed
            }
            if (line.length() > 0) {
                notifyTextAvailable(line.toString(), type);
            }
        }, "output reader (" + type + "): " + commandLine);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Override
    protected void doDestroyProcess() {
        // Only the process itself is told to end, through Process.destroy; the host's handler by
        // default ends its whole tree of child processes as well.
        process.destroy();
    }
}
