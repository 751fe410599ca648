/*
 * Asks for a JSON file through a read-only path field with a browse button. On OK it reads that
 * file as UTF-8 and parses it into a Conversation, which then receives a freshly generated id. The
 * path can only be filled through the file chooser, and an empty path keeps the dialog open.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.history;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLabel;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.util.UUIDUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ChatImportDialog extends DialogWrapper {

    private Project project;
    /**
     * Filled only through the chooser, because the text part is made non-editable when the panel
     * is built.
     */
    private TextFieldWithBrowseButton fileInput = new TextFieldWithBrowseButton();

    public ChatImportDialog(Project project) {
        super(project);
        this.project = project;
        // Builds the center panel here; fileInput is already set up by its field initializer.
        init();
        setTitle(LocaleManager.get("ui.chat.import.title"));
        setOKButtonText(LocaleManager.get("ui.chat.rename.action.yes"));
        setCancelButtonText(LocaleManager.get("ui.chat.rename.action.no"));
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panContent = new JPanel(new BorderLayout());
        JBLabel labTitle = new JBLabel(LocaleManager.get("ui.chat.import.dialog.content"));
        JBLabel labChooseTitle = new JBLabel(LocaleManager.get("ui.chat.import.selector.title"));

        // Restricts the chooser to selecting a single file with the json extension.
        FileChooserDescriptor fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor("json");
        fileInput.setEditable(false);
        fileInput.addBrowseFolderListener("", "", project, fileChooserDescriptor);

        fileInput.setPreferredSize(new Dimension(500, 28));
        panContent.add(labTitle, BorderLayout.NORTH);
        panContent.add(labChooseTitle, BorderLayout.WEST);
        panContent.add(fileInput, BorderLayout.CENTER);
        // The width is fixed at 635 while the computed height is kept.
        panContent.setPreferredSize(new Dimension(635, panContent.getPreferredSize().height));
        return panContent;
    }

    @Override
    protected void doOKAction() {
        // If no file has been chosen, OK does nothing and the dialog stays open.
        if (fileInput.getText().isEmpty()) {
            return;
        }
        // The dialog closes before the file is read, so a read failure is only logged and never
        // shown in the dialog.
        super.doOKAction();
        // findFileByPath returns null for a path that no longer exists, and then nothing further
        // happens.
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(fileInput.getText());
        if (virtualFile != null) {
            try {
                // The bytes are always decoded as UTF-8.
                String fileContent = new String(virtualFile.contentsToByteArray(), StandardCharsets.UTF_8);
                Conversation importConversation = JSON.parseObject(fileContent, Conversation.class);
                if (importConversation == null) {
                    LogManager.error(ChatImportDialog.class, "import chat fail, empty content");
                    return;
                }
                // The parsed conversation gets a new dash-free UUID, replacing any id stored in
                // the file.
                importConversation.setId(UUIDUtils.getUUIDWithoutDash());
            } catch (IOException | JSONException e) {
                // Failures from reading or parsing the file are caught here and logged.
                LogManager.error(ChatImportDialog.class, "import chat fail, " + e);
            }
        }
    }

}
