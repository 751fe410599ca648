/*
 * Builds the vertical chat transcript for one project. Messages, time labels, tips and spacers are
 * stacked as rows in a BoxLayout, and that stack is wrapped in a VerticalScrollPane that
 * getComponent returns. Every public show method queues its work through ThreadManager and ends
 * with refresh and usually scrollToBottom, so a new row is laid out and brought into view. The
 * most recent assistant bubble is kept in responseCodeScrollPanel, so streamed chunks, error tips,
 * regenerate and star-score changes all target that one bubble. The listeners and callbacks stored
 * through the setters are wired only into response bubbles created after they are set.
 */
package com.tencent.code.intel.ui.sidebar.conversation.swing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.item.MarkdownMessage;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.pane.RoundLabel;
import com.tencent.code.intel.ui.pane.RoundPanel;
import com.tencent.code.intel.ui.pane.VerticalScrollPane;
import com.tencent.code.intel.ui.sidebar.conversation.bean.AuthBean;
import com.tencent.code.intel.util.CredentialUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.http.util.TextUtils;

public class RootScrollPanel extends ScrollablePanel {

    /**
     * Scroll pane wrapping this panel. It is also passed into every CodeScrollPanel, and
     * scrollToBottom is delegated to it.
     */
    private VerticalScrollPane rootPane;
    private Project project;
    /**
     * True only while the landing guide occupies the panel. dismissGuild checks it so that later
     * messages do not wipe real conversation rows.
     */
    private boolean isGuildShowing = false;
    /**
     * Bubble of the newest assistant reply. It is replaced whenever a response with a different
     * message id arrives, and stays null until the first one.
     */
    private CodeScrollPanel responseCodeScrollPanel;
    private CodeScrollPanel.ReGenerateListener reGenerateListener;
    private CodeScrollPanel.StarScoreListener starScoreListener;

    private MarkdownPanel.InsertCodeCallback insertCodeCallback;
    private MarkdownPanel.CopyCallback copyCallback;

    private CodeScrollPanel.FileRefListener fileRefListener;

    private AuthBean authBean;
    /**
     * Built with true by the one-argument constructor and with false when an AuthBean is supplied.
     */
    private MessageHandler messageHandler;

    public RootScrollPanel(Project project) {
        init(project);
        messageHandler = new MessageHandler(project, true);
    }

    public RootScrollPanel(Project project,AuthBean authBean){
        // Chains to the one-argument constructor, then replaces the MessageHandler built there.
        // With an AuthBean the flag therefore always ends as false.
        this(project);
        this.authBean = authBean;
        messageHandler = new MessageHandler(project, false);
    }

    private void init(Project project) {
        this.project = project;
        // vertical
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The scroll pane must be created after the layout is set, because it wraps this panel as
        // its view.
        rootPane = new VerticalScrollPane(this);
        rootPane.setBorder(JBUI.Borders.empty(0, 8));
    }

    /**
     * Clears the panel and shows only the landing guide: a 40px gap, the image, a 20px gap, then
     * the localized title and content.
     */
    public void showGuild() {
        ThreadManager.getInstance().runUiThreadSave(()->{
            isGuildShowing = true;
            clear();
            addSpace(40);
            GuildView guildView = new GuildView(LocaleManager.get("landing_title"), LocaleManager.get("landing_content"));
            add(guildView.createImageIconPanel());
            addSpace(20);
            add(guildView.createWorldPanel());
            refresh();
        });
    }

    public void dismissGuild() {
        ThreadManager.getInstance().runUiThreadSave(()->{
            if (isGuildShowing) {
                isGuildShowing = false;
                // Removes every row, which at this point is only the guide added by showGuild.
                clear();
            }
        });
    }

    public void showUserMessage(String messageId, String prompt, boolean codeFold, Constant.CHAT_CMD chatCmd) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            // Drops the guide before the first user prompt, so the prompt never appears under the
            // landing content.
            dismissGuild();
            // The user bubble is not kept in a field, so later error or regenerate calls never
            // touch it.
            CodeScrollPanel codeScrollPanel = new CodeScrollPanel(project, rootPane, CredentialUtils.getName(), messageId);
            codeScrollPanel.setText(prompt, getCodeBackgroundColor(true), codeFold, chatCmd);
            add(getViewItem(true, codeScrollPanel));
            addSpace(5);
            refresh();
            scrollToBottom();
        });
    }

    public void showUserResponse(MarkdownMessage markDownMessage, boolean withRegenerate,
                                 boolean finish, String loading) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            // Reuses the current bubble while the message id matches, so streamed chunks replace
            // its text instead of appending rows. For example, chunks for id "a" create the
            // bubble, tips area and time label once. Every later "a" chunk only resets the text,
            // and a chunk for "b" starts a new set of rows. The stored bubble's message id must be
            // non-null for the equals call.
            if (responseCodeScrollPanel == null || !responseCodeScrollPanel.getMessageId().equals(markDownMessage.getMessageId())) {
                responseCodeScrollPanel = new CodeScrollPanel(project, rootPane, CredentialUtils.getName(), markDownMessage.getMessageId());
                // The listeners must be set before the first call or this bubble is created
                // without them. A null listener is passed through unchanged.
                responseCodeScrollPanel.setReGenerateListener(reGenerateListener);
                responseCodeScrollPanel.setStarScoreListener(starScoreListener);
                responseCodeScrollPanel.setInsertCodeCallback(insertCodeCallback);
                responseCodeScrollPanel.setCopyCallback(copyCallback);
                responseCodeScrollPanel.setFileRefListener(fileRefListener);
                add(getViewItem(false, responseCodeScrollPanel));
                // The tips area is added as a row only when regenerate is allowed.
                // showReGenerate(false) later hides it in this panel.
                if (withRegenerate) {
                    addSpace(5);
                    add(responseCodeScrollPanel.getTipsTextArea());
                }
                addSpace(5);
                add(createCenterLabel(markDownMessage.getCreateTime()));
                addSpace(5);
            }
            // The loading text is shown only while the response is still empty. Once any response
            // text arrives, it replaces the loading text on the same bubble.
            if (TextUtils.isEmpty(markDownMessage.getResponse()) && !TextUtils.isEmpty(loading)) {
                responseCodeScrollPanel.setText(loading, getCodeBackgroundColor(false), false, Constant.CHAT_CMD.NONE);
            } else {
                responseCodeScrollPanel.setText(markDownMessage.getResponse(), getCodeBackgroundColor(false), false, Constant.CHAT_CMD.NONE);
            }
            // Called on every update, so reference links follow the latest message state.
            responseCodeScrollPanel.showReferenceUrl(markDownMessage.getReferenceUrl());
            refresh();
            scrollToBottom();
        });
    }

    public void showSystemResponse(String reply) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            // Uses an empty message id and is not stored as responseCodeScrollPanel. A later
            // showUserResponse therefore always opens its own bubble.
            CodeScrollPanel codeScrollPanel = new CodeScrollPanel(project, rootPane, CredentialUtils.getName(), "");
            codeScrollPanel.setText(reply, getCodeBackgroundColor(false), false, Constant.CHAT_CMD.NONE);
            add(getViewItem(false, codeScrollPanel));
            addSpace(5);
            // Stamps the row with the local current time in month-day hour:minute form, because
            // system replies carry no creation time.
            add(createCenterLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date())));
            addSpace(5);
            refresh();
            scrollToBottom();
        });
    }

    public void showErrMessage(String message) {
        ThreadManager.getInstance().runUiThreadSave(()-> {
            // With no response bubble yet, the message is dropped and only the layout is
            // refreshed.
            if (responseCodeScrollPanel != null) {
                responseCodeScrollPanel.showTipsText(message, true);
            }
            refresh();
            scrollToBottom();
        });
    }

    public void showNewConversation(String tips) {
        ThreadManager.getInstance().runUiThreadSave(()-> {
            JPanel tipsPanel = new JPanel();
            tipsPanel.setLayout(new BorderLayout());
            JBLabel label = new JBLabel(tips, SwingConstants.CENTER);
            label.setForeground(UIUtil.getInactiveTextColor());
            addSpace(5);
            tipsPanel.add(label, BorderLayout.CENTER);
            add(tipsPanel);
            addSpace(5);
            refresh();
            scrollToBottom();
        });
    }

    public void showReGenerate(boolean show) {
        ThreadManager.getInstance().runUiThreadSave(()-> {
            if (responseCodeScrollPanel != null) {
                // Re-shows the bubble's last error string with the requested visibility rather
                // than a new message.
                responseCodeScrollPanel.showTipsText(responseCodeScrollPanel.getLastErrString(), show);
            }
            refresh();
            scrollToBottom();
        });
    }

    public void showTime(String time) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            add(createCenterLabel(time));
            addSpace(5);
            refresh();
            scrollToBottom();
        });
    }

    public void showStarScore(boolean show) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            if (responseCodeScrollPanel != null) {
                // Unlike the other show methods, this one does not call refresh before scrolling.
                responseCodeScrollPanel.showWithResetScore(show);
            }
            scrollToBottom();
        });
    }

    public void clearResponse(boolean clearAll, boolean onlyTail){
        // Uses runUiThread rather than runUiThreadSave, which the other methods in this class use.
        ThreadManager.getInstance().runUiThread(()-> {
            if (responseCodeScrollPanel != null) {
                responseCodeScrollPanel.clear(clearAll, onlyTail);
            }
        });
    }

    /**
     * Builds a full-width row with centered 10pt plain text, used for timestamps.
     */
    private JPanel createCenterLabel(String text) {
        JPanel timePanel = new JPanel();
        timePanel.setLayout(new BorderLayout());
        JBLabel label = new JBLabel(text, SwingConstants.CENTER);
        Font font = label.getFont();
        font = font.deriveFont(Font.PLAIN, 10.0F);
        label.setFont(font);
        timePanel.add(label, BorderLayout.CENTER);
        return timePanel;

    }

    public void addSpace(int space) {
        Component sep = Box.createVerticalStrut(space);
        // A fully transparent background, alpha 0, so the strut adds only vertical space and no
        // visible fill.
        sep.setBackground(new Color(0, 0, 0, 0));
        add(sep);
    }

    public JComponent getComponent() {
        return rootPane;
    }

    public void scrollToBottom() {
        rootPane.scrollToBottom();
    }

    public void refresh() {
        // Only revalidates the layout after rows change; no explicit repaint is requested here.
        revalidate();
    }

    public void clear() {
        // Removes every row but leaves responseCodeScrollPanel pointing at its old bubble until a
        // new message id arrives.
        removeAll();
    }

    /**
     * Picks the bubble color from the Darcula flag and the speaker. The user color applies when me
     * is true, the assistant color otherwise.
     */
    private Color getCodeBackgroundColor(boolean me) {
        Color copilotColor = UIUtil.isUnderDarcula() ? new Color(0x3C3C3C) : new Color(0xE2E2E2);
        Color userColor = UIUtil.isUnderDarcula() ? new Color(0x515C6A) : new Color(0xADD6FF);
        return me ? userColor : copilotColor;
    }

    /**
     * Wraps a bubble with a header row (avatar and name) above a rounded body that has the
     * bubble's color. Assistant bubbles also get reference links and the star rating stacked under
     * the text.
     */
    private JPanel getViewItem(boolean me, CodeScrollPanel codeScrollPanel) {

        codeScrollPanel.setBackground(getCodeBackgroundColor(me));

        // Defaults to the localized "user" label. It is overridden by the AuthBean payload user
        // when one is set.
        String name = LocaleManager.get("user");
        if(getAuthBean() != null) {
            name = getAuthBean().getPayload().getUser();
        }

        JBPanel<?> titlePanel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));

        JBPanel<?> headRoundPanel = new JBPanel(new BorderLayout());
        headRoundPanel.setPreferredSize(new Dimension(24, 24));
        RoundLabel heapPicLb = new RoundLabel(2);
        heapPicLb.setHorizontalAlignment(SwingConstants.CENTER);
        heapPicLb.setVerticalAlignment(SwingConstants.CENTER);
        heapPicLb.setForeground(new Color(0xFFFFFF));
        heapPicLb.setBackground(new Color(0x3B86F7));
        Font font = heapPicLb.getFont();
        font = font.deriveFont(Font.BOLD, 16.0F);
        heapPicLb.setFont(font);
        JBLabel nameLb = new JBLabel("");

        if(me) {
            // For a user name "alice", the avatar shows "A" and the name label shows "Alice".
            heapPicLb.setText(name.substring(0,1).toUpperCase());
            nameLb.setText(name.substring(0,1).toUpperCase() + name.substring(1));
        } else {
            heapPicLb.setIcon(SdkIcons.COPILOT_HEAD_PIC);
            nameLb.setText(LocaleManager.get("gf_copilot"));
        }

        // 水平居中
        headRoundPanel.add(heapPicLb, BorderLayout.CENTER);
        titlePanel.add(headRoundPanel);
        titlePanel.add(nameLb);

        JPanel contentPanel = new JPanel(new BorderLayout(JBUI.scale(10), 0));
        contentPanel.setOpaque(false);
        contentPanel.add(titlePanel, BorderLayout.NORTH);

        RoundPanel roundPanel = new RoundPanel(new java.awt.BorderLayout());
        roundPanel.setBackground(getCodeBackgroundColor(me));
        roundPanel.setBorder(JBUI.Borders.empty(5));
        roundPanel.add(codeScrollPanel, java.awt.BorderLayout.CENTER);
        // show action only by Copilot
        if (!me) {
            JBPanel<?> actionPanel = new JBPanel();
            actionPanel.setOpaque(false);
            actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.PAGE_AXIS));
            actionPanel.add(codeScrollPanel.getReferenceUrlPanel());
            // The star panel is given the assistant background so it blends into the rounded body.
            codeScrollPanel.getStarScorePanel().setBackground(getCodeBackgroundColor(false));
            actionPanel.add(codeScrollPanel.getStarScorePanel());
            roundPanel.add(actionPanel, java.awt.BorderLayout.SOUTH);
        }

        contentPanel.add(roundPanel, BorderLayout.CENTER);

        return contentPanel;
    }

    public boolean isGuildShowing() {
        return isGuildShowing;
    }

    public void setReGenerateListener(CodeScrollPanel.ReGenerateListener reGenerateListener) {
        this.reGenerateListener = reGenerateListener;
    }

    public void setStarScoreListener(CodeScrollPanel.StarScoreListener starScoreListener) {
        this.starScoreListener = starScoreListener;
    }

    public void setInsertCodeCallback(MarkdownPanel.InsertCodeCallback insertCodeCallback) {
        this.insertCodeCallback = insertCodeCallback;
    }

    public void setCopyCallback(MarkdownPanel.CopyCallback copyCallback) {
        this.copyCallback = copyCallback;
    }

    public void setFileRefListener(CodeScrollPanel.FileRefListener fileRefListener) {
        this.fileRefListener = fileRefListener;
    }

    public AuthBean getAuthBean() {
        return authBean;
    }

    public void setAuthBean(AuthBean authBean) {
        this.authBean = authBean;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

}
