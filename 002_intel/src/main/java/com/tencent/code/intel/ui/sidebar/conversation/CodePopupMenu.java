/*
 * Shows a popup menu at the mouse pointer that acts on a block of code text. One item inserts the
 * text through CodeUserInputHandler. Another writes it to a file in the system temp directory,
 * named after its first line, and opens that file in an editor. showPop stores the text in a
 * shared field before showing the menu, and both listeners read that field only when clicked, so
 * they act on the text from the latest showPop call.
 */
package com.tencent.code.intel.ui.sidebar.conversation;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class CodePopupMenu extends JPopupMenu {

    private Project project;

    /**
     * Written only by showPop and read by the item listeners; stays null until showPop has run
     * once.
     */
    private String text;

    public CodePopupMenu(Project project) {
        this.project = project;

        // 对话框添加菜单项, 插入至焦点
        JMenuItem item = new JMenuItem(LocaleManager.get("insert_code_to_caret"));
        item.addActionListener(e -> {
            CodeUserInputHandler.insertGlobal(project, text);
        });

        // 对话框添加菜单项, 添加到文件
        JMenuItem addTextToFileItem = new JMenuItem(LocaleManager.get("insert_code_to_new_file"));
        // The file is created, written and opened inside a write action wrapped in a write
        // command, so the whole step runs as one IDE command.
        addTextToFileItem.addActionListener((e) -> ThreadManager.getInstance().runUiThreadSave(() -> ApplicationManager.getApplication().runWriteAction(() -> WriteCommandAction.runWriteCommandAction(project, () -> {
                    try {
                        // 新建插件临时文件
                        String name = getFirstLine(text.trim(), 20);
                        // This temp file only reveals the temp directory; it is deleted at once
                        // and the real file is placed beside it.
                        File tempFile = File.createTempFile("copilot", "temp");
                        File pluginTempFile = new File(tempFile.getParent(), name);
                        tempFile.delete();
                        File tempDir = new File(tempFile.getParent()).getCanonicalFile();
                        // A name that resolves outside the temp directory, such as one starting
                        // with "../", throws here; the catch below logs it and no file is written.
                        if (!tempDir.equals(pluginTempFile.getCanonicalFile().getParentFile())) {
                            throw new IOException("invalid file name: " + name);
                        }
                        LogManager.info(CodePopupMenu.class, "pluginTempFile:" + pluginTempFile.getAbsolutePath());
                        // An existing file with the same name is removed and recreated, so its
                        // content is always the current text.
                        if (pluginTempFile.exists()) {
                            // 删除文件
                            pluginTempFile.delete();
                        }
                        pluginTempFile.createNewFile();
                        FileWriter fileWriter = new FileWriter(pluginTempFile.getAbsolutePath());
                        fileWriter.write(text);
                        fileWriter.close();
                        // 通过绝对路径查找文件并在编辑器中打开
                        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(pluginTempFile.getAbsolutePath());

                        // refreshAndFindFileByPath returns null when the path still cannot be
                        // found; in that case the file is written but not opened.
                        if (file != null) {
                            FileEditorManager.getInstance(project).openFile(file, true);
                        }
                    } catch (IOException ex) {
                        LogManager.warn(CodePopupMenu.class, "createChildData error:" + ex.toString());
                    }
                }
        ))));

        // 对话框添加菜单项, 创建终端
        JMenuItem addTextToTerminalItem = new JMenuItem(LocaleManager.get("insert_code_to_terminal"));
        addTextToTerminalItem.addActionListener((e) -> {
        });

        this.add(item);
        this.add(addTextToFileItem);
    }

    /**
     * Must run before either menu item is clicked, since it sets the text they act on.
     */
    public void showPop(final String text, final Component frame) {
        this.text = text;
        try {
            PointerInfo pointerInfo = MouseInfo.getPointerInfo();
            // getPointerInfo can return null when no mouse is available; the menu is then not
            // shown.
            if (pointerInfo != null) {
                Point mousePoint = pointerInfo.getLocation();
                // The pointer position comes in screen coordinates, but show expects coordinates
                // relative to frame.
                SwingUtilities.convertPointFromScreen(mousePoint, frame);
                this.show(frame, mousePoint.x, mousePoint.y);
                this.setVisible(true);
            }
        } catch (Exception e) {
            LogManager.warn(CodePopupMenu.class, "insertCodeQuery:" + e.toString());
        }
    }

    /**
     * Returns the first line of text, trimmed of surrounding whitespace, cut to at most maxLength
     * characters; an empty text gives an empty string.
     */
    public static String getFirstLine(String text, int maxLength) {
        String firstLine = text;
        try {
            String[] lines = text.split("\r?\n");
            firstLine = lines[0].trim();
        } catch (Exception ignore) {
        }

        // Keeps only the first maxLength characters, e.g. 20 characters out of a 22-character
        // line.
        if (firstLine.length() > maxLength) {
            firstLine = firstLine.substring(0, maxLength);
        }
        return firstLine;
    }
}
