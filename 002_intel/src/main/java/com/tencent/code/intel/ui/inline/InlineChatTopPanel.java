/*
 * Builds the top row of the inline chat: the input panel on the left and a close button on the
 * right, in one GridBagLayout row. The close button runs CloseInlineChatAction for the given
 * editor. A focus listener on the input component swaps the input panel's border between the focus
 * colour and the normal colour, so the panel shows whether typing will reach it.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.editor.Editor;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.action.chat.inline.CloseInlineChatAction;
import com.tencent.code.intel.ui.pane.RoundedLineBorder;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Top panel for inline chat
 *
 */
public class InlineChatTopPanel extends JBPanel {
    public InlineChatTopPanel(InlineChatInputPanel chatInputPanel, Editor editor) {
        super(new GridBagLayout());

        // Input panel: expands horizontally, centered within its cell
        GridBagConstraints chatInputConstraints = new GridBagConstraints();
        chatInputConstraints.gridx = 0;
        chatInputConstraints.gridy = 0;
        chatInputConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Weight 1 sends all extra width to the input column. The button column keeps weight 0 and
        // stays at its preferred size.
        chatInputConstraints.weightx = 1;
        chatInputConstraints.anchor = GridBagConstraints.CENTER;


        // Close button: anchored to the top right of its cell
        GridBagConstraints actionButtonConstraints = new GridBagConstraints();
        actionButtonConstraints.gridx = 1;
        actionButtonConstraints.gridy = 0;
        actionButtonConstraints.fill = GridBagConstraints.NONE;
        actionButtonConstraints.anchor = GridBagConstraints.NORTHEAST;

        // The panel has no border of its own. Spacing comes only from the button's own border
        // below.
        this.setBorder(JBUI.Borders.empty(0));
        this.setBackground(ColorUtils.getInlineChatBgColor());

        // Add input panel
        this.add(chatInputPanel, chatInputConstraints);

        // Add close button
        AnAction action = new CloseInlineChatAction(editor);
        // The button gets a clone of the template presentation, so state the button changes is
        // kept apart from the action's template.
        Presentation presentation = action.getTemplatePresentation().clone();
        ActionButton actionButton = new ActionButton(action, presentation, "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
        // Top and left padding around the close button
        actionButton.setBorder(JBUI.Borders.empty(10, 8, 0, 0));
        this.add(actionButton, actionButtonConstraints);

        // Both borders use the same remaining arguments and differ only in colour. Switching
        // colours on focus does not shift the layout.
        chatInputPanel.getInputComponent().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                chatInputPanel.setBorder(new RoundedLineBorder(ColorUtils.getChatInputFocusBorderColor(), 2, true, 4));
            }

            @Override
            public void focusLost(FocusEvent e) {
                chatInputPanel.setBorder(new RoundedLineBorder(ColorUtils.getChatInputBorderColor(), 2, true, 4));
            }
        });
    }
}
