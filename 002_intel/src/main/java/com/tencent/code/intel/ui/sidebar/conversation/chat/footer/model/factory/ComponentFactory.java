/*
 * Builds the Swing and IntelliJ widgets that the model configuration handlers place into their
 * panels. Each call returns a new component that is not yet attached to anything, so the caller
 * positions it and controls its visibility. The label and tip builders share a fixed 3-pixel left
 * inset, so they line up in one column.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.factory;

import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.ComboBoxItem;
import com.tencent.code.intel.util.URLUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.event.HyperlinkEvent;

import org.apache.http.util.TextUtils;

public class ComponentFactory {

    /**
     * The top and bottom gaps come from the caller. For example, the handler passes (15, 5)
     * between sections and (0, 5) for the first heading.
     */
    public JBLabel createSectionLabel(String text, int top, int bottom) {
        JBLabel label = new JBLabel(text);
        label.setBorder(JBUI.Borders.empty(top, 3, bottom, 0));
        return label;
    }

    public JBLabel createWarningLabel(String text, int topMargin) {
        JBLabel warningLabel = new JBLabel(text);
        warningLabel.setBorder(JBUI.Borders.empty(topMargin, 3, 0, 0));
        warningLabel.setForeground(JBColor.RED);
        return warningLabel;
    }

    public JComboBox<ComboBoxItem> createComboBox(ComboBoxItem[] items) {
        JComboBox<ComboBoxItem> comboBox = new JComboBox<>(items);
        // A plain renderer would show each value's toString(); this one shows
        // ComboBoxItem.getText() instead, while the stored item, with its value, stays the
        // selection.
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The superclass call sets the selection colours, focus border and default text
                // first; setText then overrides only the text. Values that are not a ComboBoxItem
                // keep the superclass text.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ComboBoxItem) {
                    ComboBoxItem item = (ComboBoxItem) value;
                    setText(item.getText());
                }
                return this;
            }
        });
        return comboBox;
    }

    public JBTextField createInputField(String placeholder) {
        JBTextField field = new JBTextField();
        // The placeholder is painted only while the field is empty and is not document text, so
        // getText() still returns "" until the user types.
        field.getEmptyText().setText(placeholder);
        return field;
    }

    public JBPasswordField createSecretField(String placeholder) {
        JBPasswordField field = new JBPasswordField();
        field.getEmptyText().setText(placeholder);
        return field;
    }

    public JEditorPane createHyperLinkTip(String preview, String url, String linkText, String suffix) {
        JEditorPane editorPane = new JEditorPane();
        editorPane.setContentType("text/html");
        // String.format inserts the arguments as they are. When url, linkText and suffix are all
        // empty, only the preview text is visible.
        String formatText = "<html><body style='font-size: 10px; color: gray;'>%s <a href='%s'>%s</a> %s</body></html>";
        editorPane.setText(String.format(formatText, preview, url, linkText, suffix));
        editorPane.setEditable(false);
        editorPane.setOpaque(false);
        editorPane.addHyperlinkListener(e -> {
            // Only a click (ACTIVATED) opens the browser; hover ENTERED and EXITED events are
            // ignored, and a blank URL string is skipped.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && !TextUtils.isBlank(e.getURL().toString())) {
                URLUtils.browse(e.getURL().toString());
            }
        });
        editorPane.setBorder(JBUI.Borders.empty(5, 3, 0, 0));
        return editorPane;
    }
}
