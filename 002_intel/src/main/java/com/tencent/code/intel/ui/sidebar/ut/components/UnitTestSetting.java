/*
 * The settings tab of the unit test panel: the test framework that generated tests use, which is
 * saved as it is typed; left empty, the generator uses gotest.
 */
package com.tencent.code.intel.ui.sidebar.ut.components;

import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UnitTestSetting {

    /**
     * The row sits at NORTH, so it keeps its own height instead of filling the tab.
     */
    private final JPanel container = new JPanel(new BorderLayout());

    private final JBTextField frameworkField = new JBTextField();

    public UnitTestSetting() {
        JPanel row = new JPanel(new BorderLayout(JBUI.scale(8), 0));
        row.add(new JLabel(LocaleManager.get("ui.ut.unit_setting_tab_title")), BorderLayout.WEST);
        String framework = CopilotSettingsService.getInstance().getUnitTestFramework();
        // A null setting shows as an empty field; the text is set before the listener is added, so
        // loading it does not write it back.
        frameworkField.setText(framework == null ? "" : framework);
        // The placeholder is only drawn while the field is empty and is never saved as the
        // setting.
        frameworkField.getEmptyText().setText("gotest");
        // Every edit saves the trimmed text, so " gotest " is stored as "gotest" and blanks alone
        // are stored as an empty string.
        listen(frameworkField, text -> CopilotSettingsService.getInstance().setUnitTestFramework(text.trim()));
        row.add(frameworkField, BorderLayout.CENTER);
        container.add(row, BorderLayout.NORTH);
    }

    /**
     * Keeps the field within the panel's width when the tool window is resized.
     */
    public void componentResized(int width) {
        // The field takes half the given width but no less than 80 scaled pixels: width 300 gives
        // 150, width 120 gives 80 at scale 1; its height stays as it was.
        frameworkField.setPreferredSize(new Dimension(Math.max(JBUI.scale(80), width / 2), frameworkField.getPreferredSize().height));
        // Revalidating makes the layout apply the new preferred size.
        container.revalidate();
    }

    public JComponent getRootComponent() {
        return container;
    }

    /**
     * Each kind of document event passes the field's whole current text, not the inserted or
     * removed part.
     */
    private static void listen(JBTextField field, OnDocumentChange onDocumentChange) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onDocumentChange.onChange(field.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onDocumentChange.onChange(field.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onDocumentChange.onChange(field.getText());
            }
        });
    }
}
