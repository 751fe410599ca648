/*
 * Chat input area that watches typed text for slash, agent and variable prefixes, opens a matching
 * selector popup above itself, and routes Enter, Up and Down either to that popup or to submit and
 * question-history navigation. The popup, the current action type and the four selectors form
 * shared state: key handling reads the visible popup to choose a path, and the action type picks
 * which selector receives selection and navigation calls. A document listener and a document
 * filter, both sharing this component and its variable manager, react to edits. Highlights mark a
 * leading agent-plus-command prefix and the offsets of stored variables, and are redrawn whenever
 * colors change.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatAgentSlashItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableCategory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableSearchItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector.ChatAgentSlashCommandSelector;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector.IPopSelector;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector.KnowledgeBaseSelector;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector.VariableCategorySelector;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector.VariableSearchSelector;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.VariableManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.VariableManagerImpl;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.RefreshColorComponent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatInputNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.QuestionHistoryState;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

import org.apache.http.util.TextUtils;

/**
 * 自定义多行文本输入检索框
 */
public class ChatTextarea extends JBTextArea implements RefreshColorComponent {

    // bean start
    private Project project;

    private MessageBus messageBus;

    private final String placeholder;

    /**
     * Background color for command and variable highlights; replaced in refreshColor so highlights
     * drawn afterwards follow the current theme.
     */
    private Color hightLightColor = ColorUtils.getTextHighlightBgColor();

    /**
     * Fixed inner padding, 10 pixels above and below and 12 at the sides; getBorder always returns
     * this same object.
     */
    private Border border = JBUI.Borders.empty(10, 12, 10, 12);

    /**
     * Last preferred height seen while painting; starts at 0, so the first paint always publishes
     * a size change.
     */
    private int lastHeight = 0;

    private boolean isQuestionHistorySwitching = false;

    /**
     * Index into the question history list, or -1 when no history entry has been recalled yet.
     */
    private int currQuestionHistoryIdx = -1;

    /**
     * Text of the last recalled history entry; history stepping continues only while the area
     * still holds exactly this text.
     */
    String selectedQuestion = "";

    // 自定义弹出框
    JBPopup popup;

    // 自定义弹出框显示形式 true-上拉选择器, false-弹框弹出框
    boolean isInputPop = true;

    // 当前是否拥有ChatAction
    boolean hasChatActionSelected;

    ChatActionType chatActionType;

    /**
     * Whitespace runs split the text before the caret into words, and the last word decides the
     * action type.
     */
    final String wordSplitRegex = "\\s+";

    // 当前选中的命令
    ChatAgentSlashItem selectedCommand;

    // 当前选中的变量类别
    private VariableCategory selectedVariableCategory;

    // 当前选中的知识库列表
    private List<KnowledgeBase> selectedKnowledgeBases;

    // 弹出框选择器 --- start
    IPopSelector<VariableCategory> variableCategorySelector;

    IPopSelector<ChatAgentSlashItem> agentSlashCommandSelector;

    IPopSelector<KnowledgeBase> knowledgeBaseSelector;

    IPopSelector<VariableSearchItem> variableSearchSelector;

    VariableManager variableManager;

    /**
     * Public and not written by this class; exposed to other code through isInputMethodComposing.
     */
    public boolean isInputMethodComposing = false;

    // 弹出框选择器 --- end

    // bean end

    public ChatTextarea(Project project, String placeholder) {
        // Fields are assigned before init because the selectors, listeners and filter created
        // there read project and messageBus.
        this.project = project;
        this.placeholder = placeholder;
        this.messageBus = project.getMessageBus();
        init();
    }

    private void init() {
        this.setFont(UIUtil.getLabelFont());
        this.setFocusable(true);
        this.setLineWrap(true);
        this.setWrapStyleWord(true);
        this.setBorder(border);

        // The background is set through the UI thread helper rather than inline.
        ThreadManager.getInstance().runUiThread(() -> {
            this.setBackground(ColorUtils.getChatInputBackgroundColor());
        });

        variableCategorySelector = new VariableCategorySelector(project, this);

        agentSlashCommandSelector = new ChatAgentSlashCommandSelector(project, this);

        knowledgeBaseSelector = new KnowledgeBaseSelector(project, this);

        variableSearchSelector = new VariableSearchSelector(project, this);

        // One variable manager is shared by the document filter and the highlighting code, so both
        // work on the same variable offsets.
        variableManager = new VariableManagerImpl();

        this.addKeyListener(createKeyListener());
        this.addFocusListener(createFocusListener());
        this.getDocument().addDocumentListener(new ChatTextareaDocumentListener(this, messageBus));

        ((AbstractDocument) this.getDocument()).setDocumentFilter(new VariableDocumentFilter(this, variableManager));
    }

    private KeyListener createKeyListener() {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // 弹框已弹起的前提下按下回车隐藏弹框
                if (isPopupEnable()) {
                    // While a popup is visible, Enter, Up and Down drive the list; otherwise they
                    // submit, insert a newline or step through history.
                    handleKeyPressedInPopup(e);
                } else {
                    handleKeyPressedNotInPopup(e);
                }
            }
        };
    }


    /**
     * 打开弹框
     */
    public void openActionPopup(ChatActionType actionType) {
        // 关闭已打开的弹框, 并重置弹框触发类型
        cancelPopup();
        // Focus returns to the text area so keystrokes keep arriving here while the popup is open;
        // isInputPop false marks a popup opened by an action rather than by typing.
        this.requestFocus();
        this.isInputPop = false;
        this.chatActionType = actionType;

        // 重新加载列表数据和弹框
        if (actionType == ChatActionType.AGENT || actionType == ChatActionType.SLASH) {
            agentSlashCommandSelector.updateListModel(actionType);
            openPopup(agentSlashCommandSelector);
        } else if (actionType == ChatActionType.VARIABLE) {
            variableCategorySelector.updateListModel(actionType);
            openPopup(variableCategorySelector);
        } else if (actionType == ChatActionType.KNOWLEDGE_BASE) {
            // The knowledge base list is always refilled with all entries, unfiltered by typed
            // text.
            knowledgeBaseSelector.update(knowledgeBaseSelector.getAllData());
            openPopup(knowledgeBaseSelector);
        }
    }

    /**
     * 设置actionType
     */
    public void setChatActionType(ChatActionType chatActionType) {
        this.chatActionType = chatActionType;
    }

    /**
     * 根据当前输入文本和光标位置，调整ChatActionType
     *
     * @param text
     */
    void setChatActionType(String text) {
        // Blank text clears any pending action type before the caret is inspected.
        if (TextUtils.isBlank(text)) {
            this.chatActionType = null;
            return;
        }

        // Every type except VARIABLE is dropped here, so a VARIABLE type survives unless the last
        // word below sets another.
        if (this.chatActionType != null && !this.chatActionType.equals(ChatActionType.VARIABLE)) {
            this.chatActionType = null;
        }

        String beforeCaretText = text.substring(0, this.getCaretPosition());
        if (TextUtils.isEmpty(beforeCaretText)) {
            return;
        }
        // A negative limit keeps trailing empty strings, so "ask /" gives ["ask", "/"] and sets
        // SLASH, while "ask / " ends with an empty word and returns early.
        String[] words = beforeCaretText.split(wordSplitRegex, -2);
        if (words.length == 0) {
            return;
        }
        String lastWord = words[words.length - 1];
        if (TextUtils.isEmpty(lastWord)) {
            return;
        }
        if (lastWord.startsWith(ChatActionConstant.COMMAND_PREFIX.toString())) {
            this.chatActionType = ChatActionType.SLASH;
        } else if (lastWord.startsWith(ChatActionConstant.AGENT_PREFIX.toString())) {
            this.chatActionType = ChatActionType.AGENT;
        } else if (ChatActionConstant.VARIABLE_PREFIX.toString().equals(lastWord)) {
            this.chatActionType = ChatActionType.VARIABLE;
        } else if (lastWord.startsWith(ChatActionConstant.VARIABLE_PREFIX.toString()) && lastWord.length() > 1) {
            this.chatActionType = ChatActionType.VAR_SEARCH;
        }
    }

    /**
     * 弹出列表弹框并更新数据
     *
     * @param before
     * @param selector 选择器
     */
    <T> void displayPopup(String before, IPopSelector<T> selector) {
        // The selector filters its data using the text, the caret and the split pattern; an empty
        // result closes any popup instead of showing an empty list.
        List<T> list = selector.getData(before, this.getCaretPosition(), this.wordSplitRegex);
        if (list.isEmpty()) {
            cancelPopup();
        } else {
            // Any visible popup is closed first so only one popup is ever open, then isInputPop
            // marks this one as triggered by typing.
            if (Objects.nonNull(popup) && popup.isVisible()) {
                cancelPopup();
            }
            isInputPop = true;
            selector.update(list);
            openPopup(selector);
        }
    }

    /**
     * 弹出命令列表弹框
     *
     * @param selector 选择器
     */
    private void openPopup(IPopSelector<?> selector) {
        JComponent panel = selector.getPopup();
        if (Objects.isNull(panel)) {
            return;
        }
        // Focus is not requested, so typing keeps filtering in the text area. The minimum width is
        // taken from the component three parent levels up, which must exist when this runs.
        popup = JBPopupFactory.getInstance().createComponentPopupBuilder(panel, null).setRequestFocus(false).setMinSize(new Dimension(this.getParent().getParent().getParent().getWidth(), 0)).createPopup();
        if (Objects.isNull(popup)) return;
        Point location = this.getLocationOnScreen();
        // Moving the screen point up by the content height plus 5 pixels places the popup just
        // above the text area.
        location.y -= popup.getContent().getPreferredSize().height + 5;  // 使弹出框位于文本框上方

        // Display the popup at the calculated location
        popup.showInScreenCoordinates(this, location);
    }

    /**
     * 弹出框是否已弹起
     *
     * @return true-已弹起, false-未弹起
     */
    private Boolean isPopupEnable() {
        // A popup counts as open only while it is visible and not yet disposed; a cancelled popup
        // may still be referenced by the field.
        return Objects.nonNull(this.popup) && popup.isVisible() && !this.popup.isDisposed();
    }

    /**
     * KeyPressed事件的具体处理方法，-弹框已弹起的前提下
     *
     * @param e 键盘事件
     */
    private void handleKeyPressedInPopup(KeyEvent e) {
        // Plain Enter commits the highlighted item; Ctrl+Enter and Shift+Enter skip this branch
        // and are not consumed here.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isControlDown() && !e.isShiftDown()) {
            updatePopupListSelection();
            // Consuming stops the text area's own key bindings from also inserting a newline or
            // moving the caret.
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            selectUp();
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            selectDown();
            e.consume();
        }
    }

    /**
     * KeyPressed事件的具体处理方法，-弹框未弹起的前提下
     *
     * @param e 键盘事件
     */
    private void handleKeyPressedNotInPopup(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isControlDown() && !e.isShiftDown()) {
            e.consume();
            // Enter is consumed even on blank text, so an empty input never inserts a line break
            // or submits.
            if (TextUtils.isBlank(this.getText())) return;
            messageBus.syncPublisher(ChatInputNotifier.TOPIC).onSubmit(this, ChatFileSelectionList.getInstance(project));
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isShiftDown()) {
            e.consume();
            // Shift+Enter inserts the platform line separator at the caret, giving multi-line
            // questions without submitting.
            this.insert(System.lineSeparator(), this.getCaretPosition());
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            if (!isPopupEnable()) {
                setQuestionHistory(false);
            }
            // Up and Down are always consumed here, so the caret never moves between lines with
            // them; they are reserved for history.
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            if (!isPopupEnable()) {
                setQuestionHistory(true);
            }
            e.consume();
        }
    }

    /**
     * 设置问题历史
     *
     * @param isNext 是否是下一个
     */
    private void setQuestionHistory(boolean isNext) {
        List<String> questions = ApplicationManager.getApplication().getService(QuestionHistoryState.class).getList();
        if (CollectionUtils.isEmpty(questions)) {
            return;
        }
        int size = questions.size();
        if (TextUtils.isBlank(getText())) {
            // On blank input Down starts at the oldest entry, index 0, and Up starts at the
            // newest, index size - 1.
            currQuestionHistoryIdx = isNext ? 0 : size - 1;
        } else if (currQuestionHistoryIdx == -1 || !selectedQuestion.equals(getText())) {
            // If nothing has been recalled yet, or the user edited the recalled text, the keys do
            // nothing and the edit is kept.
            return;
        } else {
            // Indices wrap. With 3 entries at index 2, Down gives (2 + 1) % 3 = 0 and Up gives (2
            // + 3 - 1) % 3 = 1.
            currQuestionHistoryIdx = isNext ? (currQuestionHistoryIdx + 1) % size : (currQuestionHistoryIdx + size - 1) % size;
        }
        selectedQuestion = questions.get(currQuestionHistoryIdx);
        setText(selectedQuestion);
    }

    /**
     * 按下回车键时执行的弹框列表内容选择逻辑
     */
    public void updatePopupListSelection() {
        // The popup closes and the action type is cleared before the selector handles the choice,
        // so later typing starts with no pending type.
        cancelPopup();
        // DIFF, EDITOR and FILE are chosen from the variable category list, so they share its
        // selection handler with VARIABLE.
        if (ChatActionType.VARIABLE.equals(chatActionType) || ChatActionType.DIFF.equals(chatActionType) || ChatActionType.EDITOR.equals(chatActionType) || ChatActionType.FILE.equals(chatActionType)) {
            this.chatActionType = null;
            variableCategorySelector.handleSelection();
        } else if (ChatActionType.VAR_SEARCH.equals(chatActionType)) {
            this.chatActionType = null;
            variableSearchSelector.handleSelection();
        } else if (ChatActionType.KNOWLEDGE_BASE.equals(chatActionType)) {
            this.chatActionType = null;
            knowledgeBaseSelector.handleSelection();
        } else {
            // AGENT, SLASH and a null type all fall through to the agent and slash command
            // selector.
            this.chatActionType = null;
            agentSlashCommandSelector.handleSelection();
        }
    }

    /**
     * 向上选择列表项时的具体执行逻辑
     */
    private void selectUp() {
        // Navigation follows the same action type dispatch as selection, and unlisted types go to
        // the command selector.
        if (ChatActionType.VARIABLE.equals(chatActionType)) {
            variableCategorySelector.selectUp();
        } else if (ChatActionType.VAR_SEARCH.equals(chatActionType)) {
            variableSearchSelector.selectUp();
        } else if (ChatActionType.KNOWLEDGE_BASE.equals(chatActionType)) {
            knowledgeBaseSelector.selectUp();
        } else {
            agentSlashCommandSelector.selectUp();
        }
    }

    /**
     * 向下选择列表项时的具体执行逻辑
     */
    private void selectDown() {
        if (ChatActionType.VARIABLE.equals(chatActionType)) {
            variableCategorySelector.selectDown();
        } else if (ChatActionType.VAR_SEARCH.equals(chatActionType)) {
            variableSearchSelector.selectDown();
        } else if (ChatActionType.KNOWLEDGE_BASE.equals(chatActionType)) {
            knowledgeBaseSelector.selectDown();
        } else {
            agentSlashCommandSelector.selectDown();
        }
    }

    /**
     * 取消弹出框
     */
    public void cancelPopup() {
        // Safe to call with no popup; cancelling an already closed popup leaves the field pointing
        // at it, and isPopupEnable still reports it closed.
        if (popup == null) return;
        popup.cancel();
    }

    /**
     * 绘制占位符文本
     *
     * @param g 画笔
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The placeholder is drawn only while the text is empty, in the disabled text color, with
        // its baseline one maximum ascent below the top inset.
        if (!TextUtils.isBlank(placeholder) && (getText() == null || getText().length() == 0)) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(ColorUtils.getDisabledTextColor());
            g2d.drawString(placeholder, getInsets().left, getInsets().top + g2d.getFontMetrics().getMaxAscent());
        }
        // Comparing against lastHeight publishes a size change only when wrapping or new lines
        // change the preferred height, not on every repaint.
        if (lastHeight != getPreferredSize().height) {
            lastHeight = getPreferredSize().height;

            // Publishing is deferred with invokeLater so listeners can resize the surrounding
            // layout outside this paint pass.
            ApplicationManager.getApplication().invokeLater(() -> messageBus.syncPublisher(ChatInputNotifier.TOPIC).onSizeChange(getPreferredSize()));
        }
    }

    /**
     * 创建焦点监听器
     *
     * @return 焦点监听器
     */
    private FocusAdapter createFocusListener() {
        return new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                // Focus events go out only while the project and bus are live, so a focus change
                // during shutdown publishes nothing.
                if (!project.isDisposed() && !messageBus.isDisposed()) {
                    messageBus.syncPublisher(ChatInputNotifier.TOPIC).focusGained();
                }
                if (project != null && !project.isDisposed()) {
                    // Product configuration is requested on every focus gain.
                    LspManager.getInstance().loadProductConfig(project);
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                super.focusLost(e);
                if (!project.isDisposed() && !messageBus.isDisposed()) {
                    messageBus.syncPublisher(ChatInputNotifier.TOPIC).focusLost();
                }
            }
        };
    }

    /**
     * 执行文本高亮
     *
     * @param text 文本内容
     */
    public void doHighlight(String text) {
        // Blank text returns before clearing, so existing highlights stay in place for blank
        // input.
        if (TextUtils.isBlank(text)) return;
        // All highlights are removed first, then commands and variables are painted again, so
        // stale offsets from earlier text never remain.
        clearHighlight();
        highlightCommand(text);
        highlightVariable(text);
    }

    private void highlightVariable(String text) {
        // 对已选择添加过的变量进行高亮
        List<Variable> allVariable = variableManager.getAllVariable();
        for (Variable variable : allVariable) {
            // Offsets come from the shared variable manager, so they match the text only while the
            // filter keeps them up to date.
            highlightText(variable.getStartOffset(), variable.getEndOffset());
        }
    }

    private void highlightText(int begin, int end) {
        Highlighter highlighter = this.getHighlighter();
        try {
            // A position outside the document throws BadLocationException, which is logged here
            // instead of interrupting the highlight pass.
            highlighter.addHighlight(begin, end, new DefaultHighlighter.DefaultHighlightPainter(hightLightColor));
        } catch (BadLocationException e) {
            LogManager.info(ChatTextarea.class, "highlight error: " + e.getMessage());
        }
    }

    private void highlightCommand(String text) {
        // 如果当前文本以某个智能体+命令的内容开头，则高亮最长匹配的命令
        List<ChatAgentSlashItem> allData = agentSlashCommandSelector.getAllData();
        ChatAgentSlashItem longestMatchingCommand = null;
        int longestMatchingLength = 0;

        // Longest prefix wins. For text "@a/xyz" with items "@a/x" and "@a/xy", both match, and
        // "@a/xy" is chosen; ties keep the first item in list order.
        for (ChatAgentSlashItem command : allData) {
            // 定义智能体+命令的内容
            String agentSlashText = command.agentText + command.getCommandText();
            if (text.startsWith(agentSlashText)) {
                int matchLength = agentSlashText.length();
                if (matchLength > longestMatchingLength) {
                    longestMatchingLength = matchLength;
                    longestMatchingCommand = command;
                }
            }
        }

        // 高亮最长匹配的命令
        if (longestMatchingCommand != null) {
            // selectedCommand changes only when a prefix matches and otherwise keeps its earlier
            // value; the agent part and the command part get separate highlights.
            selectedCommand = longestMatchingCommand;
            highlightText(0, selectedCommand.getAgentText().length());
            highlightText(selectedCommand.getAgentText().length(), selectedCommand.getAgentText().length() + selectedCommand.getCommandText().length() - 1);
        }
    }


    /**
     * 清除已添加的高亮
     */
    private void clearHighlight() {
        Highlighter highlighter = this.getHighlighter();
        Highlighter.Highlight[] highlights = highlighter.getHighlights();
        // Every highlight on the highlighter is removed, including any added by other code.
        for (Highlighter.Highlight highlight : highlights) {
            highlighter.removeHighlight(highlight);
        }
    }

    @Override
    public void refreshColor(EditorColorsScheme editorColorsScheme) {
        setBackground(ColorUtils.getChatInputBackgroundColor());
        // Existing highlight painters hold the old color, so re-highlighting the current text
        // repaints them in the new theme color.
        hightLightColor = ColorUtils.getTextHighlightBgColor();
        doHighlight(getText());
    }


    /**
     * 重新加载所有命令项
     */
    public void reLoadAllChatAgentSlashItems() {
        try {
            // Agents are reloaded before the selector rebuilds its list, so the selector reads the
            // fresh agent set; any failure is logged as a warning.
            ChatAgentManager.getInstance().reLoadAgents();
            agentSlashCommandSelector.reloadAllData();
        } catch (Exception e) {
            LogManager.warn(ChatTextarea.class, "reLoadAllChatAgentSlashItems failed" + e);
        }
    }

    /**
     * 清空所有内容和变量
     */
    public void clear() {
        setText("");
        // The variable manager is cleared together with the text so stored variable offsets never
        // refer to text that is gone.
        variableManager.clear();
    }

    /**
     * 模拟触发键入事件
     *
     * @param text
     */
    public void simulateTyping(String text) {
        try {
            Document doc = getDocument();
            // Text is appended at the document end, not at the caret, and passes through the
            // document filter and listener exactly like typed input.
            doc.insertString(doc.getLength(), text, null);
        } catch (BadLocationException e) {
            LogManager.warn(ChatTextarea.class, "simulateTyping fail: " + e.getMessage());
        }

    }


    public Project getProject() {
        return project;
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public Color getHightLightColor() {
        return hightLightColor;
    }

    @Override
    public Border getBorder() {
        return border;
    }

    public int getLastHeight() {
        return lastHeight;
    }

    public boolean isQuestionHistorySwitching() {
        return isQuestionHistorySwitching;
    }

    public int getCurrQuestionHistoryIdx() {
        return currQuestionHistoryIdx;
    }

    public String getSelectedQuestion() {
        return selectedQuestion;
    }

    public JBPopup getPopup() {
        return popup;
    }

    public boolean isHasChatActionSelected() {
        return hasChatActionSelected;
    }

    public ChatActionType getChatActionType() {
        return chatActionType;
    }

    public String getWordSplitRegex() {
        return wordSplitRegex;
    }

    public VariableCategory getSelectedVariableCategory() {
        return selectedVariableCategory;
    }

    public IPopSelector<VariableCategory> getVariableCategorySelector() {
        return variableCategorySelector;
    }

    public IPopSelector<ChatAgentSlashItem> getAgentSlashCommandSelector() {
        return agentSlashCommandSelector;
    }

    public IPopSelector<KnowledgeBase> getKnowledgeBaseSelector() {
        return knowledgeBaseSelector;
    }

    public IPopSelector<VariableSearchItem> getVariableSearchSelector() {
        return variableSearchSelector;
    }

    public VariableManager getVariableManager() {
        return variableManager;
    }

    public boolean isInputMethodComposing() {
        return isInputMethodComposing;
    }

    /**
     * Callers can reset this to -1 so the next Up or Down on blank input starts again from the
     * ends of the history.
     */
    public void setCurrQuestionHistoryIdx(int currQuestionHistoryIdx) {
        this.currQuestionHistoryIdx = currQuestionHistoryIdx;
    }

    public boolean isInputPop() {
        return isInputPop;
    }

    public void setHasChatActionSelected(boolean hasChatActionSelected) {
        this.hasChatActionSelected = hasChatActionSelected;
    }


    public ChatAgentSlashItem getSelectedCommand() {
        return selectedCommand;
    }

    public List<KnowledgeBase> getSelectedKnowledgeBases() {
        return selectedKnowledgeBases;
    }

    public void setSelectedKnowledgeBases(List<KnowledgeBase> selectedKnowledgeBases) {
        this.selectedKnowledgeBases = selectedKnowledgeBases;
    }
}
