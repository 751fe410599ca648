/*
 * Sends a chat code block's text to the IDE's Terminal tool window. The action shows the window,
 * then finds the JBTerminalPanel by following first children through the window's component tree.
 * A background thread polls that panel every 100 ms for its output stream and waits at most 5
 * seconds. It then writes the text, with line endings adjusted for the OS and wrapped in
 * bracketed-paste markers.
 */
package com.tencent.code.intel.action.chat.codeaction;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalPanel;
import com.jediterm.terminal.TerminalOutputStream;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextField;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class TerminalAction extends BaseAnAction {

    private CodeTextField codeTextField;
    private Turn turn;

    public TerminalAction(CodeTextField codeTextField, Turn turn) {
        this.codeTextField = codeTextField;
        this.turn = turn;
    }

    /**
     * Follows only the first child of a JPanel or JLayeredPane and returns null for any other type
     * or an empty container. For example, JPanel → JLayeredPane → JBTerminalPanel is found, but a
     * terminal that sits in a second child is not.
     */
    private static Object getPannel(Object root) {
        if(root instanceof JBTerminalPanel){
            return root;
        }

        if(root instanceof JPanel){
            JPanel panel = ((JPanel) root);
            if(panel.getComponentCount() > 0){
                return getPannel(panel.getComponent(0));
            }
        }

        if(root instanceof JLayeredPane){
            JLayeredPane jLayeredPane = (JLayeredPane) root;
            if(jLayeredPane.getComponentCount() > 0){
                return getPannel(jLayeredPane.getComponent(0));
            }
        }
        return null;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        // When no tool window has this id, the action does nothing.
        ToolWindow terminalToolWindow = toolWindowManager.getToolWindow("Terminal");
        if (terminalToolWindow != null) {
            JComponent root = terminalToolWindow.getComponent();
            // The lookup runs in the show callback so that the window's component tree exists by
            // the time it is walked.
            terminalToolWindow.show(() -> {
                // getPannel returns either a JBTerminalPanel or null, so this cast cannot fail.
                JBTerminalPanel terminalPanel = (JBTerminalPanel) getPannel(root);
                if(terminalPanel == null){
                    return;
                }
                pollForTerminalOutputStream(terminalPanel);
            });
        }
    }

    /**
     * 使用轮询检查 TerminalOutputStream
     */
    private void pollForTerminalOutputStream(JBTerminalPanel terminalPanel) {
        // The work runs off the calling thread because future.get below can block for up to 5
        // seconds.
        ThreadManager.getInstance().runThread(() -> {
            // 使用CompletableFuture处理异步逻辑
            CompletableFuture<TerminalOutputStream> future = new CompletableFuture<>();

            // 使用ScheduledExecutorService来实现轮询
            ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

            // The first check runs at once and the rest every 100 ms, so about 50 checks fit into
            // the 5-second wait.
            executor.scheduleAtFixedRate(() -> {
                TerminalOutputStream terminalOutputStream = terminalPanel.getTerminalOutputStream();
                if (terminalOutputStream != null) {
                    future.complete(terminalOutputStream);  // 完成 future
                    executor.shutdown();                   // 关闭轮询
                }
            }, 0, 100, TimeUnit.MILLISECONDS);

            try {
                // 阻塞等待 TerminalOutputStream 被获取到，设置超时时间为 5 秒
                TerminalOutputStream outputStream = future.get(5, TimeUnit.SECONDS);

                // 发送文本到终端
                String text = transformText(codeTextField.getText());
                outputStream.sendString(text, true);

            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                throw new RuntimeException("Failed to send code to terminal", e);
            } finally {
                executor.shutdownNow();                    // 关闭轮询
            }
        });
    }

    /**
     * Read once when the class loads; transformText uses it to choose its line-ending handling.
     */
    public static final String OS_NAME = System.getProperty("os.name");

    /**
     * A null text returns an empty string straight away, without the paste markers.
     */
    private String transformText(String text) {
        if (text == null) {
            return "";
        }

        if (!OS_NAME.toLowerCase().startsWith("windows")) {
            // CRLF is folded first so that each line break becomes a single CR in the next step
            // instead of two.
            text = text.replace("\r\n", "\n");

            // On non-Windows systems every line break is sent as a CR, e.g. "a\r\nb\n" → "a\nb\n"
            // → "a\rb\r".
            text = text.replace('\n', '\r');
        } else {
            // drop a trailing newline
            text = text.replaceAll("\\n$", "");
        }

        // wrap in bracketed paste markers
        text = "\033[200~" + text + "\033[201~";

        // Linux example: "ls\n" becomes "ls\r", and is sent as ESC[200~ls\rESC[201~.
        return text;
    }
}
