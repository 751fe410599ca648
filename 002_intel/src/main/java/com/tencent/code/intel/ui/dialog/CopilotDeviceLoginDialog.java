/*
 * Shows a dialog for device-code sign-in that blocks the whole IDE. It lists a description, the
 * verification address as a link, and the user code in a text field with a copy button. The
 * primary button, the extra proceed button and the link all run doOKAction, which puts the user
 * code on the clipboard and closes the dialog with the OK code. So showDeviceLogin returns true
 * for any of those three, and false only for cancel or closing the window.
 */
package com.tencent.code.intel.ui.dialog;

import com.intellij.ide.ClipboardSynchronizer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.fields.ExtendableTextComponent;
import com.intellij.ui.components.fields.ExtendableTextField;
import com.intellij.util.PlatformIcons;
import com.tencent.code.intel.bean.response.Rpc.DeviceCodeRpcResponse;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.pane.EmptyBorderScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopilotDeviceLoginDialog extends DialogWrapper {

    private DeviceCodeRpcResponse.DeviceCode deviceCode;

    private int dialogWidth = 500;


    /**
     * Builds and shows the dialog, blocking until it closes. init must run before showAndGet so
     * that the panel and the buttons exist.
     */
    public static boolean showDeviceLogin(@NotNull Project project, @NotNull DeviceCodeRpcResponse.DeviceCode deviceCode) {
        var dialog = new CopilotDeviceLoginDialog(project, deviceCode);
        dialog.init();
        return dialog.showAndGet();
    }

    public CopilotDeviceLoginDialog(@Nullable Project project, @NotNull DeviceCodeRpcResponse.DeviceCode deviceCode) {
        // false keeps this dialog from being a parent of other windows. IDE modality blocks every
        // IDE window, not just the project frame.
        super(project, false, IdeModalityType.IDE);
        this.deviceCode = deviceCode;
        this.setTitle(LocaleManager.get("sign_in_to_fg_copilot"));
    }

    @Override
    protected void doOKAction() {
        // Copies the user code from the response, not from the text field, so edits made in the
        // field never change what this copies.
        var content = new StringSelection(deviceCode.getUserCode());
        ClipboardSynchronizer.getInstance().setContent(content, content);
        super.doOKAction();
    }

    @Override
    protected Action [] createActions() {
        final var proceedButton = new DialogWrapperAction(LocaleManager.get("ok")) {
            @Override
            protected void doAction(ActionEvent e) {
                doOKAction();
            }
        };

        // Renames the OK button. This runs during init, before the buttons are built, so the new
        // label is shown. Array order sets button order: copy-and-open, then proceed, then cancel.
        getOKAction().putValue(Action.NAME, LocaleManager.get("copy_and_open"));
        return new Action[] { getOKAction(), proceedButton, getCancelAction() };
    }

    private String getUrl() {
        return deviceCode.getVerificationUri();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        int labelWidth = 100;

        // device code row
        String websiteTitle = LocaleManager.get("verify_address", "");
        String deviceCodeTitle = LocaleManager.get("device_code", "");
        JBLabel left = new JBLabel(deviceCodeTitle);
        java.awt.FontMetrics fm = left.getFontMetrics(left.getFont());
        int w1 = fm.stringWidth(websiteTitle);
        int w2 = fm.stringWidth(deviceCodeTitle);
        int w3 = fm.stringWidth(getUrl());
        // The label column takes the wider of the two title widths, but only when both titles have
        // a width; otherwise the 100 px default stays. E.g. titles of 70 and 90 px give 90, while
        // an empty title keeps 100.
        if (w2 > 0 && w1 > 0) {
            labelWidth = Math.max(w2, w1);
        }
        if (w3 > 0) {
            dialogWidth = w3 +  labelWidth * 2;
        }
        // line gap
        int lines = fm.getHeight();
        left.setPreferredSize(new Dimension(labelWidth, this.getSize().height));
        ExtendableTextField userCodeField = new ExtendableTextField();
        userCodeField.setText(deviceCode.getUserCode());
        ExtendableTextComponent.Extension copy = ExtendableTextComponent.Extension.create(PlatformIcons.COPY_ICON, LocaleManager.get("copy"), () -> {
            // Reads the field when clicked, so this button copies whatever text the field holds at
            // that moment.
            StringSelection content = new StringSelection(userCodeField.getText());
            ClipboardSynchronizer.getInstance().setContent(content, content);
        });
        userCodeField.setExtensions(copy);
        JPanel gitPanel = new JPanel(new BorderLayout());
        gitPanel.add(left, BorderLayout.WEST);
        gitPanel.add(userCodeField, BorderLayout.CENTER);

        // verification address row
        left = new JBLabel(websiteTitle);
        left.setPreferredSize(new Dimension(labelWidth, this.getSize().height));
        ActionLink gitAction = new ActionLink(getUrl());
        // Clicking the address runs the same copy-and-close path as the OK button.
        gitAction.addActionListener(actionEvent -> doOKAction());
        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(left, BorderLayout.WEST);
        rightPanel.add(gitAction, BorderLayout.CENTER);

        // description row
        JBLabel hintLb = new JBLabel("");
        hintLb.setAllowAutoWrapping(true);
        hintLb.setText(LocaleManager.get("gf_verify_describe"));
        hintLb.setHorizontalAlignment(SwingConstants.LEFT);
        hintLb.setAlignmentX(Component.LEFT_ALIGNMENT);
        JPanel hintPanel = new JPanel(new BorderLayout());
        hintPanel.add(hintLb, BorderLayout.WEST);

        JPanel panel = new JBPanel();
        EmptyBorderScrollPane scrollPane = new EmptyBorderScrollPane(panel, 20, 30);

        // box layout
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // add
        panel.add(Box.createVerticalStrut(lines));
        panel.add(hintPanel);
        panel.add(Box.createVerticalStrut(lines));
        panel.add(rightPanel);
        panel.add(Box.createVerticalStrut(lines));
        panel.add(gitPanel);
        panel.add(Box.createVerticalStrut(lines));
        return scrollPane;
    }
}
