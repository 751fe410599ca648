/*
 * Builds the bordered chat input box as a BorderLayout: an optional file-selection list on top, a
 * ChatTextarea in a vertical-only scroll pane in the centre, and a ChatActionsPanel at the bottom.
 * Message-bus callbacks drive its behaviour. Focus events swap between two borders. Size changes
 * set the scroll pane's height, capped at maxScrollHeight. Opening the tool window or a chat moves
 * focus to the textarea. init() must run before the subscriptions, because the callbacks use
 * scrollPane, chatTextarea and actionPanel.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.pane.RoundedLineBorder;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.RefreshColorComponent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatInputNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.OpenChatNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ToolWindowNotifier;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

public class ChatInputPanel extends JBPanel implements Disposable, ChatInputNotifier, ToolWindowNotifier, OpenChatNotifier,
        RefreshColorComponent {

    private Project project;

    /**
     * Pixel cap on the scroll pane's height. A taller textarea scrolls instead of growing the
     * panel.
     */
    private final int maxScrollHeight = 250;

    /**
     * Both borders take the same arguments except colour, so swapping them on focus changes only
     * the outline colour and not the insets or layout. The colours are read once, when the panel
     * is built.
     */
    private final Border INPUT_PANEL_BORDER = new RoundedLineBorder(ColorUtils.getChatInputBorderColor(), 1, true, 2);
    private final Border INPUT_PANEL_FOCUS_BORDER = new RoundedLineBorder(ColorUtils.getChatInputFocusBorderColor(), 1, true, 2);

    private ChatTextarea chatTextarea;
    private JBPanel content;
    private ChatActionsPanel actionPanel;
    private JBScrollPane scrollPane;

    private MessageBus messageBus;
    private MessageBusConnection messageBusConnection;
    private ChatFileSelectionList chatFileSelectionList;

    public ChatInputPanel(Project project) {
        this.project = project;
        init();

        messageBus = project.getMessageBus();
        this.messageBusConnection = messageBus.connect(this);
        this.messageBusConnection.subscribe(ChatInputNotifier.TOPIC, this);
        this.messageBusConnection.subscribe(ToolWindowNotifier.TOPIC, this);
        this.messageBusConnection.subscribe(OpenChatNotifier.TOPIC, this);
    }

    private void init() {
        setBorder(INPUT_PANEL_BORDER);
        setLayout(new BorderLayout());
        add(createContent(), BorderLayout.CENTER);
    }

    private JBPanel createContent() {
        content = new JBPanel(new BorderLayout());

        //file selection list.
        if (ProductService.getInstance().isChatSelectionEnabled()) {
            // When selection is disabled, this field stays null, and getFileSelectionList returns
            // null.
            chatFileSelectionList = ChatFileSelectionList.getInstance(project);
            chatFileSelectionList.setBackground(ColorUtils.getChatInputBackgroundColor());
            content.add(chatFileSelectionList, BorderLayout.NORTH);
        }

        // wrap the textarea in a scroll pane kept in a field
        this.scrollPane = new JBScrollPane(createTextarea());
        this.scrollPane.setBorder(JBUI.Borders.empty());
        this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // SIMPLE_SCROLL_MODE repaints the whole viewport on each scroll instead of copying pixels.
        this.scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        // BorderLayout ignores maximum sizes, so the effective cap comes from the preferred size
        // set in onSizeChange.
        this.scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, maxScrollHeight));
        // 设置滚动条的背景
        JScrollBar scrollBar = this.scrollPane.getVerticalScrollBar();
        scrollBar.setBackground(ColorUtils.getChatInputBackgroundColor());
        content.add(this.scrollPane, BorderLayout.CENTER);

        // The actions panel gets a reference to this input panel.
        this.actionPanel = new ChatActionsPanel(project, this);
        this.actionPanel.setBackground(ColorUtils.getChatInputBackgroundColor());
        content.add(this.actionPanel, BorderLayout.SOUTH);

        return content;
    }

    private ChatTextarea createTextarea() {
        chatTextarea = new ChatTextarea(project, LocaleManager.get("chat.input.placeholder"));
        // When the textarea grows as lines are added, the view jumps to the bottom so the newest
        // line stays visible once the height is capped.
        chatTextarea.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                scrollToBottom();
            }
        });
        return chatTextarea;
    }

    @Override
    public void focusGained() {
        setBorder(INPUT_PANEL_FOCUS_BORDER);
    }

    @Override
    public void focusLost() {
        setBorder(INPUT_PANEL_BORDER);
    }

    @Override
    public void onSizeChange(Dimension dimension) {
        // The height is the reported height clamped to 250, plus the scroll pane's insets. For
        // example, 400 becomes 250 and 80 stays 80, each plus the insets. The width is irrelevant,
        // because the centre region stretches horizontally.
        scrollPane.setPreferredSize(
                new Dimension(Integer.MAX_VALUE, Math.min(dimension.height, maxScrollHeight) + scrollPane.getInsets().top + scrollPane.getInsets().bottom));
        this.revalidate();
        this.repaint();

        // The parent must also relay out, or the footer keeps its old height and the new preferred
        // size has no visible effect.
        Component parent = getParent();
        parent.revalidate();
        parent.repaint();
    }

    @Override
    public void dispose() {
        // Disconnects explicitly and disposes the actions panel, which is not registered elsewhere
        // in this class.
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
        if (actionPanel != null) {
            actionPanel.dispose();
        }
    }

    @Override
    public void onOpenToolWindow() {
        requestFocusForTextarea();
    }

    @Override
    public void onOpenChat() {
        requestFocusForTextarea();
    }

    private void scrollToBottom() {
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        if (scrollBar != null) {
            // BoundedRangeModel clamps the value to maximum minus extent, so this lands exactly at
            // the bottom.
            scrollBar.setValue(scrollBar.getMaximum());
        }
    }

    @Override
    public void refreshColor(EditorColorsScheme scheme) {
        // refresh the color of textarea and action panel
        chatTextarea.setBackground(ColorUtils.getChatInputBackgroundColor());
        actionPanel.setBackground(ColorUtils.getChatInputBackgroundColor());

        // refresh scrollbar background
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        scrollBar.setBackground(ColorUtils.getChatInputBackgroundColor());
    }


    /**
     * The textarea is created in the constructor, so this returns non-null after construction.
     */
    public ChatTextarea getChatTextarea() {
        return chatTextarea;
    }

    public void requestFocusForTextarea() {
        // The request is deferred through ThreadManager with a delay of 600. hasFocus is checked
        // when the task runs, so an already focused textarea is left alone. Both focus calls are
        // made in turn.
        ThreadManager.getInstance().runDelayUiThreadSave(600, () -> {
            if (chatTextarea != null && !chatTextarea.hasFocus()) {
                chatTextarea.requestFocus();
                chatTextarea.requestFocusInWindow();
            }
        });
    }


    /**
     * Returns null when chat selection was disabled at construction time.
     */
    public ChatFileSelectionList getFileSelectionList() {
        return chatFileSelectionList;
    }
}
