/*
 * Lets the user pick one of the project's conversations from a drop-down, newest first, and
 * exports it when OK is pressed. The list is loaded once, when DialogWrapper.init builds the
 * center panel. The chosen conversation is handed to ConversationHistoryManager after the dialog
 * has closed.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.history;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ChatExportListDialog extends DialogWrapper {

    private Project project;
    /**
     * Created as a field initializer so it already exists when init calls createCenterPanel.
     */
    private final ComboBox<Conversation> comboChats = new ComboBox<>();

    public ChatExportListDialog(Project project) {
        super(project);
        this.project = project;
        setTitle(LocaleManager.get("ui.chat.export.dialog.title"));
        setCancelButtonText(LocaleManager.get("ui.chat.export.dialog.action.no"));
        setOKButtonText(LocaleManager.get("ui.chat.export.dialog.action.yes"));
        // init must come last because it builds the center panel, which reads the project set
        // above.
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        comboChats.setModel(getChatModel());
        comboChats.setPreferredSize(new Dimension(442, 28));
        JPanel panel = new JPanel(new BorderLayout());
        JBLabel labTextFor = new JBLabel(LocaleManager.get("ui.chat.export.selector.title"));
        panel.add(labTextFor, BorderLayout.WEST);
        panel.add(comboChats, BorderLayout.CENTER);
        // Only the width is fixed, at 635. The height stays whatever the label and the 28-pixel
        // combo box need.
        panel.setPreferredSize(new Dimension(635, panel.getPreferredSize().height));
        return panel;
    }

    /**
     * Returns an empty model when the client gives a null or empty list, leaving nothing to
     * select.
     */
    private DefaultComboBoxModel<Conversation> getChatModel() {
        DefaultComboBoxModel<Conversation> model = new DefaultComboBoxModel<>();
        List<Conversation> allConversations = ConversationClient.getInstance(project).getAll(project);
        if (allConversations == null || allConversations.isEmpty()) {
            return model;
        }
        // Sorting a copy leaves the client's list in its original order. reversed() puts the most
        // recently updated conversation first, and the model selects that first added element by
        // default.
        List<Conversation> sortedConversations = new ArrayList<>(allConversations);
        Collections.sort(sortedConversations, Comparator.comparing(Conversation::getUpdateTime).reversed());
        sortedConversations.forEach(model::addElement);
        return model;
    }

    public boolean checkedValidate() {
        return comboChats.getSelectedItem() != null;
    }

    @Override
    protected void doOKAction() {
        // With an empty list nothing is selected, so OK leaves the dialog open and exports
        // nothing.
        if (!checkedValidate()) {
            return;
        }
        // The dialog closes before the export starts, so the export runs with the dialog already
        // gone.
        super.doOKAction();
        Conversation conversation = (Conversation) comboChats.getSelectedItem();
        ConversationHistoryManager.exportConversation(project, conversation);
    }

}
