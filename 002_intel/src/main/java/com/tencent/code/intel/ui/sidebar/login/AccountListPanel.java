/*
 * Shows a scrollable list of the user's accounts as clickable cards under a header with a back
 * link. Clicking a card logs in to that account on a background thread and reports through the
 * shared AccountChangeCallback. The back link either calls the same callback's onSelectAccount or,
 * when the plugin is logged out, replaces every tool-window tab with a fresh LoginPanel. Each card
 * carries its AccountInfo as a client property, so one listener factory serves all cards.
 */
package com.tencent.code.intel.ui.sidebar.login;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.JBColor;
import com.intellij.ui.RoundedLineBorder;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.impl.auth.AccountChangeCallback;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.pane.RoundedTransparentPanel;
import com.tencent.code.intel.ui.pane.VerticalScrollPane;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.ToolWindowTabHelper;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

import org.apache.http.util.TextUtils;

/**
 * Built entirely in the constructor; the account list is read once and the panel is not refreshed
 * if it changes later.
 */
public class AccountListPanel extends JBPanel {

    private Project project;

    /**
     * May be null or empty, in which case no list section is built and only the header shows.
     */
    private List<AccountInfo> accounts;

    /**
     * Reassigned by every createLicenseCard call, so after construction it refers only to the last
     * card built.
     */
    private RoundedTransparentPanel panCard;

    private JBPanel panContent;

    /**
     * Shared by the back link and by every card's login call.
     */
    private AccountChangeCallback accountChangeCallback;

    public AccountListPanel(Project project, List<AccountInfo> accounts, AccountChangeCallback accountChangeCallback) {
        this.project = project;
        this.accounts = accounts;
        this.accountChangeCallback = accountChangeCallback;
        setLayout(new BorderLayout());

        var panHeader = createHeaderPanel();
        add(panHeader, BorderLayout.NORTH);

        panContent = new JBPanel(new BorderLayout());

        // With no accounts the content panel stays empty but is still wrapped in the scroll pane,
        // so the layout does not change.
        if (!CollectionUtils.isEmpty(accounts)) {
            var panAccountList = createListPanel();
            panContent.add(panAccountList, BorderLayout.CENTER);
        }

        VerticalScrollPane scrollPane = new VerticalScrollPane(panContent);
        scrollPane.setBorder(JBUI.Borders.empty());
        add(scrollPane, BorderLayout.CENTER);
    }

    public JBPanel createHeaderPanel() {
        var panHeader = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        CompoundBorder border = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 1, 0, new JBColor(new Color(223, 225, 229), new Color(30, 31, 34))),
                JBUI.Borders.empty(13, 16));
        panHeader.setBorder(border);

        var labBack = new JBLabel(
                LocaleManager.get("ui.accounts.header.back"),
                SdkIcons.COPILOT_CARD_BACK,
                SwingConstants.LEFT);
        labBack.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labBack.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Tab managers are looked up per project; with no project or no registered manager
                // the click does nothing.
                ToolWindowTabHelper tabManager = project == null ? null : CopilotToolWindowFactory.tabManagerMap.get(project);
                if (tabManager == null) {
                    return;
                }
                var contentManager = tabManager.getContentManager();

                // Logged out: all tabs are removed and disposed (the true argument) and a login
                // panel becomes the only content, so the user cannot return to a list whose login
                // state is stale.
                if (!GFCopilotService.getInstance().getCopilotLoginState().get()) {
                    contentManager.removeAllContents(true);
                    var content = PluginUtils.getContentFactory().createContent(new LoginPanel(project), "", false);
                    contentManager.addContent(content);
                    return;
                }
                // Logged in: the owner of the callback decides what going back means.
                accountChangeCallback.onSelectAccount();
            }
        });
        panHeader.add(labBack);
        return panHeader;
    }

    public JBPanel createListPanel() {
        var panMain = new JBPanel();
        panMain.setLayout(new BoxLayout(panMain, BoxLayout.Y_AXIS));

        var labTitle = new JBLabel(LocaleManager.get("ui.login.wechat.account.list.title"));
        labTitle.setForeground(new JBColor(UIUtil.getLabelForeground(), new Color(0xFFFFFF)));
        labTitle.setFont(labTitle.getFont().deriveFont(Font.BOLD, 24));
        labTitle.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Fixed spacing: 93 px above the title and 32 px between title and cards.
        panMain.add(Box.createVerticalStrut(93));
        panMain.add(labTitle);
        panMain.add(Box.createVerticalStrut(32));

        // Cards stack from the top with an 8 px gap and 40 px side padding.
        var panList = new JBPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 8));
        panList.setBorder(JBUI.Borders.empty(0, 40));
        for (AccountInfo account : accounts) {
            var licenseCard = createLicenseCard(account);
            panList.add(licenseCard);
        }

        panMain.add(panList);
        return panMain;
    }

    public RoundedTransparentPanel createLicenseCard(AccountInfo accountInfo) {
        // Personal accounts are titled by nickname and others by enterprise name; getType() must
        // be non-null or equals throws.
        String titleName = accountInfo.getType()
                .equals(AccountInfo.AccountType.PERSONAL.getValue()) ? accountInfo.getNickname()
                : accountInfo.getEnterpriseName();
        // Falls back to the nickname when the enterprise user name is null or empty.
        String descName = TextUtils.isEmpty(accountInfo.getEnterpriseUserName()) ? accountInfo.getNickname()
                : accountInfo.getEnterpriseUserName();
        panCard = new RoundedTransparentPanel(4, 1.0f, ColorUtils.getCardBgColor());
        // Read back in createMouseListener to know which account was clicked.
        panCard.putClientProperty("accountInfo", accountInfo);
        panCard.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        panCard.setLayout(new BoxLayout(panCard, BoxLayout.X_AXIS));
        // Height is pinned to 58 px while width stretches; the 360 px minimum keeps the card from
        // collapsing in narrow windows.
        panCard.setSize(new Dimension(Integer.MAX_VALUE, 58));
        panCard.setPreferredSize(new Dimension(Integer.MAX_VALUE, 58));
        panCard.setMinimumSize(new Dimension(360, 58));
        panCard.setMaximumSize(new Dimension(Integer.MAX_VALUE, 58));

        var border = BorderFactory.createCompoundBorder(
                new RoundedLineBorder(ColorUtils.getCardBorderColor(), 4, 1),
                JBUI.Borders.empty(8, 12));
        panCard.setBorder(border);

        // 36 px square badge with glue on both sides, so the initial letter sits centred.
        int logoSize = 36;
        var roundedLogo = new RoundedTransparentPanel(logoSize, 1.0f, ColorUtils.getLogoBgColor());
        roundedLogo.setLayout(new BoxLayout(roundedLogo, BoxLayout.X_AXIS));
        roundedLogo.setBorder(JBUI.Borders.empty());

        roundedLogo.setSize(new Dimension(logoSize, logoSize));
        roundedLogo.setMinimumSize(new Dimension(logoSize, logoSize));
        roundedLogo.setMaximumSize(new Dimension(logoSize, logoSize));
        roundedLogo.setPreferredSize(new Dimension(logoSize, logoSize));
        roundedLogo.add(Box.createHorizontalGlue());

        // The first character of the title, upper-cased; titleName must be non-null and non-empty
        // for substring(0, 1).
        var labUserChar = new JBLabel(titleName.substring(0, 1).toUpperCase());
        labUserChar.setForeground(Color.white);
        labUserChar.setFont(labUserChar.getFont().deriveFont(Font.BOLD, 16.0f));
        roundedLogo.add(labUserChar);
        roundedLogo.add(Box.createHorizontalGlue());
        panCard.add(roundedLogo, BorderLayout.CENTER);

        var panInfo = new JBPanel();
        panInfo.setBorder(JBUI.Borders.empty());
        panInfo.setOpaque(false);
        panInfo.setLayout(new BoxLayout(panInfo, BoxLayout.Y_AXIS));
        panInfo.setBorder(JBUI.Borders.emptyLeft(12));

        var panUserInfo = new JBPanel();
        panUserInfo.setBorder(JBUI.Borders.empty());
        panUserInfo.setOpaque(false);
        panUserInfo.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        var labUserName = new JBLabel(titleName);

        // Titles over 20 characters are cut, e.g. a 23-character name shows its first 20 plus
        // "...", and the tooltip keeps the full text.
        if (titleName.length() > 20) {
            labUserName.setText(titleName.substring(0, Math.min(20, titleName.length())) + "...");
        } else {
            labUserName.setText(titleName);
        }
        labUserName.setToolTipText(titleName);
        forwardClicks(labUserName, panCard);
        labUserName.setFont(labUserName.getFont().deriveFont(14.0f));
        labUserName.setBorder(JBUI.Borders.emptyRight(8)); // 添加右边距
        panUserInfo.add(labUserName);

        var panFlag = new RoundedTransparentPanel(2, 1.0f, new JBColor(
                0xFFFFFF,
                0x4E5157
        ));
        panFlag.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panFlag.setBorder(JBUI.Borders.empty(3, 8));

        // The same personal-type test picks both the text and the colour: orange for personal,
        // blue for organisation.
        var labFlag = new JBLabel(accountInfo.getType().equals(AccountInfo.AccountType.PERSONAL.getValue())
                ? LocaleManager.get("ui.accounts.type.personal")
                : LocaleManager.get("ui.accounts.type.organization"));
        labFlag.setFont(labFlag.getFont().deriveFont(12f));

        labFlag.setForeground(accountInfo.getType().equals(AccountInfo.AccountType.PERSONAL.getValue())
                ? new Color(224, 136, 85)
                : new Color(117, 190, 255));
        panFlag.add(labFlag);
        panFlag.setBackground(new JBColor(new Color(78, 81, 87), new Color(78, 81, 87)));
        panUserInfo.add(panFlag);
        panInfo.add(panUserInfo, BorderLayout.NORTH);

        var panDesc = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panDesc.setOpaque(false);
        var labDesc = new JBLabel();
        // Normalised here so the length check and truncation below cannot hit null.
        descName = descName == null ? "" : descName;
        // Limit is 25 characters, e.g. a 30-character description shows 25 characters plus "...".
        if (descName.length() > 25) {
            labDesc.setText(descName.substring(0, Math.min(25, descName.length())) + "...");
        } else {
            labDesc.setText(descName);
        }
        labDesc.setToolTipText(descName == null ? "" : descName);
        forwardClicks(labDesc, panCard);
        labDesc.setForeground(new JBColor(0x868A91, 0x868A91));
        labDesc.setFont(labDesc.getFont().deriveFont(12.0f));
        panDesc.add(labDesc);
        panInfo.add(panDesc, BorderLayout.CENTER);

        panCard.add(panInfo);

        // Only an account flagged as last used gets the status label at the right edge of the
        // card.
        if (accountInfo.getLastLogin()) {
            var panStatus = new JBPanel();
            panStatus.setOpaque(false);
            panStatus.setLayout(new BorderLayout());
            panStatus.setBorder(JBUI.Borders.empty());

            var labStatus = new JBLabel(LocaleManager.get("ui.accounts.last.login"));
            panStatus.add(labStatus, BorderLayout.EAST);
            panCard.add(panStatus, BorderLayout.EAST);
        }

        // A separate listener instance per card; it finds its account through the client property,
        // not through a captured variable.
        panCard.addMouseListener(createMouseListener());
        return panCard;
    }

    private void forwardClicks(JBLabel label, RoundedTransparentPanel card) {
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                card.dispatchEvent(SwingUtilities.convertMouseEvent(label, e, card));
            }
        });
    }

    private MouseAdapter createMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The cast holds because this listener is only attached to cards built above.
                RoundedTransparentPanel panCard = (RoundedTransparentPanel) e.getComponent();
                AccountInfo accountInfo = (AccountInfo) panCard.getClientProperty("accountInfo");
                // A new auth manager is created per click, with its auth service set on the event
                // thread before the background task runs.
                TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
                tencentCloudAuthManager.setAuthService();
                // The login runs off the event thread; if the project's status bar already shows
                // loading, the click is dropped so logins cannot overlap.
                ThreadManager.getInstance().runThread(() -> {
                    if (StatusBarService.getInstance().isLoading(project)) {
                        return;
                    }
                    tencentCloudAuthManager.loginTo(accountInfo, accountChangeCallback);
                });
                // Consumed so the click does not also reach parent components.
                e.consume();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover swaps between the hover and normal card colours; mouseExited restores the
                // same colour used at construction.
                e.getComponent().setBackground(ColorUtils.getCardHoverBgColor());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(ColorUtils.getCardBgColor());
            }
        };
    }

}
