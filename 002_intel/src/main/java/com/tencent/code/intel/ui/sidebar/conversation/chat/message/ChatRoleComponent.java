/*
 * Shows a chat role header as an icon followed by a text label. The two are laid out horizontally
 * with an 8px gap, and a 4px empty bottom border separates the header from what follows.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.panels.HorizontalLayout;
import com.intellij.util.ui.JBUI;

import javax.swing.Icon;

import org.apache.http.util.TextUtils;

public class ChatRoleComponent extends JBPanel {
    private Icon icon;
    private String text;

    public ChatRoleComponent(Icon icon, String text) {
        this.icon = icon;
        this.text = text;

        initUI();
    }

    private void initUI() {
        setLayout(new HorizontalLayout(8));
        add(new JBLabel(icon));
        // A null text becomes an empty label instead of passing null to JBLabel.
        add(new JBLabel(!TextUtils.isEmpty(text) ? text : ""));

        setBorder(JBUI.Borders.emptyBottom(4));
    }
}
