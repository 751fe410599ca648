package com.tencent.code.intel.ui.sidebar.conversation.chat.cr;

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiFile;
import com.intellij.ui.content.ContentManager;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.action.chat.RightCodeReviewAction;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewInteractionRpcRequest;
import com.tencent.code.intel.callback.InterceptorCallback;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import com.tencent.code.intel.util.CopilotEditorUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CodeReviewAnswerComponentUtilTest {

    @AfterAll
    static void restore() {
        LspJobs.stopChat();
        LspJobs.openMain();
    }

    /**
     * Code review of a selection: the comments of the answer are stored, listed in the chat's result panel and shown
     * in the editor; the inspection's ignore fix offers IgnoreCommentAction, which takes the comment away again.
     */
    @Test
    void reviewCommentsShowInTheChatAndTheEditorAndCanBeIgnored() throws Exception {
        Editor editor = LspJobs.openCalc();
        LspJobs.stopChat();
        LspJobs.openChat();
        LspJobs.select(editor, "    public int add", "return a - b;\n    }");
        assertTrue(BridgeProgram.command("action " + RightCodeReviewAction.class.getName()).contains("ran "));

        // the server finds the TODO left on line 7 (6 from 0)
        BridgeProgram.await("the review comment stored", 15_000, () -> AICRCommentsPersistState.getInstance().getCommentSize() == 1);
        CodeReviewComment comment = AICRCommentsPersistState.getInstance().getAllFilePathMap().values().iterator().next().get(0);
        assertEquals(6, comment.getResult().getStartLine());
        String chat = LspJobs.awaitChat("Files");
        assertTrue(chat.contains("Calc.java"), chat);
        int todo = LspJobs.CALC.indexOf("        // TODO");
        BridgeProgram.await("the comment in the editor", 5_000, () -> highlights(editor).contains(todo + ": Unfinished work left in a comment: // TODO: check for overflow"));

        PsiFile file = CopilotEditorUtils.getPsiFile(editor);
        ProblemsHolder holder = new ProblemsHolder(new InspectionManager(LspJobs.project()), file, true);
        LspJobs.onEdt(() -> new CodeReviewInspection().buildVisitor(holder, true).visitFile(file));
        ProblemDescriptor problem = holder.getResults().get(0);
        LocalQuickFix ignore = Arrays.stream(problem.getFixes()).filter(fix -> "Custom Ignore Family".equals(fix.getFamilyName())).findFirst().orElseThrow();
        LspJobs.onEdt(() -> ignore.applyFix(LspJobs.project(), problem));
        // the popup of the two ignore actions, as a user sees it: this comment, or all of the file
        BridgeProgram.await("the ignore popup", 5_000, () -> BridgeProgram.command("popup").contains("0: "));
        BridgeProgram.command("popup 0");
        BridgeProgram.await("the comment ignored", 5_000, () -> AICRCommentsPersistState.getInstance().getCommentSize() == 0
                && highlights(editor).isEmpty());
    }

    /**
     * A review answer whose fenced block opens its array on the fence line keeps its comment; a comment on a single
     * blank line marks no problem, rather than the whole file.
     */
    @Test
    void fencedAnswerIsStoredAndABlankLineMarksNoProblem() throws Exception {
        PsiFile file = CopilotEditorUtils.getPsiFile(LspJobs.openCalc());
        // line 4 (from 0) of Calc.java is the blank line between add and sub
        String answer = "One comment:\n```[{\"filePath\":\"" + file.getVirtualFile().getUrl()
                + "\",\"message\":\"Blank line left\",\"startLine\":4,\"endLine\":4}]```";
        try {
            LspJobs.onEdt(() -> CodeReviewAnswerComponentUtil.saveCodeReviewComments(answer));
            assertEquals(1, AICRCommentsPersistState.getInstance().getCommentSize());
            ProblemsHolder holder = new ProblemsHolder(new InspectionManager(LspJobs.project()), file, true);
            LspJobs.onEdt(() -> new CodeReviewInspection().buildVisitor(holder, true).visitFile(file));
            assertEquals(List.of(), holder.getResults());
        } finally {
            LspJobs.onEdt(() -> AICRCommentsPersistState.getInstance().clearAllComments());
        }
    }

    /** The review tab, opened again after the chat tool window built its pages anew (as a sign-in does), reports one tab click per selection. */
    @Test
    void reviewTabOpenedAgainReportsOneClick() throws Exception {
        LspJobs.signIn();
        Project project = LspJobs.project();
        ContentManager contents = ToolWindowManager.getInstance(project).getToolWindow(LspJobs.CHAT).getContentManager();
        LspJobs.onEdt(() -> CopilotToolWindowFactory.createOrUpdateCodeReviewCommentsTab(project));
        CopilotToolWindowFactory.onPluginStatusChange(project, true, true, true);
        BridgeProgram.await("the pages built anew", 5_000, () -> contents.findContent("AI评审") == null && contents.getContentCount() > 0);
        Thread.sleep(500); // the click sent when the old tab was taken away has gone out
        List<CodeReviewInteractionRpcRequest> clicks = new ArrayList<>();
        InterceptorCallback recorder = LspJobs.record(CodeReviewInteractionRpcRequest.class, clicks);
        try {
            LspJobs.onEdt(() -> CopilotToolWindowFactory.createOrUpdateCodeReviewCommentsTab(project));
            Thread.sleep(1000);
            assertEquals(1, clicks.size());
        } finally {
            LspService.getInstance().removeInterceptor(recorder);
            LspJobs.onEdt(() -> CopilotToolWindowFactory.openChat(project)); // the chat page in front again, as the other jobs expect
        }
    }

    private static List<String> highlights(Editor editor) {
        List<String> shown = new ArrayList<>();
        LspJobs.onEdt(() -> DaemonCodeAnalyzerEx.processHighlights(editor.getDocument(), LspJobs.project(), null, 0,
                editor.getDocument().getTextLength(), info -> shown.add(info.getStartOffset() + ": " + info.getToolTip()
                        .replaceAll(".*<br><br>(.*?)<br><br>.*", "$1"))));
        return shown;
    }
}
