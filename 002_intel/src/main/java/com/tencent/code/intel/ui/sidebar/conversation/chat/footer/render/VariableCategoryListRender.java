/*
 * Paints each variable category as a freshly built row with an icon, a name and a gray description
 * from left to right. Only the inner padded panel takes the selection or list background.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableCategory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class VariableCategoryListRender implements ListCellRenderer<VariableCategory> {

    @Override
    public Component getListCellRendererComponent(JList<? extends VariableCategory> list,
                                                  VariableCategory value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        JBPanel panRAGSourceItem = new JBPanel();
        panRAGSourceItem.setBorder(JBUI.Borders.empty());
        panRAGSourceItem.setLayout(new BorderLayout());

        // A 4 px horizontal gap separates the icon, name and description.
        JBPanel panItemContent = new JBPanel(new BorderLayout(4, 0));
        panItemContent.setBorder(JBUI.Borders.empty(4, 8));
        // value must be non-null, since its icon, name and description are read directly.
        panItemContent.add(new JBLabel(value.getIcon()), BorderLayout.WEST);
        panItemContent.add(new JBLabel(value.getName()), BorderLayout.CENTER);

        JBLabel labCode = new JBLabel(value.getDescription());
        labCode.setForeground(Color.GRAY);
        panItemContent.add(labCode, BorderLayout.EAST);

        // Only the background follows the selection; the label text keeps its default and gray
        // colours in both states.
        if (isSelected) {
            panItemContent.setBackground(list.getSelectionBackground());
        } else {
            panItemContent.setBackground(list.getBackground());
        }
        panRAGSourceItem.add(panItemContent);
        return panRAGSourceItem;
    }
}
