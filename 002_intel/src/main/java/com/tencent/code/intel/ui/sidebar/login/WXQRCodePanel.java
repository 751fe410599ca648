/*
 * Builds a sidebar login panel that stacks a title, a QR code with a translucent overlay, a
 * one-label tip row and two terms links over a theme-dependent background. The constructor reads
 * the terms links, builds the components and starts the first QR fetch from inside the layout
 * code. loadQRCode fetches the code bytes on a worker thread, then updates the icon, tip row and
 * overlay back on the UI runner. The auth callback either swaps the tool window content for an
 * account list or shows the expired overlay. Each overlay state puts a refresh label in the tip
 * row, and clicking it calls reloadQRCode; dispose stops the login status check.
 */
package com.tencent.code.intel.ui.sidebar.login;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBLayeredPane;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.auth.AuthCallback;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.pane.RoundImageIcon;
import com.tencent.code.intel.ui.pane.RoundedTransparentPanel;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.ToolWindowTabHelper;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.SwingConstants;

import org.apache.http.util.TextUtils;

/**
 * 侧边栏登录面板
 */
public class WXQRCodePanel extends JBPanel implements Disposable {

    /**
     * Only used to find this project's tab manager when login succeeds; if it is null, a
     * successful login changes nothing in the tool window.
     */
    private Project project;
    /**
     * One auth manager per panel; setAuthService is called on it before getQrcode, and dispose
     * stops the status check of the service that getQrcode started.
     */
    private TencentCloudAuthManager tencentCloudAuthManager;

    /**
     * The layered pane, the code panel, the overlay and the rounded code icon are all squares of
     * this size, 160 by 160.
     */
    private final int QRCODE_WIDTH = 160;

    private final Dimension QRCODE_PANEL_DIMENSION = new Dimension(QRCODE_WIDTH, QRCODE_WIDTH);
    private final Dimension QRCODE_ICON_DIMENSION = new Dimension(QRCODE_WIDTH, QRCODE_WIDTH);

    /**
     * Added to the palette layer above panQRCode, so making it visible covers the code with a
     * message.
     */
    private RoundedTransparentPanel panQRCode;   // 微信扫码面板
    private RoundedTransparentPanel panMask;     // 提示蒙版

    private ScheduledExecutorService schedule;

    private JBLabel labQRCode;
    private JBLayeredPane panLayered;
    private LinkLabel<String> labUserAgreement;
    private LinkLabel<String> labPrivatePolicy;
    /**
     * Always holds exactly one label: the info tip while a usable code is shown, otherwise the
     * refresh tip, since every swap calls removeAll before add.
     */
    private JBPanel panTips;

    /**
     * Both images stay null if loading fails, and paintComponent then draws no background.
     */
    private Image bgImageDark;
    private Image bgImageLight;
    /**
     * Both links stay null until setLinks finds a non-empty value; the link handlers do nothing
     * while a link is empty.
     */
    private String userAgreementLink;
    private String privatePolicyLink;


    public WXQRCodePanel(Project project) {

        this.project = project;
        this.tencentCloudAuthManager = new TencentCloudAuthManager(project);

        BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
        setLayout(boxLayout);
        // The 160-pixel top inset pushes the title down so the content starts below the top of the
        // background image.
        setBorder(JBUI.Borders.empty(160, 0, 0, 0));

        // The link handlers read these fields at click time, so the links only need to be set
        // before a click; reloadQRCode reads them again.
        setLinks();
        init();

        try {
            // If a resource is missing, the stream is null and ImageIO.read throws, which the
            // catch below logs; the light image is then not loaded either if the dark one failed.
            try (InputStream darkPicStream = this.getClass().getResourceAsStream("/icons/wechat/copilot_login_bg_image_dark.png")) {
                bgImageDark = ImageIO.read(darkPicStream);
            }
            try (InputStream lightPicStream = this.getClass().getResourceAsStream("/icons/wechat/copilot_login_bg_image_light.png")) {
                bgImageLight = ImageIO.read(lightPicStream);
            }
        } catch (Exception e) {
            LogManager.info(WXQRCodePanel.class, "get login background image failed, e: " + e);
        }
    }


    /**
     * Stacks the title, a 28-pixel gap, the QR pane, a 12-pixel gap, the tip row, a 24-pixel gap
     * and the terms row, top to bottom in the vertical BoxLayout set by the constructor.
     */
    private void init() {

        // 标题
        JBColor tipsColor = new JBColor(new Color(129, 133, 148), new Color(180, 184, 191));
        JBLabel labTitle = new JBLabel(LocaleManager.get("plugin.copilot.name"), SdkIcons.COPILOT_WX_LOGIN_LOGO, SwingConstants.LEFT);
        labTitle.setIconTextGap(12);
        labTitle.setFont(labTitle.getFont().deriveFont(Font.BOLD, 20f));
        // An X alignment of 0.5 centres the label horizontally in the vertical BoxLayout.
        labTitle.setAlignmentX(0.5F);
        labTitle.setForeground(ColorUtils.getWhiteBlackColor());

        // 提示
        panTips = new JBPanel();
        panTips.setOpaque(false);
        panTips.add(getInfoTips());
        // Caps the row at 18 pixels high so BoxLayout cannot stretch it into the extra vertical
        // space.
        panTips.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));
        panTips.setSize(new Dimension(Integer.MAX_VALUE, 18));

        // 协议
        JBPanel panTerms = new JBPanel();
        panTerms.setOpaque(false);
        JBLabel labTermsTip = new JBLabel(LocaleManager.get("ui.login.wechat.agreement"));
        labTermsTip.setFont(labTermsTip.getFont().deriveFont(12f));
        labTermsTip.setForeground(tipsColor);
        panTerms.add(labTermsTip);

        // 《用户协议》
        labUserAgreement = new LinkLabel(LocaleManager.get("ui.login.wechat.user.agreement"), null, (aSource, aLinkData) -> {
            if (!TextUtils.isEmpty(userAgreementLink)) {
                URLUtils.browse(userAgreementLink);
            }
        });
        panTerms.add(labUserAgreement);

        JBLabel labAnd = new JBLabel(LocaleManager.get("ui.login.wechat.user.with"));
        labAnd.setForeground(tipsColor);
        panTerms.add(labAnd);

        // 《隐私政策》
        labPrivatePolicy = new LinkLabel(LocaleManager.get("ui.login.wechat.private.policy"), null, (aSource, aLinkData) -> {
            if (!TextUtils.isEmpty(privatePolicyLink)) {
                URLUtils.browse(privatePolicyLink);
            }
        });
        panTerms.add(labPrivatePolicy);


        add(labTitle);
        add(Box.createVerticalStrut(28));
        add(getQRCodePanel());
        add(Box.createVerticalStrut(12));
        add(panTips);
        add(Box.createVerticalStrut(24));
        add(panTerms);
    }

    // 微信登录面板
    private JBLayeredPane getQRCodePanel() {

        // The layered pane does not size its children here, so it and every child get an explicit
        // 160 by 160 size through all four size setters.
        panLayered = new JBLayeredPane();
        panLayered.setSize(QRCODE_PANEL_DIMENSION);
        panLayered.setMinimumSize(QRCODE_PANEL_DIMENSION);
        panLayered.setMaximumSize(QRCODE_PANEL_DIMENSION);
        panLayered.setPreferredSize(QRCODE_PANEL_DIMENSION);

        // 蒙版
        panMask = createMaskPanel();
        // 二维码
        panQRCode = new RoundedTransparentPanel(4);
        panQRCode.setLayout(new BorderLayout());
        panQRCode.setAlignmentX(CENTER_ALIGNMENT);
        panQRCode.setPreferredSize(QRCODE_PANEL_DIMENSION);
        panQRCode.setMaximumSize(QRCODE_PANEL_DIMENSION);
        panQRCode.setMinimumSize(QRCODE_PANEL_DIMENSION);
        panQRCode.setSize(QRCODE_PANEL_DIMENSION);

        labQRCode = new JBLabel();
        panQRCode.add(labQRCode, BorderLayout.CENTER);
        // Starts the asynchronous fetch; the label stays empty until the worker's UI task sets the
        // icon.
        loadQRCode();

        // 图层覆盖
        panLayered.add(panQRCode, JBLayeredPane.DEFAULT_LAYER);
        panLayered.add(panMask, JBLayeredPane.PALETTE_LAYER);

        return panLayered;
    }

    /**
     * 创建蒙版面板（各种提示）
     *
     * @return 蒙版面板
     */
    private RoundedTransparentPanel createMaskPanel() {
        // Black in both themes at 0.8 opacity, with the same corner radius of 4 as the code panel;
        // it starts hidden until a state method shows it.
        panMask = new RoundedTransparentPanel(4, 0.8f, new JBColor(Gray._0, Gray._0));
        panMask.setVisible(false);
        panMask.setLayout(new BoxLayout(panMask, BoxLayout.Y_AXIS));
        panMask.setPreferredSize(QRCODE_PANEL_DIMENSION);
        panMask.setMaximumSize(QRCODE_PANEL_DIMENSION);
        panMask.setMinimumSize(QRCODE_PANEL_DIMENSION);
        panMask.setSize(QRCODE_PANEL_DIMENSION);
        panMask.setAlignmentX(0.5F);

        return panMask;
    }

    // 获取二维码失败
    private void setQRCodeErrorContent() {
        // Shows the fetch error message on the overlay and replaces the info tip with the refresh
        // tip so the user can retry.
        ThreadManager.getInstance().runUiThread(() -> {
            JBPanel panContent = getScanCodeResultContent(SdkIcons.COPILOT_WECHAT_INFO, LocaleManager.get("ui.login.wechat.qrcode.error"));
            panTips.removeAll();
            panTips.add(getRefreshTips());
            panMask.removeAll();
            panMask.add(panContent);
            panMask.setVisible(true);
            panMask.revalidate();
            panMask.repaint();
        });
    }

    // 二维码过期
    public void setCodeExpiredContent() {
        // Called from the auth callback's onQRCodeExpired, so all Swing changes are queued through
        // runUiThread rather than made on the callback's thread.
        ThreadManager.getInstance().runUiThread(() -> {
            panMask.setVisible(false);
            JBPanel panContent = getScanCodeResultContent(SdkIcons.COPILOT_WECHAT_INFO, LocaleManager.get("ui.login.wechat.qrcode.expired"));
            panTips.removeAll();
            panTips.add(getRefreshTips());
            panMask.removeAll();
            panMask.add(panContent);
            panMask.setVisible(true);
            panMask.revalidate();
            panMask.repaint();
        });
    }

    // 扫码成功
    public void setScanSuccessContent() {
        // The scan-success overlay also swaps in the refresh tip, so the user can still request a
        // new code.
        ThreadManager.getInstance().runUiThread(() -> {
            JBPanel panContent = getScanCodeResultContent(SdkIcons.COPILOT_WECHAT_SCAN_SUCCESS, LocaleManager.get("ui.login.wechat.scan.success"));
            panTips.removeAll();
            panTips.add(getRefreshTips());
            panMask.removeAll();
            panMask.add(panContent);
            panMask.setVisible(true);
            panMask.revalidate();
            panMask.repaint();
        });
    }

    // 登录失败
    public void setLoginFailedContent() {
        ThreadManager.getInstance().runUiThread(() -> {
            JBPanel panContent = getScanCodeResultContent(SdkIcons.COPILOT_WECHAT_INFO, LocaleManager.get("ui.login.wechat.failed"));
            panTips.removeAll();
            panTips.add(getRefreshTips());
            panMask.removeAll();
            panMask.add(panContent);
            panMask.setVisible(true);
            panMask.revalidate();
            panMask.repaint();
        });
    }


    /**
     * 获取刷新按钮提示
     *
     * @return 刷新提示
     */
    private JBLabel getRefreshTips() {
        // Each call builds a new label and listener; the previous one is dropped when
        // panTips.removeAll runs.
        JBLabel labTips = new JBLabel(LocaleManager.get("ui.login.wechat.qrcode.refresh"), SdkIcons.COPILOT_QRCODE_REFRESH, SwingConstants.LEFT);
        labTips.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labTips.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Refetches the code and rereads the terms links.
                reloadQRCode();
            }
        });
        return labTips;
    }


    /**
     * 获取信息提示
     *
     * @return 提示
     */
    private JBLabel getInfoTips() {
        JBLabel labTips = new JBLabel(LocaleManager.get("ui.login.wechat.tips"), SdkIcons.COPILOT_WECHAT, SwingConstants.LEFT);
        labTips.setFont(labTips.getFont().deriveFont(14f));
        labTips.setAlignmentX(0.5F);

        return labTips;
    }

    /**
     * 获取扫码结果面板
     *
     * @return JBPanel
     */
    private JBPanel getScanCodeResultContent(Icon icon, String info) {

        // The vertical glue above the icon and below the text splits the spare height evenly,
        // centring the icon, gap and message inside the 160-pixel overlay.
        JBPanel panContent = new JBPanel();
        panContent.setOpaque(false);
        panContent.setLayout(new BoxLayout(panContent, BoxLayout.Y_AXIS));
        panContent.setAlignmentX(0.5F);

        JBLabel labRefreshIcon = new JBLabel(icon);
        labRefreshIcon.setAlignmentX(0.5F);

        panContent.add(Box.createVerticalGlue());
        panContent.add(labRefreshIcon);

        JBLabel labInfo = new JBLabel(info);
        labInfo.setFont(labInfo.getFont().deriveFont(14f));
        labInfo.setForeground(Color.WHITE);
        labInfo.setAlignmentX(0.5F);
        panContent.add(Box.createVerticalStrut(12));
        panContent.add(labInfo);
        panContent.add(Box.createVerticalGlue());

        return panContent;
    }


    /**
     * 加载二维码
     */
    public void loadQRCode() {

        // 如果已经登录
        if (GFCopilotService.getInstance().getCopilotLoginState().get()) {
            return;
        }
        // getQrcode returns the bytes directly, so it runs on a worker thread, and every Swing
        // change it triggers is posted back through runUiThread.
        ThreadManager.getInstance().runThread(() -> {
            tencentCloudAuthManager.setAuthService();
            // The callback outlives this call: success and expiry events arrive later, separately
            // from the returned bytes.
            byte[] qrCodeBytes = tencentCloudAuthManager.getQrcode(new AuthCallback<List<AccountInfo>>() {
                @Override
                public void onAuthSucceed(List<AccountInfo> param) {
                    ThreadManager.getInstance().runUiThread(() -> {
                        // Nothing happens if the project is null or no tab manager is registered
                        // for it.
                        ToolWindowTabHelper tabManager = project == null ? null : CopilotToolWindowFactory.tabManagerMap.get(project);
                        if (tabManager == null) {
                            return;
                        }
                        ContentManager contentManager = tabManager.getContentManager();
                        // Passing true asks the content manager to dispose the contents it removes
                        // before the account list is added as the only tab.
                        contentManager.removeAllContents(true);
                        Content content = PluginUtils.getContentFactory().createContent(new AccountListPanel(project, param, null), "", false);
                        contentManager.addContent(content);
                    });
                }

                @Override
                public void onTraceEnd() {

                }

                @Override
                public void onQRCodeExpired() {
                    // Only shows the expired overlay; a new code is fetched only when the user
                    // clicks the refresh tip.
                    setCodeExpiredContent();

                }
            });

            ThreadManager.getInstance().runUiThread(() -> {
                // Null bytes mean the fetch failed, so the code area shows the error overlay
                // instead of an icon.
                if (qrCodeBytes == null) {
                    setQRCodeErrorContent();
                    panMask.setVisible(true);
                } else {
                    // The icon is 160 by 160 with corner radius 4, matching the code panel it
                    // fills.
                    RoundImageIcon roundImageIcon = new RoundImageIcon(qrCodeBytes, QRCODE_WIDTH, QRCODE_WIDTH, 4);

                    labQRCode.setIcon(roundImageIcon);

                    //页面刷新
                    panTips.removeAll();
                    panTips.add(getInfoTips());
                    // Hiding the overlay uncovers the new code after a refresh from any overlay
                    // state.
                    panMask.setVisible(false);
                }
            });
        });
    }


    public void reloadQRCode() {
        loadQRCode();
        setLinks();
    }


    private void setLinks() {
        Links links = ProductService.getInstance().getLinks();
        // An empty or missing value keeps the link that was stored before.
        if (links != null && !org.apache.http.util.TextUtils.isEmpty(links.getTermsOfService())) {
            userAgreementLink = links.getTermsOfService();
        }
        if (links != null && !org.apache.http.util.TextUtils.isEmpty(links.getPrivacyPolicy())) {
            privatePolicyLink = links.getPrivacyPolicy();
        }
    }


    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The image is chosen on every paint, so a theme change takes effect on the next repaint.
        Image background = ColorUtils.isDarkStyle() ? bgImageDark : bgImageLight;
        if (background != null) {
            // The image is rescaled on every paint to 600 pixels wider than the panel and drawn
            // from x -180 and y -height/2. For example, a 400 by 800 panel draws a 1000 by 800
            // image spanning x -180 to 820 and y -400 to 400, so only the lower half of the image
            // shows.
            background = background.getScaledInstance(getWidth() + 600, getHeight(), Image.SCALE_SMOOTH);
            g.drawImage(background, -180, -1 * (getHeight() / 2), getWidth() + 600, getHeight(), this);
        }
    }


    @Override
    public void dispose() {
        try {
            // Stops the service loadQRCode set; any exception is only logged, so dispose never
            // throws.
            tencentCloudAuthManager.disposeCheckLoginStatus();
        } catch (Exception e) {
            LogManager.info(WXQRCodePanel.class, "WXQRCodePanel dispose failed");
        }
    }


}
