// Stand-in for the host API (com.intellij.ui.FilterComponent): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import java.awt.BorderLayout;

/** A search field; each change of its text (or Enter, when not filtering on the fly) calls {@link #filter()}. */
public abstract class FilterComponent extends JPanel {
    private final JTextField field = new JTextField();

    public FilterComponent(String propertyName, int historySize) {
        this(propertyName, historySize, true);
    }

    public FilterComponent(String propertyName, int historySize, boolean onTheFlyUpdate) {
        super(new BorderLayout());
        setName(propertyName);
        add(field, BorderLayout.CENTER);
        if (onTheFlyUpdate) {
            field.getDocument().addDocumentListener(new DocumentAdapter() {
                @Override
                protected void textChanged(DocumentEvent e) {
                    filter();
                }
            });
        } else {
            field.addActionListener(e -> filter());
        }
    }

    public String getFilter() {
        return field.getText();
    }

    public void setFilter(String filter) {
        field.setText(filter);
    }

    public abstract void filter();
}
