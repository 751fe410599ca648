/*
 * Paints each variable search result as a freshly built row with an optional icon, a name and a
 * gray description. The selection or list background is applied to the inner padded panel.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableSearchItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class VariableSearchListRender implements ListCellRenderer<VariableSearchItem> {
    @Override
    public Component getListCellRendererComponent(JList<? extends VariableSearchItem> list, VariableSearchItem value, int index, boolean isSelected, boolean cellHasFocus) {
        JBPanel panItem = new JBPanel();
        panItem.setBorder(JBUI.Borders.empty());
        panItem.setLayout(new BorderLayout());

        JBPanel panItemContent = new JBPanel(new BorderLayout(4, 0));
        panItemContent.setBorder(JBUI.Borders.empty(4, 8));
        // 图示为空则不渲染
        if (value.getIcon() != null) {
            // Without an icon, the name starts at the left edge of the padding, because
            // BorderLayout gives an empty WEST region no width.
            panItemContent.add(new JBLabel(value.getIcon()), BorderLayout.WEST);
        }
        // value must be non-null, since its name and description are read directly; a null name or
        // description just leaves its label empty.
        panItemContent.add(new JBLabel(value.getName()), BorderLayout.CENTER);

        JBLabel labCode = new JBLabel(value.getDescription());
        labCode.setForeground(Color.GRAY);
        panItemContent.add(labCode, BorderLayout.EAST);

        // The selection changes only the background; the name and the gray description keep their
        // colours in both states.
        if (isSelected) {
            panItemContent.setBackground(list.getSelectionBackground());
        } else {
            panItemContent.setBackground(list.getBackground());
        }
        panItem.add(panItemContent);
        return panItem;
    }
}
