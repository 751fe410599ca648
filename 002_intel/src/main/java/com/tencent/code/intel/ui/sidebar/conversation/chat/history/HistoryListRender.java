/*
 * Cell renderer for history rows. It reuses one panel with the title on the left and the formatted
 * update time on the right, and recolours it for each cell according to selection.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.history;

import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * 历史会话渲染器
 */
public class HistoryListRender implements ListCellRenderer<Conversation> {

    /**
     * One panel and its two labels are shared by every row, and Swing paints the returned
     * component once per cell. Each call must therefore reset both colours and text, which is why
     * both selection branches set all three colours.
     */
    private JPanel panel = new JPanel();

    private JLabel labTitle = new JLabel();
    private JLabel labTime = new JLabel();

    public HistoryListRender() {
        panel.setLayout(new BorderLayout());
        panel.setBorder(JBUI.Borders.empty(5, 5, 5, 5));
        panel.add(labTitle, BorderLayout.WEST);
        panel.add(labTime, BorderLayout.EAST);
    }

    /**
     * 重写
     *
     * @param list         list
     * @param value        value
     * @param index        index
     * @param isSelected   是否选中
     * @param cellHasFocus 元素focus
     * @return 自定义视图
     */
    @Override
    public Component getListCellRendererComponent(JList<? extends Conversation> list, Conversation value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        if (isSelected) {
            panel.setBackground(list.getSelectionBackground());
            labTitle.setForeground(list.getSelectionForeground());
            labTime.setForeground(list.getSelectionForeground());
        } else {
            panel.setBackground(list.getBackground());
            labTitle.setForeground(list.getForeground());
            labTime.setForeground(list.getForeground());
        }
        
        // Title and update time are set again on every call. The time is formatted with a new
        // SimpleDateFormat in the default time zone. Its format method takes the numeric update
        // time as epoch milliseconds, the form System.currentTimeMillis produces on import.
        labTitle.setText(value.getTitle());

        // 创建SimpleDateFormat对象，指定日期时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // 格式化更新时间
        labTime.setText(sdf.format(value.getUpdateTime()));

        return panel;
    }
}
