/*
 * Builds the 40-pixel header shown on the model configuration page: a back button on the left
 * above a separator. Clicking back switches the chat page's ChatPagePanel to its "conversation"
 * state. A mouse listener fills the button's content area while the pointer is over it and clears
 * it on exit, which gives a hover highlight on an otherwise flat button.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.header;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ChatModelConfigHeaderPanel extends JBPanel implements Disposable {
    private Project project;
    private MessageBus messageBus;

    public ChatModelConfigHeaderPanel(Project project) {
        this.project = project;
        messageBus = project.getMessageBus();
        init();
    }

    public void init() {
        this.setLayout(new BorderLayout());
        // Full preferred width lets the parent stretch the bar, while the height stays 40.
        this.setPreferredSize(new Dimension(Integer.MAX_VALUE, 40));
        add(createBackPanel(), BorderLayout.CENTER);
        add(new JSeparator(), BorderLayout.SOUTH);
    }

    public JBPanel createBackPanel() {
        JBPanel panelBack = new JBPanel();
        // Along the X axis, a 5-pixel strut, the button, then horizontal glue keep the button at
        // the left edge.
        panelBack.setLayout(new BoxLayout(panelBack, BoxLayout.X_AXIS));

        JButton btnBack = new JButton(LocaleManager.get("ui.chat.switch.model.config.back.text"), AllIcons.Actions.Back);
        btnBack.setHorizontalAlignment(SwingConstants.CENTER);
        // A minimum of 60 by 30 keeps the label and icon from being squeezed.
        btnBack.setMinimumSize(new Dimension(60, 30));
        btnBack.setBorderPainted(false);
        btnBack.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnBack.setFocusPainted(false);
        btnBack.setOpaque(true);
        btnBack.setBackground(null);
        // The content area starts unfilled; only the hover listener turns it on, so the button
        // looks flat until hovered.
        btnBack.setContentAreaFilled(false);
        btnBack.addActionListener(createBackListener());
        btnBack.addMouseListener(createBackMouseListener());

        panelBack.add(Box.createHorizontalStrut(5));
        panelBack.add(btnBack);
        panelBack.add(Box.createHorizontalGlue());
        return panelBack;
    }

    public ActionListener createBackListener() {
        return e -> {
            // getComponent(null) must yield a ChatPagePanel; a null result throws
            // NullPointerException from requireNonNull.
            Objects.requireNonNull((ChatPagePanel) CopilotToolWindowFactory.getConversation(project).getComponent(null))
                .switchState("conversation");
        };
    }

    /**
     * Hover highlight: entering sets the content area filled and exiting clears it; the cast holds
     * because it is only attached to the back button.
     */
    public MouseAdapter createBackMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                ((JButton)e.getComponent()).setContentAreaFilled(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ((JButton)e.getComponent()).setContentAreaFilled(false);
            }
        };
    }

    /**
     * Nothing to release.
     */
    @Override
    public void dispose() {

    }
}
