/*
 * Rewrites a fix slash-command chat request so that it carries the code around the user's editor
 * selection and the problem found there. process calls processFixPrompt, which gets the document
 * and PSI file in a read action. It then reads the editor selection and picks one problem on the
 * UI thread, and in a nested read action widens the selection to the enclosing method or lambda. A
 * CountDownLatch makes the calling thread wait for this chain, and a single ReadActionData object
 * carries the results and any error between steps. With the internal code-review fix toggle on and
 * a problem found, the numbered code goes into the request extras; otherwise it is put into the
 * slash command's prompt template.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.Language;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFunctionalExpression;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processors;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.item.ReviewCommitRequestExtras;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.LineNumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import lombok.Data;
import org.jetbrains.annotations.NotNull;

public class ChatRequestFixSlashCommandProcessor implements ChatRequestPostProcessor {

    /**
     * Applies only when the context's slash command is named after CodeSlashType.FIX and the fix
     * command context does not ask to skip this post-processor; a missing fix context counts as
     * not skipping.
     */
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        var slashCommand = context.getSlashCommand();
        return slashCommand != null &&
                CodeSlashType.FIX.toString().equals(slashCommand.getName()) &&
                (context.getFixCommandContext() == null || !context.getFixCommandContext().isSkipFixPostProcessor());
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        // Any exception thrown while building the prompt is logged and swallowed, so the request
        // goes on unchanged and without an error. Only an error value returned by processFixPrompt
        // is placed on the request.
        try {
            var error = processFixPrompt(context, request);
            if (error != null) {
                request.setError(error);
            }
        } catch (Exception e) {
            LogManager.warn(ChatRequestFixSlashCommandProcessor.class, "fix cmd fail: " + e.getMessage());
        }
    }

    private Consumer.Error processFixPrompt(ChatAgentContext context, ChatAgentRequest request) {
        // Counted down on each path below: on a document or PSI failure, and when the UI-thread
        // work ends, whether it completes, reports an error or throws. The await further down therefore
        // returns only once the UI-thread work has finished or stopped.
        CountDownLatch latch = new CountDownLatch(1);
        // The read action returns the shared data object right after scheduling the UI work,
        // before that work fills in the selection, problem and expanded range. Those fields are
        // valid only once the latch has been released.
        final ReadActionData finalData = ReadAction.compute(() -> {
            @NotNull var readActionData = retrieveDocumentAndPsiFile(context);
            if (readActionData.getError() != null) {
                latch.countDown();
                return readActionData;
            }
            // Editor and selection lookup moves to the UI thread, and the range expansion then
            // needs its own read action because it reads PSI again.
            ThreadManager.getInstance().runUiThread(() -> {
                try {
                    populateSelectionRangeAndHighlightProblem(context, readActionData);
                    if (readActionData.getError() != null) {
                        return;
                    }
                    ReadAction.run(() -> {
                        // Expand the selection range
                        var expandedRange = expandSelectionRange(readActionData.getPsiFile(), readActionData.getSelectedRange());
                        readActionData.setExpandedRange(expandedRange);
                    });
                } finally {
                    latch.countDown();
                }
            });
            return readActionData;
        });
        try {
            // Blocks the calling thread until the UI-thread chain releases the latch. On
            // interruption it restores the interrupt status and returns an error.
            latch.await();
        } catch (InterruptedException e) {
            LogManager.warn(ChatRequestFixSlashCommandProcessor.class, "线程等待被中断：" + e.getMessage());
            Thread.currentThread().interrupt();
            return new Consumer.StringError("线程等待被中断");
        }
        if (finalData.getError() != null) {
            return finalData.getError();
        }

        // Get code with line numbers
        HighlightInfoWithLineNumber problem = finalData.getProblem();
        // The code span is the expanded range, so a selection inside a method yields the whole
        // method's lines.
        String code = getCodeWithLineNumbers(finalData.getDocument(), problem, finalData.getExpandedRange());
        // This branch and the line number prefix in getCodeWithLineNumbers test the same toggle
        // and a non-null problem. Code sent in the extras is therefore always numbered, and code
        // placed in the prompt never is.
        if (codeReviewInternalFixEnabled() && problem != null) {
            ReviewCommitRequestExtras extras = new ReviewCommitRequestExtras();
            extras.setFilePath(finalData.getFixFileUrl());
            extras.setComment(finalData.getProblem().getDescription());
            extras.setContent(code);
            extras.setLanguage(finalData.getPsiFile().getLanguage().getID());
            // Marked as security only for a problem that came from code review and carries the
            // fromAnPing flag; problems built from plain highlights have both flags false.
            extras.setIsSecurity(problem.isCodeReviewProblem() && problem.isAnPingProblem());
            request.setExtra(extras);

            // modify display message
            if (context.getData() != null) {
                // The request sends numbered code, so code blocks shown in the chat have their
                // line number prefixes removed again through LineNumberUtils. Other display text
                // passes through unchanged.
                context.getData().setDisplayTextModifier((bean, displayText) -> {
                    if (bean.isCode()) {
                        displayText = LineNumberUtils.trimLineNumbers(displayText);
                    }
                    return displayText;
                });
            }
        } else {
            // Without the toggle, or when no problem was found, the plain code goes into the slash
            // command's prompt template instead.
            updateSlashCommandPrompt(request, code, problem, finalData.getPsiFile().getLanguage());
        }
        return null;
    }

    private boolean codeReviewInternalFixEnabled() {
        return ProductService.getInstance().getFeatureToggles() != null &&
                ProductService.getInstance().getFeatureToggles().isCodeReviewInternalFixEnabled();
    }

    /**
     * Runs on the UI thread and reports failure by setting the error on readActionData rather than
     * throwing; processFixPrompt checks that error before continuing.
     */
    private void populateSelectionRangeAndHighlightProblem(ChatAgentContext context, ReadActionData readActionData) {
        // Get the editor showing the document
        var editor = getEditor(context.getProject(), readActionData.getDocument());
        if (editor == null) {
            readActionData.setError(new Consumer.StringError(LocaleManager.get("ui.chat.command.fix.editor.notfound")));
            return;
        }

        // Get selected range
        var selectedRange = CopilotEditorUtils.getSelectedRange(editor);
        // An empty selection is an error, because the fix command works on code the user has
        // selected.
        if (selectedRange.isEmpty()) {
            readActionData.setError(new Consumer.StringError(LocaleManager.get("ui.chat.command.fix.editor.notSelected")));
            return;
        }
        readActionData.setSelectedRange(selectedRange);

        // Get problems within the selected range
        HighlightInfoWithLineNumber problemsWithinRange;
        // A problem supplied through the fix command context takes precedence over editor
        // highlights. Only its first comment is used, and it is always marked as a code review
        // problem. Without such a comment, the problem is null if no highlight intersects the
        // selection.
        if (context.getFixCommandContext() != null &&
                CollectionUtils.isNotEmpty(context.getFixCommandContext().getComments())) {
            CodeReviewComment codeReviewComment = context.getFixCommandContext().getComments().get(0);
            problemsWithinRange = new HighlightInfoWithLineNumber(
                    codeReviewComment.getResult().getContent(),
                    codeReviewComment.getResult().getStartLine(),
                    codeReviewComment.getResult().getEndLine(),
                    codeReviewComment.fromAnPing(), true);
        } else {
            problemsWithinRange = getProblemsWithinRange(context.getProject(), readActionData.getDocument(), selectedRange);
        }
        readActionData.setProblem(problemsWithinRange);
    }

    /**
     * Never returns null. A failure yields a data object holding only an error; success yields one
     * holding the document and PSI file, with every other field unset. It must run inside a read
     * action, as processFixPrompt does.
     */
    @NotNull
    private ReadActionData retrieveDocumentAndPsiFile(ChatAgentContext context) {
        // Get the document
        var document = getDocument(context.getEditorFileInfo(), context.getProject());
        if (document == null) {
            return new ReadActionData(new Consumer.StringError(LocaleManager.get("ui.chat.command.fix.editor.notFoundDocument")));
        }

        // Get the PSI file
        var psiFile = PsiDocumentManager.getInstance(context.getProject()).getPsiFile(document);
        if (psiFile == null) {
            return new ReadActionData(new Consumer.StringError(LocaleManager.get("ui.chat.command.fix.editor.notFoundPsiFile")));
        }
        return new ReadActionData(document, psiFile);
    }

    /**
     * Looks for the document in this order: the context's editor file info, whose document is
     * returned as is even if null; then DocumentUtils.getFileInfo for the project; then the first
     * selected file editor that is a text editor. Returns null when none of these gives one.
     */
    private Document getDocument(EditorFileInfo editorFileInfo, Project project) {
        if (editorFileInfo != null) {
            return editorFileInfo.getDocument();
        }

        editorFileInfo = DocumentUtils.getFileInfo(project, null);
        Document document = editorFileInfo != null ? editorFileInfo.getDocument() : null;
        if (document != null) {
            return document;
        }

        // get current opening editor
        var fileEditorManager = FileEditorManager.getInstance(project);
        for (var editor : fileEditorManager.getSelectedEditors()) {
            if (editor instanceof TextEditor) {
                document = ((TextEditor) editor).getEditor().getDocument();
                break;
            }
        }
        return document;
    }

    /**
     * Takes the first editor open on the document in this project, or null when the document is
     * not shown in any editor.
     */
    private Editor getEditor(Project project, Document document) {
        Editor[] editors = EditorFactory.getInstance().getEditors(document, project);
        return editors.length > 0 ? editors[0] : null;
    }

    /**
     * Widens the range to the text of the innermost method or functional expression (lambda or
     * method reference) that encloses the selection's start, keeping any selected text beyond it.
     * The original range is kept when there is no PSI element at the start, no enclosing function,
     * or any Throwable during the lookup.
     */
    private TextRange expandSelectionRange(PsiFile psiFile, TextRange originalRange) {
        // Use PSI to determine the scope
        PsiElement elementAtStart = psiFile.findElementAt(originalRange.getStartOffset());
        if (elementAtStart == null) {
            return originalRange;
        }
        PsiElement function = null;
        try {
            function = PsiTreeUtil.getParentOfType(elementAtStart,
                    PsiMethod.class, PsiFunctionalExpression.class);
        } catch (Throwable t) {
            LogManager.warn(ChatRequestFixSlashCommandProcessor.class, "fail to expand selection range " + t.getMessage());
            return originalRange;
        }
        return function != null ? function.getTextRange().union(originalRange) : originalRange;
    }

    /**
     * Scans every highlight in the whole document at or above the generic server error-or-warning
     * severity. Returns one problem with 1-based lines, or null if no highlight intersects the
     * range.
     */
    private HighlightInfoWithLineNumber getProblemsWithinRange(Project project, Document document, TextRange range) {
        // Get all highlights in the file
        List<HighlightInfo> allHighlights = new ArrayList<>();
        DaemonCodeAnalyzerEx.processHighlights(document, project,
                HighlightSeverity.GENERIC_SERVER_ERROR_OR_WARNING, 0, document.getTextLength(),
                Processors.cancelableCollectProcessor(allHighlights));

        // Filter highlights to include those within the specified range
        HighlightInfo selectedInfo = null;
        for (HighlightInfo info : allHighlights) {
            if (range.intersects(info.getStartOffset(), info.getEndOffset())) {
                if (selectedInfo == null) {
                    selectedInfo = info;
                }

                var inspectionToolId = info.getInspectionToolId();
                if ("CodeReviewInspection".equals(inspectionToolId)) {
                    int startLine = document.getLineNumber(info.getStartOffset()) + 1; // 行号从1开始
                    int endLine = document.getLineNumber(info.getEndOffset()) + 1; // 行号从1开始
                    String description = info.getDescription();
                    // The fromAnPing flag is read from a marker attribute in the tooltip HTML.
                    boolean fromAnPing = info.getToolTip() != null &&
                            info.getToolTip().contains("data-from-anping='true'");
                    return new HighlightInfoWithLineNumber(getAICodeReviewComment(description),
                            startLine, endLine, fromAnPing, true);
                }
            }
        }

        // other highlights than AI code review
        if (selectedInfo != null) {
            // Ordinary highlights use the three-argument constructor, so both flags stay false.
            int startLine = document.getLineNumber(selectedInfo.getStartOffset()) + 1;
            int endLine = document.getLineNumber(selectedInfo.getEndOffset()) + 1;
            return new HighlightInfoWithLineNumber(selectedInfo.getDescription(), startLine, endLine);
        }

        return null;
    }

    /**
     * Cuts the review text between the end of the localized comment title and the localized
     * feedback tip. For example, if the title is found at index 3 and is 10 characters long and
     * the tip is at index 40, the result is description.substring(13, 40). A missing title starts
     * the cut at 0. A missing tip, or one that does not come after the title end, returns the
     * whole description, title included. Null gives an empty string.
     */
    private static String getAICodeReviewComment(String description) {
        if (description == null) {
            return "";
        }

        var commentTitle = LocaleManager.get("plugin.copilot.name") +
                LocaleManager.get("ui.chat.ai.cr.hover.comment.title");
        var titleIndex = description.indexOf(commentTitle);
        if (titleIndex != -1) {
            titleIndex += commentTitle.length();
        } else {
            titleIndex = 0;
        }

        var feedbackIndex = description.indexOf(LocaleManager.get("ui.chat.ai.cr.hover.comment.feedback.tip"));
        if (feedbackIndex != -1 && feedbackIndex > titleIndex) {
            return description.substring(titleIndex, feedbackIndex);
        }
        return description;
    }

    private String getCodeWithLineNumbers(Document document, HighlightInfoWithLineNumber problem, TextRange range) {
        int startLine = document.getLineNumber(range.getStartOffset());
        int endLine = document.getLineNumber(range.getEndOffset());

        StringBuilder codeWithLineNumbers = new StringBuilder();
        for (int i = startLine; i <= endLine; i++) {
            int lineStartOffset = document.getLineStartOffset(i);
            int lineEndOffset = document.getLineEndOffset(i);
            String lineContent = document.getText(new TextRange(lineStartOffset, lineEndOffset));
            if (codeReviewInternalFixEnabled() && problem != null) {
                codeWithLineNumbers.append(i + 1).append("\t"); // Adjust line numbers to start from 1
            }
            codeWithLineNumbers.append(lineContent).append("\n");
        }

        return codeWithLineNumbers.toString();
    }

    /**
     * Does nothing if the request has no slash command. The diagnostics template is filled only
     * when both the template and a problem exist. Depending on the template's replace flag, it
     * then either replaces the dummy prompt or is appended to it after a newline. The {language}
     * and {code} placeholders are filled last, so they work in either part.
     */
    private void updateSlashCommandPrompt(ChatAgentRequest request, String code, HighlightInfoWithLineNumber problem, @NotNull Language language) {
        var slashCommand = request.getSlashCommand();
        if (slashCommand == null) {
            return;
        }

        String diagnosticsTemplatePrompt = null;
        if (slashCommand.getTemplates() != null &&
                slashCommand.getTemplates().getDiagnosticsTemplate() != null &&
                problem != null) {
            diagnosticsTemplatePrompt = slashCommand.getTemplates().getDiagnosticsTemplate().getContent()
                    .replace("{code_problems_start_line}", String.valueOf(problem.getStartLine()))
                    .replace("{code_problems}", problem.getDescription() != null ? problem.getDescription() : "");
        }

        // append or replace prompt
        var prompt = request.getSlashCommand().getDummyPrompt();
        if (slashCommand.getTemplates() != null && diagnosticsTemplatePrompt != null) {
            if (slashCommand.getTemplates().getDiagnosticsTemplate().isReplacePrompt()) {
                prompt = diagnosticsTemplatePrompt;
            } else {
                prompt = prompt + "\n" + diagnosticsTemplatePrompt;
            }
        }

        // format
        prompt = prompt.replace("{language}", language.getID()).replace("{code}", code);
        // The prompt is set on the same slash command object, which is then set back on the
        // request.
        slashCommand.setPrompt(prompt);
        request.setSlashCommand(slashCommand);
    }

    /**
     * Holds one problem with its start and end lines, which are 1-based wherever this class builds
     * them. isAnPingProblem and isFromAnPing both return the same flag.
     */
    public static class HighlightInfoWithLineNumber {
        private final String description;
        private final int startLine;
        private final int endLine;
        private boolean fromAnPing;
        private boolean isCodeReviewProblem;

        public HighlightInfoWithLineNumber(String description, int startLine, int endLine,
                                           boolean fromAnPing, boolean isCodeReviewProblem) {
            this.description = description;
            this.startLine = startLine;
            this.endLine = endLine;
            this.fromAnPing = fromAnPing;
            this.isCodeReviewProblem = isCodeReviewProblem;
        }

        /**
         * Used for ordinary highlights; both flags keep Java's default of false.
         */
        public HighlightInfoWithLineNumber(String description, int startLine, int endLine) {
            this.description = description;
            this.startLine = startLine;
            this.endLine = endLine;
        }

        @Override
        public String toString() {
            return "HighlightInfo at lines " + startLine + " to " + endLine + ": " + description;
        }

        public boolean isAnPingProblem() {
            return fromAnPing;
        }

        public String getDescription() {
            return description;
        }

        public int getStartLine() {
            return startLine;
        }

        public int getEndLine() {
            return endLine;
        }

        public boolean isFromAnPing() {
            return fromAnPing;
        }

        public boolean isCodeReviewProblem() {
            return isCodeReviewProblem;
        }
    }

    @Data
    private static class ReadActionData {
        private Document document;
        private TextRange expandedRange;
        private PsiFile psiFile;
        private HighlightInfoWithLineNumber problem;
        private TextRange selectedRange;
        private Consumer.Error error;

        public ReadActionData(Consumer.Error error) {
            this.error = error;
        }

        public ReadActionData(Document document, PsiFile psiFile) {
            this.document = document;
            this.psiFile = psiFile;
        }

        public String getFixFileUrl() {
            return psiFile != null && psiFile.getVirtualFile() != null ?
                    psiFile.getVirtualFile().getUrl() : "file://";
        }
    }
}
