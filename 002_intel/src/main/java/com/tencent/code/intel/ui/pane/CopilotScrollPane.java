/*
 * Builds a chat input box: a bordered panel that holds a scrolling plain-text editor, an optional
 * send button on the right and a removable command label on the left. While the box is empty, a
 * hint string sits in the editor's document as real text. Focus, key and document listeners swap
 * the hint out, recolor the text and report emptiness to a content listener. Enter, Shift+Enter,
 * the send button and picks from an attached suggestion popup all end in the enter listener. After
 * every insert or removal the popup gets the whole text and decides by itself whether to appear.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CopilotUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.apache.http.util.TextUtils;

public class CopilotScrollPane implements KeyListener {
    private static final int TEXT_AREA_GAP = 5;
    /**
     * Read only when the scroll pane asks for its preferred size, so a value set by a constructor
     * applies to every later layout.
     */
    private int TEXT_AREA_MAX_LINES = 10;
    /**
     * The initializer runs before any constructor body, and constructors that take a hint
     * overwrite it before init writes it into the editor.
     */
    private String testHint = LocaleManager.get("please_input");
    private EmptyBorderScrollPane scrollPane;
    private JEditorPane textArea;
    private EnterListener enterListener;
    /**
     * When true, a plain Enter is swallowed and becomes an enter-listener call instead of a line
     * break.
     */
    private boolean consumeEnter;
    /**
     * When true, Shift+Enter inserts a line break itself; keyPressed checks this before the
     * plain-Enter case.
     */
    private boolean enableEnterDownNewLine;
    private JPanel panel;
    /**
     * Holder for the command label, added to the panel's west side only while a picked object
     * command is shown.
     */
    private JPanel panelActionLeft;
    private JButton actionBt;
    private CloseableRoundCmdPanel cmdPanel;
    /**
     * Read inside init, so constructors must set it before calling init; it decides whether the
     * send button is added at all.
     */
    private boolean withRightAction;
    private EditPopupMenu editPopupMenu;
    private Project project;
    private HashMap<String, Constant.CHAT_CMD> popHash;

    /**
     * Guards hiding the label on Backspace/Delete: false means the text has just been emptied by
     * the user, so one more Backspace/Delete on the empty box is needed before the label goes.
     */
    private boolean canHideCmd = true;
    private ContentListener contentListener;

    public CopilotScrollPane(Project project) {
        init(project);
    }

    public CopilotScrollPane(String testHint, Project project) {
        this.testHint = testHint;
        init(project);
    }

    public CopilotScrollPane(String testHint, int maxLine, Project project) {
        this.testHint = testHint;
        this.TEXT_AREA_MAX_LINES = maxLine;
        init(project);
    }

    public CopilotScrollPane(String testHint, boolean withRightAction, Project project) {
        this.testHint = testHint;
        this.withRightAction = withRightAction;
        init(project);
    }

    /**
     * Must run after init, since the popup is anchored to the panel built there; each call builds
     * a fresh popup from the given map.
     */
    public void setPopHash(HashMap<String, Constant.CHAT_CMD> popHash) {
        this.popHash = popHash;
        editPopupMenu = new EditPopupMenu(project, popHash, panel);
        editPopupMenu.setOnItemClick((item) -> {
            // CMD picks write the command into the editor, e.g. topic "x" and title "y" give "@x
            // y", then submit it together with the picked command. OBJECT picks clear the text and
            // show the command as a label instead. NONE picks do nothing.
            if (item.type == EditPopupMenu.TYPE.CMD) {
                if (!TextUtils.isEmpty(item.getChatCmd().getTopic())) {
                    textArea.setText("@" + item.getChatCmd().getTopic() + " " + item.getChatCmd().getTitle());
                } else {
                    textArea.setText(item.getChatCmd().getTitle());
                }
                if(enterListener != null){
                    enterListener.actionPerformed(textArea.isEnabled(),item.chatCmd);
                }
            } else if (item.type == EditPopupMenu.TYPE.OBJECT) {
                textArea.setText("");
                showCmdLabel(item.getChatCmd(), true);
                // Set after the clearing so that the first Backspace/Delete on the empty box can
                // remove the label straight away.
                canHideCmd = true;
            }
        });
    }

    public void init(Project project) {
        this.project = project;
        panel = new JPanel(new BorderLayout());  // 使用BorderLayout布局管理器

        cmdPanel = new CloseableRoundCmdPanel("");
        // The label's close action hides it and leaves the editor text unchanged.
        cmdPanel.setActionListener(e -> {
            showCmdLabel(Constant.CHAT_CMD.NONE, false);
        });
        cmdPanel.setBackground(new Color(86, 86, 86));
        // A single centered GridBag cell keeps the label vertically centered however tall the
        // input box grows.
        panelActionLeft = new JPanel(new GridBagLayout());
        panelActionLeft.setOpaque(true);
        panelActionLeft.setBackground(ColorUtils.getTextAreBgColor());
        panelActionLeft.setBorder(JBUI.Borders.emptyRight(5));
        GridBagConstraints centerGridBag = new GridBagConstraints();
        centerGridBag.gridx = 0;
        centerGridBag.gridy = 0;
        centerGridBag.weighty = 1;
        centerGridBag.anchor = GridBagConstraints.CENTER;
        panelActionLeft.add(cmdPanel, centerGridBag);

        actionBt = CopilotUIUtils.createIconButton(SdkIcons.COPILOT_SEND);
        actionBt.addActionListener(e -> {
            if(enterListener != null){
                enterListener.actionPerformed(textArea.isEnabled(),Constant.CHAT_CMD.NONE);
            }
        });
        actionBt.setBackground(ColorUtils.getTextAreBgColor());
        actionBt.setOpaque(true);
        actionBt.setToolTipText(LocaleManager.get("send"));

        // The hint is stored as document text, so getText and isEmpty have to filter it out.
        textArea = new JEditorPane("text/plain", testHint);
        textArea.setText(testHint);
        textArea.setBackground(ColorUtils.getTextAreBgColor());
        setIsHintColor(true);
        // The pane listens to its own editor; see keyPressed, keyReleased and keyTyped below.
        textArea.addKeyListener(this);
        textArea.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {

                // Only a box that shows exactly the hint is cleared, so real text survives focus
                // changes.
                if (textArea.getText().equals(testHint)) {
                    textArea.setText("");
                    setIsHintColor(false);
                    canHideCmd = true;
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Puts the hint back whenever focus leaves an empty box.
                if (textArea.getText().isEmpty()) {
                    reset();
                }
            }
        });

        textArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
               // The popup receives the full text after each edit; when it shows, focus is pulled
               // back to the editor so typing continues there.
               if(editPopupMenu != null && editPopupMenu.checkShow(textArea.getText())){
                   textArea.requestFocus();
                   textArea.requestFocusInWindow();
               }

               // Real text arms the two-step label removal in keyReleased. The hint counts as
               // empty, so restoring it leaves the flag alone.
               if(!isEmpty()){
                   canHideCmd = false;
               }

               // Fires once per insert or removal; text that is blank or only the hint is reported
               // as empty.
               if(contentListener != null){
                   contentListener.empty(isEmpty());
               }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                if(editPopupMenu != null && editPopupMenu.checkShow(textArea.getText())){
                    textArea.requestFocus();
                    textArea.requestFocusInWindow();
                }

                if(contentListener != null){
                    contentListener.empty(isEmpty());
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {

            }
        });
        if(withRightAction){
            panel.add(actionBt, BorderLayout.EAST);
        }

        scrollPane = new EmptyBorderScrollPane(textArea) {
            @Override
            public Dimension getPreferredSize() {
                // 获取组件的原始首选尺寸
                Dimension size = super.getPreferredSize();
                // The height is fixed by the line limit whatever the content holds. With a 16 px
                // line height and 10 lines it is 16 × 10 + 10 = 170 px; the width stays as the
                // superclass computes it.
                size.height = UIUtil.getLineHeight(textArea) * TEXT_AREA_MAX_LINES + 10;
                // 更新组件的首选尺寸
                return size;
            }
        };
        panel.setBackground(ColorUtils.getTextAreBgColor());
        // Five-pixel empty margin on every side of the whole input box.
        panel.setBorder(BorderFactory.createEmptyBorder(TEXT_AREA_GAP, TEXT_AREA_GAP, TEXT_AREA_GAP, TEXT_AREA_GAP));
        panel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * 设置是否启用水平滚动条
     */
    public void enableHorizontalScrollBar(boolean enable) {
        scrollPane.setHorizontalScrollBarPolicy(
                enable ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }
    public String getText() {
        String content = textArea.getText();
        // Text equal to the hint counts as empty, even if the user typed it.
        if (TextUtils.isEmpty(content) || content.equals(testHint)) {
            return "";
        }
        return content;
    }

    private void showCmdLabel(Constant.CHAT_CMD chatCmd, boolean show) {
        // Only commands with a topic and no instruction, the popup's OBJECT kind, change the label
        // text; any other call keeps the previous text.
        if (
                Constant.CHAT_CMD.NONE != chatCmd
                        && !TextUtils.isEmpty(chatCmd.getTopic())
                        && TextUtils.isEmpty(chatCmd.getInstruction())) {
            cmdPanel.setText(chatCmd.getTitle());
        }

        // Removing first keeps the holder from being added twice; show decides whether it returns
        // on the west side.
        panel.remove(panelActionLeft);
        if (show) {
            panel.add(panelActionLeft, BorderLayout.WEST);
        }
        // The layout changed, so the panel is refreshed and redrawn.
        panel.updateUI();
        panel.repaint();
    }

    public void setText(String content) {
        // Always switches to normal color; passing the hint here would show it in normal color
        // while still counting as empty.
        setIsHintColor(false);
        textArea.setText(content);
    }

    public boolean isEmpty(){
        return TextUtils.isEmpty(getText()) || getText().equals(testHint);
    }
    public void reset() {
        // The resulting document insert also notifies the popup and the content listener.
        setIsHintColor(true);
        textArea.setText(testHint);
    }

    private void setIsHintColor(boolean isHintColor) {
        if (isHintColor) {
            textArea.setForeground(ColorUtils.getTextHolderColor());
        } else {
            textArea.setForeground(ColorUtils.getTextAreColor());
        }
    }


    /**
     * Replaces any current text with the new hint, not just the stored value.
     */
    public void setTextHint(String testHint) {
        this.testHint = testHint;
        reset();
    }

    public JPanel getComponent() {
        return panel;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // Any typed character leaves hint color, so the first keystroke after the hint is cleared
        // appears in normal color.
        setIsHintColor(false);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Checked on release, after the key has already changed the document. Example with the
        // label shown: type "a" (flag false); Backspace empties the box and only sets the flag
        // back to true; a second Backspace on the empty box removes the label.
        if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) &&
                TextUtils.isEmpty(textArea.getText())) {
            if(!canHideCmd){
                canHideCmd = true;
                return;
            }

            showCmdLabel(Constant.CHAT_CMD.NONE, false);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Shift+Enter is tested first, so with both flags set it inserts a line break rather than
        // submitting.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isShiftDown() && enableEnterDownNewLine) {
            // 处理 shift + Enter 键事件的代码
            int caretPosition = textArea.getCaretPosition();
            try {
                Document doc = textArea.getDocument();
                doc.insertString(caretPosition, "\n", null);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Consuming stops the editor's own Enter handling from adding a second line break.
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER && consumeEnter) {
            e.consume();
            if(enterListener != null){
                // The first argument is the editor's enabled state, not its focus.
                enterListener.actionPerformed(textArea.isEnabled(),Constant.CHAT_CMD.NONE);
            }
        }
    }

    public void scrollToTop() {

        if (scrollPane != null && scrollPane.getViewport() != null) {
            // Waits 5 ms on a pooled thread, then posts the move to the UI thread with
            // invokeLater, so it runs after events already queued there.
            ThreadManager.getInstance().runThread(() -> {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                ApplicationManager.getApplication().invokeLater(() -> {
                    scrollPane.getViewport().setViewPosition(new Point(0, 0));
                });
            });
        }
    }

    public void requestFocus() {
        if (textArea != null) {
            textArea.requestFocus();
        }
    }

    public void setEditable(boolean editable) {
        if (textArea != null) {
            // Controls only whether the editor can take focus; without focus it receives no key
            // input.
            textArea.setFocusable(editable);
        }
    }
    public interface EnterListener{
        /**
         * isFocus receives the editor's enabled state; chatCmd is NONE for Enter and the send
         * button, or the command picked in the popup.
         */
        void actionPerformed(boolean isFocus,Constant.CHAT_CMD chatCmd);
    }

    public interface ContentListener{
        /**
         * Called after every insert or removal with whether the box counts as empty.
         */
        void empty(boolean isEmpty);
    }

    public JEditorPane getTextArea() {
        return textArea;
    }

    public void setEnterListener(EnterListener enterListener) {
        this.enterListener = enterListener;
    }

    public void setConsumeEnter(boolean consumeEnter) {
        this.consumeEnter = consumeEnter;
    }

    public void setEnableEnterDownNewLine(boolean enableEnterDownNewLine) {
        this.enableEnterDownNewLine = enableEnterDownNewLine;
    }

    public JButton getActionBt() {
        return actionBt;
    }
}
