/*
 * Status bar widget that shows Copilot's state for one project. getWidgetState turns plugin
 * availability, loading, server initialisation, login health and activation into a tooltip and
 * icon. updateComponent pushes that state into a StatusBarPanel, which switches between a text
 * label card and an animated loading card. The text it shows comes from getUpdateDisplayText.
 * Clicking the widget opens a menu built by createPopup, whose entries depend on login state,
 * product auth mode and activation. updateStatus, reached through the factory's map, asks the
 * status bar to run this cycle again. Once the extension host has associated its status bar item
 * through associateToData, that item's title, tooltip and click command are shown instead.
 */
package com.tencent.code.intel.ui.statusbar;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.tencent.code.intel.action.ActivateCopilotAction;
import com.tencent.code.intel.action.CheckUpdateAction;
import com.tencent.code.intel.action.CopilotLoginAction;
import com.tencent.code.intel.action.CopilotLogoutAction;
import com.tencent.code.intel.action.DeactivateCopilotAction;
import com.tencent.code.intel.action.OpenChatAction;
import com.tencent.code.intel.action.OpenGFWxHelperAction;
import com.tencent.code.intel.action.OpenHelpDocumentAction;
import com.tencent.code.intel.action.OpenIssueFeedbackAction;
import com.tencent.code.intel.action.OpenKeymapAction;
import com.tencent.code.intel.action.OpenSettingAction;
import com.tencent.code.intel.action.ResetPluginStatusAction;
import com.tencent.code.intel.action.ShowUserInfoAction;
import com.tencent.code.intel.action.ViewLogAction;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.util.FusionTextUtils;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.CardLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import groovy.lang.Tuple2;
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * copilot 状态栏组件
 *
 */
public class CopilotStatusBarWidget extends EditorBasedStatusBarPopup {

    /**
     * Differs from the factory's ID.
     */
    private static final String WIDGET_ID = "com.tencent.code.copilotWidget";

    /**
     * Assigned only in createComponent; updateComponent dereferences it, so it relies on
     * createComponent having run first.
     */
    private StatusBarPanel panel;

    private CopilotWidgetState copilotWidgetState;

    private String fusionCmd;
    private String fusionTitle;
    private String fusionToolTips;

    public CopilotStatusBarWidget(@NotNull final Project project) {
        // The false argument tells EditorBasedStatusBarPopup that the widget does not require a
        // writable file.
        super(project, false);
    }

    public void associateToData(String command, String title, String toolTips) {
        this.fusionCmd = command;
        this.fusionTitle = title;
        this.fusionToolTips = toolTips;
    }

    @Override
    protected @NotNull WidgetState getWidgetState(@Nullable VirtualFile file) {
        // The file argument is ignored, so every file gets the same state. Checks run in priority
        // order: disabled, loading, server error, login healthy (activated or closed), then not
        // logged in. The text argument is always "" and the state label travels as the tooltip.
        CopilotWidgetState widgetState;
        if (fusionTitle != null) {
            Tuple2<List<String>, String> iconsAndText = FusionTextUtils.extractIconAndText(fusionTitle);
            String widgetText = iconsAndText.getV2();
            if (fusionTitle.contains(FusionTextUtils.ERROR_ICON)) {
                widgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_ERROR);
            } else if (fusionTitle.contains(FusionTextUtils.LOADING_ICON)) {
                widgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_LOADING);
            } else if (fusionTitle.contains(FusionTextUtils.ACTIVE_ICON)) {
                widgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_ACTIVATE);
            } else if (fusionTitle.contains(FusionTextUtils.DISABLE_ICON)) {
                widgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_CLOSED);
            } else if (fusionTitle.contains(FusionTextUtils.WARNING_ICON)) {
                widgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_WARNING);
            } else {
                widgetState = new CopilotWidgetState(fusionToolTips, widgetText, true, SdkIcons.COPILOT_WARNING);
            }
        } else if (PluginUtils.isPluginAvailable()) {
            // Checked before the error case, so a project that is still loading shows the loading
            // icon even if initialisation has failed.
            if (StatusBarService.getInstance().isLoading(myProject)) {
                // 加载中
                widgetState = new CopilotWidgetState(LocaleManager.get("loading"), "", true, SdkIcons.COPILOT_LOADING);
            } else if (GFCopilotService.getInstance().getInitialize().get() < 0) {
                // 异常状态
                widgetState = new CopilotWidgetState(PluginUtils.getPluginServerError(),
                        "", true, SdkIcons.COPILOT_ERROR);
            } else if (LspManager.getInstance().isLoginHealthy()) {
                // Activation is consulted only after login is healthy; a closed but unhealthy
                // login reports not_logged_in.
                if (CopilotSettingsService.getInstance().isActivate()) {
                    widgetState = new CopilotWidgetState(LocaleManager.get("activated"), "", true, SdkIcons.COPILOT_ACTIVATE);
                } else {
                    widgetState = new CopilotWidgetState(LocaleManager.get("closed"), "", true, SdkIcons.COPILOT_CLOSED);
                }
            } else {
                widgetState = new CopilotWidgetState(LocaleManager.get("not_logged_in"), "", true, SdkIcons.COPILOT_SIGNUP);
            }
        } else {
            // 插件被禁用
            widgetState = new CopilotWidgetState(LocaleManager.get("disable"), "", true, SdkIcons.COPILOT_ERROR);
        }
        copilotWidgetState = widgetState;
        return widgetState;
    }

    @Override
    protected @Nullable ListPopup createPopup(DataContext context) {
        if (fusionCmd != null) {
            ExtHostCommands.executeCommand(getProject(), fusionCmd, Collections.emptyList(), res -> {
            });
            return null;
        }
        // 创建一个新的DataContext
        final DataContext dataContext = DataManager.getInstance().getDataContext(getComponent());
        String title = PluginInfo.COPILOT_NAME;
        // SPEEDSEARCH lets the user type to filter the menu entries.
        JBPopupFactory.ActionSelectionAid aid = JBPopupFactory.ActionSelectionAid.SPEEDSEARCH;
        final DefaultActionGroup actionGroup = new DefaultActionGroup();

        // 个人信息
        boolean isLogin = GFCopilotService.getInstance().getCopilotLoginState().get();
        // Uses the login flag, not login health, so user info is still offered when the login has
        // expired.
        if (isLogin) {
            actionGroup.addAction(ActionManager.getInstance().getAction(ShowUserInfoAction.class.getName()));
            actionGroup.addSeparator();
        }

        // 登录注册
        boolean isGF = ProductService.getInstance().isGFAuth();
        // With GF auth, login or logout appears near the top. Other modes get it at the bottom,
        // except custom-token mode, which gets neither.
        if (isGF) {
            boolean isLoginHealthy = LspManager.getInstance().isLoginHealthy();
            if (isLoginHealthy) {
                actionGroup.add(ActionManager.getInstance().getAction(CopilotLogoutAction.class.getName()));
            } else {
                actionGroup.addAction(ActionManager.getInstance().getAction(CopilotLoginAction.class.getName()));
            }
            actionGroup.addSeparator();
        }
        // add 打开聊天页面
        actionGroup.addAction(ActionManager.getInstance().getAction(OpenChatAction.class.getName()));

        // add 激活与退出
        boolean isActionActivate = CopilotSettingsService.getInstance().isActivate();
        // Only the action opposite to the current activation state is offered.
        if (isActionActivate) {
            actionGroup.addAction(ActionManager.getInstance().getAction(DeactivateCopilotAction.class.getName()));
        } else {
            actionGroup.addAction(ActionManager.getInstance().getAction(ActivateCopilotAction.class.getName()));
        }

        actionGroup.addSeparator();
        // add 检查更新
        actionGroup.addAction(ActionManager.getInstance().getAction(CheckUpdateAction.class.getName()));

        // add 查看快捷键
        actionGroup.addAction(ActionManager.getInstance().getAction(OpenKeymapAction.class.getName()));

        // add 打开copilot配置
        actionGroup.addAction(ActionManager.getInstance().getAction(OpenSettingAction.class.getName()));
        actionGroup.addSeparator();

        // add 查看日志
        actionGroup.addAction(ActionManager.getInstance().getAction(ViewLogAction.class.getName()));

        // add 插件状态重置
        actionGroup.add(ActionManager.getInstance().getAction(ResetPluginStatusAction.class.getName()));

        actionGroup.addSeparator();

        // add 帮助文档
        actionGroup.addAction(ActionManager.getInstance().getAction(OpenHelpDocumentAction.class.getName()));

        // add 问题与反馈
        actionGroup.addAction(ActionManager.getInstance().getAction(OpenIssueFeedbackAction.class.getName()));

        // The helper entry is appended only for GF auth, after the feedback entry.
        if (ProductService.getInstance().isGFAuth()) {
            actionGroup.addAction(ActionManager.getInstance().getAction(OpenGFWxHelperAction.class.getName()));
        }

        //自定义token认证的版本则不显示退出按钮
        if (ProductService.getInstance().isCustomTokenAuth()) {
            // Returns early so custom-token products never reach the login/logout block below.
            return JBPopupFactory.getInstance().createActionGroupPopup(title, actionGroup, dataContext, aid, false);
        }

        //如果不是工蜂版本认证（copilot 认证）
        if (!ProductService.getInstance().isGFAuth()) {
            // 登录注册
            actionGroup.addSeparator();
            // Login health picks logout when healthy and login otherwise, mirroring the GF block
            // above.
            boolean isLoginHealthy = LspManager.getInstance().isLoginHealthy();
            if (isLoginHealthy) {
                actionGroup.add(ActionManager.getInstance().getAction(CopilotLogoutAction.class.getName()));
            } else {
                actionGroup.addAction(ActionManager.getInstance().getAction(CopilotLoginAction.class.getName()));
            }
        }
        // 创建ListPopup
        return JBPopupFactory.getInstance().createActionGroupPopup(title, actionGroup, dataContext, aid, false);
    }

    @Override
    protected @NotNull StatusBarWidget createInstance(@NotNull Project project) {
        return new CopilotStatusBarWidget(project);
    }

    @Override
    public @NonNls @NotNull String ID() {
        return WIDGET_ID;
    }

    @Override
    protected JPanel createComponent() {
        panel = new StatusBarPanel();
        return panel;
    }

    @Override
    protected void updateComponent(@NotNull WidgetState state) {
        // Any other state type skips the panel update and goes only to the superclass.
        if (state instanceof CopilotWidgetState) {
            updateComponentStatus((CopilotWidgetState) state);
        }
        super.updateComponent(state);
    }

    public void updateStatusImmediately() {
        if (copilotWidgetState != null) {
            updateComponentStatus(copilotWidgetState);
        }
    }

    private void updateComponentStatus(CopilotWidgetState custState) {
            // 更新panel的属性
            panel.setToolTipText(custState.getToolTip());
            panel.getIconLabel().setIcon(custState.getIcon());
            String text = fusionTitle != null ? custState.getText() : getUpdateDisplayText();
            panel.getIconLabel().setText(text);

            // 更新界面
            if (fusionTitle != null) {
                panel.loading(fusionTitle.contains(FusionTextUtils.LOADING_ICON));
            } else if (PluginUtils.isPluginAvailable()) {
                // Loading is re-queried here rather than read from the state, and is forced off
                // when the plugin is unavailable.
                boolean loading = StatusBarService.getInstance().isLoading(myProject);
                panel.loading(loading);
            } else {
                panel.loading(false);
            }
            // The card switch and the new label text both change layout, so revalidate and repaint
            // are needed for them to appear.
            panel.revalidate();
            panel.repaint();
    }


    /**
     * An expired or missing login shows login_expired if the login flag is set, else not_login.
     * With a healthy login and Copilot deactivated, a shortcut text "Alt+\" yields "Alt+\ "
     * followed by the trigger hint. Activated gives "". The no-completion message overrides either
     * of the last two.
     */
    private String getUpdateDisplayText() {
        boolean isLogin = GFCopilotService.getInstance().getCopilotLoginState().get();
        boolean isLoginHealthy = LspManager.getInstance().isLoginHealthy();
        if (!isLoginHealthy) {
            return isLogin ? LocaleManager.get("login_expired") : LocaleManager.get("not_login");
        }

        String tips = "";
        boolean activate = CopilotSettingsService.getInstance().isActivate();
        if (!activate) {
            String str = ShortCutUtils.getShortcutText("com.tencent.code.intel.action.inlay.TriggerCompletionAction", "");
            // A blank shortcut text skips the trigger hint and leaves the label with just that
            // text.
            if (!TextUtils.isBlank(str)) {
                tips = str + " " + LocaleManager.get("ui.statusbar.trigger");
            } else {
                tips = str;
            }
        }

        // Checked last, so it replaces any trigger hint; login problems have already returned
        // above.
        if (StatusBarService.getInstance().isNoCompletion(myProject)) {
            tips = LocaleManager.get("ui.statusbar.no.completion");
        }

        return tips;
    }


    /**
     * Holds two cards in a CardLayout: the status label and a LoadingPanel. Only one is visible at
     * a time.
     */
    public static class StatusBarPanel extends JPanel {
        private JBLabel iconLabel;

        private final String CARD_LOADING = "CARD_LOADING";
        private final String CARD_COPILOT_STATUS = "CARD_COPILOT_STATUS";


        private final LoadingPanel loadingPanel;
        private final CardLayout cardLayout = new CardLayout();

        public StatusBarPanel() {
            // 使用CardLayout布局管理器
            setLayout(cardLayout);

            // The initial text reflects login only; updateComponent overwrites text and icon on
            // the first refresh.
            String text = getStatusDisplayText();
            iconLabel = new JBLabel(text);
            iconLabel.setForeground(ColorUtils.getTextColor());
            iconLabel.setIcon(SdkIcons.COPILOT_SIGNUP);
            add(iconLabel, CARD_COPILOT_STATUS);

            loadingPanel = new LoadingPanel(50);
            loadingPanel.setOpaque(false);
            loadingPanel.setPgColor(JBColor.GRAY);
            loadingPanel.getIconLabel().setIcon(SdkIcons.COPILOT_ACTIVATE_10);
            add(loadingPanel, CARD_LOADING);

            // Restores the theme background whenever the pointer leaves the panel.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    setBackground(JBColor.background());
                }
            });

            // Starts on the status card with the loading animation stopped.
            loading(false);
        }

        private String getStatusDisplayText() {
            boolean isLogin = GFCopilotService.getInstance().getCopilotLoginState().get();
            boolean isLoginHealthy = LspManager.getInstance().isLoginHealthy();
            if (!isLoginHealthy) {
                return isLogin ? LocaleManager.get("login_expired") : LocaleManager.get("not_login");
            }
            return "";
        }

        /**
         * True resets the loading icon, shows the loading card and starts the animation. False
         * shows the status card and stops it.
         */
        public void loading(boolean needLoading) {
            if (needLoading) {
                loadingPanel.getIconLabel().setIcon(SdkIcons.COPILOT_ACTIVATE_10);
                cardLayout.show(this, CARD_LOADING);
                loadingPanel.start();
            } else {
                cardLayout.show(this, CARD_COPILOT_STATUS);
                loadingPanel.stop();
            }
        }

        public JBLabel getIconLabel() {
            return iconLabel;
        }
    }

    /**
     * Adds an icon to the platform's WidgetState so one object carries tooltip, text, enabled flag
     * and icon.
     */
    private static class CopilotWidgetState extends WidgetState {
        public CopilotWidgetState(String toolTip, String text, boolean actionEnabled, Icon statusIcon) {
            super(toolTip, text, actionEnabled);
            setIcon(statusIcon);
        }
    }

    /**
     * 更新panel状态
     */
    public void updateStatus() {
        // myStatusBar is null until the widget is installed in a status bar; refreshes before then
        // are ignored.
        if (this.myStatusBar == null) {
            return;
        }
        // update recomputes the widget state, then runs the callback, which asks the status bar to
        // refresh this widget by its ID.
        update(() -> this.myStatusBar.updateWidget(this.ID()));
    }
}
