/*
 * Shows the recorded code completions as a clickable, text-filterable list, newest first, under a
 * title bar with a back link. Every list model is rebuilt from a reversed copy of
 * CompletionHistoryManager's responses, then narrowed by the filter text, both when the panel is
 * built and whenever updateModel runs. Double-clicking a row or pressing Enter hands the
 * Completion to the registered OnItemSelectListener, and the back link calls its onBack. The
 * listener is optional, and every callback checks it for null first. The filter must exist before
 * the list is created, because the list's first model is built from the filter's text.
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.openapi.project.Project;
import com.intellij.ui.FilterComponent;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse.Completion;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse.Completion.Completions;
import com.tencent.code.intel.manager.CompletionHistoryManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.pane.RoundPanel;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.TimeUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.http.util.TextUtils;

/**
 * 代码补全的历史记录
 */
public class CompletionHistoryPanel extends JPanel {

    /**
     * 过滤组件
     */
    private FilterComponent filter;

    /**
     * 代码补全的历史记录列表
     */
    private JBList<Completion> listHistory;

    /**
     * 选中项的监听器
     */
    private OnItemSelectListener onItemSelectListener;


    /**
     * 创建历史记录面板
     */
    public CompletionHistoryPanel(Project project) {
        initPanel(project);
    }

    /**
     * 初始化历史记录面板
     */
    private void initPanel(Project project) {
        this.setLayout(new BorderLayout());
        // The filter is assigned before createHistoryList runs, because that method reads
        // filter.getFilter(); reversing these two steps would throw a NullPointerException on a
        // null field. Each filter change calls back into updateModel.
        this.filter = new FilterComponent("completionHistoryFilter", 5, true) {
            @Override
            public void filter() {
                updateModel();
            }
        };
        this.listHistory = createHistoryList();
        JPanel panHeader = new JPanel(new BorderLayout());
        panHeader.add(createHistoryTitle(), BorderLayout.NORTH);
        panHeader.add(filter, BorderLayout.CENTER);
        this.add(panHeader, BorderLayout.NORTH);
        // The header, holding the title and the filter, stays at the top, and the list fills the
        // rest of the panel.
        this.add(listHistory, BorderLayout.CENTER);
    }

    /**
     * 更新模型
     */
    public void updateModel() {
        // A new model is built on every call rather than editing the old one, so this also picks
        // up history entries added since the last refresh, not only filter changes.
        listHistory.setModel(getCompletionListModel(filter.getFilter()));
        listHistory.revalidate();
        listHistory.repaint();
    }

    /**
     * 创建历史标题栏
     */
    private JPanel createHistoryTitle() {
        JPanel panTitle = new JPanel(new BorderLayout());
        JBLabel labTitle = new JBLabel(LocaleManager.get("history"));
        // The LinkLabel gets no click listener of its own, so the back action works only through
        // the mouse listener added below.
        LinkLabel<String> backLb = new LinkLabel(LocaleManager.get("back"), null);
        backLb.setText(LocaleManager.get("back"));
        backLb.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (onItemSelectListener != null) {
                    onItemSelectListener.onBack();
                }
            }
        });
        panTitle.add(labTitle, BorderLayout.WEST);
        panTitle.add(backLb, BorderLayout.EAST);
        JPanel panSeparator = new JPanel(new BorderLayout());
        panSeparator.add(new JSeparator(), BorderLayout.CENTER);
        // The 5-pixel top and bottom padding keeps the separator line apart from the title and
        // from the filter field.
        panSeparator.setBorder(JBUI.Borders.empty(5, 0, 5, 0));
        panTitle.add(panSeparator, BorderLayout.SOUTH);
        return panTitle;
    }

    /**
     * 创建代码补全的历史记录列表
     */
    private JBList<Completion> createHistoryList() {
        DefaultListModel<Completion> listModel = new DefaultListModel<>();
        for (Completion item : getList()) {
            listModel.addElement(item);
        }
        JBList<Completion> listHistory = new JBList<>(listModel);
        // Expandable items are turned off, so long rows are not shown in a pop-out; the full text
        // is given by the renderer's tooltip.
        listHistory.setExpandableItemsEnabled(false);
        listHistory.setCellRenderer(new ChatListRender());
        listHistory.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (onItemSelectListener != null) {
                        // getSelectedValue returns null when no row is selected, so a listener may
                        // receive null from the Enter key.
                        onItemSelectListener.onItemSelect(listHistory.getSelectedValue());
                    }
                }
            }
        });
        listHistory.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex returns the nearest row even for clicks in the empty area below
                // the last row. The bounds check that follows rejects such clicks, so they select
                // nothing.
                int index = listHistory.locationToIndex(e.getPoint());
                if (index < 0 || index >= listHistory.getModel().getSize()) {
                    return;
                }
                Rectangle bounds = listHistory.getCellBounds(index, index);
                if (bounds == null || !bounds.contains(e.getPoint())) {
                    return;
                }
                // 左键双击选中该项
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(listHistory.getModel().getElementAt(index));
                    }
                    return;
                }
                // 右键单击只更新列表选中项
                if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
                    listHistory.setSelectedIndex(index);
                }
            }
        });
        listHistory.setEmptyText(LocaleManager.get("empty_history"));
        // The unfiltered model built above is replaced here by the filtered one, which matches
        // what updateModel would produce.
        listHistory.setModel(getCompletionListModel(filter.getFilter()));
        return listHistory;
    }

    /**
     * 获取代码补全历史记录列表，最新的在前
     */
    private ArrayList<Completion> getList() {
        // The manager's collection is copied into a new list, so the reverse below changes only
        // the copy. Its last element becomes the first row.
        ArrayList<Completion> list = new ArrayList<>(CompletionHistoryManager.getInstance().getCompletionRpcResponses());
        Collections.reverse(list);
        return list;
    }

    /**
     * 获取按过滤文本筛选后的历史模型
     */
    private DefaultListModel<Completion> getCompletionListModel(String filterText) {
        DefaultListModel<Completion> filterListModel = new DefaultListModel<>();
        // Filtering is a case-insensitive substring test on the first completion's insert text;
        // for example, the filter "Foo" keeps an entry whose text is "return foo();". An empty or
        // null filter keeps everything. Each Completion must have at least one entry in
        // getCompletions, or get(0) throws.
        this.getList().stream().filter(s -> TextUtils.isEmpty(filterText) || s.getCompletions().get(0).getInsertText().toLowerCase().contains(filterText.toLowerCase())).collect(Collectors.toCollection(ArrayList::new)).forEach(filterListModel::addElement);
        return filterListModel;
    }

    /**
     * 历史记录列表项渲染
     */
    class ChatListRender implements ListCellRenderer<Completion> {

        private JPanel container;

        private JPanel roundPanel;

        private JPanel description;

        private JLabel labTitle;

        private JLabel labTime;

        private JLabel location;

        /**
         * One set of components is built once and refilled for every row, so each render call must
         * set every changing property again, such as the background, texts and colours.
         */
        public ChatListRender() {
            container = new JPanel(new BorderLayout());
            roundPanel = new RoundPanel(new BorderLayout());
            description = new JPanel(new BorderLayout());
            labTitle = new JLabel();
            labTime = new JLabel();
            location = new JLabel();
            container.setBorder(JBUI.Borders.empty(5));
            roundPanel.setBorder(JBUI.Borders.empty(5));
            container.add(roundPanel, BorderLayout.CENTER);
            description.setOpaque(false);
            description.setBorder(JBUI.Borders.emptyTop(5));
            labTitle.setBorder(JBUI.Borders.emptyRight(10));
            roundPanel.add(labTitle, BorderLayout.CENTER);
            description.add(labTime, BorderLayout.EAST);
            description.add(location, BorderLayout.WEST);
            roundPanel.add(description, BorderLayout.SOUTH);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Completion> list, Completion value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                // The selection colour goes on the outer container, while the rounded inner panel
                // keeps its own background. A selected row therefore shows the highlight only in
                // its 5-pixel margin.
                container.setBackground(list.getSelectionBackground());
            } else {
                container.setBackground(list.getBackground());
            }
            Completions completions = value.getCompletions().get(0);
            // Rows are numbered from 1 by position in the current, filtered model, so the numbers
            // shift when the filter changes.
            labTitle.setText(String.format("%d、%s", index + 1, completions.getInsertText().trim()));
            labTitle.setForeground(ColorUtils.getTextColor());
            labTime.setText(TimeUtils.convertMillisToDateString(value.getTimestamp()));
            Range range = completions.getRange();
            location.setText(String.format("%s（第%d行）", getNameFromUri(value.getUri()), range.getStart().getLine() + 1));
            roundPanel.setBackground(ColorUtils.getTextAreBgColor());
            roundPanel.revalidate();
            location.setForeground(JBColor.GRAY);
            labTime.setForeground(JBColor.GRAY);
            String text = StringEscapeUtils.escapeHtml4(completions.getInsertText());
            if (!TextUtils.isBlank(text)) {
                // The tooltip keeps code layout in HTML. The first line is padded with one &nbsp;
                // per start column, spaces become &nbsp; and newlines become <br>. For example,
                // start character 4 and the text "a b" give four &nbsp; followed by "a&nbsp;b".
                // The text was HTML-escaped above, so characters such as "<" display literally.
                container.setToolTipText(String.format("<html>%s</html>", "&nbsp;".repeat(range.getStart().getCharacter()) + text.replace(" ", "&nbsp;").replace("\n", "<br>")));
            } else {
                container.setToolTipText(null);
            }
            return container;
        }

        /**
         * 从URI获取文件名，如果解析失败则返回原字符串
         *
         * @param uriString URI字符串
         * @return 解析后的文件名 或 原URI
         */
        private String getNameFromUri(String uriString) {
            if (TextUtils.isEmpty(uriString) || !uriString.contains("/")) {
                return uriString;
            }
            return uriString.substring(uriString.lastIndexOf("/") + 1);
        }

    }

    /**
     * 选中的监听器
     */
    public interface OnItemSelectListener {
        /**
         * 选中
         */
        void onItemSelect(Completion completion);

        /**
         * 返回
         */
        void onBack();
    }

    /**
     * Only one listener is held. Each call replaces the previous one, and null turns all callbacks
     * off.
     */
    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }
}
