/*
 * A clickable row for one code review comment: a header with an icon, a bold file name and a
 * detail text, above a content area that starts hidden. A click on the header toggles the content,
 * jumps to the comment's line range in the editor and sends a list-click interaction event. Hover
 * only tints the background.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.cr;

import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewInteractionRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CodeReviewManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

public class CodeReviewCommentCollapsiblePanel extends JBPanel {

    /**
     * Starts false, so the child content is hidden until the first click.
     */
    private boolean isExpanded = false;
    private final JComponent contentPanel;

    /**
     * The mouse listener sits on the header row only, so clicks inside the expanded content
     * neither collapse it nor navigate.
     */
    public CodeReviewCommentCollapsiblePanel(String fileName, String detail, Icon icon, JComponent child, Project project, CodeReviewComment comment) {
        // 设置布局
        setLayout(new BorderLayout());

        // 创建文件项
        JBLabel iconLabel = new JBLabel();
        iconLabel.setIcon(icon);

        JBLabel fileNameLabel = new JBLabel(fileName);
        fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));

        JBLabel detailLabel = new JBLabel(detail);
        JBPanel fileItemPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        fileItemPanel.add(iconLabel);
        fileItemPanel.add(fileNameLabel);
        fileItemPanel.add(detailLabel);

        // 将文件项添加到面板
        add(fileItemPanel, BorderLayout.NORTH);

        // 添加鼠标悬停效果和点击事件
        fileItemPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Tints the whole outer panel, not just the header, because setBackground here is
                // called on the enclosing panel.
                setBackground(new JBColor(0xf9fafb, 0x424548));
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // A null background makes Swing use the parent's colour again, which removes the
                // hover tint.
                setBackground(null);
                repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Toggles first and then navigates, so every click both flips the content and
                // moves the editor.
                toggleContent();

                // node navigate
                CodeReviewUtil.navigateToLine(project, comment.getFunction().getFilePath(),comment.getResult().getStartLine(), comment.getResult().getEndLine());
                CodeReviewInteractionRpcRequest.Params params = new CodeReviewInteractionRpcRequest.Params();
                params.setEventType("chat-webview-code-review-panel-list-click");
                CodeReviewInteractionRpcRequest interactionRpcRequest = CodeReviewInteractionRpcRequest.getInteractionRpcRequest(params, null, LspMethods.GFCodeReviewInteraction.toString());
                CodeReviewManager.getInstance().gfTelemetryReviewInteraction(interactionRpcRequest);
            }
        });

        // 创建内容区域
        contentPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        contentPanel.add(child);
        contentPanel.setVisible(isExpanded);

        // 将内容区域添加到面板
        add(contentPanel, BorderLayout.CENTER);

        // 设置光标
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Flipping visibility changes the preferred size, so revalidate is needed for the parent
     * layout to grow or shrink before the repaint.
     */
    private void toggleContent() {
        isExpanded = !isExpanded;
        contentPanel.setVisible(isExpanded);
        revalidate();
        repaint();
    }
}
