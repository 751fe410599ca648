/*
 * Maintains a per-project strip of chips above the chat input that shows which whole files and
 * code selections go with the next message. Items arrive from editor-selection, file-tab and
 * conversation message-bus events or from the "+" button's picker; each is appended to
 * fileInfoList and gets a matching chip panel in content. The two stay in step by position,
 * because content always holds the add button at index 0 and the empty-hint label at index 1
 * before any chip. After each change, updateHeight re-runs the flow wrapping on a delayed UI task
 * to size the strip to its rows, and the hint label shows only while the list is empty.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.io.URLUtil;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.pane.RoundedLineBorder;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.FileContentType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.file.ChooseByNameDialogFileChooser;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.file.ProjectFilePicker;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ConversationNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.EditorFileTabNotify;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.EditorSelectionNotify;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.ComponentUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.DocumentUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ChatFileSelectionList extends JBPanel implements Disposable, EditorSelectionNotify, EditorFileTabNotify, ConversationNotifier {
    /**
     * One panel per Project: getInstance fills this cache and dispose removes the entry, so a
     * later getInstance for the same project builds a fresh panel.
     */
    private static final Map<Project, ChatFileSelectionList> INSTANCES = new ConcurrentHashMap<>();
    private Project project;
    private JPanel content;
    private MessageBus messageBus;
    private MessageBusConnection messageBusConnection;
    /**
     * Order must match the chip order in content from index 2 onward, because
     * removeFileItemByIndex removes both by the same position.
     */
    public List<EditorFileInfo> fileInfoList;
    /**
     * Cap enforced by checkFileLimitOk and the picker callback; single-selection mode in
     * addSelection swaps the item instead of counting.
     */
    private static final int MAX_SELECTED_ITEMS = 5;
    private static final int CONTAINER_PADDING = 5;
    /**
     * Also serves as the fixed row height when updateHeight converts a row count into pixels.
     */
    private static final int FILE_PANEL_HEIGHT = 28;
    /**
     * Upper bound on a chip's width; the chip shrinks below it when its parts need less.
     */
    private static final int FILE_PANEL_WIDTH = 200;
    private static final int FILE_PANEL_BORDER_WIDTH = 1;
    private static final int FILE_PANEL_BORDER_RADIUS = 5;
    private static final int ADD_FILE_BUTTON_BORDER_RADIUS = 2;
    private static final int FILE_PANEL_ICON_WIDTH = 16;
    private static final int FILE_PANEL_CLOSE_BTN_WIDTH = 16;
    private static final int FILE_PANEL_ITEM_CONTENT_HEIGHT = 26;
    private JButton addFileButton;
    private JLabel noSelectionLabel;

    /**
     * computeIfAbsent builds the panel only on the first call for a project; later calls return
     * that same instance until dispose removes it.
     */
    public static ChatFileSelectionList getInstance(Project project){
        return INSTANCES.computeIfAbsent(project, ChatFileSelectionList::new);
    }

    /**
     * init runs before the subscriptions so that content and fileInfoList exist when the first
     * event is delivered.
     */
    private ChatFileSelectionList(Project project) {
        this.project = project;
        init();

        this.messageBus = project.getMessageBus();
        // Connecting with this panel as parent Disposable ties the connection's lifetime to the
        // panel's.
        this.messageBusConnection = messageBus.connect(this);
        this.messageBusConnection.subscribe(EditorSelectionNotify.TOPIC, this);
        this.messageBusConnection.subscribe(EditorFileTabNotify.TOPIC, this);
        this.messageBusConnection.subscribe(ConversationNotifier.TOPIC, this);

        // Wrapping depends on the panel width, so every resize triggers a new row count and
        // height.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateHeight();
            }
        });
    }

    /**
     * Builds the panel with a fixed child order in content: add button first, hint label second,
     * chips after; removeFileItemByIndex and clear rely on that order.
     */
    private void init() {
        setLayout(new BorderLayout());

        content = new JPanel();
        // Gaps equal CONTAINER_PADDING; updateHeight reads them back as hgap and vgap for its wrap
        // simulation.
        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, CONTAINER_PADDING, CONTAINER_PADDING);
        layout.setAlignOnBaseline(true);
        content.setLayout(layout);
        ThreadManager.getInstance().runUiThread(() -> {
            content.setBackground(ColorUtils.getChatInputBackgroundColor());
        });

        addFileButton = new JButton("+");
        addFileButton.setMargin(new Insets(0, 0, 0, 0));
        // A 26-pixel button takes up the same slot in the wrap calculation as any other visible
        // child.
        addFileButton.setPreferredSize(new Dimension(26, 26));
        addFileButton.setFocusPainted(false);
        addFileButton.setBorder(new RoundedLineBorder(Color.GRAY, 1, true, ADD_FILE_BUTTON_BORDER_RADIUS));
        addFileButton.setToolTipText(LocaleManager.get("ui.chat.selections.add.icon.tip"));
        // Clicking opens the project file picker, which adds the chosen file as a whole-file chip.
        addFileButton.addActionListener(e -> showFileChooser());
        content.add(addFileButton);

        noSelectionLabel = new JLabel(LocaleManager.get("ui.chat.selections.empty"));
        // 使用更浅的颜色
        noSelectionLabel.setForeground(Color.GRAY);
        content.add(noSelectionLabel);

        add(content, BorderLayout.CENTER);

        // Created after the label, so the visibility check below sees an empty list and shows the
        // hint.
        this.fileInfoList = new ArrayList<>();

        // 初始化后也要检查标签的可见性
        updateNoSelectionLabelVisibility();
    }

    /**
     * True while fewer than five items are held: with 4 items it returns true, with 5 false.
     */
    private boolean checkFileLimitOk() {
        return fileInfoList.size() < MAX_SELECTED_ITEMS;
    }

    private void showLimitErrorMsg() {
        Messages.showMessageDialog(
                project,
                LocaleManager.get("ui.chat.selections.file.error.limit"),
                LocaleManager.get("tip"),
                Messages.getWarningIcon()
        );
    }

    /**
     * Builds the chip for one item and appends it to content; it never touches fileInfoList, so
     * callers add the item to the list themselves, before calling, as every caller here does.
     */
    private void addFileItem(EditorFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        // Whole-file chips have no line label, so their name label gets the freed width.
        boolean isFullFile = fileInfo.getFileContentType() == FileContentType.FULL_FILE;

        JPanel filePanel = new JPanel();
        // 水平排列图标、文件名、行号和关闭按钮
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
        filePanel.setPreferredSize(new Dimension(FILE_PANEL_WIDTH, FILE_PANEL_HEIGHT));
        filePanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        filePanel.setBorder(new RoundedLineBorder(Color.GRAY, FILE_PANEL_BORDER_WIDTH, true, FILE_PANEL_BORDER_RADIUS));

        // 添加文件类型图标
        JLabel iconLabel = new JLabel(getPsiFileIcon(getVirtualFile(fileInfo.getFullPath())));
        // The icon comes from resolving the full path via getVirtualFile and getPsiFileIcon, which
        // falls back to a generic icon when no PSI file is found or the lookup throws.
        iconLabel.setPreferredSize(new Dimension(FILE_PANEL_ICON_WIDTH, FILE_PANEL_ITEM_CONTENT_HEIGHT));
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setBorder(new EmptyBorder(0, 5, 0, 0));

        // 只显示路径中的文件名部分
        String fileName = fileInfo.getFileName();
        // Only the last path segment is shown: "src/util/Foo.java" becomes "Foo.java".
        if (fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        String displayName = fileName;
        JLabel nameLabel = new JLabel(displayName);
        // 计算文件名的显示宽度，并限制最大宽度
        FontMetrics metrics = nameLabel.getFontMetrics(nameLabel.getFont());
        int fileNameWidth = metrics.stringWidth(fileName);
        int dotWidth = metrics.stringWidth("...");
        // The measured width plus room for "..." is the width the name would like; Swing clips
        // longer text with an ellipsis.
        int calcWidth = fileNameWidth+dotWidth;

        int defaultFileNameWidth = 110;
        // Name cap is 110 pixels for selections and 156 for whole files; a name measuring 150 plus
        // 12 for the dots gives 162, capped to 110 or 156.
        if (isFullFile) {
            defaultFileNameWidth = 156;
        }

        int nameLabelWidth = Math.min(calcWidth, defaultFileNameWidth);
        nameLabel.setPreferredSize(new Dimension(nameLabelWidth, FILE_PANEL_ITEM_CONTENT_HEIGHT));
        nameLabel.setMaximumSize(new Dimension(nameLabelWidth, FILE_PANEL_ITEM_CONTENT_HEIGHT));
        String fileRelativePath = CopilotEditorUtils.getFileRelativePathUnderProject(fileInfo.getEditor());
        // Tooltip prefers the project-relative path from the item's editor and otherwise shows the
        // unshortened file name.
        nameLabel.setToolTipText(fileRelativePath != null ? fileRelativePath : fileInfo.getFileName());
        nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameLabel.setBorder(new EmptyBorder(0, 5, 0, 0));

        // 显示文件的选中行号
        int lineLabelWidth = 50;
        String lineLabelText = "";
        if (isFullFile) {
            lineLabelText = "";
            lineLabelWidth = 0;
        } else {
            // Both ends of the range are increased by one for display, so a range 9..19 shows
            // ":10-20"; removeFileItem rebuilds the same text to find this chip again.
            TextRange textRange = fileInfo.getSelectedRange().shiftRight(1);
            lineLabelText = ":" + textRange.getStartOffset() + "-" + textRange.getEndOffset();
        }
        JLabel lineLabel = new JLabel(lineLabelText);
        // 测量文本宽度
        FontMetrics lineMetrics = lineLabel.getFontMetrics(lineLabel.getFont());
        int calcLineWidth = lineMetrics.stringWidth(lineLabelText);
        // For a whole file the budget is 0, so the label gets zero width.
        lineLabelWidth = Math.min(calcLineWidth, lineLabelWidth);
        lineLabel.setPreferredSize(new Dimension(lineLabelWidth, FILE_PANEL_ITEM_CONTENT_HEIGHT));
        lineLabel.setHorizontalAlignment(SwingConstants.CENTER);

        JButton closeButton = new JButton("×");
        closeButton.setMargin(new Insets(0,0,0,0));
        closeButton.setPreferredSize(new Dimension(FILE_PANEL_CLOSE_BTN_WIDTH, FILE_PANEL_CLOSE_BTN_WIDTH));
        closeButton.setMaximumSize(new Dimension(FILE_PANEL_CLOSE_BTN_WIDTH, FILE_PANEL_CLOSE_BTN_WIDTH));
        closeButton.setFocusPainted(false);
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        // The close button removes by matching label text, not by this panel's reference.
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeFileItem(fileInfo);
            }
        });

        nameLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A left click asks the conversation view to open the file at the item's referred
                // range, on the UI thread; the file is resolved before the task is queued.
                if (evt.getButton() == MouseEvent.BUTTON1) {
                    VirtualFile virtualFile = getVirtualFile(fileInfo.getFullPath());
                    ThreadManager.getInstance().runUiThreadSave(() -> {
                        FileRefClickBean fileRefClickBean = new FileRefClickBean(
                                virtualFile,
                                fileInfo.getSelectedReferRange(),
                                null
                        );

                        CopilotToolWindowFactory.getConversation(project).onFileRefClick(fileRefClickBean);
                    });
                }
            }
        });

        // 调整面板大小以适应内容，确保不超过最大宽度
        int totalWidth = (int)iconLabel.getPreferredSize().getWidth() +(int)nameLabel.getPreferredSize().getWidth() + (int)lineLabel.getPreferredSize().getWidth() + (int)closeButton.getPreferredSize().getWidth() + 2;
        // The chip takes the sum of its parts plus 2 for the border, capped at 200; for example 16
        // + 110 + 40 + 16 + 2 = 184. Setting preferred, minimum and maximum alike keeps BoxLayout
        // from stretching it.
        int panelWidth = Math.min(FILE_PANEL_WIDTH, totalWidth);
        filePanel.setPreferredSize(new Dimension(panelWidth, FILE_PANEL_HEIGHT));
        filePanel.setMinimumSize(new Dimension(panelWidth, FILE_PANEL_HEIGHT));
        filePanel.setMaximumSize(new Dimension(panelWidth, FILE_PANEL_HEIGHT));

        filePanel.add(iconLabel);
        filePanel.add(nameLabel);
        filePanel.add(lineLabel);
        filePanel.add(closeButton);
        // Appended last, so its content index is its list index plus 2 as long as the list was
        // also appended to.
        content.add(filePanel);
        // Background, relayout, height and hint update run together on the UI thread once the chip
        // is in place.
        ThreadManager.getInstance().runUiThread(() -> {
            filePanel.setBackground(ColorUtils.getChatInputBackgroundColor());

            // 确保布局正确刷新并更新指示文字的显示状态
            content.revalidate();
            content.repaint();

            // 在添加文件项后强制更新高度
            updateHeight();

            // 更新指示文字标签的可见性
            updateNoSelectionLabelVisibility();
        });
    }

    /**
     * Finds the chip for an item by comparing label texts; only JPanel children are checked, so
     * the add button and hint label are skipped. A code-block item must match both name and
     * ":start-end" text, any other type must match the name and have an empty line label; the
     * first match is removed from content and the item from the list.
     */
    private void removeFileItem(EditorFileInfo fileInfo) {
        String shownName = fileInfo.getFileName().substring(fileInfo.getFileName().lastIndexOf("/") + 1);
        int chipIndex = fileInfoList.indexOf(fileInfo) + 2;
        // 遍历content面板中的所有组件
        for (Component component : content.getComponents()) {
            if (component instanceof JPanel) {
                JPanel panel = (JPanel) component;
                // Child positions follow addFileItem's build order: icon, name, line label, close
                // button.
                JLabel iconLabel = (JLabel) panel.getComponent(0);
                JLabel nameLabel = (JLabel) panel.getComponent(1);
                JLabel lineLabel = (JLabel) panel.getComponent(2);

                if (fileInfo.getFileContentType() == FileContentType.CODE_BLOCK) {
                    TextRange textRange = fileInfo.getSelectedRange().shiftRight(1);
                    boolean isLineMatch = lineLabel.getText().equals(":" + textRange.getStartOffset() + "-" + textRange.getEndOffset());
                    // 检查文件名和行号是否匹配
                    if (nameLabel.getText().equals(shownName) && isLineMatch && content.getComponentZOrder(panel) == chipIndex) {
                        content.remove(panel);
                        fileInfoList.remove(fileInfo);
                        break;
                    }
                } else {
                    boolean isNameMatch = nameLabel.getText().equals(shownName) && content.getComponentZOrder(panel) == chipIndex;
                    // 检查文件名是否匹配
                    if (isNameMatch && lineLabel.getText().isEmpty()) {
                        content.remove(panel);
                        fileInfoList.remove(fileInfo);
                        break;
                    }
                }
            }
        }

        content.revalidate();
        content.repaint();

        // 在移除文件项后强制更新高度
        updateHeight();

        // 确保更新标签的可见性
        updateNoSelectionLabelVisibility();
    }

    /**
     * Removes the item and its chip at the same position; an empty list or an index at or past the
     * end is a no-op.
     */
    private void removeFileItemByIndex(int index) {
        if (fileInfoList.isEmpty() || index >= fileInfoList.size()) {
            return;
        }

        // 从数据列表中移除
        fileInfoList.remove(index);

        // 从面板中同步移除对应的组件
        // addFileButton是索引0，noSelectionLabel是索引1，所以文件组件的索引是index + 2
        content.remove(index+2);

        content.revalidate();
        content.repaint();

        // 在移除文件项后强制更新高度
        updateHeight();

        // 确保更新标签的可见性
        updateNoSelectionLabelVisibility();
    }

    /**
     * Sets this panel's preferred height to fit the wrapped chips. It runs 100 ms later on the UI
     * thread so that widths and preferred sizes have settled, and it mirrors how FlowLayout breaks
     * rows.
     */
    private void updateHeight() {
        ThreadManager.getInstance().runDelayUiThreadSave(100, () -> {
            FlowLayout flowLayout = (FlowLayout) content.getLayout();
            int hgap = flowLayout.getHgap();
            int vgap = flowLayout.getVgap();

            int containerWidth = getWidth();

            // 如果容器宽度尚未计算好（为0），则不进行计算
            if (containerWidth <= 0) {
                return;
            }

            // 获取组件列表，并根据可见性进行过滤
            Component[] visibleComponents = Arrays.stream(content.getComponents())
                    .filter(Component::isVisible)
                    .toArray(Component[]::new);

            // 如果过滤后没有可见组件，重置高度
            if (visibleComponents.length == 0) {
                setPreferredSize(new Dimension(getWidth(), CONTAINER_PADDING * 2));
                revalidate();
                repaint();
                return;
            }

            // --- 步骤 1：模拟流式布局计算总行数 ---
            int usableWidth = containerWidth - (2 * CONTAINER_PADDING);
            int currentRowWidth = 0;
            int rows = 1;

            // 遍历过滤后的可见组件列表进行计算
            for (Component comp : visibleComponents) {
                int itemWidth = (int) comp.getPreferredSize().getWidth();

                // 只有在行内已有元素时，才加水平间距
                if (currentRowWidth > 0) {
                    currentRowWidth += hgap;
                }

                // 检查是否需要换行
                if (currentRowWidth + itemWidth > usableWidth) {
                    rows++;
                    currentRowWidth = itemWidth;
                } else {
                    currentRowWidth += itemWidth;
                }
            }

            // --- 步骤 2：根据行数计算最终高度 ---
            // 总高度 = 固定行高 + 行间距 + 边距
            int contentHeight = FILE_PANEL_HEIGHT + (rows - 1) * (FILE_PANEL_HEIGHT + vgap) + CONTAINER_PADDING * 2;

            // Only the height matters to the parent layout, so the current width is kept.
            setPreferredSize(new Dimension(getWidth(), contentHeight));

            // 强制父容器重新布局
            revalidate();
            repaint();
        });
    }

    /**
     * Empties both the list and the chips, then re-adds the button and label in their fixed order
     * so the index-2 offset still holds.
     */
    public void clear() {
        // 保留添加按钮，清除其他组件
        content.removeAll();
        content.add(addFileButton);  // 重新添加按钮
        content.add(noSelectionLabel); // 重新添加指示文字标签

        fileInfoList.clear();
        // The zero size lasts until the next updateHeight run, such as the next add or resize.
        setPreferredSize(new Dimension(0, 0));

        // 确保更新指示文字标签的可见性
        updateNoSelectionLabelVisibility();

        content.revalidate();
        content.repaint();
    }

    /**
     * Returns the live list, not a copy; changing it directly leaves the chips out of step.
     */
    public List<EditorFileInfo> getFileInfoList() {
        return fileInfoList;
    }

    @Override
    public void addSelection(EditorFileInfo editorFileInfo) {
        if (editorFileInfo == null) {
            return;
        }

        // 检查是否已经存在相同位置的选区
        boolean isDuplicate = fileInfoList.stream().anyMatch(info -> {
            if (info.getFileContentType() != editorFileInfo.getFileContentType()) {
                return false;
            }

            boolean isSameFile = info.getFullPath().equals(editorFileInfo.getFullPath());
            if (info.getFileContentType() == FileContentType.FULL_FILE) {
                return isSameFile;
            } else {
                return isSameFile && info.getSelectedRange().equals(editorFileInfo.getSelectedRange());
            }
        });

        if (isDuplicate) {
            Messages.showMessageDialog(
                    project,
                    LocaleManager.get("ui.chat.selections.selection.error.exist"),
                    LocaleManager.get("tip"),
                    Messages.getWarningIcon()
            );
            return;
        }

        // In multi-selection mode items build up to the cap; otherwise the first item is dropped
        // and the new one appended, so a single-item list is swapped for the latest selection.
        if (ProductService.getInstance().isMultiChatSelectionEnabled()) {
            if (!checkFileLimitOk()) {
                showLimitErrorMsg();
                return;
            }

            fileInfoList.add(editorFileInfo);
            addFileItem(editorFileInfo);
        } else {
            removeFileItemByIndex(0); // 移除第一个文件项
            // 仅保留最新的选区信息
            fileInfoList.add(editorFileInfo);
            addFileItem(editorFileInfo);
        }
    }

    /**
     * Adds a whole-file item unless any item already has the same full path, whatever its type;
     * that duplicate case returns without a dialog, while a full list shows the limit warning.
     */
    public void addCompleteFileInfo(EditorFileInfo editorFileInfo) {
        if (editorFileInfo == null) {
            return;
        }

        if (fileInfoList.stream().noneMatch(info -> info.getFullPath().equals(editorFileInfo.getFullPath()))) {
            if (checkFileLimitOk()) {
                fileInfoList.add(editorFileInfo);
                addFileItem(editorFileInfo);

                // 添加文件后更新指示文字标签的可见性
                updateNoSelectionLabelVisibility();
            } else {
                showLimitErrorMsg();
            }
        }
    }


    @Override
    public void dispose() {
        if (this.messageBusConnection != null) {
            this.messageBusConnection.disconnect();
            this.messageBusConnection = null;
        }

        INSTANCES.remove(project);

    }

    /**
     * Returns the PSI icon with read-status decoration, or a generic file-type icon when no PSI
     * file exists or the lookup throws.
     */
    private Icon getPsiFileIcon(VirtualFile file) {
        try {
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile == null) {
                return AllIcons.FileTypes.Any_type;
            }
            return psiFile.getIcon(Iconable.ICON_FLAG_READ_STATUS);
        } catch (Exception e) {
            return AllIcons.FileTypes.Any_type;
        }
    }

    /**
     * Resolves a path first as a virtual-file URL, then by turning it into a local file through
     * java.net.URL; null input, no match or any exception, such as a malformed URL, gives null.
     */
    private VirtualFile getVirtualFile(String path) {
        try {
            if (path == null) {
                return null;
            }

            VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(path);
            if (file != null) {
                return file;
            }

            File localFile = URLUtil.urlToFile(new URL(path));
            if (localFile == null) {
                return null;
            }

            return VirtualFileManager.getInstance().findFileByNioPath(localFile.toPath());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onNewConversation() {
        clear();
        addCompleteFileInfo(DocumentUtils.getCurCompleteFileInfo(project, null, true));
    }

    @Override
    public void activeFileChanged() {
        EditorFileInfo currentFileInfo = DocumentUtils.getCurCompleteFileInfo(project, null, true);
        if (currentFileInfo == null) {
            return;
        }
        if (fileInfoList.size() == 1) {
            EditorFileInfo info = fileInfoList.get(0);
            if (info != null && info.getFileContentType() == FileContentType.FULL_FILE && info.isAutoAdded()) {
                // The list is empty after this removal, so inserting at 0 and appending the chip
                // keeps list and chips aligned.
                removeFileItemByIndex(0);
                fileInfoList.add(0, currentFileInfo);
                addFileItem(currentFileInfo);
            }
        }
    }

    /**
     * Opens the name-search file chooser; the cap is checked when a file comes back, before any
     * work is done.
     */
    private void showFileChooser() {
        ProjectFilePicker projectFilePicker = new ProjectFilePicker(new ChooseByNameDialogFileChooser());
        projectFilePicker.chooseFile(project, new ProjectFilePicker.FilePickerCallback() {
            @Override
            public void onFileChosen(VirtualFile file) {
                if (fileInfoList.size() >= MAX_SELECTED_ITEMS) {
                    Messages.showMessageDialog(
                            project,
                            "最多只能选择 5 个文件项。",
                            LocaleManager.get("tip"),
                            Messages.getWarningIcon()
                    );
                    return;
                }

                // Runs on the UI thread; a file with no Document is dropped without any message.
                ThreadManager.getInstance().runUiThreadSave(() -> {
                    Document document = FileDocumentManager.getInstance().getDocument(file);
                    if (document != null) {
                        PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
                        // Defaults stay empty when no PSI file or virtual file is available for
                        // the document.
                        String filePath = "";
                        String fullpath = "";
                        String language = "";
                        if (psiFile != null && psiFile.getVirtualFile() != null) {
                            String fileName = DocumentUtils.getFileName(psiFile.getVirtualFile(), project);
                            filePath = fileName != null ? fileName : "";
                            fullpath = VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri();
                            language = DocumentUtils.findLanguageId(psiFile);
                        }

                        EditorFileInfo fileInfo = new EditorFileInfo(
                                null,
                                document,
                                "",
                                psiFile != null ? psiFile.getName() : "",
                                filePath,
                                language,
                                fullpath,
                                FileContentType.FULL_FILE,
                                false
                        );

                        // 检查是否已存在相同的文件
                        boolean isDuplicate = fileInfoList.stream()
                                .anyMatch(info -> info.getFullPath().equals(fileInfo.getFullPath()) &&
                                        info.getFileContentType() == FileContentType.FULL_FILE);

                        if (!isDuplicate) {
                            fileInfoList.add(fileInfo);
                            addFileItem(fileInfo);

                            // After adding, focus moves to the ChatTextarea found under the
                            // parent, so typing can go on at once.
                            Container parent = getParent();
                            if (parent != null) {
                                ChatTextarea chatTextarea = (ChatTextarea) ComponentUtils.findTargetComponent(parent, ChatTextarea.class);
                                if (chatTextarea != null) {
                                    // 请求焦点到输入框
                                    IdeFocusManager.getInstance(project).requestFocus(chatTextarea, true);
                                }
                            }
                        } else {
                            Messages.showMessageDialog(
                                    project,
                                    LocaleManager.get("ui.chat.selections.selection.error.exist"),
                                    LocaleManager.get("tip"),
                                    Messages.getWarningIcon()
                            );
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                // 用户取消了文件选择，不做处理
            }
        });
    }

    // 清空非完整文件选区项
    public void clearNonFileSelections() {
        // Drops every item that is not a whole file, together with its chip.
        List<Integer> indicesToRemove = new ArrayList<>();

        // 找到所有非完整文件选区项的索引
        for (int i = 0; i < fileInfoList.size(); i++) {
            EditorFileInfo info = fileInfoList.get(i);
            if (info.getFileContentType() != FileContentType.FULL_FILE) {
                indicesToRemove.add(i);
            }
        }

        // 从后向前移除，避免索引变化问题
        for (int i = indicesToRemove.size() - 1; i >= 0; i--) {
            // Removing from the highest index down keeps the lower indices valid: for indices [1,
            // 3], item 3 goes first, then item 1.
            removeFileItemByIndex(indicesToRemove.get(i));
        }

        content.revalidate();
        content.repaint();

        // 在清除后强制更新高度
        updateHeight();
    }

    /**
     * The hint shows exactly when the list is empty; callers run this after each change to the
     * list.
     */
    private void updateNoSelectionLabelVisibility() {
        noSelectionLabel.setVisible(fileInfoList.isEmpty());
    }
}
