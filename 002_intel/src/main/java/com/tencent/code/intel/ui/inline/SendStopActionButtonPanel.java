/*
 * Shows either a send or a stop button in the same spot, using a CardLayout with one card each.
 * Both buttons run actions built from the shared InlineChatComponent. Callers switch cards with
 * showSendButton and showStopButton. The send button starts disabled and is enabled only when
 * showSendButton runs, or by callers through getSendActionComponent.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.action.chat.inline.SendInlineChatAction;
import com.tencent.code.intel.action.chat.inline.StopInlineChatAction;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * Panel for switching between send and stop button
 *
 */
public class SendStopActionButtonPanel extends JPanel {

    private Project project;
    private Editor editor;

    private InlineChatComponent inlineChatComponent;

    private ActionButton sendActionComponent;
    private ActionButton stopActionComponent;

    /**
     * These strings are the card keys. The names used in add() and show() must match exactly, or
     * show() silently keeps the current card.
     */
    private String STOP = "Stop";
    private String SEND = "Send";

    public SendStopActionButtonPanel(InlineChatComponent inlineChatComponent) {
        super(new CardLayout());
        this.setBorder(JBUI.Borders.empty(8, 0, 8, 8));
        this.setOpaque(false);

        this.inlineChatComponent = inlineChatComponent;
        this.project = inlineChatComponent.getProject();
        this.editor = inlineChatComponent.getEditor();

        // Send is added first, so CardLayout shows it at start. It stays disabled until something
        // enables it.
        this.sendActionComponent = createActionComponent(new SendInlineChatAction(inlineChatComponent));
        this.sendActionComponent.setEnabled(false);
        this.stopActionComponent = createActionComponent(new StopInlineChatAction(inlineChatComponent));

        this.add(this.sendActionComponent, SEND);
        this.add(this.stopActionComponent, STOP);
    }

    /**
     * Unlike the top panel, the button uses the action's template presentation directly, not a
     * clone.
     */
    private ActionButton createActionComponent(AnAction action) {
        return new ActionButton(action, action.getTemplatePresentation(), "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
    }

    public void showStopButton() {
        CardLayout layout = (CardLayout) this.getLayout();
        layout.show(this, STOP);
        // Only the shown button is enabled here. Neither method disables the other card's button.
        this.stopActionComponent.setEnabled(true);
    }

    public void showSendButton() {
        CardLayout layout = (CardLayout) this.getLayout();
        layout.show(this, SEND);
        this.sendActionComponent.setEnabled(true);
    }

    public ActionButton getSendActionComponent() {
        return sendActionComponent;
    }
}
