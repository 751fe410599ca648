// Stand-in for the host API (com.intellij.ide.util.PsiElementListCellRenderer): only what the plug-in uses.
package com.intellij.ide.util;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

/** Shows a list element with its name. */
public abstract class PsiElementListCellRenderer implements ListCellRenderer<Object> {
    private final JLabel label = new JLabel();

    protected abstract String getElementText(Object element);

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        label.setText(getElementText(value));
        label.setOpaque(isSelected);
        label.setBackground(list.getSelectionBackground());
        label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return label;
    }
}
