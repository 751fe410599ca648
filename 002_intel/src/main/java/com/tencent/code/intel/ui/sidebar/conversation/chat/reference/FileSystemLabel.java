/*
 * Shows a clickable label naming a file, optionally followed by a one-based line range, and on
 * click forwards the file, range and navigation callback to the project's conversation for
 * handling.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.reference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLabel;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class FileSystemLabel extends JBLabel {

    /**
     * The range is dereferenced right away, so it must not be null even when no range is
     * displayed.
     */
    public FileSystemLabel(Project project, VirtualFile virtualFile, Range range, FileRefClickBean.NavigatedCallback navigatedCallback) {

        if (range.isDontDisplayRange()) {
            setText(virtualFile.getName());
        } else {
            int startLine = range.getStart().getLine() + 1;
            int endLine = range.getEnd().getLine() + 1;
            setText(virtualFile.getName() + ":" + startLine + "-" + endLine);
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // 添加鼠标监听器，处理点击事件
        this.addMouseListener(
            new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // 创建FileRefClickBean对象
                    FileRefClickBean fileRefClickBean = new FileRefClickBean(virtualFile, range, navigatedCallback);
                    CopilotToolWindowFactory.getConversation(project).onFileRefClick(fileRefClickBean);
                }
            }
        );
    }
}
