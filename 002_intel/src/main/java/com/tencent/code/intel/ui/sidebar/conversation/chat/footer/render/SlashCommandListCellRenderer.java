/*
 * Builds a new row panel for every slash-menu item instead of reusing one, so no state from other
 * rows can leak into it. An entry with no command shows its agent text, and one with a command
 * shows the command text. In both cases the description sits on the right in gray.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.render;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatAgentSlashItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Optional;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.http.util.TextUtils;

public class SlashCommandListCellRenderer implements ListCellRenderer<ChatAgentSlashItem> {
    @Override
    public Component getListCellRendererComponent(JList<? extends ChatAgentSlashItem> list, ChatAgentSlashItem value, int index, boolean isSelected, boolean cellHasFocus) {
        JBPanel panItem = new JBPanel();
        panItem.setLayout(new BorderLayout());
        // The outer panel's 8 px side margin is left unpainted, so the selection colour fills only
        // the inner panel and appears inset from the list edges.
        panItem.setBorder(JBUI.Borders.empty(0, 8));

        JBPanel panContent = new JBPanel();
        panContent.setLayout(new BorderLayout());
        panContent.setBorder(JBUI.Borders.empty(4, 8));

        JBLabel agentLabel = new JBLabel(value != null ? value.getAgentText() : "");
        JBLabel commandLabel = new JBLabel(value != null ? value.getCommandText() : "");
        // A null item and a null description both give an empty description.
        String descText = value!=null?Optional.ofNullable(value.getDescription()).orElse(""):"";
        JBLabel descLabel = new JBLabel(descText);

        panItem.add(panContent);
        // For a null item no label is added, so the row is just the padded, empty panel.
        if (value != null) {
            // TextUtils.isEmpty treats both null and "" as no command, which selects the agent
            // label.
            if (TextUtils.isEmpty(value.getCommand())) {
                panContent.add(agentLabel, BorderLayout.WEST);
                panContent.add(descLabel, BorderLayout.EAST);
            } else {
                descLabel.setText(Optional.ofNullable(value.getDescription()).orElse(""));
                panContent.add(commandLabel, BorderLayout.WEST);
                panContent.add(descLabel, BorderLayout.EAST);
            }
        }
        if (isSelected) {
            panContent.setBackground(list.getSelectionBackground());
            agentLabel.setForeground(list.getSelectionForeground());
            commandLabel.setForeground(list.getSelectionForeground());
            // The description is gray in both states; only the agent and command labels follow the
            // selection.
            descLabel.setForeground(Color.GRAY);
        } else {
            panContent.setBackground(list.getBackground());
            agentLabel.setForeground(list.getForeground());
            commandLabel.setForeground(list.getForeground());
            descLabel.setForeground(Color.GRAY);
        }
        return panItem;
    }
}
