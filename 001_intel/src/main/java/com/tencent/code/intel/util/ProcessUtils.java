/*
 * Thin wrappers over child processes and JVM management beans: reading whatever a process has
 * already buffered on stdout or stderr, writing to its stdin, running commands with a timeout, and
 * reading this JVM's CPU load and process id. The methods share no state, though executeChmod
 * reuses readStdin. getCpuUse is the only instance method.
 */
package com.tencent.code.intel.util;

import com.sun.management.OperatingSystemMXBean;
import com.tencent.code.intel.manager.LogManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;

import org.apache.commons.lang.StringUtils;
import org.apache.http.util.TextUtils;

public class ProcessUtils {

    public static byte[] readStdin(Process process) throws IOException {
        if (process == null) {
            return null;
        }
        InputStream inputStream = process.getInputStream();
        // Only the bytes available at call time are read, without waiting for more, so the array
        // can be empty. A null process gives null rather than an array.
        byte[] data = new byte[inputStream.available()];
        inputStream.read(data);
        return data;
    }

    public static byte[] readStderr(Process process) throws IOException {
        if (process == null) {
            return null;
        }
        InputStream inputStream = process.getErrorStream();
        byte[] data = new byte[inputStream.available()];
        inputStream.read(data);
        return data;
    }

    public static void write(Process process, byte[] data) throws IOException {
        if (process == null) {
            return;
        }
        OutputStream outputStream = process.getOutputStream();
        outputStream.write(data);
        // The flush pushes the bytes to the child immediately instead of leaving them buffered.
        outputStream.flush();
    }

    public static String execute(String dir, long timeoutMillis, String... cmd) throws IOException, InterruptedException {
        ProcessBuilder processBuilder = new ProcessBuilder();
        // Output goes to a temp file with stderr merged into it, so the child never stalls on a
        // full pipe. The file is deleted in finally on every path, including a timeout.
        Path output = Files.createTempFile("process", ".out");
        try {
            Process process = processBuilder.directory(new File(dir)).command(cmd).redirectErrorStream(true)
                    .redirectOutput(output.toFile()).start();
            if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
                // On timeout the child is killed and an IOException reports the limit, so the
                // caller gets no partial output.
                process.destroyForcibly();
                throw new IOException("command timed out after " + timeoutMillis + " ms");
            }
            // Bytes are decoded with the platform default charset.
            String msg = new String(Files.readAllBytes(output));
            process.destroy();
            return msg;
        } finally {
            Files.deleteIfExists(output);
        }
    }

    public static String executeChmod(String path) {
        // Passed as separate arguments so paths containing spaces stay intact
        String[] command = {"chmod", "+x", path};
        try {
            Process process = Runtime.getRuntime().exec(command);
            // Waits at most 5000 ms and then reads whatever stdout has buffered. Any exception is
            // logged and gives "".
            process.waitFor(5000, TimeUnit.MILLISECONDS);
            String msg = new String(ProcessUtils.readStdin(process));
            process.destroy();
            return msg;
        } catch (Exception e) {
            LogManager.warn(ProcessUtils.class, "fail to executeChmod: " + e.toString());
        }
        return "";
    }

    public double getCpuUse() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            OperatingSystemMXBean osBean =
                    ManagementFactory.newPlatformMXBeanProxy(mbs, ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME,
                            OperatingSystemMXBean.class);
            // The value is the JVM process's recent CPU load as a fraction from 0.0 to 1.0, or
            // negative if unavailable. A proxy failure returns 0.
            return osBean.getProcessCpuLoad();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getCurrentProcessId() {
        long pid = 0L;
        try {
            // The fallback parses the runtime name of the form "pid@host", so "12345@box" gives
            // 12345. The result stays 0 when the name lacks "@" or the prefix is not numeric.
            pid = ProcessHandle.current().pid();
        } catch (Exception exception) {
            LogManager.warn(ProcessUtils.class, "getParentProcessId:" + exception.toString());
            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            String name = ManagementFactory.getRuntimeMXBean().getName();
            if (runtimeMXBean != null && !TextUtils.isEmpty(name) && name.contains("@")) {
                String pidString = name.split("@")[0];
                if (!TextUtils.isEmpty(pidString) && StringUtils.isNumeric(pidString)) {
                    pid = Long.parseLong(pidString);
                }
            }
        }
        return pid;
    }
}
