// Stand-in for the host API (org.jetbrains.plugins.terminal.ShellTerminalWidget): only what the plug-in uses.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.terminal.JBTerminalPanel;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.model.TerminalTextBuffer;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * A local interactive shell in a terminal. The shell runs on pipes, not a pseudo-terminal, so the connector
 * does what the terminal line discipline would: it echoes the input and turns carriage returns into new
 * lines (bash's own line editing, which would echo too, is turned off).
 */
public class ShellTerminalWidget extends JPanel implements Disposable {
    private static final int SCREEN_HEIGHT = 24;
    private final TerminalTextBuffer textBuffer = new TerminalTextBuffer(SCREEN_HEIGHT);
    private final Process process;
    private final TtyConnector ttyConnector;
    private final JBTerminalPanel terminalPanel;

    public ShellTerminalWidget(Project project, String workingDirectory) throws IOException {
        super(new BorderLayout());
        String shell = TerminalOptionsProvider.getInstance().getShellPath();
        ProcessBuilder builder = (shell.endsWith("bash") ? new ProcessBuilder(shell, "--noediting", "-i")
                : new ProcessBuilder(shell, "-i")).redirectErrorStream(true);
        // The shell is told its terminal can do no cursor control, while the host's widget
        // emulates an xterm, so shells there use colour and cursor sequences.
        builder.environment().put("TERM", "dumb");
        if (workingDirectory != null && new File(workingDirectory).isDirectory()) {
            builder.directory(new File(workingDirectory));
        }
        process = builder.start();
        OutputStream stdin = process.getOutputStream();
        ttyConnector = new TtyConnector() {
            @Override
            public boolean isConnected() {
                return process.isAlive();
            }

            @Override
            public void write(String string) throws IOException {
                // Bracketed-paste markers are dropped and every line end becomes \n, whereas the
                // host's connector sends typed text to the pseudo-terminal unchanged.
                String input = string.replace("\u001B[200~", "").replace("\u001B[201~", "")
                        .replace("\r\n", "\n").replace('\r', '\n');
                textBuffer.write(input);
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
                stdin.flush();
            }
        };
        terminalPanel = new JBTerminalPanel(project, textBuffer, ttyConnector);
        add(terminalPanel, BorderLayout.CENTER);
        Thread reader = new Thread(() -> {
            char[] chunk = new char[4096];
            try (InputStream stdout = process.getInputStream(); Reader in = new InputStreamReader(stdout, StandardCharsets.UTF_8)) {
                int n;
                while ((n = in.read(chunk)) > 0) {
                    textBuffer.write(new String(chunk, 0, n));
                }
            } catch (IOException ignored) {
                // the shell has ended
            }
        }, "terminal output reader");
        reader.setDaemon(true);
        reader.start();
    }

    public JBTerminalPanel getTerminalPanel() {
        return terminalPanel;
    }

    public TerminalTextBuffer getTerminalTextBuffer() {
        return textBuffer;
    }

    public TtyConnector getTtyConnector() {
        return ttyConnector;
    }

    public void writePlainMessage(String message) {
        textBuffer.write(message);
    }

    @Override
    public void dispose() {
        process.destroy();
        terminalPanel.release();
    }
}
