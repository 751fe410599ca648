/*
 * Shows a project's chat as a scrolling vertical list of question and answer components, with a
 * welcome component that stays at the top of the list. It listens on the project message bus for
 * send, stop, load, clear, reload, scroll and pin events. onSend checks state and then calls
 * addQuestion, which builds code references through createReferences and appends a
 * QuestionComponent plus a streaming AnswerComponent; that answer then receives the later loading,
 * reference and agent-action callbacks. A sticky flag, kept by scrollbar listeners with a small
 * debounce, decides whether resizes and finished answers keep the view at the bottom. Scrolling
 * also schedules an apply-code guide popup next to the last code block, and one answer at a time
 * can be pinned above the list.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.CodeReviewEditorContext;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.bean.item.agent.AgentAction;
import com.tencent.code.intel.impl.userGuide.UserGuideService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.pane.EmptyBorderScrollPane;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeReviewContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.IConversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.FileContentType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.DiffVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.EditorVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.FileVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatFollowupNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatPinNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatReloadNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatScrollNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatStatusNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTitleActionsNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTriggerNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ScrollAdjustmentNotifier;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ComponentUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.FileUtils;
import com.tencent.code.intel.util.ProjectDiffUtils;
import com.tencent.code.intel.util.StringEncryptUtils;

import io.opentelemetry.api.trace.Span;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.apache.http.util.TextUtils;
import org.jdesktop.swingx.VerticalLayout;

/**
 * The panel is its own listener for five topics; the bus connection is bound to this Disposable,
 * so disposing the panel ends every subscription.
 */
public class MessageGroupPanel extends JBPanel implements Disposable, ChatTriggerNotifier, ChatTitleActionsNotifier,
		ChatReloadNotifier, ChatScrollNotifier, ChatPinNotifier {
	private Project project;
	private JBScrollPane pinScrollPanel;
	private JPanel pinPanel;
	/**
	 * Index in listPanel that the pinned answer came from, so disposePinAnswer can put it back in
	 * the same place.
	 */
	private int lastPinCompOrder;
	/**
	 * Answer last moved into the pin area; disposePinAnswer acts only when this is non-null.
	 */
	private AnswerComponent lastPinAnswerComp;
	private JPanel mainPanel;
	private JPanel listPanel = new JPanel(new VerticalLayout(JBUI.scale(0)));
	private EmptyBorderScrollPane scrollPane = new EmptyBorderScrollPane(listPanel, 20, 31);
	/**
	 * Target of onStop, onLoading, setFileReferenceBeans and setAgentAction; set by addQuestion
	 * and, on reload, by the last turn's answer.
	 */
	private AnswerComponent curAnswerComponent = null;
	private final MessageBusConnection messageBusConnection;

	/**
	 * Answer whose resend and error actions are removed when the next question is sent.
	 */
	private AnswerComponent lastAnswerComponent = null;

	private WelcomeComponent welcomeComponent;

	/**
	 * True while the view should follow the bottom of the list; read by the resize listener and
	 * onFinish.
	 */
	private boolean isSticky;

	/**
	 * Previous scrollbar value, compared with each new adjustment to detect upward movement.
	 */
	private int lastVerticalValue;

	// 防抖次数
	private final int debounceCount = 2;

	// 记录防抖次数
	private int currentDebounceCount;

	private JBPopup applyGuidePopup;

	/**
	 * init runs before the subscriptions, so the components exist before any bus event can reach
	 * the handlers.
	 */
	public MessageGroupPanel(Project project) {
		this.project = project;
		init();
		messageBusConnection = project.getMessageBus().connect(this);
		messageBusConnection.subscribe(ChatTriggerNotifier.TOPIC, this);
		messageBusConnection.subscribe(ChatTitleActionsNotifier.TOPIC, this);
		messageBusConnection.subscribe(ChatReloadNotifier.TOPIC, this);
		messageBusConnection.subscribe(ChatScrollNotifier.TOPIC, this);
		messageBusConnection.subscribe(ChatPinNotifier.TOPIC, this);
	}

	/**
	 * Puts the pin area (hidden until something is pinned) in NORTH and the message scroll pane in
	 * CENTER, then wires the listeners that keep the sticky state.
	 */
	private void init() {
		setLayout(new BorderLayout());
		welcomeComponent = new WelcomeComponent(project, data -> onSend(project, data));
		mainPanel = new JPanel(new BorderLayout(0, JBUI.scale(0)));
		mainPanel.setOpaque(false);
		add(mainPanel, BorderLayout.CENTER);
		pinPanel = new JPanel(new VerticalLayout(JBUI.scale(0)));
		pinScrollPanel = new JBScrollPane(pinPanel);
		// 250 is the same height the expand button restores, so a new pin starts in the expanded
		// state.
		pinScrollPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, 250));
		pinScrollPanel.setVisible(false);
		add(pinScrollPanel, BorderLayout.NORTH);
		listPanel.add(welcomeComponent);
		listPanel.setOpaque(true);
		scrollPane.setBorder(JBUI.Borders.empty());
		scrollPane.getVerticalScrollBar().setBackground(null);
		scrollPane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicking the scrollbar turns stickiness on only when the value plus the visible
				// amount reaches the maximum. Example: maximum 1000 and visible amount 300 means a
				// value of 700 or more makes it sticky.
				isSticky = scrollPane.getVerticalScrollBar().getValue() + scrollPane.getVerticalScrollBar().getVisibleAmount() >= scrollPane.getVerticalScrollBar().getMaximum();
				currentDebounceCount = 0;
			}
		});

		// Any non-decreasing value resets the counter and, at or past maximum minus height, turns
		// stickiness on. Two decreases in a row (e.g. 800 to 780 to 760) reach debounceCount and
		// turn it off, so a single small jump back does not release the bottom.
		scrollPane.getVerticalScrollBar().addAdjustmentListener(e -> {
			// 以上滑时重置自动滚动到底部
			if (lastVerticalValue > e.getValue()) {
				currentDebounceCount++;
			} else {
				if (e.getValue() >= scrollPane.getVerticalScrollBar().getMaximum() - scrollPane.getVerticalScrollBar().getHeight()) {
					isSticky = true;
				}
				currentDebounceCount = 0;
			}

			if (currentDebounceCount >= debounceCount) {
				isSticky = false;
				currentDebounceCount = 0;
			}
			lastVerticalValue = e.getValue();

			try {
				// Each adjustment is forwarded to ScrollAdjustmentNotifier subscribers. Failures
				// are only logged, so the scroll itself still goes on.
				ScrollAdjustmentNotifier publisher = project.getMessageBus().syncPublisher(ScrollAdjustmentNotifier.TOPIC);
				if (publisher != null) {
					publisher.scroll(e.getValue());
				}

				// When apply-code is enabled, any open guide is closed and a new check is
				// scheduled about 100 ms later on the UI thread, so the popup moves along with the
				// scroll.
				if (ProductService.getInstance().isApplyCodeEnabled()) {
					if (applyGuidePopup != null) {
						applyGuidePopup.cancel();
						applyGuidePopup = null;
					}
					// 显示引导
					ThreadManager.getInstance().executeOnceShortTime(100, () -> {
						ThreadManager.getInstance().runUiThread(this::showApplyToGuide);
						return true;
					});
				}
			} catch (Exception ex) {
				LogManager.warn(MessageGroupPanel.class, "scroll publish codeTextContainer notifier" + ex.toString());
			}
		});

		// 监听滚动面板和消息列表(卡片可能自动展开)的大小改变事件
		ComponentListener componentAdapter = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// The scroll is deferred with invokeLater so it uses the maximum after the layout
				// has finished. The listener is attached to both the scrollbar and listPanel, so
				// answers that grow while streaming stay in view.
				if (isSticky) {
					ApplicationManager.getApplication().invokeLater(() ->
							scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum() - scrollPane.getVerticalScrollBar().getHeight())
					);
				}
			}
		};
		scrollPane.getVerticalScrollBar().addComponentListener(componentAdapter);
		listPanel.addComponentListener(componentAdapter);

		mainPanel.add(scrollPane);
	}

	/**
	 * Empties the pin area, puts the pinned answer back at its saved index, restores its normal
	 * actions and hides the area.
	 */
	private void disposePinAnswer() {
		if (lastPinAnswerComp != null) {
			pinPanel.removeAll();
			listPanel.add(lastPinAnswerComp, lastPinCompOrder);
			lastPinAnswerComp.setActionBeforePin();
			lastPinAnswerComp = null;
			pinScrollPanel.setVisible(false);
			this.revalidate();
			this.repaint();
		}
	}

	@Override
	public void pinAnswerTop(AnswerComponent answerComponent) {
		disposePinAnswer();

		lastPinAnswerComp = answerComponent;
		// The index has to be read here, before pinPanel.add moves the component out of listPanel.
		lastPinCompOrder = listPanel.getComponentZOrder(answerComponent);

		JButton disposeButton = new JButton(LocaleManager.get("ui.chat.agent.dispose.button.text"));
		disposeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		JButton expandButton = new JButton(LocaleManager.get("ui.chat.agent.expand.button.text"));
		expandButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		JButton collapseButton = new JButton(LocaleManager.get("ui.chat.agent.collapse.button.text"));
		collapseButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		expandButton.addActionListener(e -> {
			pinScrollPanel.setPreferredSize((new Dimension(Integer.MAX_VALUE, 250)));
			answerComponent.setActionsAfterPin(List.of(collapseButton, disposeButton));
			this.revalidate();
			this.repaint();
		});
		collapseButton.addActionListener(e -> {
			pinScrollPanel.setPreferredSize((new Dimension(Integer.MAX_VALUE, 50)));
			answerComponent.setActionsAfterPin(List.of(expandButton, disposeButton));
			this.revalidate();
			this.repaint();
		});
		disposeButton.addActionListener(e -> disposePinAnswer());

		// A Swing component has one parent, so adding it to pinPanel also removes it from
		// listPanel.
		pinPanel.add(answerComponent, 0);
		answerComponent.setActionsAfterPin(List.of(collapseButton, disposeButton));
		pinScrollPanel.setVisible(true);
		this.revalidate();
		this.repaint();
	}

	/**
	 * References are computed before QuestionComponent is built so the question shows them. The
	 * answer becomes both current and last before start streams into it. The scroll is delayed 50
	 * ms so the layout includes the new pair.
	 */
	void addQuestion(ChatTriggerData data) {
		AnswerComponent answerComponent = new AnswerComponent(project, Collections.emptyList());
		data.setCodeReferences(createReferences(data));
		add(new QuestionComponent(project, data));
		add(answerComponent);
		curAnswerComponent = answerComponent;
		lastAnswerComponent = answerComponent;
		answerComponent.start(data);
		ThreadManager.getInstance().runDelayUiThreadSave(50, this::scrollToBottom);
	}

	/**
	 * Example: one FULL_FILE selection and one partial selection gives true; only FULL_FILE
	 * selections give false.
	 */
	private boolean hasCodeBlocks(List<EditorFileInfo> selections) {
		// 如果传入的 selections 为 null 或者为空，则直接返回 false
		if (selections == null || selections.isEmpty()) {
			return false;
		}

		// 检查是否有非全文件的代码块
		return selections.stream()
				.anyMatch(selection -> selection.getFileContentType() != FileContentType.FULL_FILE);
	}

	/**
	 * Picks one of three paths: a code-review command without context or variables uses the editor
	 * strategy alone; a review context with variables builds references per variable; everything
	 * else uses the trigger reference plus explicit selections. Fix-command references are
	 * collected first in every path.
	 */
	private List<CodeReferencesBean> createReferences(ChatTriggerData data) {
		// 添加选中的内容作为引用消息
		List<CodeReferencesBean> references = new ArrayList<>();
		// 修复命令case，传递代码引用
		if (data.getFixCommandContext() != null && CollectionUtils.isNotEmpty(data.getFixCommandContext().getCodeReferences())) {
			references.addAll(data.getFixCommandContext().getCodeReferences());
		}

		// 代码审查case
		CodeReviewContext codeReviewContext = data.getCodeReviewContext();
		// This path returns early, so the trigger reference and the selections below are never
		// added for it.
		if (ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW.equals(data.getCommand()) && (codeReviewContext == null || CollectionUtils.isEmpty(data.getVariables()))) {
			// 默认获取当前编辑器上下文
			references = getEditorReferences(data, references);
			return references;
		}

		else if (codeReviewContext != null && !CollectionUtils.isEmpty(data.getVariables())) {
			// Diff variables compute the project diff, store it on the review context and add one
			// reference per changed file. File variables add one for the file's URL. Both kinds
			// carry empty content and a range that is marked not to be displayed.
			for (Variable variable : data.getVariables()) {
				if (variable instanceof DiffVariable) {
					// 通过变量设置diff上下文内容
					data.getCodeReviewContext().setDiffContext(ProjectDiffUtils.getAICodeReviewDiff(project, true));
					references.addAll(data.getCodeReviewContext().getDiffContext().getDiffFiles().stream().map(item -> {
						CodeReferencesBean referencesBean = new CodeReferencesBean();
						referencesBean.setUrl(item.getFilePath());
						referencesBean.setFilename(FileUtils.extractFileName(item.getFilePath()));
						referencesBean.setContent("");
						Range range = new Range();
						range.setDontDisplayRange(true);
						referencesBean.setRange(range);
						return referencesBean;
					}).collect(Collectors.toList()));
				}
				else if (variable instanceof FileVariable) {
					VirtualFile file = ((FileVariable) variable).getFile();
					CodeReferencesBean referencesBean = new CodeReferencesBean();
					referencesBean.setUrl(file.getUrl());
					referencesBean.setFilename(FileUtils.extractFileName(file.getUrl()));
					referencesBean.setContent("");
					Range range = new Range();
					range.setDontDisplayRange(true);
					referencesBean.setRange(range);
					references.add(referencesBean);
				}
				else if (variable instanceof EditorVariable) {
					references.addAll(getEditorReferences(data, references));
				}
			}

			// 按 URL 去重，保留先出现的引用
			return new ArrayList<>(references.stream()
					.collect(Collectors.toMap(
							CodeReferencesBean::getUrl,
							item -> item,
							(existing, replacement) -> existing,
							LinkedHashMap::new
					))
					.values());
		}

		// Default path: the trigger reference for the current editor context, when one exists.
		CodeReferencesBean curFileReference = CopilotEditorUtils.getTriggerReference(project, data);
		if (curFileReference != null) {
			references.add(curFileReference);
		}

		List<EditorFileInfo> selections = data.getSelections();

		// With selection chat enabled, a send whose source is "user" drops the default references
		// and keeps only explicit selections. Example: one trigger reference and two selections
		// give 2 references for "user" and 3 for any other source.
		if (ProductService.getInstance().isChatSelectionEnabled()) {
			// 用户主动发起时清空默认引用
			if (data.getChatSource().equals("user")) {
				references.clear();
			}
			// 添加选中的代码/文件作为引用
			if (selections != null && !selections.isEmpty()) {
				for (EditorFileInfo editorFileInfo : selections) {
					CodeReferencesBean referencesBean = getReferencesBean(editorFileInfo);
					references.add(referencesBean);
				}
			}
		}

		return references;
	}

	/**
	 * start_line and end_line are filled from the selected range's start and end offsets. The
	 * range object taken from the selection is marked hidden when the selection covers a
	 * FULL_FILE.
	 */
	private CodeReferencesBean getReferencesBean(EditorFileInfo editorFileInfo) {
		CodeReferencesBean referencesBean = new CodeReferencesBean();
		referencesBean.setFilename(editorFileInfo.getFileName());
		int startLine = editorFileInfo.getSelectedRange().getStartOffset();
		int endLine = editorFileInfo.getSelectedRange().getEndOffset();
		referencesBean.setStart_line(startLine);
		referencesBean.setEnd_line(endLine);
		referencesBean.setRange(editorFileInfo.getSelectedReferRange());
		boolean isDisplayRange = editorFileInfo.getFileContentType() != FileContentType.FULL_FILE;
		referencesBean.getRange().setDontDisplayRange(!isDisplayRange);
		referencesBean.setContent(editorFileInfo.getSelected());
		referencesBean.setLanguage(editorFileInfo.getLanguage());
		referencesBean.setUrl(editorFileInfo.getFullPath());
		return referencesBean;
	}

	/**
	 * When the strategy finds an editor context, the result is a one-element list holding only its
	 * reference, which replaces whatever was passed in; otherwise the passed list is returned as
	 * is. The context, even if null, is stored on the review context when one exists.
	 */
	private List<CodeReferencesBean> getEditorReferences(ChatTriggerData data, List<CodeReferencesBean> references) {
		// 按策略获取当前编辑器的引用，获取到时替换已有引用
		CodeReviewEditorContext codeReviewEditorContext = CopilotEditorUtils.getEditorReferenceByStrategy(project);
		if (codeReviewEditorContext != null) {
			references = List.of(codeReviewEditorContext.getCodeReferencesBean());
		}

		if (data.getCodeReviewContext() != null) {
			data.getCodeReviewContext().setCodeReviewEditorContext(codeReviewEditorContext);
		}
		return references;
	}

	/**
	 * Every added message hides the welcome guide; it only comes back through clearMessageList.
	 */
	private void add(MessageComponent component) {
		welcomeComponent.showGuild(false);
		listPanel.add(component);
		updateLayout();
		this.repaint();
	}

	/**
	 * Removes and re-adds every child to the layout manager so VerticalLayout lays out all of them
	 * again; the container's list of children stays the same.
	 */
	private void updateLayout() {
		LayoutManager layout = listPanel.getLayout();
		for (int i = 0, count = listPanel.getComponentCount(); i < count; i++) {
			Component component = listPanel.getComponent(i);
			layout.removeLayoutComponent(component);
			layout.addLayoutComponent(null, component);
		}
	}

	/**
	 * Setting the maximum is enough, because the scrollbar's range model clamps the value to
	 * maximum minus the visible extent.
	 */
	void scrollToBottom() {
		JScrollBar scrollbar = scrollPane.getVerticalScrollBar();
		if (scrollbar == null) {
			return;
		}
		int max = scrollbar.getMaximum();
		scrollbar.setValue(max);
	}

	/**
	 * Keeps the welcome component so the list always begins with it, and shows its guide again.
	 */
	private void clearMessageList() {
		for (Component component : listPanel.getComponents()) {
			if (!(component instanceof WelcomeComponent)) {
				listPanel.remove(component);
			}
		}
		welcomeComponent.showGuild(true);
	}

	@Override
	public void dispose() {
		if (messageBusConnection != null) {
			messageBusConnection.disconnect();
		}
	}

	@Override
	public void onSend(Project project, ChatTriggerData data) {
		if (project.isDisposed()) {
			return;
		}
		IConversation conversation = CopilotToolWindowFactory.getConversation(project);
		if (conversation.isRunning()) {
			return;
		}
		ChatFollowupNotifier followupNotifier = project.getMessageBus().syncPublisher(ChatFollowupNotifier.TOPIC);
		followupNotifier.clearFollowups();
		ChatStatusNotifier chatStatusNotifier = project.getMessageBus().syncPublisher(ChatStatusNotifier.TOPIC);
		chatStatusNotifier.onStatusChange(true);
		if ("clear".equals(data.getCommand())) {

			Conversation currConversation =
					ConversationClient.getInstance(project).newConversation(project);
			project.getMessageBus().syncPublisher(ChatTitleActionsNotifier.TOPIC).onAddNewConversation();
			followupNotifier.clearFollowups();
			project.getMessageBus().syncPublisher(ChatReloadNotifier.TOPIC).reloadHeader(currConversation);
			chatStatusNotifier.onStatusChange(false);
			return;
		}
		if (lastAnswerComponent != null) {
			lastAnswerComponent.removeResend();
			lastAnswerComponent.removeErrorAction();
		}
		// For a non-default agent the text becomes the agent prefix plus the agent, then the
		// command prefix plus the command unless it is empty or "normal", then the input. Example:
		// agent "a", command "b", input "c" gives AGENT_PREFIX + "a " + COMMAND_PREFIX + "b c".
		StringBuilder questionText = new StringBuilder(data.getInput());
		if (!TextUtils.isEmpty(data.getAgent()) && !data.getAgent().equals("default")) {
			questionText = new StringBuilder(ChatActionConstant.AGENT_PREFIX + data.getAgent());

			if (!Objects.equals(data.getCommand(), "normal") && !TextUtils.isEmpty(data.getCommand())) {
				questionText.append(" ").append(ChatActionConstant.COMMAND_PREFIX).append(data.getCommand());
			}
			questionText.append(" ").append(data.getInput());
		}


		// Looks for the ChatTextarea two parents up and sets its history index to -1, so history
		// browsing starts again from the newest entry.
		Component chatTextarea = ComponentUtils.findTargetComponent(this.getParent().getParent(), ChatTextarea.class);
		if (chatTextarea != null && chatTextarea instanceof ChatTextarea) {
			((ChatTextarea) chatTextarea).setCurrQuestionHistoryIdx(-1);
		}

		addQuestion(data);
	}

	@Override
	public void onStop() {
		if (curAnswerComponent == null) {
			return;
		}
		curAnswerComponent.stop();
	}

	@Override
	public void onFinish() {
		if (isSticky) {
			ThreadManager.getInstance().runDelayUiThreadSave(50, this::scrollToBottom);
		}
		Span rootSpan = ConversationClient.getRootSpan();
		if (rootSpan != null) {
			TelemetryService.getInstance().endSpan(rootSpan);
		}
	}

	@Override
	public void onLoading(String message, boolean finish) {
		if (!finish) {
			curAnswerComponent.showLoadingMessage(message);
		}
	}

	@Override
	public void setFileReferenceBeans(List<ReferenceBean> referenceBeans) {
		if (curAnswerComponent != null) {
			curAnswerComponent.setFileReferenceBeans(referenceBeans);
		}
	}

	@Override
	public void setAgentAction(AgentAction<?> agentAction) {
		if (curAnswerComponent != null) {
			curAnswerComponent.addAgentAction(agentAction);
		}
	}

	@Override
	public void onClearConversation() {
		ApplicationManager.getApplication().invokeLater(() -> {
			clearMessageList();
			mainPanel.updateUI();
		});
	}

	@Override
	public void onAddNewConversation() {
		ApplicationManager.getApplication().invokeLater(() -> {
			clearMessageList();
			mainPanel.updateUI();
		});
	}

	@Override
	public void reloadFromConversation(Conversation conversation) {
		ApplicationManager.getApplication().invokeLater(() -> {
			clearMessageList();
			for (int i = 0; i < conversation.getTurns().size(); i++) {
				Turn turn = conversation.getTurns().get(i);
				// Example: with 3 turns only i == 2 counts as the last turn.
				Boolean isLastTurn = i == conversation.getTurns().size() - 1;
				for (ChatMessage chatMessage : turn.toChatMessage()) {
					ChatTriggerData data = new ChatTriggerData(
							turn.getCommand(),
							StringEncryptUtils.replaceDecrypt(turn.getQuestion()),
							turn.getAgent(),
							null,
							"",
							"",
							(List) null
					);
					data.setKnowledgeBases(turn.getKnowledgeBases());
					data.setKnowledgeReferences(turn.getKnowledgeReferences());
					data.setVariables(turn.getVariables());
					if (chatMessage.getRole().equals("user")) {
						List<CodeReferencesBean> codeReferences = new ArrayList<>();
						if (turn.getCodeReferences() != null &&
								CollectionUtils.isNotEmpty(turn.getCodeReferences())) {
							codeReferences = turn.getCodeReferences().stream().map(it -> {
								it.setContent(StringEncryptUtils.replaceDecrypt(it.getContent()));
								return it;
							}).collect(Collectors.toList());
						}

						data.setCodeReferences(codeReferences);
						CodeReviewContext codeReviewContext = new CodeReviewContext();
						data.setCodeReviewContext(codeReviewContext);
						createReferences(data);
						add(new QuestionComponent(project, data));
					} else if (chatMessage.getRole().equals("assistant")) {
						AnswerComponent answerComponent = new AnswerComponent(project, null);
						answerComponent.setComponent(data, turn, isLastTurn);
						if (isLastTurn) {
							lastAnswerComponent = answerComponent;
							curAnswerComponent = answerComponent;
						}
						add(answerComponent);
					}
				}
			}
			ThreadManager.getInstance().runDelayUiThreadSave(50, this::scrollToBottom);
		});
	}

	@Override
	public void scrollPanelHeight(int scrollOffset) {
		ApplicationManager.getApplication().invokeLater(() -> {
			JScrollBar scrollbar = scrollPane.getVerticalScrollBar();
			if (scrollbar == null) {
				return;
			}
			int currentValue = scrollbar.getValue();
			scrollbar.setValue(currentValue + scrollOffset);
		});
	}

	@Override
	public void reloadHeader(Conversation conversation) {

	}

	/**
	 * 滚动面板时，应用代码引导
	 */
	private void showApplyToGuide() {
		// No guide while there is no conversation or an answer is still streaming.
		if (CopilotToolWindowFactory.getConversation(project) == null ||
				CopilotToolWindowFactory.getConversation(project).isRunning()) {
			return;
		}

		UserGuideService userGuideService = ApplicationManager.getApplication().getService(UserGuideService.class);
		boolean isShowApplyGuide = userGuideService.getShowApplyToGuideStatus();
		// 若不展示，直接退出
		if (!isShowApplyGuide) {
			return;
		}

		// Only the last code block in the list is a candidate anchor.
		List<CodeTextContainer> list = ComponentUtils.findTargetComponents(listPanel, CodeTextContainer.class);
		// 若无代码卡片，直接退出
		if (CollectionUtils.isEmpty(list)) {
			return;
		}

		// 获取最后一个代码卡片
		CodeTextContainer lastCodeTextContainer = list.get(list.size() - 1);
		// The guide shows only when the card's visible rect begins at or after 0 and before its
		// top inset plus half the title height, and has positive height, i.e. the title bar is on
		// screen. Example: inset 4 and title 30 allow a visible y of 0 to 18.
		BorderLayoutPanel titlePanel = lastCodeTextContainer.getTitlePanel();

		// 若代码卡片顶部不可见，直接退出
		if (lastCodeTextContainer.getVisibleRect().y >= lastCodeTextContainer.getInsets().top + titlePanel.getHeight() / 2
		|| lastCodeTextContainer.getVisibleRect().y < 0 || lastCodeTextContainer.getVisibleRect().getHeight() <= 0) {
			return;
		}

		// 创建引导comp
		ApplyActionGuide applyActionGuide = new ApplyActionGuide(project, this);
		// Kept in the field before the anchor check, so the next scroll event can cancel it.
		applyGuidePopup = JBPopupFactory.getInstance().createComponentPopupBuilder(applyActionGuide, null)
				.setRequestFocus(true)
				.setMinSize(new Dimension(294, 146))
				.createPopup();

		// 计算相对位置
		Component relativeComponent = lastCodeTextContainer.getTitlePanel().getComponent(0);
		// The anchor must be the title panel's first child, a CodeBlockToolbarPanel with an apply
		// button; otherwise no popup is shown.
		if (relativeComponent == null ||
				!(relativeComponent instanceof CodeBlockToolbarPanel) ||
				((CodeBlockToolbarPanel) relativeComponent).getApplyToBtn() == null) {
			// 未找到应用至按钮，不弹出引导
			return;
		}

		Component applyToBtn = ((CodeBlockToolbarPanel) relativeComponent).getApplyToBtn();
		Point point = applyToBtn.getLocationOnScreen();
		// 147 is half of the 294 minimum popup width, so the popup is centred on the button and
		// sits 5 pixels below it.
		point.x += applyToBtn.getWidth() / 2 - 147;
		point.y += applyToBtn.getHeight() + 5;
		applyGuidePopup.showInScreenCoordinates(applyToBtn, point);
	}

	public EmptyBorderScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Exposed so other code can read or replace the popup; the scroll listener cancels any
	 * non-null popup before scheduling a new one.
	 */
	public JBPopup getApplyGuidePopup() {
		return applyGuidePopup;
	}

	public void setApplyGuidePopup(JBPopup applyGuidePopup) {
		this.applyGuidePopup = applyGuidePopup;
	}
}
