/*
 * Turns a chat code block into an edit of a file. actionPerformed picks the target document: the
 * turn's first code reference, or else the current editor file. It swaps the code block's title
 * and toolbar contents for status panels and starts a background task that streams an "apply" chat
 * request. When the stream finishes, the response is split into original/patched pairs, each pair
 * is located in the document text, and the user accepts (a diff whose confirmation writes the
 * text) or rejects; both paths restore the panels and cancel the call. The static call and
 * isApplying are shared by every instance, and actionPerformed does nothing while isApplying is
 * set.
 */
package com.tencent.code.intel.action.chat.codeaction;

import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.bean.item.CodePatched;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.diff.DiffUtil;
import com.tencent.code.intel.ui.sidebar.conversation.chat.InlineConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.CodeToApply;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextContainer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CodeTextField;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ApplyNotifier;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.PatchExtractorUtils;
import com.tencent.code.intel.util.StringEncryptUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @description apply to 动作
 */
public class ApplyToAction extends BaseAnAction {

    /**
     * Project used for the background task, the diff contents and the message bus; actionPerformed
     * uses the event's project only to look up editor file info.
     */
    private Project project;

    /**
     * Chat turn whose first code reference, when present, names the file to apply to.
     */
    private Turn turn;

    /**
     * Supplies the language and text to apply and the file type for the applied side of the diff;
     * its parent is the container whose panels are swapped.
     */
    private CodeTextField codeTextField;

    /**
     * Handle of the running streamed request, static so cancelApply on any instance cancels it;
     * the stream callback drops results once it is null or cancelled.
     */
    private static volatile Cancellable call = null;

    // 是否正在执行apply
    private static volatile boolean isApplying = false;

    /**
     * Set on each actionPerformed; when the code field has no parent it stays null and no panels
     * are swapped or restored.
     */
    private CodeTextContainer parent;

    /**
     * Original first child of the title panel, cached so cancelApply can put it back after the
     * status panel replaced it.
     */
    private BorderLayoutPanel titleContent;

    /**
     * Original first child of the code toolbar, restored by cancelApply.
     */
    private BorderLayoutPanel toolbarContent;

    /**
     * Status panel for the title area, built once and reused for every apply; its children are
     * read back by index.
     */
    private JBPanel titleApplyPane;

    /**
     * Status panel for the toolbar area; only this one is published on ApplyNotifier.
     */
    private JBPanel toolBarApplyPanel;

    /**
     * Values stored in each status panel's "type" client property so the status methods can tell
     * the two copies apart.
     */
    private static String PANEL_TITLE = "title";
    private static String PANEL_TOOLBAR = "toolbar";

    /**
     * Builds both status panels up front so later steps only update their labels and action area.
     */
    public ApplyToAction(Project project, Turn turn, CodeTextField codeTextField) {
        this.project = project;
        this.turn = turn;
        this.codeTextField = codeTextField;
        this.titleApplyPane = createApplyFilePanel(PANEL_TITLE);
        this.toolBarApplyPanel = createApplyFilePanel(PANEL_TOOLBAR);
    }

    /**
     * If resolving the target file throws, for example on a reference URL that URI cannot parse,
     * the exception is only logged and no status panel is shown.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // code where apply to code snippet(code block)
        if (e.getProject() == null || e.getProject().isDisposed() || isApplying) {
            return;
        }

        // 初始化apply 面板组件
        parent = (CodeTextContainer)codeTextField.getParent();
        if (parent != null) {
            // The first child of each panel is cached as its normal content before it is removed,
            // so it can be restored on cancel.
            titleContent = (BorderLayoutPanel) parent.getTitlePanel().getComponent(0);
            toolbarContent = (BorderLayoutPanel) parent.getCodeToolbar().getComponent(0);
        }

        Project project = e.getProject();

        // 获取代码块内容
        CodeToApply codeToApply = new CodeToApply(this.codeTextField.getLanguage(), this.codeTextField.getText());
        if (codeToApply == null) {
            return;
        }

        // 获取当前文档对象
        try {
            EditorFileInfo editorFileInfo = null;
            // Only the first code reference is used; its URL is parsed as a URI and the path
            // looked up in the local file system.
            if (turn != null && CollectionUtils.isNotEmpty(turn.getCodeReferences()) && turn.getCodeReferences().get(0) != null) {
                CodeReferencesBean referenceBean = turn.getCodeReferences().get(0);
                URI uri = new URI(referenceBean.getUrl());
                VirtualFile file = LocalFileSystem.getInstance().findFileByPath(uri.getPath());
                if (file != null) {
                    Document document = FileDocumentManager.getInstance().getDocument(file);
                    // File info built from the reference: the local file's document, the reference
                    // content passed through replaceDecrypt, its file name, language and the local
                    // path.
                    editorFileInfo = new EditorFileInfo(null, document, StringEncryptUtils.replaceDecrypt(referenceBean.getContent()), referenceBean.getFilename(), file.getPath(), referenceBean.getLanguage(), "", null);
                }
            }

            if (editorFileInfo == null) {
                // Without a usable reference, falls back to the file info DocumentUtils returns
                // for the event's project.
                editorFileInfo = DocumentUtils.getFileInfo(project, null);
            }

            if (editorFileInfo == null) {
                return;
            }

            // Copied to an effectively final local so the UI-thread lambda can capture it.
            EditorFileInfo finalEditorFileInfo = editorFileInfo;
            ThreadManager.getInstance().runUiThread(() -> {
                // 显示应用状态
                if (parent != null) {
                    // Both areas are cleared and filled with the shared status panels, each
                    // showing the same file name.
                    parent.getTitlePanel().removeAll();
                    parent.getCodeToolbar().removeAll();
                    showApplyingStatus(finalEditorFileInfo.getFileName(), this.titleApplyPane);
                    showApplyingStatus(finalEditorFileInfo.getFileName(), this.toolBarApplyPanel);
                    parent.getTitlePanel().add(this.titleApplyPane);
                    parent.getCodeToolbar().add(this.toolBarApplyPanel);
                }
            });
            // apply to
            isApplying = true;
            doApplyTo(editorFileInfo, codeToApply);
        } catch (Exception ex) {
            // log exception
            LogManager.warn(ApplyToAction.class, "apply to action actionPerformed failed, e:" + ex.getMessage());
        }
    }

    /**
     * Builds a fixed-height horizontal row whose children are, in order: file name label (0),
     * strut (1), status label (2), glue (3), action panel (4). showApplyingStatus and
     * showApplyConfirmStatus fetch them by these indices, so adding or reordering children breaks
     * their casts.
     */
    private JBPanel createApplyFilePanel(String type) {
        // 创建一个面板，动态设置显示
        JBPanel panContent = new JBPanel();
        panContent.setLayout(new BoxLayout(panContent, BoxLayout.X_AXIS));
        panContent.setPreferredSize(new Dimension(panContent.getPreferredSize().width, 42));
        panContent.setBorder(JBUI.Borders.empty(4, 8, 8, 8));
        panContent.setOpaque(false);
        JBLabel labFileName = new JBLabel("");
        labFileName.setFont(labFileName.getFont().deriveFont(Font.BOLD));
        JBLabel labStatus = new JBLabel(LocaleManager.get("ui.apply.to.action.progress.title"));
        panContent.add(labFileName);
        panContent.add(Box.createHorizontalStrut(8));
        panContent.add(labStatus);
        panContent.add(Box.createHorizontalGlue());
        // 操作按钮区域
        JBPanel panActions = new JBPanel();
        panActions.setLayout(new BoxLayout(panActions, BoxLayout.X_AXIS));
        panActions.setOpaque(false);
        panContent.add(panActions);
        panContent.putClientProperty("type", type);

        return panContent;
    }

    /**
     * Resets a status panel to the in-progress state: the file name, the progress text and a
     * single cancel link replacing any earlier actions.
     */
    private void showApplyingStatus(String fileName, JBPanel parent) {
        JBPanel panActions = (JBPanel) parent.getComponent(4);
        JBLabel labFileName = (JBLabel)parent.getComponent(0);
        JBLabel labStatus = (JBLabel)parent.getComponent(2);

        panActions.removeAll();
        labFileName.setText(fileName);
        labStatus.setText(LocaleManager.get("ui.apply.to.action.progress.title"));

        JBLabel labCancel = new JBLabel(
                LocaleManager.get("ui.apply.to.action.cancel"),
                SdkIcons.COPILOT_CHAT_CODE_APPLY_TO_CANCEL,
                SwingConstants.LEFT
        );
        labCancel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labCancel.addMouseListener(createCancelApplyMouseAdapter());

        panActions.add(Box.createHorizontalStrut(4));
        panActions.add(labCancel);
        panActions.add(Box.createHorizontalStrut(4));
        // Only the toolbar copy is announced, and only while the project and its message bus are
        // alive, so each state change publishes once rather than once per panel.
        if (project != null && !project.isDisposed() && !project.getMessageBus().isDisposed()) {
            if (parent.getClientProperty("type").equals(PANEL_TOOLBAR)) {
                project.getMessageBus().syncPublisher(ApplyNotifier.TOPIC).applyCode(parent);
            }
        }
    }

    /**
     * Switches a status panel to the finished state with accept and reject links; reject uses the
     * same handler as cancel, and accept carries the document and computed text.
     */
    private void showApplyConfirmStatus(Document document, String appliedContent, JBPanel parent) {
        JBPanel panActions = (JBPanel) parent.getComponent(4);
        JBLabel labStatus = (JBLabel)parent.getComponent(2);
        labStatus.setText(LocaleManager.get("ui.apply.to.action.progress.data.finish"));

        panActions.removeAll();
        // 是否采纳
        JBLabel labAccept = new JBLabel(
                LocaleManager.get("ui.apply.to.action.accept"),
                SdkIcons.COPILOT_CHAT_CODE_APPLY_ACCEPT,
                SwingConstants.LEFT
        );
        labAccept.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labAccept.addMouseListener(createAcceptApplyMouseAdapter(document, appliedContent));
        JBLabel labReject = new JBLabel(
                LocaleManager.get("ui.apply.to.action.reject"),
                SdkIcons.COPILOT_CHAT_CODE_APPLY_TO_CANCEL,
                SwingConstants.LEFT
        );
        labReject.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labReject.addMouseListener(createCancelApplyMouseAdapter());
        panActions.add(Box.createHorizontalStrut(4));
        panActions.add(labAccept);
        panActions.add(Box.createHorizontalStrut(8));
        panActions.add(labReject);
        panActions.add(Box.createHorizontalStrut(4));
        if (project != null && !project.isDisposed() && !project.getMessageBus().isDisposed()) {
            if (parent.getClientProperty("type").equals(PANEL_TOOLBAR)) {
                project.getMessageBus().syncPublisher(ApplyNotifier.TOPIC).applyCode(parent);
            }
        }
    }

    /**
     * Runs a cancellable background task, isApplying already set by the caller, that submits the streamed request and
     * then keeps the task alive until the stream callback, an error or cancelApply clears the
     * flag. If the user cancels the progress indicator, cancelApply is posted to the UI thread,
     * which clears the flag and cancels the call.
     */
    private void doApplyTo(EditorFileInfo editorFileInfo, CodeToApply codeToApply) {
        Task.Backgroundable task = new Task.Backgroundable(
                project, LocaleManager.get("ui.apply.to.action.progress.title"), true) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                indicator.setIndeterminate(true);
                // 收集流式返回结果
                ChatRequest chatRequest = getChatRequest(project, indicator, editorFileInfo, codeToApply);
                // Stored in the static field so the stream callback and cancelApply check and
                // cancel the same request.
                call = InlineConversationClient.getInstance(project).submit(chatRequest);
                while(isApplying) {
                    if (indicator.isCanceled()) {
                        ThreadManager.getInstance().runUiThread(() -> cancelApply());
                    }
                }
            }
        };
        // 启动任务
        ProgressManager.getInstance().run(task);
    }

    /**
     * Wraps the file info and code block in an "apply" trigger for the inline chat client. Every
     * streamed message is appended to one buffer, so STREAM_FINISH works on the whole response
     * rather than the last chunk.
     */
    private ChatRequest getChatRequest(@NotNull Project project, ProgressIndicator indicator, EditorFileInfo editorFileInfo, CodeToApply codeToApply) {
        ChatTriggerData chatTriggerData = new ChatTriggerData(
                "apply",
                "",
                "inlineChat", editorFileInfo,
                "", "", codeToApply);
        // A fresh buffer per request keeps text from separate applies apart.
        StringBuffer streamBuffer = new StringBuffer();
        streamBuffer.setLength(0);
        ChatRequest chatRequest = new ChatRequest(chatTriggerData, true, project, true, false, callbackData -> {
            // After cancellation, or once call has been cleared, later callbacks only clear the
            // flag and are otherwise dropped.
            if (indicator.isCanceled() || call == null || call.isCancelled()) {
                isApplying = false;
                return;
            }
            // A null message counts as empty so the buffer does not receive the text null.
            String msg = Optional.ofNullable(callbackData.getMsg()).orElse("");
            streamBuffer.append(msg);
            String bufferData = streamBuffer.toString();

            switch (callbackData.getType()) {
                case STREAM_READ -> {
                    // 流式读取
                    indicator.setText(LocaleManager.get("ui.apply.to.action.progress.data.read"));
                }
                case STREAM_FINISH -> {
                    isApplying = false;
                    // The full buffered response becomes the new file text; an empty result means
                    // no patch could be used, which is reported as an error and undone through
                    // cancelApply.
                    String appliedContent = generateApplyContent(editorFileInfo.getDocument(), bufferData);
                    if (TextUtils.isEmpty(appliedContent)) {
                        // 输出为空，报错提示
                        ThreadManager.getInstance().runUiThread(() -> {
                            NotificationService.getInstance().showCustomErrorInfo(project, LocaleManager.get("ui.apply.to.action.error.empty"));
                            cancelApply();
                        });
                        return;
                    }
                    indicator.setText(LocaleManager.get("ui.apply.to.action.progress.data.finish"));
                    // Both panels switch to accept/reject on the UI thread; the document is left
                    // unchanged until the user accepts and confirms the diff.
                    ThreadManager.getInstance().runUiThread(() -> {
                        // apply to file, 在apply 组件显示完成，等待用户操作
                        showApplyConfirmStatus(editorFileInfo.getDocument(), appliedContent, titleApplyPane);
                        showApplyConfirmStatus(editorFileInfo.getDocument(), appliedContent, toolBarApplyPanel);
                    });
                }
                // An error only ends the waiting loop; the panels stay in the applying state until
                // the user cancels.
                case ERROR -> isApplying = false;
                default -> {}
            }
        });
        return chatRequest;
    }

    /**
     * Shows a diff between the document's file and the applied text, using the code block's file
     * type for the new side. The callback given to DiffUtil.showDiff replaces the document text
     * inside a named write command. Does nothing if the document has no backing file.
     */
    private void applyToFile(Document document, String appliedContent) {
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);
        if (file == null) {
            return;
        }
        DiffContent original = DiffContentFactory.getInstance().create(project, file);
        DiffContent appliedDiffContent = DiffContentFactory.getInstance().create(project, appliedContent, this.codeTextField.getFileType());
        DiffUtil.showDiff(project, original, appliedDiffContent, () -> {
            WriteCommandAction.runWriteCommandAction(project,
                    "Accept Diff",
                    "Tencent Cloud Coding Copilot",
                    () -> document.replaceString(
                            0, document.getTextLength(), appliedContent
                    )
            );
        });
    }

    /**
     * Applies each extracted original/patched pair in order to a working copy of the document
     * text, so later pairs see earlier edits. Each pair is tried with exact line matching, then
     * with a literal first-occurrence text replace, then with line matching that ignores
     * indentation and blank target lines; a pair matching none of these is skipped. Returns null
     * for an empty document, no patches or an exception, otherwise the working text.
     */
    private String generateApplyContent(Document document, String msg) {
        // 生成apply 结果
        try {
            String applyingText = document.getText();
            if (applyingText == null || TextUtils.isEmpty(applyingText)) {
                LogManager.warn(ApplyToAction.class, "applying text is null or empty");
                return null;
            }
            // 提取patch
            List<CodePatched> codePatchedList = PatchExtractorUtils.extractPatches(msg);
            if (CollectionUtils.isEmpty(codePatchedList)) {
                LogManager.warn(ApplyToAction.class, "patched text is null or empty, msg:" + msg);
                return null;
            }
            for (CodePatched codePatched : codePatchedList) {
                String originalContent = codePatched.getOriginal();
                String patchedContent = codePatched.getPatched();
                // Pairs with an empty original or patched side are skipped.
                if (TextUtils.isEmpty(originalContent) || TextUtils.isEmpty(patchedContent)) {
                    continue;
                }
                // 检查apply 的内容是否存在文件中
                String appliedText = replaceByLine(applyingText, originalContent, patchedContent, false, false);
                if (!TextUtils.isEmpty(appliedText)) {
                    applyingText = appliedText;
                } else {
                    // 根据文本强制匹配进行处理
                    appliedText = replaceByText(applyingText, originalContent, patchedContent);
                    if (!TextUtils.isEmpty(appliedText)) {
                        applyingText = appliedText;
                    } else {
                        appliedText = replaceByLine(applyingText, originalContent, patchedContent, true, true);
                        if (!TextUtils.isEmpty(appliedText)) {
                            applyingText = appliedText;
                        }
                    }
                }
            }
            // An unchanged result is only logged; it is still returned and offered to the user.
            if (document.getText().equals(applyingText)) {
                // 文件没有修改
                LogManager.warn(ApplyToAction.class, "applyToFile failed, content not changed, msg:" + msg);
            }

            return applyingText;
        } catch (Exception e) {
            LogManager.warn(ApplyToAction.class, "generateApplyContent failed msg : " + msg + "\n e :" + e);
            return null;
        }
    }

    /**
     * Finds the first run of consecutive source lines equal to the target lines, compared after
     * trailing whitespace is stripped, and replaces that run with newContent re-indented by
     * getNewLines; returns null when nothing matches or an input is empty. Example: source a, b,
     * c, d and target b, c: b at index 1 sets startLine 1 and count 1, c at index 2 makes count 2,
     * equal to the target size, so endLine is 2 and the result is a, the new lines, d.
     */
    private String replaceByLine(String source, String target, String newContent, boolean isIgnoreIndent, boolean isIgnoreEmptyLine) {
        // 基于行的patch 匹配，不考虑空格，不过这会破坏原有的格式
        // TODO 如果匹配的行比较多，之间可以忽略的空行不好确定行号和patchedContent行号的关系，需要进一步优化
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(target) || TextUtils.isEmpty(newContent)) {
            return null;
        }
        List<String> sourceLines = Arrays.asList(source.split("\n"));
        List<String> targetLines = Arrays.asList(target.split("\n"));
        List<String> newLines = Arrays.asList(newContent.split("\n"));
        // With isIgnoreEmptyLine, blank target lines are dropped here and blank source lines are
        // skipped in the loop, so blank lines do not break a match; skipped source lines inside
        // the run are still replaced.
        if (isIgnoreEmptyLine) {
            targetLines = targetLines.stream().filter(v -> !TextUtils.isEmpty(v)).collect(Collectors.toList());
        }
        if (sourceLines.size() < targetLines.size()) {
            // 长度小于目标长度，不用匹配
            return null;
        }
        int startLine = -1;
        int endLine = -1;
        // 判断有多少行是匹配的
        int currMatchedLine = 0;

        for (int i =0; i < sourceLines.size(); i++) {
            String sourceLine = sourceLines.get(i).stripTrailing();
            String targetFirstLine = targetLines.get(0).stripTrailing();
            String targetLine = targetLines.get(currMatchedLine).stripTrailing();
            if (isIgnoreIndent) {
                sourceLine = sourceLine.stripLeading();
                targetFirstLine = targetFirstLine.stripLeading();
                targetLine = targetLine.stripLeading();
            }

            if (isIgnoreEmptyLine && TextUtils.isEmpty(sourceLine)) {
                // 跳过空行
                continue;
            }
            if (startLine < 0) {
                // 判断是否拿到起始行
                if (sourceLine.equals(targetFirstLine)) {
                    startLine = i;
                    currMatchedLine = 1;
                }
            } else {
                // 判断匹配内容
                if (sourceLine.equals(targetLine)) {
                    // 匹配
                    currMatchedLine++;
                } else {
                    // On a mismatch the search goes back to looking for the first target line,
                    // starting again from the source line after the one where this partial match began.
                    i = startLine;
                    startLine = -1;
                }
            }
            // A one-line target completes on the same iteration that sets startLine.
            if (currMatchedLine == targetLines.size()) {
                // 已经匹配到最后一行
                endLine = i;
                break;
            }
        }

        if (startLine <= -1 || endLine <= -1) {
            // 没有匹配到
            return null;
        }
        // 开始替换
        List<String> allLines = new ArrayList<>();
        // Lines before startLine and after endLine are kept; the run between them becomes the new
        // lines, indented from the first matched source line.
        allLines.addAll(0, sourceLines.subList(0, startLine));
        allLines.addAll(allLines.size(), getNewLines(sourceLines.get(startLine), newLines));
        allLines.addAll(allLines.size(), sourceLines.subList(endLine + 1, sourceLines.size()));
        return allLines.stream().collect(Collectors.joining("\n"));
    }

    /**
     * Prefixes every new line with missedIndent: the source line's indent text with the first new
     * line's indent text removed from its start, or nothing if it does not start with it. Example: a source line indented four
     * spaces and an unindented first new line give four spaces, added to each new line; if the
     * first new line already has the source indentation, nothing is added.
     */
    private List<String> getNewLines(String srcContent, List<String> newLines) {
        String srcIndent = DocumentUtils.getLineIndentText(srcContent);
        if (CollectionUtils.isEmpty(newLines)) {
            return new ArrayList<>();
        }
        String newLineIndent = DocumentUtils.getLineIndentText(newLines.get(0));
        String missedIndent = srcIndent.startsWith(newLineIndent) ? srcIndent.substring(newLineIndent.length()) : "";
        if (!TextUtils.isEmpty(missedIndent)) {
            return newLines.stream().map(v -> missedIndent + v).collect(Collectors.toList());
        }
        return newLines;
    }

    /**
     * Replaces the first occurrence only; Pattern.quote keeps regex characters in originalContent
     * from being interpreted. Returns null when the original text is absent.
     */
    private String replaceByText(String fileContent, String originalContent, String patchedContent) {
        String replacedText = null;
        if (!TextUtils.isEmpty(originalContent) && !TextUtils.isEmpty(patchedContent) && fileContent.contains(originalContent)) {
            replacedText = fileContent.replaceFirst(Pattern.quote(originalContent), Matcher.quoteReplacement(patchedContent));
        }
        return replacedText;
    }

    /**
     * Shared by the cancel link and the reject link.
     */
    private MouseAdapter createCancelApplyMouseAdapter() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                cancelApply();
            }
        };
    }

    /**
     * Shows the diff and then restores the panels and cancels the call; the document changes only
     * if the diff callback runs.
     */
    private MouseAdapter createAcceptApplyMouseAdapter(Document document, String appliedContent) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                applyToFile(document, appliedContent);
                cancelApply();
            }
        };
    }

    /**
     * Ends the current apply: clears the flag so the background loop exits, puts back the cached
     * title and toolbar contents, and cancels and clears the static call so later stream callbacks
     * are dropped. It touches Swing components, so every caller here invokes it on the UI thread.
     */
    private void cancelApply() {
        isApplying = false;
        // 恢复面板功能
        if (parent != null) {
            parent.getTitlePanel().removeAll();
            parent.getTitlePanel().add(titleContent);
            parent.getTitlePanel().revalidate();
            parent.getTitlePanel().repaint();

            parent.getCodeToolbar().removeAll();
            parent.getCodeToolbar().add(toolbarContent);
            parent.getCodeToolbar().revalidate();
            parent.getCodeToolbar().repaint();
        }

        if (call != null && !call.isCancelled()) {
            call.cancel();
            call = null;
        }
    }
}
