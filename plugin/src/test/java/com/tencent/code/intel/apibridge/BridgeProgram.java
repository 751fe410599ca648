package com.tencent.code.intel.apibridge;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.UserGuideManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Test support: one program per test JVM, started as standin.Launcher starts it (its main on a project folder with
 * Main.java open), typed commands fed to its standard input, and what it prints (its own output and the log,
 * where the extension host's log lines land through MainThreadLogService) kept for the tests to read.
 * The plug-in home is the stand-in's, with the extension host started through a wrapper that names a replay file.
 */
public final class BridgeProgram {
    public static final String MAIN = "public class Main {\n    public static void main(String[] args) {\n"
            + "        System.out.println(\"hello\");\n\n        // TODO: greet by name\n    }\n}\n";
    /** The calls the extension host replays once it is ready (the bridge's MainThread handlers, with their answers logged). */
    private static final String REPLAY = "[{\"service\":\"MainThreadWindow\",\"name\":\"$getInitialState\",\"args\":[]},"
            + "{\"service\":\"MainThreadWorkspace\",\"name\":\"$startFileSearch\",\"args\":[null,{\"includePattern\":\"**/*.java\"}]}]";
    private static final StringBuffer OUTPUT = new StringBuffer();
    private static final LinkedBlockingQueue<byte[]> INPUT = new LinkedBlockingQueue<>();
    private static volatile boolean waitingForInput;
    private static Path folder;
    private static Project project;

    private BridgeProgram() {
    }

    public static synchronized Project project() {
        if (project == null) {
            try {
                start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return project;
    }

    private static void start() throws IOException {
        folder = Files.createTempDirectory("tbridge");
        Files.writeString(folder.resolve("Main.java"), MAIN);
        Files.writeString(folder.resolve("notes.txt"), "not a source file\n");
        Path real = Path.of("../stubs/plugin-home").toAbsolutePath().normalize();
        Path home = Files.createTempDirectory("tbridge-home");
        try (var entries = Files.list(real)) {
            for (Path entry : entries.filter(e -> !e.getFileName().toString().equals("bin")).toList()) {
                Files.createSymbolicLink(home.resolve(entry.getFileName()), entry);
            }
        }
        Files.createDirectories(home.resolve("bin"));
        Files.writeString(home.resolve("replay.json"), REPLAY);
        for (String name : new String[]{"fusion-linux-x64", "fusion-linux-arm64"}) {
            Path wrapper = Files.writeString(home.resolve("bin").resolve(name), "#!/bin/sh\nSTANDIN_BRIDGE_REPLAY='"
                    + home.resolve("replay.json") + "' exec '" + real.resolve("bin").resolve(name) + "' \"$@\"\n");
            wrapper.toFile().setExecutable(true);
        }
        System.setProperty("standin.plugin.home", home.toString());
        // a host home of its own: no state saved by an earlier run is read
        Path hostHome = Files.createTempDirectory("tbridge-host");
        System.setProperty("standin.host.home", hostHome.toString());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            delete(folder);
            delete(home);
            delete(hostHome);
        }));
        PrintStream capture = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                OUTPUT.append(new String(b, off, len, StandardCharsets.UTF_8));
            }
        }, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        System.setIn(new InputStream() {
            private byte[] line = new byte[0];
            private int at;

            @Override
            public int read() {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (at == line.length) {
                    waitingForInput = true;
                    try {
                        line = INPUT.take();
                    } catch (InterruptedException e) {
                        return -1;
                    }
                    at = 0;
                    waitingForInput = false;
                }
                int n = Math.min(len, line.length - at);
                System.arraycopy(line, at, b, off, n);
                at += n;
                return n;
            }
        });
        Thread main = new Thread(() -> {
            try {
                standin.Launcher.main(new String[]{folder.toString(), "Main.java"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "tbridge-launcher");
        main.setDaemon(true);
        main.start();
        await("the launcher is ready", 60_000, () -> waitingForInput);
        project = Arrays.stream(ProjectManager.getInstance().getOpenProjects())
                .filter(p -> folder.toString().equals(p.getBasePath())).findFirst().orElseThrow();
        awaitOutput("replay done", 30_000);
        // the program shows its user guide at its first start; the tests work in Main.java, as a user goes back to it
        String guide = UserGuideManager.getUserGuideEditorTempFileName();
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end
                && Arrays.stream(FileEditorManager.getInstance(project).getSelectedFiles()).noneMatch(f -> f.getPath().equals(guide)); ) {
            sleep();
        }
        command("open Main.java");
    }

    /** Deletes a folder with what it holds; links are deleted, not followed. */
    public static void delete(Path path) {
        try (var paths = Files.walk(path)) {
            for (Path each : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(each);
            }
        } catch (IOException e) {
            // left for the system's temp cleaning
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Path folder() {
        project();
        return folder;
    }

    public static NodeRunner runner() {
        return NodeRunner.getInstance(project());
    }

    public static Editor editor() {
        return FileEditorManager.getInstance(project()).getSelectedTextEditor();
    }

    /** A launcher command (type, key, action, ...); returns what it printed once the launcher waits for the next. */
    public static String command(String line) {
        project();
        int from = OUTPUT.length();
        waitingForInput = false;
        INPUT.add((line + "\n").getBytes(StandardCharsets.UTF_8));
        await("the command " + line, 20_000, () -> waitingForInput && INPUT.isEmpty());
        return OUTPUT.substring(from);
    }

    public static String output() {
        project();
        return OUTPUT.toString();
    }

    /** The first line of the output, from the start, that holds the text; fails when none does in time. */
    public static String awaitOutput(String text, long millis) {
        project();
        await("a line with " + text, millis, () -> OUTPUT.indexOf(text) >= 0);
        String all = OUTPUT.toString();
        int at = all.indexOf(text);
        int end = all.indexOf('\n', at);
        return all.substring(all.lastIndexOf('\n', at) + 1, end < 0 ? all.length() : end);
    }

    public static void await(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // what the program printed is kept for the reader of the failure
                try {
                    Files.writeString(Path.of("target/tbridge-program.log"), OUTPUT);
                } catch (IOException e) {
                    // nowhere to keep it
                }
                fail("timed out waiting for " + what);
            }
            sleep();
        }
    }
}
