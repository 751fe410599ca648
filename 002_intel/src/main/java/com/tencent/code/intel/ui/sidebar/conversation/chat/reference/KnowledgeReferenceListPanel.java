/*
 * Builds a vertical list of knowledge references, one numbered row per reference, each showing a
 * shortened file name, a line-range-and-source label and an icon. The constructor walks the list
 * in order and calls addReferenceComponent, which uses createCustomLinkLabel to make the clickable
 * labels. A click opens web sources in the browser and opens files under the project base path in
 * the editor through the conversation. For any other source, a click shows or hides a
 * ReferenceContentPanel holding the chunk text. The two labels of a row find that panel and the
 * arrow icon through shared client properties.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.reference;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import org.apache.http.util.TextUtils;

public class KnowledgeReferenceListPanel extends JBPanel {
    private Project project;
    private JBColor bgColor;

    /**
     * Constructor for KnowledgeReferenceListPanel.
     *
     * @param references a list of references
     */
    public KnowledgeReferenceListPanel(Project project, List<KnowledgeReference> references, JBColor bgColor) {
        // Zero gaps in the flow layout; all spacing comes from the borders set on the panel and on
        // each row.
        super(new VerticalFlowLayout(0, 0));
        this.project = project;
        this.bgColor = bgColor;
        // Set panel properties
        setBorder(JBUI.Borders.empty(12, 0, 4, 0));
        setAlignmentY(1.0F);
        // Without a colour the panel keeps its default background, and each row still receives the
        // same possibly null value.
        if (bgColor != null) {
            setBackground(bgColor);
        }
        // Add reference components
        for (int i = 0; i < references.size(); i++) {
            addReferenceComponent(references.get(i), i + 1);
        }
    }

    /**
     * Only these two prefixes count; any other scheme falls through to the local-file or
     * expand/collapse handling.
     */
    private boolean isWebLink(String source) {
        return source.startsWith("http://") || source.startsWith("https://");
    }

    /**
     * A null or empty base path makes every source non-local; otherwise the test is a plain string
     * prefix match on the source.
     */
    private boolean isLocalProjectFile(String source) {
        String basePath = project.getBasePath();
        return !TextUtils.isEmpty(basePath) && source.startsWith(basePath);
    }

    /**
     * Adds a reference component to the panel.
     *
     * @param reference     a reference bean
     * @param serialNumber  serial number
     */
    private void addReferenceComponent(KnowledgeReference reference, int serialNumber) {
        String source = reference.getMetadata().getSource();
        String filename = reference.getMetadata().getFileName();
        // Use the last path segment of the filename, or of the source if no filename is set
        if (TextUtils.isEmpty(filename)) {
            // With no '/' present, lastIndexOf gives -1, so the whole string is kept.
            filename = source.substring(source.lastIndexOf('/') + 1);
        } else {
            filename = filename.substring(filename.lastIndexOf('/') + 1);
        }
        int startPos = reference.getMetadata().getStartPos();
        int endPost = reference.getMetadata().getEndPos();
        String formatSource = source.replace("https://github.com/", "");
        if(project.getBasePath() != null) {
            formatSource = formatSource.replace(project.getBasePath() + "/", "");
        }
        String pathInfo = startPos + "-" + endPost + " " + formatSource;

        // Create the panel for the reference
        JBPanel panItem = new JBPanel(new BorderLayout());
        panItem.setBorder(JBUI.Borders.empty(4, 0));
        panItem.setBackground(bgColor);

        JBPanel panel = new JBPanel(new BorderLayout());
        panel.setBorder(JBUI.Borders.empty(0, 0, 4, 0));
        panel.setOpaque(false);

        // file name
        String shortName = filename.substring(0, Math.min(filename.length(), 20));
        // Names over 20 characters are cut to their first 20 plus "...", so a 25-character name
        // shows 20 characters and an ellipsis; the tooltip keeps the full name.
        if(filename.length() > 20) {
            shortName += "...";
        }
        JBLabel fileNameLabel = new JBLabel(serialNumber + ". " + shortName + ": ");
        fileNameLabel.setToolTipText(filename);
        fileNameLabel.setForeground(ColorUtils.getReferenceTextColor());
        fileNameLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        panel.add(fileNameLabel, BorderLayout.WEST);

        ReferenceContentPanel panContent = null;
        // Web links get no content panel, so panContent stays null for them and is never added to
        // the row.
        if (!isWebLink(source)) {
            panContent = new ReferenceContentPanel(project, filename, reference.getChunk());
            panContent.setVisible(false);
        }

        // arrow icon
        JBLabel iconLabel = createCustomLinkLabel("", reference);
        iconLabel.setBorder(JBUI.Borders.empty(1, 0));
        iconLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        // Both labels of a row store the same content panel and arrow label, so a click on either
        // toggles the same panel and updates the same icon.
        iconLabel.putClientProperty("content", panContent);
        iconLabel.putClientProperty("iconLabel", iconLabel);
        // Navigable sources get the reference icon; the others start with an up chevron, matching
        // the hidden content panel.
        Icon icon = isWebLink(source) || isLocalProjectFile(source) ? SdkIcons.COPILOT_CHAT_REFERENCE : AllIcons.General.ChevronUp;
        iconLabel.setIcon(icon);
        panel.add(iconLabel, BorderLayout.EAST);

        // file path info
        JBLabel lineInfoLabel = createCustomLinkLabel(pathInfo, reference);
        lineInfoLabel.putClientProperty("content", panContent);
        lineInfoLabel.putClientProperty("iconLabel", iconLabel);
        panel.add(lineInfoLabel, BorderLayout.CENTER);

        panItem.add(panel, BorderLayout.NORTH);

        // For local project files the panel is added too, but their clicks navigate instead of
        // toggling, so it stays hidden.
        if (!isWebLink(source)) {
            panItem.add(panContent, BorderLayout.CENTER);
        }

        // Add the panel to list panel
        add(panItem);
    }

    private JBLabel createCustomLinkLabel(String text, KnowledgeReference reference) {
        String source = reference.getMetadata().getSource();
        int startPos = reference.getMetadata().getStartPos();
        int endPost = reference.getMetadata().getEndPos();
        String lineHash = "#L" + startPos + "-L" + endPost;
        JBLabel linkLabel = new JBLabel(text);
        linkLabel.setForeground(ColorUtils.getReferenceLinkColor());
        linkLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        if(!TextUtils.isBlank(text)) {
            linkLabel.setToolTipText(source + lineHash);
        }
        Font font = linkLabel.getFont();
        // One mutable copy of the font attributes is shared by both hover handlers, and each
        // derives a new font from the original font with or without underline.
        Map<TextAttribute, Object> attributes = new HashMap<>(font.getAttributes());
        linkLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) { // 点击事件
                // 网页地址，跳转到浏览器
                if (isWebLink(source)) {
                    URLUtils.browse(source);
                } else if (isLocalProjectFile(source)) { // 项目中本地文件，跳转到项目中
                    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(source);
                    Range range = new Range(new Position(startPos - 1, 0), new Position(endPost, 0));
                    // If no file exists at the path, the click does nothing.
                    if(virtualFile != null) {
                        FileRefClickBean fileRefClickBean = new FileRefClickBean(VirtualFileUriBean.from(virtualFile).getUri(), range);
                        CopilotToolWindowFactory.getConversation(project).onFileRefClick(fileRefClickBean);
                    }
                } else { // 其他链接，展开或收缩
                    JBLabel label = (JBLabel) e.getComponent();
                    // 获取存储在客户端属性中的内容面板和图标标签
                    ReferenceContentPanel referenceContentPanel = (ReferenceContentPanel) label.getClientProperty("content");
                    if (referenceContentPanel != null) {
                        referenceContentPanel.setVisible(!referenceContentPanel.isVisible());
                    }
                    JBLabel iconLabel = (JBLabel) label.getClientProperty("iconLabel");
                    if (iconLabel != null) {
                        // The icon is chosen after the toggle, so an expanded panel shows a down
                        // chevron and a collapsed one an up chevron.
                        iconLabel.setIcon(referenceContentPanel.isVisible() ? AllIcons.General.ChevronDown : AllIcons.General.ChevronUp);
                    }
                }

            }

            public void mouseExited(MouseEvent e) { // 鼠标移走时样式
                attributes.remove(TextAttribute.UNDERLINE);
                linkLabel.setFont(font.deriveFont(attributes));
                linkLabel.setCursor(Cursor.getDefaultCursor());
            }

            public void mouseEntered(MouseEvent e) { // 鼠标移过时样式
                attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON); // 下划线
                linkLabel.setFont(font.deriveFont(attributes));
                linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
        return linkLabel;
    }

}
