/*
 * Renders a list that mixes group header rows with knowledge-base entries, reusing one panel with
 * an icon on the left, a name in the middle and a description on the right. Because the same
 * labels serve every row, each call overwrites the text, icon, border and colours for the kind of
 * row it handles. Header rows show the group name in gray with no icon or description.
 * Knowledge-base rows show the file icon, name and description.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class GroupListCellRenderer<T> extends JBPanel implements ListCellRenderer<GroupListItem<T>> {

    private JBLabel iconLabel;
    private JBLabel textLabel;
    private JBLabel descLabel;

    public GroupListCellRenderer() {
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(4, 12));
        iconLabel = new JBLabel();
        textLabel = new JBLabel();
        descLabel = new JBLabel();
        add(iconLabel, BorderLayout.WEST);
        add(textLabel, BorderLayout.CENTER);
        add(descLabel, BorderLayout.EAST);
    }

    /**
     * 自定义列表项的渲染方法，根据选中状态和组状态动态配置组件外观
     * 
     * @param list 包含该项的JList组件引用，用于设置颜色和状态
     * @param value 当前需要渲染的列表项数据，可能是分组或普通项
     * @param index 当前项在列表中的索引位置
     * @param isSelected 标识该项是否被选中
     * @param cellHasFocus 标识该项是否拥有焦点
     * @return 配置好的组件实例（当前实例本身），用于Swing的渲染管道
     */
    @Override
    public Component getListCellRendererComponent(
            JList<? extends GroupListItem<T>> list,
            GroupListItem<T> value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {

        // 判断是否为分组项（用于UI特殊展示）
        if (value.isGroup()) {
            // 分组项特殊样式处理
            iconLabel.setIcon(null);
            // The icon border is cleared so a header's text starts flush left, not offset by the 6
            // px gap that knowledge-base rows set.
            iconLabel.setBorder(JBUI.Borders.empty());
            textLabel.setText(value.getGourpName());
            textLabel.setForeground(Color.GRAY);
            descLabel.setText("");
        } else {
            T source = value.getSource();
            if (source instanceof KnowledgeBase) {
                KnowledgeBase kb = (KnowledgeBase) source;
                iconLabel.setIcon(isSelected ? SdkIcons.COPILOT_CHAT_FILE : SdkIcons.COPILOT_CHAT_FILE);
                iconLabel.setBorder(JBUI.Borders.empty(0, 0, 0, 6));
                textLabel.setText(kb.getName());
                // When selected, the name switches to the list's selection colour and the
                // description changes from gray to light gray.
                textLabel.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
                descLabel.setText(kb.getDescription());
                descLabel.setForeground(isSelected ? Color.LIGHT_GRAY : Color.GRAY);
            }
        }

        // 统一设置背景色和前景色
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        // The background is set for every row, headers included, so a selected header is
        // highlighted like any other row.
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

        // Returns the shared panel itself, so every row is painted from this one instance.
        return this;
    }
}
