/*
 * Lays out the inline chat input row in one GridBag row: an icon label, the text area filling
 * spare width, and the send/stop button panel. It also keeps the send button in step with the
 * text. The button panel is built before the input component because that component reads it from
 * this panel in its constructor.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.common.SdkIcons;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.http.util.TextUtils;

public class InlineChatInputPanel extends JPanel {

    private InlineChatComponent inlineChatComponent;

    private Editor editor;

    private InlineChatInputComponent inputComponent;

    private SendStopActionButtonPanel buttonPanel;

    public InlineChatInputPanel(InlineChatComponent inlineChatComponent, Editor editor) {
        super(new GridBagLayout());

        this.inlineChatComponent = inlineChatComponent;
        this.editor = editor;
        this.buttonPanel = new SendStopActionButtonPanel(inlineChatComponent);
        this.inputComponent = new InlineChatInputComponent(this);

        setOpaque(false);

        JBLabel copilotLabel = new JBLabel(SdkIcons.COPILOT_ACTIVATE);
        copilotLabel.setBorder(JBUI.Borders.empty(11, 8, 11, 0));

        GridBagConstraints labelGbc = new GridBagConstraints();
        labelGbc.gridx = 0;
        labelGbc.gridy = 0;
        labelGbc.fill = GridBagConstraints.NONE;
        labelGbc.anchor = GridBagConstraints.NORTHEAST;
        add(copilotLabel, labelGbc);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        // weightx 1.0 gives the input column all extra width, while the icon and buttons keep
        // their preferred size and hug the top right of their cells.
        gbc.weightx = 1.0;
        add(inputComponent, gbc);

        GridBagConstraints actionbarGbc = new GridBagConstraints();
        actionbarGbc.gridx = 2;
        actionbarGbc.gridy = 0;
        actionbarGbc.fill = GridBagConstraints.NONE;
        actionbarGbc.anchor = GridBagConstraints.NORTHEAST;
        add(buttonPanel, actionbarGbc);

        // All three document event kinds go to textChanged, so inserts, removals and attribute
        // changes are treated alike.
        inputComponent.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                textChanged();
            }
        });

    }

    private void textChanged() {
        String text = inputComponent.getText();
        // Non-blank text shows the send button. Blank or whitespace-only text only disables the
        // send action component and shows no other button.
        if (!TextUtils.isBlank(text)){
            this.buttonPanel.showSendButton();
        }else {
            this.buttonPanel.getSendActionComponent().setEnabled(false);
        }

    }

    public InlineChatComponent getInlineChatComponent() {
        return inlineChatComponent;
    }

    public InlineChatInputComponent getInputComponent() {
        return inputComponent;
    }

    public SendStopActionButtonPanel getButtonPanel() {
        return buttonPanel;
    }
}
