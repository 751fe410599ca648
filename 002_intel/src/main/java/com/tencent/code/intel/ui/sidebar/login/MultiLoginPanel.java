/*
 * Hosts a QR code panel and a domain login panel as two cards, with a toggle button underneath.
 * The saved SSO flag picks which card shows first. The button is always labelled with the method
 * not currently shown, and a click switches card, updates the saved flag and relabels the button.
 * Switching to QR first resets the custom endpoint and then reloads the QR code.
 */
package com.tencent.code.intel.ui.sidebar.login;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.auth.TencentCloudDomainService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.pane.MoreOptionsPanel;
import com.tencent.code.intel.ui.pane.OrdinaryRoundedButton;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;

import org.jdesktop.swingx.VerticalLayout;

public class MultiLoginPanel extends JBPanel implements Disposable {

    private Project project;
    private WXQRCodePanel wxQRCodePanel;
    private DomainLoginPanel domainLoginPanel;
    // 定义 CardLayout 布局
    private CardLayout cardLayout;
    private JBPanel cardPanel;
    private OrdinaryRoundedButton btnLogin;  // 登录按钮

    // CardLayout 使用的字符串常量，用于标识不同的面板
    private final String WXQRCodePanel = "WXQRCodePanel";
    private final String DomainLoginPanel = "DomainLoginPanel";
    /**
     * Always one of the two card names; the click handler uses it to decide which way to switch.
     */
    private String currentCard;
    /**
     * Names the login method that a click switches to.
     */
    private String currentBtnText;
    private TencentCloudDomainService tencentCloudDomainService;

    public MultiLoginPanel(Project project) {
        this.project = project;
        // When SSO is enabled, the domain card shows first and the button offers the QR method
        // title.
        currentCard = CopilotSettingsService.getInstance().isLoginSSOEnable() ? DomainLoginPanel : WXQRCodePanel;
        currentBtnText = CopilotSettingsService.getInstance().isLoginSSOEnable() ? LocaleManager.get("ui.login.wechat.title") : LocaleManager.get("ui.login.sso.title");
        tencentCloudDomainService = new TencentCloudDomainService(project);
        // 初始化 CardLayout 和 CardPanel
        cardLayout = new CardLayout();
        cardPanel = new JBPanel(cardLayout);

        // 创建两个面板，分别为 WXQRCodePanel 和 DomainLoginPanel
        this.wxQRCodePanel = new WXQRCodePanel(project);
        // Both panels are built up front, so both constructors run whatever the initial card is.
        this.domainLoginPanel = new DomainLoginPanel(project);

        // 将这两个面板添加到 cardPanel 中，并为它们指定名称
        cardPanel.add(wxQRCodePanel, WXQRCodePanel);
        cardPanel.add(domainLoginPanel, DomainLoginPanel);

        // 设置初始显示的面板
        setLayout(new BorderLayout());
        add(cardPanel, BorderLayout.CENTER);
        cardLayout.show(cardPanel, currentCard);  // 按设置中保存的登录方式显示


        // A column pinned to the bottom of the BorderLayout, below the cards.
        JBPanel<?> bottomPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.PAGE_AXIS));
        bottomPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        JBPanel<?> innerPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        innerPanel.setBorder(JBUI.Borders.empty(30, 60, 10, 60));
        innerPanel.setLayout(new VerticalLayout());
        innerPanel.add(Box.createVerticalStrut(10));  // 添加间隔

        // 创建更多选项面板和切换登录方式的按钮
        MoreOptionsPanel moreOptionsPanel = new MoreOptionsPanel(LocaleManager.get("ui.login.more.options"));
        btnLogin = new OrdinaryRoundedButton(currentBtnText, 8);
        btnLogin.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnLogin.setAlignmentX(Component.CENTER_ALIGNMENT);
        btnLogin.setPreferredSize(new Dimension(Integer.MAX_VALUE, 32));
        btnLogin.addActionListener(createLoginActionListener());
        innerPanel.add(moreOptionsPanel);
        innerPanel.add(Box.createVerticalStrut(16));  // 添加间隔
        innerPanel.add(btnLogin, BorderLayout.CENTER);
        innerPanel.add(Box.createVerticalStrut(45));  // 添加间隔
        bottomPanel.add(innerPanel);
        add(bottomPanel, BorderLayout.SOUTH);

    }

    /**
     * Forwards disposal to the QR panel when it exists.
     */
    @Override
    public void dispose() {
        if (wxQRCodePanel != null) {
            wxQRCodePanel.dispose();
        }
    }

    private ActionListener createLoginActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The endpoint is cleared on every click, before either branch runs.
                CopilotSettingsService.getInstance().setCustomEndpoint(null);
                if (WXQRCodePanel.equals(currentCard)) {
                    // 切换到域名（SSO）登录
                    toggleCardAndView(DomainLoginPanel, LocaleManager.get("ui.login.wechat.title"), true);
                } else {
                    // 切换到微信二维码登录
                    CopilotSettingsService.getInstance().setCustomEndpoint(null);
                    // The domain service sets the endpoint for the QR flow before the card
                    // switches and the QR code loads.
                    tencentCloudDomainService.setCustomEndpoint();
                    toggleCardAndView(WXQRCodePanel, LocaleManager.get("ui.login.sso.title"), false);
                    wxQRCodePanel.loadQRCode();
                }
            }
        };
    }

    /**
     * Saves the flag first (true means domain/SSO login), then shows the card. It keeps
     * currentCard in step with the visible card so the next click takes the opposite branch.
     */
    private void toggleCardAndView(String newCard, String buttonText, Boolean isLogin) {
        CopilotSettingsService.getInstance().setLoginSSOEnable(isLogin);
        cardLayout.show(cardPanel, newCard);
        currentCard = newCard;
        currentBtnText = buttonText;
        btnLogin.setText(currentBtnText);
    }

    public WXQRCodePanel getWxQRCodePanel() {
        return wxQRCodePanel;
    }

    /**
     * Returns the domain card's panel, which is created in the constructor and never null
     * afterwards.
     */
    public DomainLoginPanel getDomainLoginPanel() {
        return domainLoginPanel;
    }
}
