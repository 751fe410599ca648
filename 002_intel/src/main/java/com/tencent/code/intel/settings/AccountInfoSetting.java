/*
 * Shows the account section of the settings page, choosing a signed-in or signed-out view once,
 * from the copilot login state at construction. The signed-in view shows the account name and,
 * when known, an account ID with a copy-to-clipboard icon and a logout button. After the logout
 * dialog confirms, the signed-in row is swapped for the signed-out message. The section has no
 * editable settings, so apply and reset do nothing and it never reports changes.
 */
package com.tencent.code.intel.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.JBColor;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.dialog.CopilotLogoutDialog;
import com.tencent.code.intel.util.CredentialUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;

import org.apache.http.util.TextUtils;

public class AccountInfoSetting extends JBPanel implements IConfigurable {

    /**
     * The same grey is used for both light and dark themes.
     */
    private static final JBColor TEXT_COLOR = new JBColor(0x6F737A, 0x6F737A);
    private JBPanel panAuthed;
    /**
     * Stays null unless initAuthedPanel fetched an ID, which happens only for non-GF auth with a
     * live default project; the copy handler reads it later.
     */
    private String accountID = null;

    public AccountInfoSetting() {
        setLayout(new VerticalFlowLayout(0, 0));
        TitledSeparator titledSeparator = new TitledSeparator(LocaleManager.get("ui.settings.account.title"));
        add(titledSeparator);
        // Login state is read only here, so the panel does not follow later logins or logouts,
        // except through the logout button below.
        if (GFCopilotService.getInstance().getCopilotLoginState().get()) {
            add(initAuthedPanel());
        } else {
            add(initUnAuthPanel());
        }
    }

    public JBPanel initUnAuthPanel() {
        JBPanel panUnAuth = new JBPanel();
        panUnAuth.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        JBLabel labUnAuth = new JBLabel(LocaleManager.get("ui.settings.account.un.auth"));
        labUnAuth.setForeground(TEXT_COLOR);
        panUnAuth.add(labUnAuth);
        panUnAuth.add(Box.createHorizontalStrut(16));

        return panUnAuth;
    }

    public JBPanel initAuthedPanel() {
        String accountName = CredentialUtils.getName();

        Project project = ProjectManager.getInstance().getDefaultProject();
        // The account ID is fetched only when the product is not using GF auth and the default
        // project exists and is not disposed.
        if (!ProductService.getInstance().isGFAuth() && project != null && !project.isDisposed()) {
            TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
            accountID = tencentCloudAuthManager.getAccountID();
        }
        panAuthed = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JBLabel labInfoName = new JBLabel(String.format(LocaleManager.get("ui.settings.account.info.name"), accountName));
        labInfoName.setMaximumSize(new Dimension(100, labInfoName.getHeight()));
        labInfoName.setForeground(TEXT_COLOR);
        panAuthed.add(labInfoName);


        // The ID label and copy icon are added only when an ID was obtained, so GF-auth users see
        // just the name and logout button.
        if (!TextUtils.isEmpty(accountID)) {
            JBLabel labID = new JBLabel(String.format(LocaleManager.get("ui.settings.account.info.id"),accountID));
            labID.setForeground(TEXT_COLOR);
            panAuthed.add(labID);
            JBLabel labCopy = new JBLabel(SdkIcons.COPILOT_COPY_TEXT);
            labCopy.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            labCopy.addMouseListener(createCopyIDMouseAdapter());
            panAuthed.add(labCopy);
        }
        panAuthed.add(Box.createHorizontalStrut(16));

        JButton btnLogout = new JButton(LocaleManager.get("ui.logout.action.name"));
        btnLogout.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnLogout.addActionListener(createLogoutActionListener());
        panAuthed.add(btnLogout);

        return panAuthed;
    }

    /**
     * The default project is used as the dialog parent; if it is missing or disposed the click
     * does nothing.
     */
    private ActionListener createLogoutActionListener() {
        return e -> {
            try {
                Project project = ProjectManager.getInstance().getDefaultProject();
                if (project == null || project.isDisposed()) {
                    return;
                }
                CopilotLogoutDialog dialog = new CopilotLogoutDialog(project);
                boolean result = dialog.showAndGet();
                // The view is swapped only when the dialog returns true; cancelling leaves the
                // signed-in row in place.
                if (result) {
                    remove(panAuthed);
                    add(initUnAuthPanel());
                }
            } catch (Exception ex) {
                // Any exception from the dialog or the swap is logged with its message rather than
                // propagated to the Swing event thread.
                LogManager.error(AccountInfoSetting.class, "create logout action listener" + ex.getMessage());
            }
        };
    }

    private MouseAdapter createCopyIDMouseAdapter() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // This guard repeats the one at panel construction, since the icon exists only
                // when the ID was non-empty.
                if (TextUtils.isEmpty(accountID)) {
                    return;
                }
                StringSelection stringSelection = new StringSelection(accountID);
                // No clipboard owner is passed, so nothing is notified when other content replaces
                // the ID.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
            }
        };
    }

    @Override
    public void apply() throws ConfigurationException {

    }

    @Override
    public void reset() {

    }

    /**
     * Always false, so the settings framework sees nothing to apply for this section.
     */
    @Override
    public boolean isModified() {
        return false;
    }
}
