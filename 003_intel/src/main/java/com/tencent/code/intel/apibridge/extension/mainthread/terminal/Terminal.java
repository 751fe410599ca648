/*
 * Runs shell commands for the extension host inside an IDE terminal tab and reports what happens
 * over the NodeRunner RPC channel as ExtHostTerminalShellIntegration messages. show creates the
 * shell widget on the UI thread, announces the start and working directory, and replays any queued
 * command or text. Commands reach the shell in one of two ways: executeInPty types them into the
 * widget's TTY and follows the screen through a buffer listener until a prompt returns, while
 * runInProcess starts a separate shell process and mirrors its output into the widget. The widget
 * field, pending text, queued command and process handler are shared by these paths, so much of
 * the work is passed to the UI thread or to delayed tasks.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.terminal;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.model.TerminalModelListener;
import com.jediterm.terminal.model.TerminalTextBuffer;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.util.TerminalSettingUtils;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalView;

/**
 * Each instance wraps at most one shell widget at a time; instanceId is the terminal id sent with
 * every RPC message.
 */
public class Terminal {

    /**
     * Set once from instanceCounter in the constructor, so the first instance gets 0, the next 1,
     * and so on.
     */
    public final Integer instanceId;
    /**
     * 静态变量，用于生成唯一的实例 ID
     */
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);
    /**
     * Null until show creates the widget or setShellTerminalWidget supplies one, and set back to
     * null by the disposal callback; every path checks it before touching the terminal.
     */
    private ShellTerminalWidget shellTerminalWidget;

    /**
     * Only the runInProcess path sets this; cancel stops that process and nothing else.
     */
    private ProcessHandler processHandler;
    /**
     * Text waiting to be shown; onShowTerminal uses it and then clears it, so it holds at most one
     * pending chunk.
     */
    private String insertText;
    /**
     * Only one queued command is kept: a second executeInPty call before the widget exists
     * replaces the first.
     */
    private String pendingPtyCommand;
    /**
     * True means onShowTerminal types the text into the shell through the TTY, and false means it
     * is only drawn on screen; setText sets it and the delayed write clears it.
     */
    private boolean fromSendText = false;
    /**
     * Picks the longer wait (1500 ms rather than 100 ms) before typed text or a queued command is
     * sent to a freshly created shell.
     */
    public boolean createFromMainThread = false;

    // Line ending with a shell prompt character ($, #, %, >)
    private static final Pattern SHELL_PROMPT_PATTERN = Pattern.compile(".*[\\$#%>]\\s*$");

    /**
     * getAndIncrement is atomic, so instances created on different threads never share an id.
     */
    public Terminal() {
        this.instanceId = instanceCounter.getAndIncrement();
    }

    /**
     * Uses insertText and clears it; called from show after the widget is created, from setText,
     * and for each output chunk in runInProcess.
     */
    private void onShowTerminal(Project project, ShellTerminalWidget shellTerminalWidget) {
        // Also returns when the text is empty, so a later call with nothing pending sends nothing
        // to the extension host.
        if (TextUtils.isEmpty(insertText)) {
            LogManager.info(Terminal.class, "onShowTerminal insertText is null");
            return;
        }

        LogManager.info(Terminal.class, "onShowTerminal insertText=" + insertText);
        // Removes the bracketed-paste start and end markers, so pasted text reaches the widget
        // without those escape codes; the extension host still receives the unstripped insertText.
        String cleanedText = insertText
            .replaceAll("\u001B\\[200~", "")
            .replaceAll("\u001B\\[201~", "");

        // Text from setText goes to the shell as keyboard input, while other text, such as process
        // output, is only written to the screen.
        if(fromSendText) {
            // For example, a terminal created with createFromMainThread true waits 1500 ms before
            // typing, which gives the new shell time to start; otherwise it waits 100 ms.
            int delayMillis = createFromMainThread ? 1500 : 100;
            ThreadManager.getInstance().executeDelay(delayMillis, () -> {
                // The lambda holds cleanedText, so clearing insertText below does not affect this
                // delayed write.
                insertTextToTerminalWidget(shellTerminalWidget, cleanedText);
                fromSendText = false;
                shellTerminalWidget.requestFocusInWindow();
                return null;
            });
        } else {
            shellTerminalWidget.writePlainMessage(cleanedText);
            shellTerminalWidget.requestFocusInWindow();
        }

        // Report the inserted text to the extension host
        if(NodeRunner.getInstance(project) != null) {
            NodeRunner.getInstance(project).getRpcChannel().sendReq(
                "ExtHostTerminalShellIntegration",
                "$shellExecutionData",
                List.of(instanceId, insertText), null);
        }
        // Cleared at once, even though the TTY write may still be waiting, so the same text is
        // never shown twice.
        insertText = null;
    }

    /**
     * If the TTY write throws, for example because there is no connector, the text is still drawn
     * on screen; in that case it is not run by the shell.
     */
    private void insertTextToTerminalWidget(ShellTerminalWidget widget, String text) {
        try {
            widget.getTtyConnector().write(text);
        } catch (Exception e) {
            LogManager.warn(Terminal.class,
                "Failed to write to TTY connector: " + e.getMessage());
            widget.writePlainMessage(text);
        }
    }

    /**
     * When the widget is missing, the command is kept and show is called; show replays it after
     * the widget is created, by calling this method again.
     */
    public void executeInPty(Project project, String command) {
        if (shellTerminalWidget == null) {
            LogManager.warn(Terminal.class, "Terminal widget not ready for executeInPty");
            // Queue the command for later execution when widget is ready
            pendingPtyCommand = command;
            show(project);
            return;
        }

        // Runs on the UI thread because the widget and its TTY connector are used there.
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                // Get the TTY connector from the widget
                TtyConnector connector = shellTerminalWidget.getTtyConnector();
                if (connector == null || !connector.isConnected()) {
                    LogManager.warn(Terminal.class, "TTY connector not available or not connected");
                    // Fallback to OSProcessHandler approach
                    ApplicationManager.getApplication().executeOnPooledThread(() -> runInProcess(project, command));
                    return;
                }

                LogManager.info(Terminal.class, "terminal " + instanceId + " executeInPty: " + command);

                // Set up terminal output capture
                addTerminalOutputListener(project, command);

                // Send the command to the terminal
                connector.write(command + "\n");
            } catch (Exception e) {
                LogManager.warn(Terminal.class, "Failed to execute command in PTY: " + e.getMessage());
                // The same message goes both to the widget and to the extension host as execution
                // data.
                handlErrorMessage(project, "Failed to execute command: " + e.getMessage());
            }
        });
    }

    /**
     * Each command gets its own listener with its own state, so two commands can be tracked at
     * once without sharing processed lines. Identical trimmed lines are reported only once per
     * command.
     */
    private void addTerminalOutputListener(Project project, String command) {
        TerminalTextBuffer textBuffer = shellTerminalWidget.getTerminalTextBuffer();

        // Use AtomicBoolean to track if this listener has been removed
        AtomicBoolean listenerRemoved = new AtomicBoolean(false);

        // Use AtomicBoolean to track if command execution has started (detected by seeing the command)
        AtomicBoolean commandStarted = new AtomicBoolean(false);

        // Track processed content to avoid duplicate processing
        Set<String> processedLines = Collections.synchronizedSet(new HashSet<>());

        // Create a new model listener for this specific command execution
        TerminalModelListener modelListener = new TerminalModelListener() {
            // Called after each change to the terminal buffer; it works in three steps: wait for
            // the echo, report new lines, then detect the end of the command.
            @Override
            public void modelChanged() {
                // If listener already removed, don't process
                if (listenerRemoved.get()) {
                    // Removal also sets this flag, so a change that arrives while removal is under
                    // way is ignored.
                    return;
                }

                // Reads only the visible screen lines, under the buffer lock.
                List<String> screenLines = getScreenLines(textBuffer);

                // 1. Check if command has started (we see the command in the output)
                if (!commandStarted.get()) {
                    for (String line : screenLines) {
                        if (line.contains(command)) {
                            // The first screen that shows the command text starts tracking, and
                            // everything visible at that point counts as already seen.
                            commandStarted.set(true);
                            // Mark all existing lines as processed to start fresh
                            for (String l : screenLines) {
                                String trimmed = l.trim();
                                if (!trimmed.isEmpty()) {
                                    processedLines.add(trimmed);
                                }
                            }
                            // Returns without reporting anything, so output that appears on this
                            // same change is left until the next change.
                            return;
                        }
                    }
                    // Command not found yet, skip processing
                    return;
                }

                // 2. Command has started, extract new content after the command
                StringBuilder newOutput = new StringBuilder();
                // Collect new valid lines
                for (String line : screenLines) {
                    String trimmedLine = line.trim();

                    // Skip if already processed
                    if (processedLines.contains(trimmedLine)) {
                        continue;
                    }

                    // Mark as processed
                    processedLines.add(trimmedLine);

                    if (isValidOutputLine(trimmedLine, command)) {
                        newOutput.append(trimmedLine).append("\n");
                    }
                }

                // Send new output if any
                String output = newOutput.toString();
                // Lines that pass the filter are sent together as one $shellExecutionData message
                // for each buffer change.
                if (!output.isEmpty()) {
                    NodeRunner nodeRunner = NodeRunner.getInstance(project);
                    if (nodeRunner != null) {
                        nodeRunner.getRpcChannel().sendReq(
                            "ExtHostTerminalShellIntegration",
                            "$shellExecutionData",
                            List.of(instanceId, output), null);
                    }
                }

                // 3. Check if command execution has completed
                String lastLine = getLastNonEmptyLine(textBuffer);
                String lastLineTrimmed = lastLine != null ? lastLine.trim() : "";
                // For example, with command "ls -la", a last line "user@host:~/proj $" counts as
                // the returning prompt, but "user@host $ ls -la" does not, because it still
                // contains the command.
                boolean isPromptLine = isShellPrompt(lastLineTrimmed) && !lastLineTrimmed.contains(command);
                boolean commandFinished = isPromptLine;

                // If prompt line found, remove listener and send completion message
                if (commandFinished) {
                    // Remove listener immediately to prevent duplicate processing
                    listenerRemoved.set(true);
                    // The listener removes itself, so a finished command is reported once.
                    textBuffer.removeModelListener(this);

                    // Send completion message
                    NodeRunner nodeRunner = NodeRunner.getInstance(project);
                    if (nodeRunner != null) {
                        // Arguments are the instance id, empty output, the value 2, the trusted
                        // flag and exit code 0; this path cannot see the real exit code, so it
                        // always reports 0.
                        nodeRunner.getRpcChannel().sendReq(
                            "ExtHostTerminalShellIntegration",
                            "$shellExecutionEnd",
                            List.of(
                                instanceId,
                                "",
                                2,
                                true, // isTrusted
                                0 // exitcode
                            ), null);
                    }
                }
            }
        };

        // Each executeInPty call adds one listener, and the listener removes itself only after it
        // detects a prompt.
        textBuffer.addModelListener(modelListener);
    }

    /**
     * Get all lines from the terminal screen
     */
    private List<String> getScreenLines(TerminalTextBuffer textBuffer) {
        List<String> lines = new ArrayList<>();
        // The buffer is locked while it is read so the screen does not change part-way; the
        // finally block always unlocks it, even if reading throws.
        textBuffer.lock();
        try {
            // Only screen lines are read, so lines already scrolled into history are never
            // examined.
            int screenLinesCount = textBuffer.getScreenLinesCount();
            for (int i = 0; i < screenLinesCount; i++) {
                String line = textBuffer.getLine(i).getText();
                if (line != null) {
                    lines.add(line);
                }
            }
        } finally {
            textBuffer.unlock();
        }
        return lines;
    }

    /**
     * Check if a line is a valid output line
     * @param line The line to check
     * @param command The command that was executed
     * @return true if the line is valid output, false otherwise
     */
    private boolean isValidOutputLine(String line, String command) {
        // Skip empty lines
        if (line.isEmpty()) {
            return false;
        }

        // Skip lines of at most two characters (e.g., "%")
        if (line.length() <= 2) {
            return false;
        }

        // Skip shell prompt lines
        if (isShellPrompt(line)) {
            return false;
        }

        // Skip command prompt patterns for common shells
        if (line.startsWith("➜") || line.startsWith(">") || line.matches("^[\\w@\\-.:~]+[\\$#%>].*")) {
            return false;
        }

        // Skip command echo lines (the command itself is echoed by the terminal)
        if (line.contains(command)) {
            return false;
        }

        // Skip command input lines that are being typed or have been echoed
        if (isCommandInputLine(line, command)) {
            return false;
        }

        return true;
    }

    /**
     * Check if a line is an echo of command input
     * @param line The line to check
     * @param command The command that was executed
     * @return true if the line is a command input echo, false otherwise
     */
    private boolean isCommandInputLine(String line, String command) {
        // Check if line starts with any part of the command
        // This catch cases like "git", "git status" when typing "git status"
        String[] cmdParts = command.split("\\s+");
        // A command made only of whitespace splits into an empty array, so it never counts as an
        // input echo.
        if (cmdParts.length == 0) {
            return false;
        }

        // Check if line contains the first word of command
        String firstWord = cmdParts[0];
        if (!line.contains(firstWord)) {
            return false;
        }

        // Take the part of the line starting at the first word of the command
        int idx = line.indexOf(firstWord);
        // Cuts away any prompt text before the first word, so only the part that could be the
        // typed command is compared.
        String lineCommandPart = line.substring(idx);

        // Check if lineCommandPart is a prefix of command or a partial typing of it
        return command.startsWith(lineCommandPart) || isPartialCommand(lineCommandPart, command);
    }

    /**
     * Compares word by word, so spacing does not matter. For example, the line part "git  sta"
     * against "git status --short" gives ["git","sta"]: "git" matches exactly and "status" starts
     * with "sta", so the result is true even though plain startsWith fails on the double space.
     */
    private boolean isPartialCommand(String lineCommandPart, String command) {
        // Split by whitespace to get the parts of the command
        String[] lineParts = lineCommandPart.split("\\s+");
        String[] cmdParts = command.split("\\s+");

        // Check if all parts match
        if (lineParts.length == 0 || lineParts.length > cmdParts.length) {
            return false;
        }

        for (int i = 0; i < lineParts.length; i++) {
            // Only the last word may be unfinished, because that is the word still being typed.
            if (i == lineParts.length - 1) {
                // Last part of the line can be a prefix of the command part
                if (!cmdParts[i].startsWith(lineParts[i])) {
                    return false;
                }
            } else {
                // All other parts must match exactly
                if (!lineParts[i].equals(cmdParts[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Check if a line is a shell prompt
     */
    private boolean isShellPrompt(String line) {
        // A null or blank line is never a prompt, so an empty screen does not look like a finished
        // command.
        if (line == null || line.trim().isEmpty()) {
            return false;
        }
        // The pattern must match the whole trimmed line; for example "build>" matches, while "a >
        // b done" does not, because it does not end in a prompt symbol.
        return SHELL_PROMPT_PATTERN.matcher(line.trim()).matches();
    }

    /**
     * Get the last non-empty line from the terminal screen
     */
    private String getLastNonEmptyLine(TerminalTextBuffer textBuffer) {
        // Searches from the bottom of the screen, because a returned prompt appears below the
        // output.
        int lineCount = textBuffer.getScreenLinesCount();
        for (int i = lineCount - 1; i >= 0; i--) {
            String line = textBuffer.getLine(i).getText();
            if (!line.trim().isEmpty()) {
                return line;
            }
        }
        // Null means the screen is blank; the caller treats that as an empty string, which is not
        // a prompt.
        return null;
    }

    /**
     * Can be called more than once; when the widget already exists it only brings the tool window
     * to the front. It also replays text and commands that were queued while the widget did not
     * exist.
     */
    public void show(Project project) {
        if (project == null || project.isDisposed()) {
            LogManager.warn(Terminal.class, "Project is null or disposed");
            return;
        }

        // Waits until the project is initialized, then moves to the UI thread, because tool
        // windows and widgets must be created there.
        StartupManager.getInstance(project).runWhenProjectIsInitialized(() ->
            ApplicationManager.getApplication().invokeLater(() -> {
                try {
                    // Check if TerminalView is available
                    TerminalView terminalView = TerminalView.getInstance(project);
                    // The check is done inside the deferred task, so a missing terminal only
                    // writes a warning to the log.
                    if (terminalView == null) {
                        LogManager.warn(Terminal.class, "TerminalView is null (plugin may be disabled)");
                        return;
                    }

                    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
                    if (toolWindow == null) {
                        LogManager.warn(Terminal.class, "ToolWindow 'Terminal' not found");
                        return;
                    }

                    // The callback runs once the tool window is active, and the widget is created
                    // inside it.
                    toolWindow.activate(() -> {
                        if (shellTerminalWidget != null) {
                            LogManager.warn(Terminal.class, "Terminal " + instanceId + " already exists, activated");
                            return;
                        }

                        String basePath = project.getBasePath();
                        if (basePath == null) {
                            // A project without a base path starts the shell in the IDE home
                            // directory, and the same path is reported as the working directory.
                            basePath = PathManager.getHomePath();
                        }

                        ShellTerminalWidget widget = null;
                        try {
                            // Throwable is caught so that errors from the terminal plugin end here
                            // with a warning instead of reaching the outer handler.
                            widget = terminalView.createLocalShellWidget(basePath, "Craft Session");
                        } catch (Throwable t) {
                            LogManager.warn(Terminal.class,
                                "createLocalShellWidget failed: " + t.getMessage());
                        }

                        if (widget == null) {
                            LogManager.warn(Terminal.class,
                                "Terminal widget is null (terminal not supported in this environment)");
                            return;
                        }

                        // Must be set before dispose, because dispose returns at once while the
                        // field is null.
                        shellTerminalWidget = widget;


                        // Registers a callback with the widget: when the widget is disposed, any
                        // running process is cancelled and the field is cleared, so a later show
                        // builds a new widget.
                        dispose(project);
                        shellTerminalWidget.getTerminalPanel().addCustomKeyListener(new KeyAdapter() {
                            @Override
                            public void keyPressed(KeyEvent e) {
                                // Ctrl+C in the panel also ends the process that runInProcess
                                // started; it does not stop a command typed into the PTY.
                                if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_C) {
                                    cancel();
                                }
                            }
                        });
                        shellTerminalWidget.setEnabled(true);
                        // The queued command is taken and cleared before the delayed call, so
                        // executeInPty, which now finds the widget, cannot queue it again. For
                        // example, with createFromMainThread false it runs after 100 ms.
                        if (pendingPtyCommand != null) {
                            String pending = pendingPtyCommand;
                            pendingPtyCommand = null;
                            ThreadManager.getInstance().executeDelay(createFromMainThread ? 1500 : 100, () -> {
                                executeInPty(project, pending);
                                return null;
                            });
                        }

                        NodeRunner nodeRunner = NodeRunner.getInstance(project);
                        if (nodeRunner == null) {
                            LogManager.warn(Terminal.class, "NodeRunner is null");
                            return;
                        }

                        // The same directory the shell was started in is reported in both messages
                        // below.
                        String cwd = basePath; // Use basePath directly

                        // Send shellExecutionStart message
                        nodeRunner.getRpcChannel().sendReq(
                            "ExtHostTerminalShellIntegration",
                            "$shellExecutionStart",
                            List.of(
                                instanceId,
                                "",
                                2,
                                true, // isTrusted
                                cwd
                            ), null);

                        // Send cwdChange message
                        nodeRunner.getRpcChannel().sendReq(
                            "ExtHostTerminalShellIntegration",
                            "$cwdChange",
                            List.of(instanceId, cwd), null);

                        LogManager.info(Terminal.class, "Terminal " + instanceId + " is ready");
                        // Shows any text that setText stored before the widget existed.
                        onShowTerminal(project, shellTerminalWidget);
                    });
                } catch (Exception e) {
                    // Failures here are only logged, so the terminal simply stays without a
                    // widget.
                    LogManager.warn(Terminal.class, "Error initializing terminal: " + e.getMessage());
                    // Terminal creation failed, but don't crash the whole service
                }
            }));
    }

    /**
     * 检查命令是否为交互式命令
     *
     * @param command 要检查的命令
     * @return 如果是交互式命令返回true，否则返回false
     */
    private boolean isInteractiveCommand(String command) {
        // Null or blank input is not interactive, so run sends it to the non-interactive path.
        if (command == null || command.trim().isEmpty()) {
            return false;
        }

        // 将命令转换为小写便于比较
        String trimmedCommand = command.trim().toLowerCase();

        // 定义交互式命令前缀
        String[] interactiveCommands = {"sudo", "ssh", "su", "passwd"};

        // 检查命令是否以任何交互式命令开头
        for (String interactiveCmd : interactiveCommands) {
            // Matches whole words only, after lowercasing: "SSH host" and "sudo apt update" are
            // interactive, while "sudoku" and "ssh-keygen" are not.
            if (trimmedCommand.equals(interactiveCmd) || trimmedCommand.startsWith(interactiveCmd + " ")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 运行命令，交互命令使用PTY模式，其他命令使用非交互方式
     *
     * @param project 当前项目
     * @param command 要执行的命令
     */
    public void run(Project project, String command) {
        // 1. 检查是否为交互命令，如果是则使用executeInPty处理
        if (shellTerminalWidget != null) {
            TtyConnector connector = shellTerminalWidget.getTtyConnector();
            if (connector != null && connector.isConnected()) {
                // 检查是否为交互命令
                if (isInteractiveCommand(command)) {
                    LogManager.info(Terminal.class,
                        "Redirecting run() to executeInPty() for interactive support");
                    executeInPty(project, command);
                    return;
                }
            }
        }

        // 2. 其他情况使用非交互执行方式
        LogManager.warn(Terminal.class, "Using fallback non-interactive execution for command: " + command);
        // This call blocks the caller for about two seconds before the process starts reading
        // output.
        runInProcess(project, command);
    }

    /**
     * Fallback method to run command using OSProcessHandler
     * This is used when the PTY connector is not available or the command is not interactive
     */
    private void runInProcess(Project project, String command) {
        try {
            GeneralCommandLine cmdLine = new GeneralCommandLine();
            String shellPath = TerminalSettingUtils.getShellPath();
            cmdLine.setExePath(shellPath);
            String param = TerminalSettingUtils.getShellCommandParam(shellPath);
            // The shell receives the whole command as one argument after its command flag, so the
            // shell parses it.
            cmdLine.addParameters(new String[]{param, command});
            cmdLine.setCharset(StandardCharsets.UTF_8);

            cmdLine.setWorkDirectory(project.getBasePath());
            String commandLine = cmdLine.getCommandLineString();
            LogManager.info(Terminal.class, " run command line: " + commandLine);

            Charset charset = EncodingManager.getInstance().getDefaultConsoleEncoding();
            // On Windows the console default is replaced with GBK for decoding process output;
            // other systems use the IDE's default console encoding.
            if (System.getProperty("os.name").toLowerCase().contains("win")) {
                charset = Charset.forName("GBK");
            }

            // Stored in the field so that cancel, and the Ctrl+C listener, can end this process.
            processHandler = new OSProcessHandler(cmdLine.createProcess(), commandLine, charset);
            LogManager.warn(Terminal.class, "terminal " + instanceId + " run command " + command);

            // Shared by both callbacks below, so output handling can tell whether the process has
            // already ended.
            AtomicBoolean processTerminated = new AtomicBoolean(false);


            processHandler.addProcessListener(new ProcessAdapter() {

                @Override
                public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                    // Text that arrives after termination is not forwarded; instead an Enter key
                    // press is sent to the terminal panel.
                    if(processTerminated.get()) {
                        ThreadManager.getInstance().runUiThread(() -> {
                                if (shellTerminalWidget != null) {
                                    shellTerminalWidget.getTerminalPanel().dispatchEvent(new KeyEvent(shellTerminalWidget.getTerminalPanel(),
                                        KeyEvent.KEY_PRESSED,
                                        System.currentTimeMillis(),
                                        0,
                                        KeyEvent.VK_ENTER,
                                        KeyEvent.CHAR_UNDEFINED));
                                }
                        });
                        return;
                    }

                    String output = event.getText();
                    LogManager.warn(Terminal.class, "terminal " + instanceId + " received text " + event.getText());

                    // With no NodeRunner, output chunks are dropped and not even drawn in the
                    // widget.
                    if (NodeRunner.getInstance(project) == null) return;

                    ThreadManager.getInstance().runUiThread(() -> {
                        // Each chunk becomes the pending text; since fromSendText is normally
                        // false, onShowTerminal draws it and reports it without typing it into the
                        // shell.
                        insertText = output;
                        if (shellTerminalWidget != null) {
                            LogManager.info(Terminal.class, "terminal " + instanceId + " onTextAvailable insert text " + output);
                            onShowTerminal(project, shellTerminalWidget);
                        }
                    });
                }

                @Override
                public void processTerminated(@NotNull ProcessEvent event) {
                    // Set first so that any text that arrives afterwards takes the Enter-key
                    // branch above.
                    processTerminated.set(true);
                    LogManager.warn(Terminal.class, instanceId + " processTerminated");

                    ThreadManager.getInstance().runUiThread(() -> {
                        if (NodeRunner.getInstance(project) == null) return;

                        // The end message always carries a non-null output string.
                        String output = event.getText() != null ? event.getText() : "";

                        // Unlike the PTY path, this reports the process's real exit code.
                        NodeRunner.getInstance(project).getRpcChannel().sendReq(
                            "ExtHostTerminalShellIntegration",
                            "$shellExecutionEnd",
                            List.of(
                                instanceId,
                                output,
                                2,
                                true, // isTrusted
                                event.getExitCode()
                            ), null);
                    });
                }
            });

            // Attaches the IDE's standard listener that reacts when the process ends.
            ProcessTerminatedListener.attach(processHandler);

            Thread.sleep(2000);
            // Listeners must be registered before startNotify, which starts reading output and
            // sending events; the two-second sleep before it blocks the calling thread.
            processHandler.startNotify();
        } catch (Exception e) {
            LogManager.warn(Terminal.class, "Error running command in terminal: " + e.getMessage());
            handlErrorMessage(project, e.getMessage());
        }
    }

    /**
     * Reports a failure in both places: in the widget when it exists, and always to the extension
     * host when a NodeRunner is available.
     */
    private void handlErrorMessage(Project project, String errMsg) {
        if (shellTerminalWidget != null) {
            shellTerminalWidget.writePlainMessage(errMsg);
        }

        NodeRunner nodeRunner = NodeRunner.getInstance(project);
        if (nodeRunner == null) return;

        nodeRunner.getRpcChannel().sendReq(
            "ExtHostTerminalShellIntegration",
            "$shellExecutionData",
            List.of(instanceId, errMsg), null);
    }

    /**
     * Calling it again is harmless: when there is no handler, or the process has already ended, it
     * only writes to the log.
     */
    public void cancel() {
        if (processHandler != null && !processHandler.isProcessTerminated()) {
            processHandler.destroyProcess();
        }

        LogManager.warn(Terminal.class, "terminal " + instanceId + " canceled");
    }

    /**
     * The text is stored even when the widget is missing, and show shows it later through
     * onShowTerminal.
     */
    public void setText(Project project, String text) {
        ThreadManager.getInstance().runUiThread(() -> {
            insertText = text;
            // Makes onShowTerminal type the text into the shell instead of only drawing it.
            fromSendText = true;
            if (shellTerminalWidget != null) {
                LogManager.info(Terminal.class, "terminal " + instanceId + ",  setText:  " + text);
                onShowTerminal(project, shellTerminalWidget);
            }
        });
    }

    /**
     * Despite its name, this does not release anything now; it ties cleanup to the widget's own
     * disposal, and does nothing when there is no widget.
     */
    public void dispose(Project project) {
        if (shellTerminalWidget == null) return;
        Disposer.register(shellTerminalWidget, () -> {
            cancel();
            // Clearing the field makes later calls queue their work and call show again, instead
            // of using a disposed widget.
            shellTerminalWidget = null;
            if (NodeRunner.getInstance(project) == null) return;
        });
    }

    /**
     * Only stores the given widget: no disposal callback, Ctrl+C listener or start messages are
     * set up, as show does for widgets it creates.
     */
    public void setShellTerminalWidget(ShellTerminalWidget shellTerminalWidget) {
        this.shellTerminalWidget = shellTerminalWidget;
    }
}
