// Stand-in for the host API (com.intellij.ui.components.JBList): only what the plug-in uses.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.awt.Graphics;
import java.util.Collection;

public class JBList<E> extends JList<E> {
    private final StatusText emptyText = new StatusText(this);
    private boolean expandableItemsEnabled = true;

    public JBList() {
        super(new DefaultListModel<>());
    }

    public JBList(ListModel<E> model) {
        super(model);
    }

    public JBList(Collection<? extends E> items) {
        super(createDefaultListModel(items));
    }

    public static <T> DefaultListModel<T> createDefaultListModel(Collection<? extends T> items) {
        DefaultListModel<T> model = new DefaultListModel<>();
        model.addAll(items);
        return model;
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public int getItemsCount() {
        return getModel().getSize();
    }

    /**
     * This stub only stores the flag; the host's list shows a truncated item in full in a popup
     * when the mouse is over it.
     */
    public void setExpandableItemsEnabled(boolean enabled) {
        this.expandableItemsEnabled = enabled;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getModel().getSize() == 0) {
            emptyText.paint(g);
        }
    }
}
