/*
 * Builds a welcome panel with an icon, a bold title and an HTML text that greets the signed-in
 * user by name. The guide panel is built once in the constructor, and showGuild detaches or
 * re-attaches that same instance. Chat requests built here are not sent directly; they are handed
 * to the ObjectCallback given at construction, on the UI thread.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.callback.ObjectCallback;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Followup;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CredentialUtils;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.LanguageUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.SwingConstants;

import org.apache.http.util.TextUtils;
import org.jdesktop.swingx.VerticalLayout;

public class WelcomeComponent extends MessageComponent {

    private Project project;
    private static final int TEXT_AREA_GAP = 5;
    private JBPanel<?> guildPanel;

    /**
     * Receives chat trigger data from sendMessage; when it is null, nothing is passed on.
     */
    private ObjectCallback<ChatTriggerData> runnable;

    public WelcomeComponent(Project project, ObjectCallback<ChatTriggerData> runnable) {
        this.project = project;
        this.runnable = runnable;
        init();
    }

    private void init() {
        guildPanel = getGuildPanel();
        add(guildPanel);
        setFont(JBUI.Fonts.label());
    }

    /**
     * Always removes first and re-adds only when visible, so calling showGuild(true) twice still
     * leaves one copy; removing a panel that is not a child does nothing in Swing. updateUI
     * refreshes the look after the change.
     */
    public void showGuild(boolean visible) {
        remove(guildPanel);
        if (visible) {
            add(guildPanel);
        }
        updateUI();
    }

    /**
     * Stacks the parts vertically on the theme background: icon, 10px gap, title, 10px gap, HTML
     * text, 15px gap, inside an empty border of 30 top, 40 left, 10 bottom and 40 right.
     */
    private JBPanel<?> getGuildPanel() {
        JBPanel<?> totalPanel = new JBPanel().withBackground(ColorUtils.getBackgroundColor());
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.PAGE_AXIS));
        totalPanel.setAlignmentX(0.5f);
        JBPanel<?> errorContent = new JBPanel().withBackground(ColorUtils.getBackgroundColor());
        errorContent.setBorder(JBUI.Borders.empty(30, 40, 10, 40));
        errorContent.setLayout(new VerticalLayout());
        errorContent.add(new JBLabel(SdkIcons.COPILOT_CHAT_GUILD));
        errorContent.add(Box.createVerticalStrut(10));

        String userName = CredentialUtils.getName();
        if (TextUtils.isEmpty(userName)) {
            userName = CredentialUtils.getName();
        }
        JBLabel titleLb = new JBLabel(LocaleManager.get("ui.user.guide.file.name"));
        titleLb.setHorizontalAlignment(SwingConstants.CENTER);
        Font font = titleLb.getFont();
        // Keeps the label's font family but makes it bold at 16 points.
        font = font.deriveFont(Font.BOLD, 16f);
        titleLb.setFont(font);
        titleLb.setForeground(ColorUtils.getWhiteBlackColor());
        errorContent.add(titleLb);
        errorContent.add(Box.createVerticalStrut(10));

        HtmlEditorPanel editorPanel = new HtmlEditorPanel(project, "");
        String desc = "\u6211\u662f\u5fae\u4fe1\u652f\u4ed8\u5f00\u53d1\u52a9\u624b\uff0c\u53ef\u4ee5\u5e2e\u52a9\u4f60\u89e3\u51b3\u5bf9\u63a5\u5fae\u4fe1\u652f\u4ed8\u8fc7\u7a0b\u4e2d\u9047\u5230\u7684\u5404\u79cd\u95ee\u9898\uff0c\u5305\u62ec\u56de\u7b54\u95ee\u9898\u3001\u751f\u6210\u4ee3\u7801\u793a\u4f8b\u3001\u63d0\u4f9b\u4ee3\u7801\u4fee\u590d\u5efa\u8bae\u7b49\uff0c\u4ece\u800c\u63d0\u5347\u4f60\u7684\u5f00\u53d1\u8d28\u91cf\u548c\u6548\u7387\u3002<br><br>\u4f60\u53ef\u4ee5\u901a\u8fc7\u8f93\u5165\"@\"\u6765\u89e6\u53d1\u667a\u80fd\u4f53\uff0c\u4f8b\u5982 @wechatpay \u54a8\u8be2\u5fae\u4fe1\u652f\u4ed8\u76f8\u5173\u95ee\u9898\uff0c@guide \u83b7\u53d6\u5fae\u4fe1\u652f\u4ed8API\u5f00\u53d1\u6307\u5f15\u3002<br><br>\u53ef\u5c1d\u8bd5\u63d0\u51fa\u4ee5\u4e0b\u95ee\u9898\u5f00\u542f\u65c5\u7a0b\uff1a<br>1\u3001\u627e\u6587\u6863\uff1a[@wechatpay \u53d1\u4e00\u4e0bJSAPI\u652f\u4ed8\u6587\u6863](copilot://chat?prompt=@wechatpay%20\u53d1\u4e00\u4e0bJSAPI\u652f\u4ed8\u6587\u6863)<br>2\u3001\u95ee\u4e00\u95ee\uff1a[@wechatpay \u600e\u4e48\u63a5\u5165\u5546\u5bb6\u5238](copilot://chat?prompt=@wechatpay%20\u600e\u4e48\u63a5\u5165\u5546\u5bb6\u5238)<br>3\u3001\u5199\u4ee3\u7801\uff1a[@guide \u5546\u5bb6\u8f6c\u8d26](copilot://chat?prompt=@guide%20\u5546\u5bb6\u8f6c\u8d26)<br><br>\u5982\u679c\u5728\u4f7f\u7528\u8fc7\u7a0b\u4e2d\u9047\u5230\u95ee\u9898\u6216\u6709\u6539\u8fdb\u5efa\u8bae\uff0c\u6b22\u8fce\u901a\u8fc7 [\u5f00\u653e\u793e\u533a](https://developers.weixin.qq.com/community/pay) \u53cd\u9988\u3002";
        // Joins the pieces as "%s %s, %s": a greeting "Hello" with user name "dev" gives "Hello
        // dev, " followed by the fixed description text.
        editorPanel.addText(String.format("%s %s, %s", LocaleManager.get("hello"), userName, desc));
        errorContent.add(editorPanel);
        errorContent.add(Box.createVerticalStrut(15));
        totalPanel.add(errorContent);

        return totalPanel;
    }

    private ChatRoleComponent getHeader() {
        Icon icon = SdkIcons.COPILOT_CHAT_ROLE_SYSTEM;
        String text = LocaleManager.get("ui.chat.role.system");
        return new ChatRoleComponent(icon, text);
    }

    /**
     * Wraps the user name in bold tags and passes it as the argument of the localized welcome
     * template.
     */
    private String getWelcomeMessage() {
        String userName = "<b>" + CredentialUtils.getName() + "</b>";
        return LocaleManager.get("ui.chat.welcome.message", userName);
    }

    /**
     * Each guide string becomes a Followup whose third field holds the text, with the other fields
     * empty.
     */
    private List<Followup> getWelcomeFollowups() {
        List<Followup> followups = new ArrayList<>();
        followups.addAll(getUserGuides().stream().map(i -> new Followup("", "", i, "")).collect(Collectors.toList()));
        return followups;
    }

    private List<String> getUserGuides() {
        List<String> userGuides = new ArrayList<>();

        // The first guide is formatted with the language chosen for the current product.
        userGuides.add(LocaleManager.get("ui.chat.welcome.userGuider0", LanguageUtils.getLanguageByProduct()));
        userGuides.add(LocaleManager.get("ui.chat.welcome.userGuider1"));
        userGuides.add(LocaleManager.get("ui.chat.welcome.userGuider2"));
        return userGuides;
    }

    /**
     * Puts the issue feedback address from the product links into the localized link template by
     * replacing the literal text "url"; with no links the address is empty. String.replace swaps
     * every occurrence of "url" in the template, and the result ends with a fixed closing
     * punctuation character.
     */
    private String getFeedbackMessage() {
        Links links = ProductService.getInstance().getLinks();
        String issueFeedbackUrl = links != null ? links.getIssueFeedback() : "";
        String feedbackText = LocaleManager.get("ui.chat.welcome.feedback.text");
        String feedbackLink = LocaleManager.get("ui.chat.welcome.feedback.link").replace("url", issueFeedbackUrl);
        return feedbackText + feedbackLink + "。";
    }

    /**
     * Ignores the message while the project's conversation is running or when it is null, empty or
     * only whitespace. Otherwise it sends the message as a "normal" command with no agent,
     * together with the file info DocumentUtils returns for the project, and hands the data to the
     * callback on the UI thread.
     */
    private void sendMessage(String message) {
        if (CopilotToolWindowFactory.getConversation(project).isRunning() || TextUtils.isBlank(message)) {
            return;
        }
        String commandText = "normal";
        String agent = "";

        ThreadManager.getInstance().runUiThread(() -> {
            ChatTriggerData data = new ChatTriggerData(commandText, message, agent, DocumentUtils.getFileInfo(project, null), "user", "");
            if (runnable != null) {
                runnable.onResult(data);
            }
        });
    }
}
