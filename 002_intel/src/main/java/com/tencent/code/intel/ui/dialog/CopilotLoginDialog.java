/*
 * Asks for a username and token in a two-row form, prefilled from stored credentials when any
 * exist. On login it hands both values to the language-server manager. The login button closes the
 * dialog with the OK code right after calling login, so showTokenLogin returns true once login has
 * been called; nothing in this dialog checks the outcome. The left-side button only opens a web
 * page in the browser and leaves the dialog open.
 */
package com.tencent.code.intel.ui.dialog;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopilotLoginDialog extends DialogWrapper {
    private JBTextField usernameField;
    private JBTextField tokenField;

    protected Project project;

    /**
     * Shows the dialog modally. Returns true only when it closed through the login action; cancel
     * returns false.
     */
    public static boolean showTokenLogin(@NotNull Project project) {
        var dialog = new CopilotLoginDialog(project);
        dialog.init();
        return dialog.showAndGet();
    }

    public CopilotLoginDialog(@Nullable Project project) {
        super(project);
        this.project = project;
        this.setTitle(PluginInfo.COPILOT_NAME);
        this.init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        String userName = LocaleManager.get("username", "");
        String token = LocaleManager.get("gf_token", "");
        int labelWidth = 100;
        JPanel myMainPanel = new JPanel(new GridLayout(2, 1));

        JPanel row1 = new JPanel(new BorderLayout());
        JBLabel nameLabel = new JBLabel(userName);
        JBLabel tokenLabel;
        FontMetrics fm = nameLabel.getFontMetrics(nameLabel.getFont());
        int w1 = fm.stringWidth(userName);
        int w2 = fm.stringWidth(token);
        // Uses the wider label text as the column width, e.g. 60 and 80 px give 80. If either text
        // measures zero, the 100 px default stays.
        if (w1 > 0 && w2 > 0) {
            labelWidth = Math.max(w1, w2);
        }
        nameLabel.setPreferredSize(new Dimension(labelWidth, this.getSize().height));
        row1.add(nameLabel, BorderLayout.WEST);
        usernameField = new JBTextField();
        row1.add(usernameField, BorderLayout.CENTER);
        myMainPanel.add(row1);

        row1 = new JPanel(new BorderLayout());
        tokenLabel = new JBLabel(token);
        tokenLabel.setPreferredSize(new Dimension(labelWidth, this.getSize().height));
        row1.add(tokenLabel, BorderLayout.WEST);
        tokenField = new JBTextField();
        row1.add(tokenField, BorderLayout.CENTER);
        myMainPanel.add(row1);

        // Index 0 is read as the username and index 1 as the token. A null result leaves both
        // fields empty.
        String[] result = CredentialUtils.getKeys();
        if (result != null) {
            usernameField.setText(result[0]);
            tokenField.setText(result[1]);
        }
        // Dialog width is four label widths, e.g. 100 px labels give a 400 px wide dialog.
        this.setSize(labelWidth * 4, this.getSize().height);
        return myMainPanel;
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        Action loginAction = new DefaultAction(LocaleManager.get("login")) {
            @Override
            void click() {
                String user = usernameField.getText();
                String token = tokenField.getText();
                // Passes the raw field text, empty strings included, and a null last argument.
                LspManager.getInstance().login(project, user, token, false, null);
                close(DialogWrapper.OK_EXIT_CODE);
            }
        };

        return new Action[]{loginAction, getCancelAction()};
    }

    @NotNull
    @Override
    protected Action[] createLeftSideActions() {
        final var postAction = new DefaultAction(LocaleManager.get("apply_token")) {

            @Override
            void click() {
                URLUtils.browse("https://code.example/dashboard/copilot");
            }
        };

        return new Action[]{postAction};
    }

    /**
     * Adapter so subclasses implement only click; doAction forwards every button press to it.
     */
    private abstract class DefaultAction extends DialogWrapperAction {

        protected DefaultAction(@NotNull String name) {
            super(name);
        }

        @Override
        protected void doAction(ActionEvent e) {
            click();
        }

        abstract void click();
    }
}
