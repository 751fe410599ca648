/*
 * Runs a short system command and returns what it printed.
 */
package com.tencent.code.intel.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class CommandUtils {

    /**
     * Runs the command, split at blanks, and returns its standard output and error output. The
     * process is killed and an IOException thrown when it runs longer than timeoutMillis.
     */
    public static String executeCommand(String command, long timeoutMillis) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
        try (InputStream output = process.getInputStream()) {
            FutureTask<byte[]> reading = new FutureTask<>(output::readAllBytes);
            new Thread(reading).start();
            if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new IOException("command timed out: " + command);
            }
            try {
                return new String(reading.get(), StandardCharsets.UTF_8);
            } catch (ExecutionException e) {
                throw new IOException(e.getCause());
            }
        } finally {
            process.destroyForcibly();
        }
    }
}
