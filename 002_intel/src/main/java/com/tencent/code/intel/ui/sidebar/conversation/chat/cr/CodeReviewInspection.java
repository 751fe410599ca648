/*
 * Turns stored AI code-review comments into editor problems. For each file it looks up comments by
 * the file's URL, maps each comment's line span to a text range, picks error or weak-warning
 * highlighting from the comment's level, and registers a problem whose HTML tooltip carries
 * feedback links. Each problem gets two quick fixes: one hands the comment to the chat panel as a
 * fix request, the other opens a popup of ignore actions. Nothing is cached between runs; what is
 * shown always comes from AICRCommentsPersistState at visit time.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.cr;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.item.CodeReviewTaskResultLevelEnum;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewFeedbackRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewInteractionRpcRequest;
import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CodeReviewManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.hintpop.cr.IgnoreAllCommentsAction;
import com.tencent.code.intel.ui.hintpop.cr.IgnoreCommentAction;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.FixCommandContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.FileUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class CodeReviewInspection extends LocalInspectionTool {

  public static final String SHORT_NAME = "CodeReviewInspection";
  /**
   * These attribute strings are embedded verbatim in the tooltip's bold title, so the rendered
   * HTML records the comment's fromAnPing flag.
   */
  public static final String DATA_FROM_ANPING_TRUE = "data-from-anping='true'";
  public static final String DATA_FROM_ANPING_FALSE = "data-from-anping='false'";

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitFile(@NotNull PsiFile file) {
        Project project = file.getProject();
        Document document = PsiDocumentManager.getInstance(project).getDocument(file);
        if (document == null) {
          return;
        }
        VirtualFile virtualFile = file.getVirtualFile();
        if (virtualFile == null) {
          return;
        }
        // Comments are keyed by the VirtualFile URL, so they must be stored under that same URL
        // form to be found here.
        List<CodeReviewComment> commentBeans = AICRCommentsPersistState.getInstance()
            .getCommentsByFilePath(virtualFile.getUrl());
        if (commentBeans == null || commentBeans.isEmpty()) {
          return;
        }

        for (CodeReviewComment commentBean : commentBeans) {
          handleComment(file, document, virtualFile, commentBean, holder);
        }
      }
    };
  }

  @Override
  public boolean runForWholeFile() {
    return true;
  }

  private void handleComment(PsiFile file, Document document, VirtualFile virtualFile,
      CodeReviewComment commentBean, ProblemsHolder holder) {
    // Lines are used as zero-based Document lines. A comment whose span falls outside the current
    // document is dropped rather than clamped.
    int startLine = commentBean.getResult().getStartLine();
    int endLine = commentBean.getResult().getEndLine();

    if (isInvalidLineRange(startLine, endLine, document)) {
      return;
    }

    TextRange textRange = getTextRange(startLine, endLine, document);
    if (textRange == null) {
      return;
    }
    ProblemHighlightType highlightType = getHighlightTypeByLevel(
        commentBean.getResult().getLevel());
    String htmlDescription = buildHtmlDescription(commentBean);

    // Both quick fixes are built afresh for each comment, so each one captures its own
    // CodeReviewComment.
    ProblemDescriptor problemDescriptor = holder.getManager().createProblemDescriptor(
        file,
        textRange,
        htmlDescription,
        highlightType,
        true,
        createFixAction(file.getProject(), commentBean),
        createIgnoreAction(file.getProject(), commentBean));
    holder.registerProblem(problemDescriptor);
  }

  private boolean isInvalidLineRange(int startLine, int endLine, Document document) {
    // Rejects a negative start or an end at or past getLineCount(). In a 10-line document, endLine
    // 9 passes and endLine 10 is rejected.
    return startLine < 0 || endLine >= document.getLineCount();
  }

  private TextRange getTextRange(int startLine, int endLine, Document document) {
    // The range runs from the first character of startLine to the end of endLine, without the
    // trailing line break. For a single blank line both offsets are equal, and null is returned
    // instead of an empty range.
    int lineStartOffset = document.getLineStartOffset(startLine);
    int lineEndOffset = document.getLineEndOffset(endLine);
    return lineStartOffset >= lineEndOffset
        ? null
        : new TextRange(lineStartOffset, lineEndOffset);
  }

  private String buildHtmlDescription(CodeReviewComment commentBean) {
    // Both links carry the comment id through the two %s slots filled below. The like link uses
    // the clickFeedBack path and the dislike link uses customAction, each with its feedback type
    // code.
    String feedBackLink = "<a href='#codeReviewPopupAction/clickFeedBack?type="
        + CodeReviewFeedbackRpcRequest.CodeReviewFeedBackType.UP.getType() + "&commentId=%s'"
        + " style='color:#4CAF50;'>" + LocaleManager.get(
        "ui.chat.ai.cr.hover.comment.feedback.tip.like") + "</a>"
        + " <a href='#codeReviewPopupAction/customAction?type="
        + CodeReviewFeedbackRpcRequest.CodeReviewFeedBackType.DOWN.getType() + "&commentId=%s'"
        + " style='color:#E57373;'>" + LocaleManager.get(
        "ui.chat.ai.cr.hover.comment.feedback.tip.unlike") + "</a>";
    feedBackLink = String.format(feedBackLink, commentBean.getId(), commentBean.getId());
    // Once a vote is recorded, the links are replaced by a localized confirmation, so the tooltip
    // offers voting only until then. If both flags are set, the up vote wins.
    if (commentBean.isClickedUp()) {
      feedBackLink = " " + LocaleManager.get("ui.chat.ai.cr.hover.comment.feedback.tip.liked");
    } else if (commentBean.isClickedDown()) {
      feedBackLink = " " + LocaleManager.get("ui.chat.ai.cr.hover.comment.feedback.tip.unliked");
    }
    String anpingAttr = commentBean.fromAnPing() ? DATA_FROM_ANPING_TRUE : DATA_FROM_ANPING_FALSE;
    // Content is null-safe and XML-escaped, so review text shows literally instead of being parsed
    // as tooltip markup. The title is the plugin name followed by the localized title text.
    return "<html><b " + anpingAttr + ">" + LocaleManager.get("plugin.copilot.name")
        + LocaleManager.get("ui.chat.ai.cr.hover.comment.title") + "</b>"
        + "<br><br>"
        + StringUtil.escapeXmlEntities(StringUtil.notNullize(commentBean.getResult().getContent()))
        + "<br><br>"
        + "<span style='color:gray;'>" + LocaleManager.get(
        "ui.chat.ai.cr.hover.comment.feedback.tip") + "</span>"
        + feedBackLink
        + "</html>";
  }

  private LocalQuickFix createFixAction(Project project, CodeReviewComment codeReviewCommentBean) {
    return new LocalQuickFix() {
      // Throttle window for the hover telemetry, in milliseconds.
      public static final int CLICK_INTERVAL = 1500; // 1.5s

      private final AtomicLong lastClickTime = new AtomicLong(0);

      @NotNull
      @Override
      public String getName() {
        // Telemetry is sent from getName, which the platform calls whenever it lists this fix,
        // rather than from applyFix.
        reportCodeReviewDetailByHover();

        return LocaleManager.get("defect_inspection");
      }

      private void reportCodeReviewDetailByHover() {
        // At most one event is sent per 1500 ms per fix instance. The first call always sends,
        // since lastClickTime starts at 0. After a send at t, calls at t+1000 are skipped and a
        // call at t+1600 sends again. The compare-and-set lets only one of several callers that
        // read the same old time report.
        long now = System.currentTimeMillis();
        long lastClickTimeValue = lastClickTime.get();
        if (now - lastClickTimeValue < CLICK_INTERVAL) {
          return;
        }
        if (lastClickTime.compareAndSet(lastClickTimeValue, now)) {
          CodeReviewInteractionRpcRequest.Params params = new CodeReviewInteractionRpcRequest.Params();
          params.setEventType("code-review-view-detail-by-hover");
          CodeReviewInteractionRpcRequest request = CodeReviewInteractionRpcRequest.getInteractionRpcRequest(params,
              null, LspMethods.GFCodeReviewInteraction.toString());
          CodeReviewManager.getInstance().gfTelemetryReviewInteraction(request);
        }
      }

      @NotNull
      @Override
      public String getFamilyName() {
        return "Custom Fix Family";
      }

      @Override
      public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        // Uses the text editor of the problem's file, and asks chat for the FIX slash
        // command with the BUG action type for this comment.
        Editor editor = editorForProblem(project, descriptor);
        if (editor == null) {
          return;
        }
        handleChat(editor, LocaleManager.get("defect_inspection_prompt"),
            CodeSlashType.FIX.getName(), CodeActionType.BUG.getName(), codeReviewCommentBean);
      }
    };
  }

  private LocalQuickFix createIgnoreAction(Project project, CodeReviewComment commentBean) {
    return new LocalQuickFix() {
      @NotNull
      @Override
      public String getName() {
        return "忽略建议";
      }

      @NotNull
      @Override
      public String getFamilyName() {
        return "Custom Ignore Family";
      }

      @Override
      public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        WriteAction.run(() -> {
        });
        // The popup is built later on the Swing event thread and offers ignoring this comment or
        // all comments. The effect of each choice is handled by those action classes.
        SwingUtilities.invokeLater(() -> {
          Editor editor = editorForProblem(project, descriptor);
          if (editor == null) {
            return;
          }
          DefaultActionGroup actionGroup = new DefaultActionGroup();
          AnAction ignoreCommentAction = new IgnoreCommentAction(commentBean);
          actionGroup.add(ignoreCommentAction);
          AnAction ignoreAllCommentsAction = new IgnoreAllCommentsAction(commentBean);
          actionGroup.add(ignoreAllCommentsAction);
          // The data context comes from the problem file's editor component, and the popup is
          // positioned relative to that editor.
          DataContext dataContext = DataManager.getInstance().getDataContext(editor.getComponent());
          JBPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(
              null,  // Popup title
              actionGroup,  // The action group containing the popup menu items
              dataContext,  // Provides data context from the current UI component
              JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,  // Enable speed search feature
              true  // Show disabled actions
          );
          popup.showInBestPositionFor(editor);
        });
      }
    };
  }

  private Editor editorForProblem(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    PsiFile psiFile = element == null ? null : element.getContainingFile();
    VirtualFile file = psiFile == null ? null : psiFile.getVirtualFile();
    return file == null ? null : FileEditorManager.getInstance(project)
        .openTextEditor(new OpenFileDescriptor(project, file), false);
  }

  private ProblemHighlightType getHighlightTypeByLevel(int level) {
    // Only a level that resolves to SERIOUS becomes an error; every other level shows as a weak
    // warning.
    return CodeReviewTaskResultLevelEnum.SERIOUS.equals(CodeReviewTaskResultLevelEnum.fromCode(
        level))
        ? ProblemHighlightType.GENERIC_ERROR
        : ProblemHighlightType.WEAK_WARNING;
  }

  /**
   * Opens the chat tool window and sends a code-action request. The agent is the one matched to
   * the slash command, or empty if none matches. The given content is forwarded only when the
   * command is "normal"; otherwise an empty string is sent. The fix context pairs the comment with
   * a reference to its file, whose range runs from column 0 of startLine to column 0 of endLine,
   * with content left empty.
   */
  public void handleChat(Editor editor, String content, String command, String codeActionType,
      CodeReviewComment comment) {
    CopilotToolWindowFactory.openChat(editor.getProject());
    ChatAgent agentInfo = ChatAgentManager.getInstance().matchBySlashCommand(command);
    String agent = agentInfo == null || agentInfo.getName() == null ? "" : agentInfo.getName();
    String finalContent = "";
    if (command.equals("normal")) {
      finalContent = content;
    }

    ChatTriggerData chatTriggerData = new ChatTriggerData(command, finalContent, agent,
        DocumentUtils.getFileInfo(editor.getProject(), editor), "codeAction", codeActionType);

    CodeReferencesBean codeReferencesBean = new CodeReferencesBean();
    codeReferencesBean.setUrl(comment.getFunction().getFilePath());
    codeReferencesBean.setFilename(FileUtils.extractFileName(comment.getFunction().getFilePath()));
    codeReferencesBean.setContent("");
    Range range = new Range();
    range.setStart(new Position(comment.getResult().getStartLine(), 0));
    range.setEnd(new Position(comment.getResult().getEndLine(), 0));
    codeReferencesBean.setRange(range);
    chatTriggerData.setFixCommandContext(
        new FixCommandContext(List.of(comment),
            List.of(codeReferencesBean)));

    CopilotToolWindowFactory.chatIntention(editor.getProject(), chatTriggerData);
  }
}
