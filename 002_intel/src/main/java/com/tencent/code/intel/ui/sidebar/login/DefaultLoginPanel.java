/*
 * Shows the signed-out screen: a logo, title, tip text, a login button and a help-document link,
 * stacked and centred. The button picks between an LSP-driven login and the auth manager's own
 * login depending on the product's auth mode. The auth manager created in the constructor performs
 * the login and has its login-status check stopped when the panel is disposed.
 */
package com.tencent.code.intel.ui.sidebar.login;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CopilotUIUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.apache.http.util.TextUtils;
import org.jdesktop.swingx.VerticalLayout;

public class DefaultLoginPanel extends JBPanel implements Disposable {

    private Project project;

    private static final int TEXT_AREA_GAP = 5;

    /**
     * Used by the login button and by dispose, so dispose stops the status check started by a
     * login click.
     */
    private TencentCloudAuthManager tencentCloudAuthManager;

    public DefaultLoginPanel(Project project) {
        this.project = project;
        tencentCloudAuthManager = new TencentCloudAuthManager(project);
        init();
    }


    public void init() {
        this.setBackground(ColorUtils.getBackgroundColor());
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.setAlignmentX(0.5f);

        // VerticalLayout stacks the children; the 60 px top border pushes the block down from the
        // tool-window edge.
        JBPanel<?> errorContent = new JBPanel().withBackground(ColorUtils.getBackgroundColor());
        errorContent.setBorder(JBUI.Borders.empty(60, 10, 10, 10));
        errorContent.setLayout(new VerticalLayout());

        errorContent.add(new JBLabel(SdkIcons.COPILOT_LOGIN_TITLE));

        errorContent.add(Box.createVerticalStrut(10));

        var titleLb = new JBLabel(LocaleManager.get("ui.user.guide.file.name"));
        titleLb.setForeground(ColorUtils.getWhiteBlackColor());
        titleLb.setHorizontalAlignment(SwingConstants.CENTER);
        Font font = titleLb.getFont();
        font = font.deriveFont(Font.BOLD, 20.0f);
        titleLb.setFont(font);
        errorContent.add(titleLb);

        errorContent.add(Box.createVerticalStrut(10));
        JTextPane tipsLb = CopilotUIUtils.createCenterTextPane();
        tipsLb.setText(LocaleManager.get("ui.init.lsp.login.tips"));
        errorContent.add(tipsLb);
        errorContent.add(Box.createVerticalStrut(15));

        JButton loginBt = new JButton(LocaleManager.get("ui.user.guide.step.login.action"));
        loginBt.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        loginBt.setBackground(ColorUtils.getBackgroundColor());
        loginBt.setForeground(ColorUtils.getTextColor());
        loginBt.addActionListener(e -> {
            // In GF auth mode, login is delegated to the language server manager and the auth
            // manager is never created.
            if (ProductService.getInstance().isGFAuth()) {
                LspManager.getInstance().gfLogin(project);
                return;
            }
            tencentCloudAuthManager.login();
        });
        errorContent.add(loginBt);

        errorContent.add(Box.createVerticalStrut(10));
        JBLabel helpLb = new JBLabel(LocaleManager.get("ui.init.login.help_document"));
        helpLb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        helpLb.setForeground(ColorUtils.getLink());
        helpLb.setHorizontalAlignment(SwingConstants.CENTER);
        helpLb.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Links links = ProductService.getInstance().getLinks();
                // Opens the browser only when links exist and the help URL is non-blank; otherwise
                // the click does nothing.
                if (links != null && !TextUtils.isBlank(links.getHelpDocument())) {
                    URLUtils.browse(links.getHelpDocument());
                }
            }
        });
        errorContent.add(helpLb);

        this.add(errorContent);
    }

    @Override
    public void dispose() {
        // Any exception from stopping the status check is logged rather than thrown, so disposal
        // of the surrounding UI still completes.
        try {
            tencentCloudAuthManager.disposeCheckLoginStatus();
        } catch (Exception e) {
            LogManager.info(DefaultLoginPanel.class, "WXQRCodePanel dispose failed");
        }
    }
}
