/*
 * Multi-line input box of the inline chat that sends on Enter, inserts a line break on
 * Shift+Enter, closes the inline chat on Escape and offers a slash-command popup. After every
 * document change, the chosen command is cleared and the popup closed unless the text starts with
 * the command prefix and its first word names a known command. handleTextChange then rebuilds the
 * popup from the selector and recomputes selectedCommand. While the popup shows, a key listener
 * takes Enter, Up and Down so they move and apply the selection instead of sending.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatAgentSlashItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector.IPopSelector;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector.InlineChatSlashCommandSelector;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class InlineChatInputComponent extends JBTextArea {

    private Editor editor;

    private SendStopActionButtonPanel buttonPanel;

    private InlineChatInputPanel inlineChatInputPanel;

    private InlineChatComponent inlineChatComponent;

    IPopSelector<ChatAgentSlashItem> inlineChatSlashCommandSelector;
    /**
     * Keeps the last popup even after it is cancelled, so callers test it with isPopupEnable
     * rather than for null alone.
     */
    JBPopup popup;

    /**
     * Command the text begins with: cleared on non-command text, set from the popup on Enter,
     * recomputed after every edit, and read through getSelectedCommand.
     */
    ChatAgentSlashItem selectedCommand;

    private final String wordSplitRegex = "\\s+";

    /**
     * 输入区域
     */
    public InlineChatInputComponent(InlineChatInputPanel inlineChatInputPanel) {

        // The panel must already hold its InlineChatComponent and button panel, since both are
        // read once here and never refreshed; InlineChatInputPanel builds its button panel before
        // this component.
        this.inlineChatInputPanel = inlineChatInputPanel;
        this.editor = inlineChatInputPanel.getInlineChatComponent().getEditor();
        this.inlineChatComponent = inlineChatInputPanel.getInlineChatComponent();
        this.buttonPanel = inlineChatInputPanel.getButtonPanel();

        setOpaque(false);
        setFocusable(true);
        setLineWrap(true);
        setWrapStyleWord(true);
        setFont(JBFont.label().asPlain());
        setBorder(JBUI.Borders.empty(8, 5));

        inlineChatSlashCommandSelector = new InlineChatSlashCommandSelector(editor.getProject(),this);

        //这块逻辑是关闭内联面板
        getActionMap().put("closeOnEscape", closeOnEscapeAction(editor));
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeOnEscape");

        //这块逻辑是回车发送内联消息
        getActionMap().put("enterAction", enterAction());
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterAction");

        //这块逻辑是快捷键换行
        getActionMap().put("newLineAction", newLineAction());
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), "newLineAction");

        //这块逻辑是聚焦到内联面板
        getActionMap().put("focusInput", focusInput());

        int metaMask = SystemInfo.isMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_U, metaMask | InputEvent.SHIFT_DOWN_MASK),
                "focusInput");


        getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                final String text = getText();
                // Clears the choice and closes the popup when the text is empty, does not start
                // with the command prefix, or its first word is not a full command or agent text;
                // a partial word such as "/fi" fails the last test, and any reopening is left to
                // handleTextChange.
                if (TextUtils.isEmpty(text) || !isAgentSlashAction(text) || !hasAgentSlash(text)) {
                    selectedCommand = null;
                    cancelPopup();
                }

                // Deferred through ThreadManager's runUiThread, and getText() is read again when
                // it runs rather than reusing the value above.
                ThreadManager.getInstance().runUiThread(() -> handleTextChange(getText()));
            }
        });

        // Swing runs key listeners before key bindings, so consuming an event here keeps
        // enterAction and the caret actions from also firing.
        addKeyListener(createKeyListener());
    }

    private Boolean isPopupEnable() {
        return popup != null && popup.isVisible() && !popup.isDisposed();
    }

    private KeyListener createKeyListener() {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (isPopupEnable()) {
                    handleKeyPressedInPopup(e);
                }
            }
        };
    }

    /**
     * 处理弹窗中的键盘事件
     */
    private void handleKeyPressedInPopup(KeyEvent e) {
        // Plain Enter applies the highlighted command; Shift+Enter falls through to the newline
        // binding.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isControlDown() && !e.isShiftDown()) {
            updatePopupListSelection();
            e.consume();
            return;

        }

        if (e.getKeyCode() == KeyEvent.VK_UP) {
            inlineChatSlashCommandSelector.selectUp();
            e.consume();
            return;
        }

        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            inlineChatSlashCommandSelector.selectDown();
            e.consume();
            return;
        }


    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (TextUtils.isEmpty(getText())) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(ColorUtils.getDisabledTextColor());
            // The baseline sits at the top inset plus the font's max ascent, so the placeholder
            // lands where the first typed line would start.
            g2d.drawString(LocaleManager.get("ui.chat.inline.textarea.placeholder"), getInsets().left, getInsets().top + g2d.getFontMetrics().getMaxAscent());
        }
    }


    private AbstractAction closeOnEscapeAction(Editor editor) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                InlineChatService.getInstance().closeInlineChat(editor);
            }
        };

    }

    private AbstractAction enterAction() {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Does nothing for empty text or while the popup shows; otherwise it switches the
                // button panel to stop and sends.
                if (TextUtils.isEmpty(getText()) || isPopupEnable()) {
                    return;
                }
                buttonPanel.showStopButton();
                inlineChatComponent.send();
            }
        };
    }


    private AbstractAction newLineAction() {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Inserts the platform line separator, so on Windows a CR LF pair lands at the
                // caret.
                insert(System.lineSeparator(), getCaretPosition());
            }
        };
    }

    private AbstractAction focusInput() {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                requestFocus();
            }
        };
    }

    public void updatePopupListSelection() {
        cancelPopup();
        // 获取选中的命名
        selectedCommand = inlineChatSlashCommandSelector.getSelectedValue();
        if(selectedCommand == null){
            return;
        }

        // 更新输入框的文本
        String agentSlashText = selectedCommand.getCommandText();
        // Everything before the caret is replaced by the command text and the rest is kept: "/fi
        // please" with the caret at 3 and command "/fix" becomes "/fix please". The setText fires
        // the document listener, which recomputes selectedCommand.
        String belowText = getText().substring(getCaretPosition());
        setText(agentSlashText + belowText);
    }

    public void cancelPopup() {
        if (popup == null) {
            return;
        }
        popup.cancel();
    }

    <T> void displayPopup(String prefix, IPopSelector<T> selector) {
        int caretPosition = getCaretPosition();
        List<T> shownItems = selector.getData(prefix, caretPosition, wordSplitRegex);
        if (shownItems.isEmpty()) {
            cancelPopup();
            return;
        }
        // A visible popup is cancelled before a new one is built, so only one is open at a time;
        // update loads the items before the list component is taken.
        if (popup != null && popup.isVisible()) {
            cancelPopup();
        }
        selector.update(shownItems);
        openPopup(selector);
    }


    private void openPopup(IPopSelector<?> selector) {
        JComponent component = selector.getPopup();
        if(component == null){
            return;
        }
        // The popup does not request focus, so typing and the Up/Down/Enter handling stay in this
        // text area; its minimum width matches the input panel.
        this.popup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(component, this)
                .setRequestFocus(false)
                .setMinSize(new Dimension(inlineChatInputPanel.getWidth(), 0))
                .createPopup();

        Point locationOnScreen = inlineChatInputPanel.getLocationOnScreen();
        // Places the popup above the panel with a 5-pixel gap: a panel top at screen y 600 and
        // content height 120 gives y 475.
        int popupHeight = popup.getContent().getPreferredSize().height + 5;
        locationOnScreen.y -= popupHeight;
        popup.showInScreenCoordinates(inlineChatInputPanel, locationOnScreen);
    }



    /**
     * Is agent-slash action
     *
     * @param input input text
     * @return true/false
     */
    private boolean isAgentSlashAction(String input) {
        // The blank check guarantees a character for substring(0, 1); text with leading whitespace
        // therefore returns false.
        if (TextUtils.isBlank(input)){
            return false;
        }

        String firstChar = input.substring(0, 1);
        return firstChar.equals(ChatActionConstant.COMMAND_PREFIX.toString());
    }

    /**
     * Check if the input has an agent-slash.
     *
     * @param input The input text.
     * @return true if the input has an agent-slash, false otherwise.
     */
    private boolean hasAgentSlash(String input) {
        if (null == input || TextUtils.isBlank(input)) {
            return false;
        }

        // Splits on runs of whitespace; leading whitespace gives an empty first part, so " /fix"
        // yields ["", "/fix"] and returns false.
        String[] parts = input.split("\\s+", 0);

        if (parts.length == 0 || TextUtils.isEmpty(parts[0])) {
            return false;
        }

        // The first word must equal a command's trimmed command text or trimmed agent text
        // exactly; a prefix such as "/fi" does not match.
        return inlineChatSlashCommandSelector.getAllData().stream()
                .anyMatch(command -> command.getCommandText().trim().equals(parts[0]) || command.getAgentText()
                        .trim().equals(parts[0]));
    }

    /**
     * 处理文本变化
     * @param text text
     */
    private void handleTextChange(String text) {
        // Empty text stops here, leaving the listener's cleanup in place. Otherwise the popup is
        // rebuilt and selectedCommand becomes the first command whose untrimmed command text is a
        // prefix of the text, or null. Unlike hasAgentSlash this is a prefix test, so "/fixit"
        // matches "/fix".
        if (TextUtils.isEmpty(text))
            return;

        // call action popup
        displayPopup(text, inlineChatSlashCommandSelector);

        // 更新选中的命令
        selectedCommand = inlineChatSlashCommandSelector.getAllData().stream()
                .filter(command -> text.startsWith(command.getCommandText()))
                .findFirst()
                .orElse(null);
    }

    public ChatAgentSlashItem getSelectedCommand(){
       return selectedCommand;
    }

}
