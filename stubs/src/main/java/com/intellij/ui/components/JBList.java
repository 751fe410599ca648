// Stand-in for the host API (com.intellij.ui.components.JBList): only what the plug-in uses.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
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

    @SafeVarargs
    public JBList(E... items) {
        super(items);
    }

    public JBList(Collection<? extends E> items) {
        super(createDefaultListModel(items));
    }

    public static <T> DefaultListModel<T> createDefaultListModel(Collection<? extends T> items) {
        DefaultListModel<T> model = new DefaultListModel<>();
        model.addAll(items);
        return model;
    }

    @SafeVarargs
    public static <T> DefaultListModel<T> createDefaultListModel(T... items) {
        DefaultListModel<T> model = new DefaultListModel<>();
        for (T item : items) {
            model.addElement(item);
        }
        return model;
    }

    public StatusText getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public int getItemsCount() {
        return getModel().getSize();
    }

    public void setExpandableItemsEnabled(boolean enabled) {
        this.expandableItemsEnabled = enabled;
    }
}
