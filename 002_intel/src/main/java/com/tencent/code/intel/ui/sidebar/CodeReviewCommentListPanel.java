/*
 * Lists stored code review comments in one collapsible section per file path. A header shows the
 * count and an ignore-all button. loadTab rebuilds everything from AICRCommentsPersistState each
 * time it runs. The constructor subscribes to the CodeReviewCommentUpdateNotifier topic, so each
 * published refresh calls updateData. The bus connection is tied to this Disposable and is also
 * disconnected in dispose.
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.io.URLUtil;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewIgnoreRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CodeReviewManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.cr.CodeReviewCommentCollapsiblePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.cr.CodeReviewUtil;
import com.tencent.code.intel.ui.sidebar.conversation.chat.cr.CommentItemComponent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.CodeReviewCommentUpdateNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import com.tencent.code.intel.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;

import org.jetbrains.annotations.Nullable;

/**
 * @description 代码评审评论列表面板，按文件分组展示评论
 */
public class CodeReviewCommentListPanel extends BorderLayoutPanel implements Disposable, CodeReviewCommentUpdateNotifier {

    /**
     * Reused across rebuilds and cleared at the start of every loadTab.
     */
    private final JBPanel mainPanel = new JBPanel(new BorderLayout());

    private MessageBus messageBus;
    private MessageBusConnection messageBusConnection;

    // 文本区域间距
    private static final int TEXT_AREA_GAP = 5;

    public CodeReviewCommentListPanel(Project project) {

        // The first build runs before the subscription, so an update published during construction
        // is not delivered to this panel.
        loadTab(project);
        messageBus = project.getMessageBus();
        // Passing this as the parent disposable ends the connection when the panel is disposed.
        messageBusConnection = messageBus.connect(this);
        messageBusConnection.subscribe(CodeReviewCommentUpdateNotifier.TOPIC, this);

    }


    private void loadTab(Project project) {
        // Clears both the inner panel and this panel, so repeated rebuilds do not stack old
        // content.
        mainPanel.removeAll();
        removeAll();

        // 检查评论大小是否大于0
        if (AICRCommentsPersistState.getInstance().getCommentSize() <= 0) {
            JBLabel label = new JBLabel("暂无代码评审片段");
            Dimension preferredSize = label.getPreferredSize();
            label.setMinimumSize(preferredSize);
            label.setPreferredSize(preferredSize);

            add(label, BorderLayout.NORTH);
            return;
        }

        //头部title + 忽略全部按钮
        JBPanel headPanel = new JBPanel(new BorderLayout());
        JBLabel jbLabel = new JBLabel(LocaleManager.get("plugin.copilot.name") + LocaleManager.get("ui.code.review.tab.title", AICRCommentsPersistState.getInstance().getCommentSize()), JBLabel.LEFT);
        jbLabel.setBorder(JBUI.Borders.empty(3, 5, 5, 0));

        JButton btnIgnoreAll = new JButton(LocaleManager.get("ui.code.review.action.ignore"));
        btnIgnoreAll.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        headPanel.add(jbLabel, BorderLayout.WEST);
        headPanel.add(btnIgnoreAll, BorderLayout.EAST);
        mainPanel.add(headPanel, BorderLayout.NORTH);

        JBPanel innerPanel = new JBPanel(new VerticalFlowLayout());
        //按照path分组
        Map<String, List<CodeReviewComment>> allPathMap = AICRCommentsPersistState.getInstance().getAllFilePathMap();
        // Each path with comments gets one section and one CodeReviewUtil.runInspection call per
        // rebuild.
        for (Map.Entry<String, List<CodeReviewComment>> next : allPathMap.entrySet()) {
            String path = next.getKey();
            innerPanel.add(createCodeReviewCollapsiblePanel(project, path, next.getValue()));
            CodeReviewUtil.runInspection(project, path);
        }

        JBScrollPane scrollPane = new JBScrollPane(innerPanel);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        // 添加全部忽略按钮的事件监听
        btnIgnoreAll.addActionListener(l -> {

            Map<String, List<CodeReviewComment>> currentPathMap = AICRCommentsPersistState.getInstance().getAllFilePathMap();
            Iterator<String> pathIterator = currentPathMap.keySet().iterator();
            while (pathIterator.hasNext()) {
                CodeReviewUtil.runInspection(project, pathIterator.next());
            }

            // 一键忽略掉
            AICRCommentsPersistState.getInstance().clearAllComments();
            updateData(project);

            // 上报忽略事件
            CodeReviewIgnoreRpcRequest.Params params = new CodeReviewIgnoreRpcRequest.Params();
            params.setEventType("chat-webview-code-review-panel-ignore-all-comments");
            CodeReviewIgnoreRpcRequest codeReviewIgnoreRpcRequest = CodeReviewIgnoreRpcRequest.getIgnoreRpcRequest(params, null, LspMethods.GFCodeReviewIgnoreReviewComment.toString());
            CodeReviewManager.getInstance().gfTelemetryIgnoreReview(codeReviewIgnoreRpcRequest);
        });

        // Added without a constraint, so BorderLayout places mainPanel in the centre.
        add(mainPanel);
    }


    /**
     * Children are replaced after the panel is shown, so revalidate and repaint are needed for the
     * new layout to appear.
     */
    public void updateData(Project project) {
        loadTab(project);
        revalidate();
        repaint();
    }


    /**
     * 为单个文件创建可折叠的评论面板
     */
    private static CodeReviewCommentCollapsiblePanel createCodeReviewCollapsiblePanel(Project project, String s, List<CodeReviewComment> comments) {

        String fileName = FileUtils.extractFileName(s);
        String basePath = project.getBaseDir().toString();
        String relativePath = FileUtils.extractRelativeDir(basePath, s);
        // 遍历每个comment生成单条内容
        JBPanel commentBodyPanel = new JBPanel();
        // BoxLayout on the Y axis stacks one CommentItemComponent per comment, top to bottom in
        // list order.
        commentBodyPanel.setLayout(new BoxLayout(commentBodyPanel, BoxLayout.Y_AXIS));

        // 将评论添加到 body 面板
        for (CodeReviewComment comment : comments) {
            CommentItemComponent commentItemComponent = new CommentItemComponent(project, comment);
            commentBodyPanel.add(commentItemComponent);
        }


        // 创建新的可折叠面板
        return new CodeReviewCommentCollapsiblePanel(fileName, String.format(" %d comments - %s", comments.size(), relativePath), getPsiFileIcon(project, getVirtualFile(s)), commentBodyPanel, project, comments.get(0));
    }


    /**
     * Returns the file-type icon from PSI. The generic any-type icon is used when PSI has no file
     * for the path or the lookup throws for any reason.
     */
    private static Icon getPsiFileIcon(Project project, VirtualFile virtualFile) {
        try {
            PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
            if (psiFile == null) {
                return AllIcons.FileTypes.Any_type;
            }

            return psiFile.getIcon(Iconable.ICON_FLAG_VISIBILITY);

        } catch (Exception exception) {
            return AllIcons.FileTypes.Any_type;
        }
    }






    /**
     * Resolves the path first as a VFS URL. Failing that, it parses a java.net.URL, converts it to
     * a local File and looks it up by NIO path. It returns null for null input, a malformed URL, a
     * URL that gives no File, or any other exception.
     */
    private static VirtualFile getVirtualFile(String filePath) {
        try {
            if (filePath == null) {
                return null;
            }
            VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(filePath);
            if (virtualFile != null) {
                return virtualFile;
            }

            URL fileUrl = new URL(filePath);
            File file = URLUtil.urlToFile(fileUrl);
            if (file == null) {
                return null;
            }
            return VirtualFileManager.getInstance().findFileByNioPath(file.toPath());

        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public void dispose() {
        // The connection was also registered with this disposable in the constructor, so dispose
        // disconnects it directly here as well.
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }

    @Override
    public void refresh(@Nullable Project project) {
        updateData(project);
    }
}
