/*
 * Answers bridged command requests by name. handleReq sends an execute request to executeCommand
 * with the command id and an optional argument list, and answers a list request with two settings
 * command ids. executeCommand maps each supported id to an IDE action: opening the settings or
 * keymap dialog, installing a plugin from a path, restarting, opening or closing editors, copying
 * terminal screen text, or reformatting the selected range. The outcome goes back through the
 * complete callback. For commands that touch the UI, complete is called right after the work is
 * handed to ThreadManager, not from inside that work.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.command;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.codeInsight.actions.ReformatCodeProcessor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.keymap.impl.ui.KeymapPanel;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.ui.content.Content;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.util.UpdatePluginTask;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.settings.ApplicationConfigurable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.jetbrains.plugins.terminal.ShellTerminalWidget;

public class MainThreadCommands extends MainThreadBaseProxy {

    /**
     * Request name whose args[0] is the command id and whose args[1], when it is a list, holds the
     * command's own arguments.
     */
    private final String EXECUTE_COMMAND = "$executeCommand";
    /**
     * Request name answered with a fixed list of two command ids, although executeCommand accepts
     * more ids than these.
     */
    private final String GET_COMMANDS = "$getCommands";

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch (name) {
            case EXECUTE_COMMAND:
                // The second argument is passed only when it is a List, otherwise null, so
                // commands that read their arguments fail on null; that failure is caught in
                // executeCommand and answered with false.
                executeCommand(project, args.get(0).toString(), args.get(1) instanceof List ? (List<Object>) args.get(1) : null, complete);
                break;
            case GET_COMMANDS:
                complete.accept(List.of("workbench.action.openSettings", "workbench.action.openGlobalKeybindings"));
                break;
            default:
                // Unknown request names still get a reply, null, so the caller is not left
                // waiting.
                complete.accept(null);
                break;
        }
    }

    /**
     * Any exception thrown while dispatching, such as a failed cast of an argument object, is
     * logged and answered with false instead of reaching the caller.
     */
    private void executeCommand(Project project, String command, List<Object> args, Consumer<Object> complete) {
        try {
            switch (command) {
                case "workbench.action.openSettings":
                    // Opens the settings dialog at the plugin's own ApplicationConfigurable page.
                    ThreadManager.getInstance().runUiThread(() -> ShowSettingsUtil.getInstance().showSettingsDialog(project, ApplicationConfigurable.class));
                    complete.accept(true);
                    break;
                case "workbench.action.openGlobalKeybindings":
                    ThreadManager.getInstance().runUiThreadSave(() -> ShowSettingsUtil.getInstance().showSettingsDialog(project, KeymapPanel.class));
                    complete.accept(true);
                    break;
                case "workbench.extensions.installExtension":
                    // args[0] must be a JSON object holding "path". This branch does not reply
                    // directly: complete is called later from the task's callback, and a null
                    // result is turned into false.
                    UpdatePluginTask task = new UpdatePluginTask(((JSONObject) args.get(0)).getString("path"), res -> {
                        if (res == null) {
                            complete.accept(false);
                        } else {
                            complete.accept(res);
                        }
                    });
                    task.queue();
                    break;
                case "workbench.action.reloadWindow":
                    // The true reply is sent only if restart returns control to this method.
                    ApplicationManager.getApplication().restart();
                    complete.accept(true);
                    break;
                case "_workbench.open":
                    JSONObject uriObj = (JSONObject) args.get(0);
                    String uriStr = uriObj.getString("external");
                    URI uri = URI.create(uriStr);
                    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(uri.getPath());
                    // A path that resolves to no file is answered with false, and nothing is
                    // scheduled on the UI thread.
                    if (file == null) {
                        complete.accept(false);
                        break;
                    }
                    ThreadManager.getInstance().runUiThread(() -> {
                        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
                        OpenFileDescriptor descriptor = new OpenFileDescriptor(project, file);
                        // The optional args[1] may carry selection.start, which is used as a
                        // zero-based line at column 0; a start of 10 opens the file at line index
                        // 10. Without it the file opens at its default position.
                        JSONObject opt = (JSONObject) args.get(1);
                        if (opt != null && opt.getJSONObject("selection") != null &&
                                opt.getJSONObject("selection").getInteger("start") != null) {
                            descriptor = new OpenFileDescriptor(project, file, opt.getJSONObject("selection").getInteger("start"), 0);
                        }
                        // Passing true asks the editor to take focus once it is open.
                        fileEditorManager.openTextEditor(descriptor, true);
                    });
                    complete.accept(true);
                    break;
                case "workbench.action.closeAllEditors":
                    ThreadManager.getInstance().runUiThread(() -> {
                        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
                        // Closes every file this project's editor manager reports as open, one at
                        // a time.
                        for (VirtualFile vFile : fileEditorManager.getOpenFiles()) {
                            fileEditorManager.closeFile(vFile);
                        }
                    });
                    complete.accept(true);
                    break;
                case "workbench.action.closeActiveEditor":
                    ThreadManager.getInstance().runUiThread(() -> {
                        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
                        // Only the first selected file is closed; an empty array means no editor
                        // is open, so nothing happens.
                        VirtualFile[] openFiles = fileEditorManager.getSelectedFiles();
                        if (openFiles.length > 0) {
                            fileEditorManager.closeFile(openFiles[0]);
                        }

                    });
                    complete.accept(true);

                    break;

                // Acknowledged with true without doing anything; clearSelection below works the
                // same way.
                case "workbench.action.terminal.selectAll":
                    complete.accept(true);
                    break;
                case "workbench.action.terminal.copySelection":
                    ThreadManager.getInstance().runUiThread(() -> {
                        // 复制终端当前屏幕内容到剪贴板
                        ShellTerminalWidget terminalWidget = getActiveTerminalWidget(project);
                        // If no terminal widget is found, or the screen text is null, the
                        // clipboard is left unchanged.
                        if (terminalWidget != null) {
                            String selectedText = terminalWidget.getTerminalTextBuffer().getScreenLines();
                            if (selectedText != null) {
                                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                                // A null owner means no callback runs when another program later
                                // replaces the clipboard contents.
                                clipboard.setContents(new StringSelection(selectedText), null);
                            }
                        }
                    });
                    complete.accept(true);
                    break;

                case "workbench.action.terminal.clearSelection":
                    complete.accept(true);
                    break;

                case "editor.action.formatSelection":
                    formatSelection(project);
                    // The reply is null rather than true because formatting runs later on the UI
                    // thread and produces no result to report.
                    complete.accept(null);

                    break;

                default:
                    LogManager.info(MainThreadCommands.class, "command not found: " + command);
                    complete.accept(false);
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadCommands.class, "executeCommand error: " + e.getMessage());
            complete.accept(false);
        }
    }

    /**
     * Returns null when the tool window with id "Terminal" is not registered, when it has no
     * selected tab, or when that tab's component tree contains no ShellTerminalWidget.
     */
    private ShellTerminalWidget getActiveTerminalWidget(Project project) {
        // 获取ToolWindowManager实例
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);

        // 获取Terminal ToolWindow
        ToolWindow terminalToolWindow = toolWindowManager.getToolWindow("Terminal");
        if (terminalToolWindow == null)
            return null;

        // 获取Terminal ToolWindow中当前选中的Content
        Content selectedContent = terminalToolWindow.getContentManager().getSelectedContent();
        if (selectedContent == null)
            return null;

        // 查找当前Content中的ShellTerminalWidget组件
        JComponent component = selectedContent.getComponent();

        // 遍历component中的所有子组件
        return findShellTerminalWidget(component);
    }

    /**
     * Depth-first search that returns the first match in child order. A component that is neither
     * the widget nor a Container ends its branch with null; Swing JComponents are Containers, so
     * the whole tree is walked.
     */
    private ShellTerminalWidget findShellTerminalWidget(Component comp) {
        if (comp instanceof ShellTerminalWidget) {
            return (ShellTerminalWidget) comp;
        } else if (comp instanceof Container) {
            // 如果组件是容器，递归查找子组件
            for (Component child : ((Container) comp).getComponents()) {
                ShellTerminalWidget result = findShellTerminalWidget(child);
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    private void formatSelection(Project project) {
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                // 获取当前编辑器
                FileEditorManager editorManager = FileEditorManager.getInstance(project);
                Editor editor = editorManager.getSelectedTextEditor();
                // With no focused text editor there is nothing to format, and the caller has
                // already received null.
                if (editor == null)
                    return;

                // 获取选中的文本范围
                SelectionModel selectionModel = editor.getSelectionModel();
                int startOffset = selectionModel.getSelectionStart();
                int endOffset = selectionModel.getSelectionEnd();

                // Equal offsets mean only a caret and no selection; for example, a caret at offset
                // 42 gives the range 42..42, so the method returns.
                if (startOffset == endOffset)
                    return; // 没有选中文本

                // 获取PsiFile
                PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
                PsiFile psiFile = psiDocumentManager.getPsiFile(editor.getDocument());
                if (psiFile == null)
                    return;

                // 创建文本范围
                TextRange range = new TextRange(startOffset, endOffset);

                // 使用代码格式化器
                ReformatCodeProcessor codeProcessor = new ReformatCodeProcessor(project, psiFile, range, false);
                codeProcessor.run();

            } catch (Exception e) {
                // Errors are only logged, because the request was already answered before this UI
                // work ran.
                LogManager.warn(MainThreadCommands.class, "formatSelection error: " + e.getMessage());
            }
        });
    }
}
