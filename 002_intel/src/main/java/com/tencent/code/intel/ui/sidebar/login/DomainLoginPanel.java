/*
 * Builds a sign-in screen where the user types a domain prefix, which is joined to a suffix
 * supplied by ProductService to form a custom endpoint before cloud login starts. The constructor
 * reads the agreement and privacy link targets, builds the components, and then loads two
 * background images that paintComponent chooses between by theme. On each click, the login
 * listener checks the typed prefix and saves the derived endpoint in settings. It then
 * reinitialises telemetry and calls setAuthService followed by login on the auth manager this
 * panel owns. dispose calls disposeCheckLoginStatus on that same manager.
 */
package com.tencent.code.intel.ui.sidebar.login;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.pane.GradientRoundedButton;
import com.tencent.code.intel.ui.pane.RoundedLineBorder;
import com.tencent.code.intel.ui.pane.RoundedTransparentPanel;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.URLUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;

import org.apache.http.util.TextUtils;
import org.jdesktop.swingx.VerticalLayout;

public class DomainLoginPanel extends JBPanel implements Disposable {

    private Project project;
    private LinkLabel<String> labUserAgreement;
    private LinkLabel<String> labPrivatePolicy;
    private Image bgImageDark;
    private Image bgImageLight;
    /**
     * Stays null unless setLinks finds a non-empty value; the link handler checks for empty, so a
     * click then does nothing.
     */
    private String userAgreementLink;
    private String privatePolicyLink;
    /**
     * Holds only the domain prefix; the suffix is shown in a separate label and appended when
     * login runs.
     */
    private JBTextField txtDomain;
    private RoundedTransparentPanel panDomainSet;
    private TencentCloudAuthManager tencentCloudAuthManager;
    /**
     * JBColor uses the first colour in light themes and the second in dark themes.
     */
    private static final JBColor tipsColor = new JBColor(new Color(0x818594), new Color(0xB4B8BF));
    private static final JBColor inputBorderColor = new JBColor(new Color(0xB4B8BF), new Color(0x3C3C3C));

    public DomainLoginPanel(Project project) {
        this.project = project;
        setBorder(JBUI.Borders.empty(160, 80, 0, 80));
        setLayout(new VerticalLayout());
        // One auth manager per panel, shared by the login button listener and dispose.
        tencentCloudAuthManager = new TencentCloudAuthManager(project);
        setLinks();
        init();

        // Runs after init, so a failure here leaves the components intact. A missing resource
        // gives a null stream, which ImageIO.read rejects with an exception. The catch logs it and
        // leaves the image null, so paintComponent skips drawing. If the dark image fails, the
        // light image is never attempted.
        try {
            // 使用输入流读取图片，即使打成jar依旧能读取
            try (InputStream darkPicStream = getClass().getResourceAsStream("/icons/wechat/copilot_login_bg_image_dark.png")) {
                bgImageDark = ImageIO.read(darkPicStream);
            }
            try (InputStream lightPicStream = getClass().getResourceAsStream("/icons/wechat/copilot_login_bg_image_light.png")) {
                bgImageLight = ImageIO.read(lightPicStream);
            }
        } catch (Exception e) {
            LogManager.info(DomainLoginPanel.class, "get login background image failed, e: " + e);
        }
    }

    public void init() {
        // 添加图标和标题
        JBLabel labTitle = new JBLabel(LocaleManager.get("plugin.copilot.name"), SdkIcons.COPILOT_WX_LOGIN_LOGO, SwingConstants.LEFT);
        labTitle.setIconTextGap(12);  // 设置图标和文字之间的间隔
        labTitle.setFont(labTitle.getFont().deriveFont(Font.BOLD, 20.0F));
        labTitle.setAlignmentX(Component.CENTER_ALIGNMENT);
        labTitle.setHorizontalAlignment(SwingConstants.CENTER);
        labTitle.setForeground(ColorUtils.getWhiteBlackColor());
        // Alpha 0 in both themes gives a fully transparent background.
        labTitle.setBackground(new JBColor(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0)));

        // 添加副标题
        JBLabel labSubTitle = new JBLabel(LocaleManager.get("ui.login.sso.title"));
        labSubTitle.setFont(labSubTitle.getFont().deriveFont(Font.BOLD, 16.0F));
        labSubTitle.setAlignmentX(Component.CENTER_ALIGNMENT);
        labSubTitle.setHorizontalAlignment(SwingConstants.CENTER);
        labSubTitle.setForeground(ColorUtils.getWhiteBlackColor());
        labSubTitle.setBackground(new JBColor(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0)));


        GradientRoundedButton btnLogin = new GradientRoundedButton(LocaleManager.get("ui.login.action.name"), 8, 78, 30);
        btnLogin.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnLogin.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Asks for the widest possible width at a fixed 32px height.
        btnLogin.setPreferredSize(new Dimension(Integer.MAX_VALUE, 32));
        btnLogin.addActionListener(createLoginActionListener());
        btnLogin.setBackground(new JBColor(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0)));

        // 添加用户协议和隐私政策（水平相连）
        JBPanel panTerms = new JBPanel();
        panTerms.setOpaque(false);
        // 使用JBLabel来显示文本
        JBLabel labTermsTip = new JBLabel(LocaleManager.get("ui.login.wechat.agreement"));
        labTermsTip.setFont(labTermsTip.getFont().deriveFont(12.0F));
        labTermsTip.setForeground(tipsColor);
        panTerms.add(labTermsTip);

        // 添加带链接的"用户协议"
        this.labUserAgreement = new LinkLabel<>(LocaleManager.get("ui.login.wechat.user.agreement"), null, (aSource, aLinkData) -> {
            if (!TextUtils.isEmpty(userAgreementLink)) {
                URLUtils.browse(userAgreementLink);
            }
        });
        panTerms.add(labUserAgreement);  // 在同一行添加链接

        // 添加"和"
        JBLabel labAnd = new JBLabel(LocaleManager.get("ui.login.wechat.user.with"));
        labAnd.setForeground(tipsColor);  // 设置为灰色
        panTerms.add(labAnd);

        // 添加带链接的"隐私政策"
        this.labPrivatePolicy = new LinkLabel<>(LocaleManager.get("ui.login.wechat.private.policy"), null, (aSource, aLinkData) -> {
            if (!TextUtils.isEmpty(privatePolicyLink)) {
                URLUtils.browse(privatePolicyLink);
            }
        });
        panTerms.add(labPrivatePolicy);  // 在同一行添加链接

        // 将所有组件添加到panel中
        add(labTitle);
        add(Box.createVerticalStrut(64));  // 标题和副标题之间添加间隔
        add(labSubTitle);
        add(Box.createVerticalStrut(24));  // 副标题和域名输入框之间添加间隔
        add(getDomainSetPanel());
        add(Box.createVerticalStrut(48));  // 添加空白间隔
        add(btnLogin);
        add(Box.createVerticalStrut(24));  // 添加空白间隔
        add(panTerms);
    }

    /**
     * Builds a pinned 300x38 row: the text field, an 8px gap, a 1px separator, another 8px gap,
     * and the suffix label. It also assigns the panDomainSet and txtDomain fields, which the login
     * listener reads when clicked.
     */
    private RoundedTransparentPanel getDomainSetPanel() {
        // The separator painted below uses this local colour, not the static field of the same
        // name.
        JBColor inputBorderColor = new JBColor(new Color(0xADAEB2), new Color(0x939497));
        panDomainSet = new RoundedTransparentPanel(4);
        panDomainSet.setLayout(new BoxLayout(panDomainSet, BoxLayout.X_AXIS));

        CompoundBorder border = BorderFactory.createCompoundBorder(new RoundedLineBorder(inputBorderColor, 1, true, 4), JBUI.Borders.empty(6));
        panDomainSet.setBorder(border);

        // The same size is used as preferred, minimum and maximum, so the row keeps its width even
        // when the panel is wider.
        Dimension dimension = new Dimension(300, 38);
        panDomainSet.setPreferredSize(dimension);
        panDomainSet.setMinimumSize(dimension);
        panDomainSet.setMaximumSize(dimension);
        panDomainSet.setSize(dimension);

        panDomainSet.setBackground(new JBColor(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0)));

        // An empty paintBorder override, together with a null border, leaves the rounded panel
        // border as the only visible outline.
        txtDomain = new JBTextField(1) {
            protected void paintBorder(Graphics g) {
                // 去掉输入框的原始边框
            }
        };
        txtDomain.setOpaque(false);
        txtDomain.setBackground(new JBColor(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0)));
        txtDomain.getEmptyText().setText(LocaleManager.get("ui.login.domain.prefix.empty"));
        txtDomain.setBorder(null);
        txtDomain.setSize(new Dimension(100, 30));

        JSeparator separator = new JSeparator(SwingConstants.VERTICAL) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.setColor(inputBorderColor);
                // Fills the whole clip area, so the separator appears as a solid line in the box's
                // border colour.
                g.fillRect(0, 0, g.getClipBounds().width, g.getClipBounds().height);
            }
        };
        Dimension separatorSize = new Dimension(1, 30);
        separator.setPreferredSize(separatorSize);
        separator.setMinimumSize(separatorSize);
        separator.setMaximumSize(separatorSize);
        separator.setSize(separatorSize);
        // The login listener calls getDomainSuffix again, so the label and the built endpoint use
        // the same source.
        JBLabel labSuffix = new JBLabel(ProductService.getInstance().getDomainSuffix());
        labSuffix.setFont(labSuffix.getFont().deriveFont(14.0F));
        labSuffix.setBorder(null);
        panDomainSet.add(txtDomain);
        panDomainSet.add(Box.createHorizontalStrut(8));
        panDomainSet.add(separator);
        panDomainSet.add(Box.createHorizontalStrut(8));
        panDomainSet.add(labSuffix);
        return panDomainSet;
    }

    /**
     * Copies only non-empty values; if links is null, both fields stay null.
     */
    private void setLinks() {
        Links links = ProductService.getInstance().getLinks();
        if (links != null && !TextUtils.isEmpty(links.getTermsOfService())) {
            userAgreementLink = links.getTermsOfService();
        }
        if (links != null && !TextUtils.isEmpty(links.getPrivacyPolicy())) {
            privatePolicyLink = links.getPrivacyPolicy();
        }
    }

    private ActionListener createLoginActionListener() {
        return e -> {
            // The blank check and the underscore check both run on the untrimmed text; either
            // failure shows an error notification and stops.
            if (TextUtils.isBlank(txtDomain.getText())) {
                NotificationService.getInstance().showLoginErrInfo(project, LocaleManager.get("ui.login.domain.error.empty"), false);
                return;
            }
            if (containsUnderscore(txtDomain.getText())) {
                NotificationService.getInstance().showLoginErrInfo(project, LocaleManager.get("ui.login.domain.error.regex"), false);
                return;
            }
            // Trimmed prefix plus suffix; for example, " foo " with suffix S becomes "foo"
            // followed by S.
            String customDomain = txtDomain.getText().trim() + ProductService.getInstance().getDomainSuffix();
            String customEndpoint = URLUtils.getCustomEndpointByDomain(customDomain);
            // The endpoint is saved before the telemetry client is reinitialised and the auth
            // service is reset, and only then does login start.
            CopilotSettingsService.getInstance().setCustomEndpoint(customEndpoint);
            TelemetryService.getInstance().initClient();
            tencentCloudAuthManager.setAuthService();
            tencentCloudAuthManager.login();
        };
    }

    @Override
    public void dispose() {
        try {
            tencentCloudAuthManager.disposeCheckLoginStatus();
        } catch (Exception e) {
            LogManager.info(DomainLoginPanel.class, "domain login panel dispose failed");
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The image is chosen on every paint, so a theme change shows up on the next repaint.
        Image background = ColorUtils.isDarkStyle()? bgImageDark : bgImageLight;
        if (background != null) {
            // Scales to panel width plus 600 at full height, drawn 180px to the left and half a
            // height up. For example, a 400x800 panel draws a 1000x800 image at (-180, -400), so
            // only part of it is visible. The scaling runs on every repaint.
            background = background.getScaledInstance(getWidth() + 600, getHeight(), Image.SCALE_SMOOTH);
            g.drawImage(background, -180, -1 * (getHeight() / 2), getWidth() + 600, getHeight(), this);
        }
    }

    /**
     * Returns true on the first underscore found: "a_b" gives true and "ab" gives false. The
     * pattern is compiled on each call, and a null argument would throw from matcher.
     */
    public static boolean containsUnderscore(String str) {
        Pattern pattern = Pattern.compile("_");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

}
