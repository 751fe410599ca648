/*
 * Bridges one terminal session between the IDE's Terminal tool window and the extension host. show
 * creates a local shell widget on the UI thread, hooks Ctrl+C to cancel and widget disposal to a
 * close notice, and then reports execution start and cwd. run starts a command as a separate OS
 * process, not inside the widget. Its output accumulates in insertText, and whenever a widget
 * exists, onShowTerminal writes the buffer to it, forwards it as $shellExecutionData and clears
 * it. Text that arrives before show is held until show creates the widget.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.terminal;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.util.TerminalSettingUtils;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalView;

public class Terminal {

    private static final String EXT_TERMINAL_SERVICE = "ExtHostTerminalService";
    private static final String EXT_TERMINAL_SHELL_INTEGRATION_SERVICE = "ExtHostTerminalShellIntegration";

    /**
     * The static counter starts at 0, so each instance created in this JVM gets a distinct,
     * increasing id: 0, 1, 2 and so on.
     */
    public final Integer instanceId = instanceCounter.getAndIncrement();


    private static final AtomicInteger instanceCounter = new AtomicInteger(0);
    private ShellTerminalWidget shellTerminalWidget;
    private TerminalView terminalView;
    private ProcessHandler processHandler;

    /**
     * Output not yet written to a widget; null or empty means nothing is pending.
     */
    private String insertText;

    private void onShowTerminal(Project project, ShellTerminalWidget terminalWidget) {
        // TextUtils.isEmpty treats null and "" alike, so an empty buffer neither writes nor sends
        // anything.
        if (TextUtils.isEmpty(insertText)) {
            LogManager.info(Terminal.class, "onShowTerminal insertText is null");
            return;
        }
        LogManager.info(Terminal.class, "onShowTerminal insertText=" + insertText);
        // Strips the bracketed-paste markers ESC[200~ and ESC[201~ only from the text written to
        // the widget; the RPC message below carries the raw insertText.
        String message = insertText.replaceAll("\u001B\\[200~", "").replaceAll("\u001B\\[201~", "");
        terminalWidget.writePlainMessage(message);
        terminalWidget.requestFocusInWindow();

        if (NodeRunner.getInstance(project) != null) {
            NodeRunner.getInstance(project).getRpcChannel().sendReq(EXT_TERMINAL_SHELL_INTEGRATION_SERVICE,
                    "$shellExecutionData",
                    List.of(instanceId, insertText),
                    null);
        }
        // clear text
        insertText = null;
    }

    public void show(Project project) {
        // The outer lambda runs on the UI thread, and the activate callback runs after the tool
        // window has been activated. Without a "Terminal" tool window nothing happens, and
        // exceptions thrown in the outer lambda are only logged.
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                terminalView = TerminalView.getInstance(project);
                ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");

                if (toolWindow == null) {
                    return;
                }

                toolWindow.activate(() -> {
                    // A widget is created at most once per instance, so a later show only
                    // activates the window.
                    if (shellTerminalWidget != null) {
                        LogManager.warn(Terminal.class, "terminal " + instanceId + " already exists, activating...");
                        return;
                    }

                    shellTerminalWidget = terminalView.createLocalShellWidget(project.getBasePath(), "Craft Session");
                    LogManager.warn(Terminal.class, "terminal " + instanceId + " show");

                    // Registers a disposal hook on the new widget, so closing it cancels the
                    // process and reports $acceptTerminalClosed. It does nothing if
                    // createLocalShellWidget returned null.
                    dispose(project);

                    if (shellTerminalWidget == null) {
                        LogManager.warn(Terminal.class, "terminal is null");
                        return;
                    }

                    // 添加键盘事件监听器，监听 Control + C 事件
                    shellTerminalWidget.getTerminalPanel().addCustomKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                            // Ctrl+C in the widget calls cancel, which destroys only the process
                            // started by run.
                            if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_C) {
                                cancel();
                            }
                        }
                    });
                    shellTerminalWidget.setEnabled(true);

                    NodeRunner nodeRunner = NodeRunner.getInstance(project);
                    if (nodeRunner == null) {
                        return;
                    }
                    // cwd falls back to the IDE home path when the project has no base path.
                    String cwd = project.getBasePath() != null ? project.getBasePath() : PathManager.getHomePath();
                    // Arguments are instanceId, an empty command line, then 2 and true as given;
                    // $shellExecutionEnd passes the same 2 and true.
                    nodeRunner.getRpcChannel().sendReq(EXT_TERMINAL_SHELL_INTEGRATION_SERVICE,
                            "$shellExecutionStart",
                            List.of(instanceId, "", 2, true, cwd),
                            null);
                    nodeRunner.getRpcChannel().sendReq(EXT_TERMINAL_SHELL_INTEGRATION_SERVICE,
                            "$cwdChange",
                            List.of(instanceId, cwd),
                            null);
                    LogManager.info(Terminal.class, "terminal " + instanceId + " is ready");
                    // Flushes output or text buffered before the widget existed, for example from
                    // an earlier run or setText.
                    onShowTerminal(project, shellTerminalWidget);
                });
            } catch (Exception e) {
                LogManager.warn(Terminal.class, "Error initializing terminal: " + e.getMessage());
            }
        });
    }

    /**
     * Builds the command line "<shell path> <param> <command>" from TerminalSettingUtils, in
     * UTF-8, in the project base directory. Output is decoded with the IDE's default console
     * encoding, or GBK when os.name contains "win". Each call replaces processHandler, so cancel
     * reaches only the most recent process.
     */
    public void run(Project project, String command) {
        try {
            GeneralCommandLine commandLine = new GeneralCommandLine();
            String shellPath = TerminalSettingUtils.getShellPath();
            commandLine.setExePath(shellPath);
            String param = TerminalSettingUtils.getShellCommandParam(shellPath);
            commandLine.addParameters(param, command);
            commandLine.setCharset(StandardCharsets.UTF_8);
            commandLine.setWorkDirectory(project.getBasePath());

            String originCommand = commandLine.getCommandLineString();
            LogManager.info(Terminal.class, " run command line: " + originCommand);
            Charset charset = EncodingManager.getInstance().getDefaultConsoleEncoding();
            if (System.getProperty("os.name").toLowerCase().contains("win")) {
                charset = Charset.forName("GBK");
            }

            processHandler = new OSProcessHandler(commandLine.createProcess(), originCommand, charset);
            LogManager.warn(Terminal.class, "terminal " + instanceId + " run command " + command);

            // Once termination has been seen, any later output chunk is not buffered; instead it
            // dispatches a synthetic Enter key press to the widget.
            final AtomicBoolean processTerminated = new AtomicBoolean(false);
            processHandler.addProcessListener(new ProcessAdapter() {
                @Override
                public void onTextAvailable(@NotNull ProcessEvent event,
                                            @NotNull Key outputType) {
                    if (processTerminated.get()) {
                        // 进程结束后向终端发送回车键
                        ThreadManager.getInstance().runUiThread(() -> {
                            if (shellTerminalWidget != null) {
                                shellTerminalWidget.getTerminalPanel()
                                        .dispatchEvent(new KeyEvent(
                                                shellTerminalWidget.getTerminalPanel(),
                                                KeyEvent.KEY_PRESSED,
                                                System.currentTimeMillis(),
                                                0,
                                                KeyEvent.VK_ENTER,
                                                KeyEvent.CHAR_UNDEFINED
                                        ));
                            }
                        });
                        return;
                    }
                    String text = event.getText();
                    LogManager.warn(Terminal.class, "terminal " + instanceId + " received text " + event.getText());

                    if (NodeRunner.getInstance(project) == null) {
                        return;
                    }

                    ThreadManager.getInstance().runUiThread(() -> {
                        // Concatenation and flush both happen on the UI thread. With no widget,
                        // chunks keep piling up until show; for example, "a" then "b" give
                        // insertText "ab".
                        insertText = insertText == null ? text : insertText + text;
                        if (shellTerminalWidget != null) {
                            LogManager.info(Terminal.class, "terminal " + instanceId + " onTextAvailable insert text " + text);
                            onShowTerminal(project, shellTerminalWidget);
                        }
                    });
                }

                @Override
                public void processTerminated(@NotNull ProcessEvent event) {
                    processTerminated.set(true);
                    LogManager.warn(Terminal.class, instanceId + " processTerminated");
                    ThreadManager.getInstance().runUiThread(() -> {
                        if (NodeRunner.getInstance(project) == null) {
                            return;
                        }
                        // A null termination text becomes "", and the process exit code is passed
                        // through as the last argument.
                        String output = event.getText() != null ? event.getText() : "";

                        NodeRunner.getInstance(project).getRpcChannel().sendReq(EXT_TERMINAL_SHELL_INTEGRATION_SERVICE,
                                "$shellExecutionEnd",
                                List.of(instanceId, output, 2, true, event.getExitCode()),
                                null);
                    });

                }
            });

            // Listeners are attached before startNotify, which is when OSProcessHandler starts
            // reading output, so no output is lost before they exist.
            ProcessTerminatedListener.attach(processHandler);

            // 等待 2 秒
            Thread.sleep(2000);

            // The process was already started by createProcess and keeps running during the
            // two-second sleep above, which blocks the calling thread. An interrupt during the
            // sleep lands in the catch below.
            processHandler.startNotify();

        } catch (Exception e) {
            // Failures from building, starting or waiting on the process are logged and reported
            // through handlErrorMessage.
            LogManager.warn(Terminal.class, "Error running command in terminal: " + e.getMessage());
            handlErrorMessage(project, e.getMessage());
        }
    }

    /**
     * Shows the error in the widget when one exists and sends it as $shellExecutionData. Unlike
     * onShowTerminal, it leaves insertText untouched.
     */
    private void handlErrorMessage(Project project, String errMsg) {
        if (shellTerminalWidget != null) {
            shellTerminalWidget.writePlainMessage(errMsg);
        }

        NodeRunner nodeRunner = NodeRunner.getInstance(project);
        if (nodeRunner == null) {
            return;
        }
        nodeRunner.getRpcChannel().sendReq(EXT_TERMINAL_SHELL_INTEGRATION_SERVICE,
                "$shellExecutionData",
                List.of(instanceId, errMsg),
                null);
    }

    /**
     * Does nothing if run was never called or its process has already ended.
     */
    public void cancel() {
        // 中断当前进程
        if (processHandler != null && !processHandler.isProcessTerminated()) {
            processHandler.destroyProcess();
        }
        LogManager.warn(Terminal.class, "terminal " + instanceId + " canceled");
    }

    /**
     * Replaces rather than appends to any buffered text. The text is shown now if a widget exists,
     * otherwise on the next show.
     */
    public void setText(Project project, String text) {
        ThreadManager.getInstance().runUiThread(() -> {
            insertText = text;
            if (shellTerminalWidget != null) {
                LogManager.info(Terminal.class, "terminal " + instanceId + ",  setText:  " + text);
                onShowTerminal(project, shellTerminalWidget);
            }
        });
    }

    // 终端窗口销毁时释放资源
    public void dispose(Project project) {
        // Called from show right after the widget is created. When the widget is disposed, the
        // hook cancels any running process and clears the reference so a later show builds a new
        // widget. It then sends $acceptTerminalClosed if a NodeRunner is still present.
        if (shellTerminalWidget != null) {
            Disposer.register(shellTerminalWidget, () -> {
                cancel();

                // 释放终端窗口引用
                shellTerminalWidget = null;

                if (NodeRunner.getInstance(project) == null) {
                    return;
                }
                // 发送终端关闭通知
                NodeRunner.getInstance(project).getRpcChannel().sendReq(EXT_TERMINAL_SERVICE,
                        "$acceptTerminalClosed",
                        List.of(instanceId),
                        null);
                LogManager.warn(Terminal.class, "terminal " + instanceId + " closed");
            });
        }
    }
}
