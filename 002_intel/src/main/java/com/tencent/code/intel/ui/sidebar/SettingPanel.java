/*
 * Builds a sidebar settings view with three parts: an account section, a plugin version line with
 * an update-check button, and a collapsible debug section with reset and log buttons. The account
 * section is either a login/logout group or a token entry field, depending on whether the product
 * uses custom token authentication. The constructor lays out every widget once. reset() then
 * removes the account group and any privacy widgets from settingPanel on the UI thread and inserts
 * a fresh group at index 0, filled with the current login state, name and version. Button handlers
 * hand their work to the login, update, language-server and logging services.
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.impl.auth.TencentCloudAuthService;
import com.tencent.code.intel.manager.CompletionHistoryManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.UpdateManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.dialog.CopilotLogoutDialog;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.jdesktop.swingx.VerticalLayout;

/**
 * The fields below hold the widgets that reset() swaps out, so they are reassigned every time an
 * account group is rebuilt.
 */
@Deprecated
public class SettingPanel extends BorderLayoutPanel {
    /**
     * Kept so the button handlers and the token auth manager, which are built outside the
     * constructor, can reach the project.
     */
    private Project project;

    /**
     * Outer vertical container; its live width sets the preferred width of every action button, so
     * the buttons resize with it.
     */
    private JBPanel<?> totalPanel;
    /**
     * 插件新版本说明上下间距
     */
    private static final int TEXT_AREA_GAP = 5;

    /**
     * 按钮高度大于字体高度的差值，为方便看清按钮内字体
     */
    private static final int BUTTON_GAP = 16;

    /**
     * Sections are positional: index 0 is the account group, and 1 and 2 are the privacy rows when
     * present. reset() and initPrivacyPolicySettings insert by index.
     */
    private JBPanel<?> settingPanel;

    private JBPanel panUserSettingGroup;
    private JBLabel userSettingLb;
    private JBPanel<?> userSettingPanel;
    private JButton loginOutBt;

    private JBLabel pluginVersionLb;
    private JButton checkUpdateBt;


    private JBPanel panTokenSettingGroup;
    private JBLabel tokenSettingLabel;
    private JBPanel tokenSettingPanel;

    /**
     * Created once and reused across rebuilds of the token group, so the typed text survives
     * reset() removing and recreating the surrounding panel.
     */
    private JBTextArea tokenTextarea = new JBTextArea();

    /**
     * The token last sent to login. Focus loss compares against it, so leaving the field unchanged
     * does not log in again.
     */
    private String lastProductToken;

    private FocusAdapter tokenFocusListener;

    // 隐私模式
    private JBLabel privacySettingLabel;
    private JBPanel privacyTogglePanel;

    public SettingPanel(Project project) {
        this.project = project;
        initPanel(project);
    }

    private void initPanel(Project project) {
        setBorder(JBUI.Borders.empty(10));

        totalPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.PAGE_AXIS));
        totalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // setting panel
        settingPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        settingPanel.setLayout(new VerticalLayout());

        // plugin version
        JBPanel<?> pluginVersionPanel = new JBPanel<>(new FlowLayout(FlowLayout.CENTER)).withBackground(ColorUtils.getBackgroundColor());
        pluginVersionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        pluginVersionLb = new JBLabel(LocaleManager.get("plugin_version", ""));
        pluginVersionLb.setForeground(ColorUtils.getTextColor());
        // All button overrides share this value, so every button is one text line plus BUTTON_GAP
        // high; for example, a 17px line gives 33px buttons.
        int lineHeight = pluginVersionLb.getFontMetrics(pluginVersionLb.getFont()).getHeight();
        checkUpdateBt = new JButton(LocaleManager.get("check_update")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // Recomputed on each layout pass from totalPanel's current width, dividing by 3
                // before doubling: width 301 gives 100 * 2 = 200.
                size.width = (totalPanel.getWidth() / 3) * 2;
                size.height = lineHeight + BUTTON_GAP;

                return size;
            }
        };
        checkUpdateBt.setBackground(ColorUtils.getBackgroundColor());
        checkUpdateBt.setForeground(ColorUtils.getTextColor());
        checkUpdateBt.addActionListener((e) -> checkUpdate(project));
        pluginVersionPanel.add(checkUpdateBt);

        // debug
        JBPanel<?> debugPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        debugPanel.setLayout(new BoxLayout(debugPanel, BoxLayout.PAGE_AXIS));
        debugPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The debug tools start collapsed; clicking debugLb shows or hides them.
        debugPanel.setVisible(false);
        JBLabel debugLb = new JBLabel(LocaleManager.get("debug"), getSpanIcon(false), SwingConstants.LEFT);
        debugLb.setForeground(ColorUtils.getTextColor());
        debugLb.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                debugPanel.setVisible(!debugPanel.isVisible());
                // The icon is chosen after the toggle, so it matches the new visibility.
                debugLb.setIcon(getSpanIcon(debugPanel.isVisible()));
            }
        });
        JBLabel debugTipsLb = new JBLabel(LocaleManager.get("see_guild_when_need_help"));
        debugTipsLb.setForeground(ColorUtils.getTextColor());
        JButton resetPluginStatusBt = new JButton(LocaleManager.get("reset_plugin_status")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = (totalPanel.getWidth() / 3) * 2;
                size.height = lineHeight + BUTTON_GAP;

                return size;
            }
        };
        resetPluginStatusBt.setBackground(ColorUtils.getBackgroundColor());
        resetPluginStatusBt.setForeground(ColorUtils.getTextColor());
        resetPluginStatusBt.addActionListener((e) -> resetPlugin(project));
        JBPanel<?> resetPluginPanel = new JBPanel<>(new GridBagLayout()).withBackground(ColorUtils.getBackgroundColor());
        resetPluginPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        resetPluginPanel.add(resetPluginStatusBt);
        JButton openLogBt = new JButton(LocaleManager.get("open_log_in_window")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = (totalPanel.getWidth() / 3) * 2;
                size.height = lineHeight + BUTTON_GAP;

                return size;
            }
        };
        openLogBt.setBackground(ColorUtils.getBackgroundColor());
        openLogBt.setForeground(ColorUtils.getTextColor());
        openLogBt.addActionListener((e) -> openLog(project));
        JBPanel<?> openLogPanel = new JBPanel<>(new GridBagLayout()).withBackground(ColorUtils.getBackgroundColor());
        openLogPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        openLogPanel.add(openLogBt);

        debugPanel.add(debugTipsLb);
        debugPanel.add(Box.createVerticalStrut(10));
        debugPanel.add(resetPluginPanel);
        debugPanel.add(Box.createVerticalStrut(10));
        debugPanel.add(openLogPanel);
        debugPanel.add(Box.createVerticalStrut(10));

        // Initial account group; the reset() call at the end of this method removes it and adds a
        // freshly built one in its place.
        if (ProductService.getInstance().isCustomTokenAuth()) {
            panTokenSettingGroup = createTokenSettingGroup();
            settingPanel.add(panTokenSettingGroup);
        } else {
            panUserSettingGroup = createUserSettingGroup();
            settingPanel.add(panUserSettingGroup);
        }
        // The remaining rows always follow the account group: version label, update button, debug
        // toggle, then the debug panel.
        settingPanel.add(Box.createVerticalStrut(10));
        settingPanel.add(pluginVersionLb);
        settingPanel.add(Box.createVerticalStrut(10));
        settingPanel.add(pluginVersionPanel);
        settingPanel.add(Box.createVerticalStrut(10));
        settingPanel.add(debugLb);
        settingPanel.add(Box.createVerticalStrut(10));
        settingPanel.add(debugPanel);
        totalPanel.add(Box.createVerticalStrut(5));
        totalPanel.add(settingPanel);
        addToTop(totalPanel);

        // reset
        reset();
    }

    /**
     * Adds a privacy checkbox beside HTML text whose links come from the product's
     * terms-of-service and privacy-policy URLs. Returns without adding anything when the product
     * has no links.
     */
    private void initPrivacyPolicySettings() {
        Links links = ProductService.getInstance().getLinks();
        if (links == null) {
            return;
        }
        privacyTogglePanel = new JBPanel<>();
        privacyTogglePanel.setBorder(JBUI.Borders.empty(10, 0));
        // 构造隐私模式文本，通过占位符参数注入URL
        var termsOfServiceUrl = links.getTermsOfService();
        var privacyPolicyUrl = links.getPrivacyPolicy();
        var privacyCheckText = LocaleManager.get("privacy.policy.checkbox.text", termsOfServiceUrl, privacyPolicyUrl);
        var privacyEnable = CopilotSettingsService.getInstance().getUserSetPrivacyResult(TencentCloudAuthService.userId);
        // Only an explicit TRUE checks the box; a null or false setting leaves it unchecked.
        var privacyChecked = Boolean.TRUE.equals(privacyEnable);
        // 创建一个新的面板来包裹隐私协议复选框，使其与文本顶部对齐
        var checkboxWrapper = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        var privacyCheckbox = new JBCheckBox("", privacyChecked);
        checkboxWrapper.add(privacyCheckbox);
        // 使用JTextPane来支持超链接
        var textPane = new JTextPane();

        textPane.setBorder(JBUI.Borders.empty(5, 0)); // 设置上下间距，水平间距为0
        textPane.setEditable(false);
        textPane.setBackground(ColorUtils.getBackgroundColor());
        textPane.setForeground(ColorUtils.getTextColor());
        textPane.setContentType("text/html");

        // 设置HTML编辑器
        var editorKit = new HTMLEditorKit();
        String rgbColor = ColorUtils.getRGB(ColorUtils.getTextColor());
        StyleSheet styleSheet = editorKit.getStyleSheet();
        // The text color is written into the stylesheet so the HTML body matches the panel's text
        // color.
        styleSheet.addRule("body { font-size: 1.1em; text-align: left; color: " + rgbColor + "; }");
        styleSheet.addRule("a { text-decoration: none; }");
        styleSheet.addRule("a:hover { text-decoration: underline; }");
        textPane.setEditorKit(editorKit);
        textPane.setText(privacyCheckText);
        // Only ACTIVATED events open the URL; ENTERED and EXITED hover events are ignored.
        textPane.addHyperlinkListener(e -> {
            if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                URLUtils.browse(e.getURL().toString());
            }
        });
        // Set the preferred size for proper wrapping
        int textPanelWidth = Math.max(privacyTogglePanel.getWidth(), 300); // minimum width for text wrapping
        // The height is taken from the toggle panel's preferred height before its children are
        // added, plus 50px.
        textPane.setPreferredSize(new Dimension(textPanelWidth, privacyTogglePanel.getPreferredSize().height + 50)); // extra height for wrapped text
        privacySettingLabel = new JBLabel(LocaleManager.get("privacy.text") + ":");
        privacySettingLabel.setForeground(ColorUtils.getTextColor());
        // 将复选框和JTextPane包装进privacyTogglePanel中
        privacyTogglePanel.setLayout(new BorderLayout());
        privacyTogglePanel.add(checkboxWrapper, BorderLayout.WEST); // 使用一个JBPanel来包裹JCheckBox
        privacyTogglePanel.add(textPane, BorderLayout.CENTER);
        // 将隐私标签和面板添加到settingPanel中
        settingPanel.add(privacySettingLabel, 1);
        settingPanel.add(privacyTogglePanel, 2);
    }

    /**
     * Reassigns panUserSettingGroup so that reset() later removes exactly this instance.
     */
    public JBPanel createUserSettingGroup() {
        panUserSettingGroup = new JBPanel();
        panUserSettingGroup.setLayout(new VerticalLayout());
        panUserSettingGroup.add(createUserSettingLabel());
        panUserSettingGroup.add(Box.createVerticalStrut(10));
        // createUserSettingPanel reads userSettingLb's font, so the label must be created by the
        // line above first.
        panUserSettingGroup.add(createUserSettingPanel());
        return panUserSettingGroup;
    }

    public JBLabel createUserSettingLabel() {
        userSettingLb = new JBLabel(LocaleManager.get("personal_message", ""));
        return userSettingLb;
    }

    public JBPanel createUserSettingPanel() {
        userSettingPanel = new JBPanel<>(new FlowLayout(FlowLayout.CENTER)).withBackground(ColorUtils.getBackgroundColor());
        userSettingPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Requires createUserSettingLabel to have run first; otherwise userSettingLb is null here.
        int lineHeight = userSettingLb.getFontMetrics(userSettingLb.getFont()).getHeight();
        userSettingLb.setForeground(ColorUtils.getTextColor());
        loginOutBt = new JButton(LocaleManager.get("log_out")) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = (totalPanel.getWidth() / 3) * 2;
                size.height = lineHeight + BUTTON_GAP;

                return size;
            }
        };
        loginOutBt.setBackground(ColorUtils.getBackgroundColor());
        loginOutBt.setForeground(ColorUtils.getTextColor());
        // The same button logs out or logs in, decided by loginOut at click time.
        loginOutBt.addActionListener((e) -> loginOut(project));
        userSettingPanel.add(loginOutBt);
        return userSettingPanel;
    }

    /**
     * 载入第三方凭证模式面板
     */
    public JBPanel createTokenSettingGroup() {
        // Reassigns panTokenSettingGroup so that reset() later removes exactly this instance.
        panTokenSettingGroup = new JBPanel();
        panTokenSettingGroup.setLayout(new VerticalLayout());
        panTokenSettingGroup.add(getTokenSettingLabel());
        panTokenSettingGroup.add(Box.createVerticalStrut(10));
        panTokenSettingGroup.add(getTokenSettingPanel());
        return panTokenSettingGroup;
    }

    /**
     * 获取凭证设置标签
     *
     * @return 标签
     */
    public JBLabel getTokenSettingLabel() {
        tokenSettingLabel = new JBLabel(LocaleManager.get("ui.settings.product.token.text", ""));
        return tokenSettingLabel;
    }

    /**
     * 获取凭证输入面板，失去焦点且凭证变化时重新登录
     *
     * @return 面板
     */
    public JBPanel getTokenSettingPanel() {
        // A new auth manager is made each time this panel is built; the focus listener below holds
        // the reference.
        TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);

        tokenSettingPanel = new JBPanel(new BorderLayout());

        tokenTextarea.setBorder(JBUI.Borders.empty(6, 12));
        // The width is fixed from totalPanel's preferred width at build time, unlike the buttons,
        // which follow the live width. The height is 30px.
        tokenTextarea.setPreferredSize(new Dimension(totalPanel.getPreferredSize().width / 3 * 2, 30));
        if (tokenFocusListener != null) {
            tokenTextarea.removeFocusListener(tokenFocusListener);
        }
        tokenFocusListener = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Logs in on the first focus loss when no token is recorded, and afterwards only
                // when the text differs. The new text is recorded only after login() is called.
                if (lastProductToken == null || !lastProductToken.equals(tokenTextarea.getText())) {
                    tencentCloudAuthManager.setProductToken(tokenTextarea.getText());
                    tencentCloudAuthManager.login();
                    lastProductToken = tokenTextarea.getText();
                }
            }
        };
        tokenTextarea.addFocusListener(tokenFocusListener);

        tokenSettingPanel.add(tokenTextarea);
        return tokenSettingPanel;
    }

    public void reset() {
        // Can be called repeatedly from any thread. It removes whichever account and privacy
        // widgets are present and inserts a freshly built account group at index 0.
        ThreadManager.getInstance().runUiThread(() -> {
            if (panTokenSettingGroup != null) {
                settingPanel.remove(panTokenSettingGroup);
            }

            if (panUserSettingGroup != null) {
                settingPanel.remove(panUserSettingGroup);
            }

            // 重置隐私控件
            if (privacySettingLabel != null) {
                settingPanel.remove(privacySettingLabel);
            }
            if (privacyTogglePanel != null) {
                settingPanel.remove(privacyTogglePanel);
            }

            if (ProductService.getInstance().isCustomTokenAuth()) {
                // Seeding lastProductToken with the stored token stops the next focus loss from
                // logging in again with the same value.
                lastProductToken = CredentialUtils.getPassword();
                tokenTextarea.setText(CredentialUtils.getPassword());
                pluginVersionLb.setText(LocaleManager.get("plugin_version", PluginUtils.version()));
                // Index 0 keeps the token group above the version and debug rows added by
                // initPanel.
                settingPanel.add(createTokenSettingGroup(), 0);
            } else {
                // Login state sets both the shown name (empty when logged out) and whether the
                // button reads log out or log in.
                boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();
                String name = isLogged ? CredentialUtils.getName() : "";
                String version = PluginUtils.version();
                settingPanel.add(createUserSettingGroup(), 0);
                userSettingLb.setText(LocaleManager.get("personal_message", name));
                // The version text is set in both branches.
                pluginVersionLb.setText(LocaleManager.get("plugin_version", version));
                loginOutBt.setText(isLogged ? LocaleManager.get("log_out", version) : LocaleManager.get("log_in", version));
            }
            // Both containers are refreshed because children were just removed and inserted.
            settingPanel.updateUI();
            totalPanel.updateUI();
        });
    }

    private void loginOut(Project project) {
        // The state is read at click time, so the action follows the current login, not the label
        // last shown.
        if (GFCopilotService.getInstance().getCopilotLoginState().get()) {
            CopilotLogoutDialog dialog = new CopilotLogoutDialog(project);
            dialog.show();
        } else {
            PluginUtils.actionPerformed("com.tencent.code.intel.action.CopilotLoginAction");
        }
    }

    private void resetPlugin(Project project) {
        // On the UI thread it cancels the current suggestion, hides inlay hints in the selected
        // editor, clears completion history, then restarts the language server for the project.
        ThreadManager.getInstance().runUiThread(() -> {
            Editor editor = CopilotEditorUtils.getSelectEditor(project);
            // 取消当前建议
            GFCopilotService.getInstance().escAndRestore(project, true);
            CopilotEditorUtils.hideInlayHintsSink(editor);
            // 清空补全历史
            CompletionHistoryManager.getInstance().clear();
            LspManager.getLsp().startupLanguageServer(project, true);
        });
    }

    private void openLog(Project project) {
        CopilotDebugWindow.openWindow(project);
    }

    private void checkUpdate(Project project) {
        StatusBarService.getInstance().loading(project, true);
        UpdateManager.silenceUpdateForGFCopilot(project, false, null, result -> {
            // The loading indicator is switched off in the callback before moving to the UI thread
            // for any dialog.
            StatusBarService.getInstance().loading(project, false);
            ThreadManager.getInstance().runUiThreadSave(() -> {
                // Result code 10001 opens the plugin settings; any other code shows the result's
                // message in an information dialog.
                if (result.getCode() == 10001) {
                    UpdateManager.openGFCopilotSettings(project);
                } else {
                    Messages.showMessageDialog(project, result.getMessage(), LocaleManager.get("check_update"), Messages.getInformationIcon());
                }
            });
        });

    }

    /**
     * Up arrow when the debug section is expanded, down arrow when it is collapsed.
     */
    private Icon getSpanIcon(boolean visible) {
        if (visible) {
            return SdkIcons.COPILOT_ANGLE_DOUBLE_UP;
        } else {
            return SdkIcons.COPILOT_ANGLE_DOUBLE_DOWN;
        }
    }
}
