/*
 * Builds a panel with a title row and a content area that can be hidden or shown. The constructor
 * lays out the title (optional chevron plus label) and an empty content panel; addContent then
 * inserts a component and applies the starting state. Each toggle flips content visibility, swaps
 * the chevron card, and later publishes a scroll delta on the project's ChatScrollNotifier topic,
 * with prevExpandHeight pairing each expand with its collapse.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.reference;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatScrollNotifier;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

public class CollapsiblePanel extends JBPanel {

    private Project project;

    private JBPanel contentPanel;
    private JBPanel collapseIcon;
    private JBLabel collapseLabel;

    /**
     * Card names shared by the constructor and toggleIcon; CardLayout.show with a name that was
     * never added leaves the current card showing.
     */
    private String COLLAPSE = "collapse";
    private String EXPAND = "expand";

    private JBColor bgColor;

    /**
     * Height published by the last expand, or the content height when addContent starts expanded;
     * a collapse publishes its negative and then resets it to
     * 0.
     */
    private int prevExpandHeight = 0;

    /**
     * Starting state only: toggles never change it, and every addContent call reapplies it.
     */
    private boolean isExpand;

    public CollapsiblePanel(Project project, String title) {
        this(project, title, null, true, false);
    }

    public CollapsiblePanel(Project project, String title, JBColor bgColor, boolean isShowCollapseIcon, boolean isExpand) {
        this(project, title, bgColor, isShowCollapseIcon, isExpand, true);
    }

    public CollapsiblePanel(Project project, String title, JBColor bgColor, boolean isShowCollapseIcon, boolean isExpand, boolean showTitle) {
        this.project = project;
        this.bgColor = bgColor;
        this.isExpand = isExpand;
        setLayout(new BorderLayout());

        // 创建标题面板
        JBPanel titlePanel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.setBorder(JBUI.Borders.empty(5, 0));
        // The click listener exists only with the chevron, so without it the panel toggles only
        // through toggleContent.
        if (isShowCollapseIcon) {
            titlePanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    toggleContent();
                }
            });

            // 创建图标容器
            collapseIcon = new JBPanel(new CardLayout());
            collapseIcon.setOpaque(false);
            collapseIcon.add(new JBLabel(AllIcons.General.ChevronRight), COLLAPSE);
            collapseIcon.add(new JBLabel(AllIcons.General.ChevronDown), EXPAND);
            CardLayout cardLayout = (CardLayout) collapseIcon.getLayout();
            cardLayout.show(collapseIcon, COLLAPSE);
            titlePanel.add(collapseIcon);
        }
        // 创建标签
        collapseLabel = new JBLabel(title);
        collapseLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        collapseLabel.setForeground(Color.LIGHT_GRAY);
        collapseLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        titlePanel.add(collapseLabel);

        // 创建内容面板
        contentPanel = new JBPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder());  // 移除所有边框

        // 创建一个容器来包装titlePanel，使其内容靠左显示
        JBPanel titlePanelContainer = new JBPanel();
        titlePanelContainer.setLayout(new BoxLayout(titlePanelContainer, BoxLayout.X_AXIS));
        titlePanelContainer.add(titlePanel);

        // 添加背景色
        if (bgColor != null) {
            titlePanel.setBackground(bgColor);
            titlePanelContainer.setBackground(bgColor);
            contentPanel.setBackground(bgColor);
        }

        // With showTitle false the title row is still built but never added to the panel.
        if (showTitle) {
            add(titlePanelContainer, BorderLayout.NORTH);
        }

        add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Callable without a chevron, since toggleIcon returns early when collapseIcon is null.
     */
    public void toggleContent() {
        contentPanel.setVisible(!contentPanel.isVisible());
        toggleIcon();
        // 展开/收起内容后，UI 计算好了，计算滚动距离
        ApplicationManager.getApplication().invokeLater(() -> {
            if (contentPanel.isVisible()) {
                // 展开
                // 计算滚动的距离
                int scrollHeight = contentPanel.getPreferredSize().height;
                project.getMessageBus().syncPublisher(ChatScrollNotifier.TOPIC).scrollPanelHeight(scrollHeight);
                prevExpandHeight = scrollHeight;
            } else {
                // 收起
                project.getMessageBus().syncPublisher(ChatScrollNotifier.TOPIC).scrollPanelHeight(-prevExpandHeight);
                prevExpandHeight = 0;
            }
        });
    }

    private void toggleIcon() {
        if (collapseIcon == null) {
            return;
        }
        CardLayout cardLayout = (CardLayout) collapseIcon.getLayout();
        cardLayout.show(collapseIcon, contentPanel.isVisible() ? EXPAND : COLLAPSE);
    }

    /**
     * Without a constraint BorderLayout puts the component in CENTER, so only the most recently
     * added one is laid out.
     */
    public void addContent(Component component) {
        contentPanel.add(component);
        // Visibility is set here, not in the constructor, so the starting state takes effect once
        // content exists.
        contentPanel.setVisible(isExpand);
        toggleIcon();
        prevExpandHeight = isExpand ? contentPanel.getPreferredSize().height : 0;
    }
}
