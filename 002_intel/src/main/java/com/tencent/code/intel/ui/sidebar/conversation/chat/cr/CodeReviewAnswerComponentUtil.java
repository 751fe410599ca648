/*
 * Builds the Swing components that show the outcome of an AI code review in the chat sidebar, and
 * turns the raw review response into stored comments. saveCodeReviewComments must run first: it
 * parses the response and replaces the comment list held by AICRCommentsPersistState. The panel
 * builders read that same shared state afterwards. Each shows the empty-result HTML when no
 * comments are stored, otherwise a title, either a file list or a link to the comments tab, and
 * the elapsed time. Clicks on those items report interaction events through CodeReviewManager.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.cr;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.bean.item.CodeReviewCommentByChat;
import com.tencent.code.intel.bean.item.CodeReviewFunction;
import com.tencent.code.intel.bean.item.CodeReviewResponse;
import com.tencent.code.intel.bean.item.CodeReviewResult;
import com.tencent.code.intel.bean.item.CodeReviewTask;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.bean.request.Rpc.cr.CodeReviewInteractionRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CodeReviewManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.CommandRequestAnswerComponentUtil;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.HtmlEditorPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.CollapsiblePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.ReferencesListPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.TimeUtils;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CodeReviewAnswerComponentUtil {

    /**
     * Top and bottom padding, in pixels before JBUI scaling, around the navigation link in the
     * diff result panel.
     */
    private static final int TEXT_AREA_GAP = 5;


    /**
     * Lists every stored comment as a navigable reference inside a collapsible panel, with one
     * entry per comment rather than per file. offsetTime is passed on unchanged to the
     * elapsed-time label.
     */
    public static JComponent createSingleFileResultPanel(Project project, long offsetTime) {

        // 如果校验报错不存在，显示空页面
        if (AICRCommentsPersistState.getInstance().getCommentSize() <= 0) {
            return createEmptyResultPanel(project);
        }

        // 校验结果的总体结论
        JBLabel resultTitle = new JBLabel(LocaleManager.get("ui.chat.answer.ai.cr.file.title"));
        resultTitle.setAlignmentX(Component.LEFT_ALIGNMENT);

        // 校验结果的详细内容，可折叠
        CollapsiblePanel referencePanel = new CollapsiblePanel(project, "结果列表", ColorUtils.getPanelBackgroundColor(), false, true, false);
        // Comments are grouped by file path in the persisted state, and the stream flattens every
        // group into one list in map iteration order.
        Map<String, List<CodeReviewComment>> filePathMap = AICRCommentsPersistState.getInstance().getAllFilePathMap();
        List<ReferenceBean> referenceBeans =
                filePathMap.values().stream()
                        .flatMap(Collection::stream)
                        .map(it -> {
                            // Runs for each comment while the list is built, so a file with three
                            // comments is inspected three times.
                            CodeReviewUtil.runInspection(project, it.getFunction().getFilePath());
                            ReferenceBean referenceBean = new ReferenceBean();
                            referenceBean.setText(it.getFunction().getFilePath());
                            // The link is the file path followed by a line range whose end line is
                            // shifted by one: start 5 and end 7 give "path#L5:10-8:10".
                            referenceBean.setLink(it.getFunction().getFilePath() +
                                    "#L" +
                                    it.getResult().getStartLine() +
                                    ":10" +
                                    "-" +
                                    (it.getResult().getEndLine() + 1) +
                                    ":10");
                            referenceBean.setDontSelectByRange(true);

                            // Fires only when the user opens the reference, and sends a
                            // file-opened interaction event with no extra data.
                            referenceBean.setNavigatedCallback((navigatedProject, virtualFile) -> {
                                CodeReviewInteractionRpcRequest.Params params = new CodeReviewInteractionRpcRequest.Params();
                                params.setEventType("chat-code-review-result-file-opened");
                                CodeReviewInteractionRpcRequest interactionRpcRequest = CodeReviewInteractionRpcRequest.getInteractionRpcRequest(params, null, LspMethods.GFCodeReviewInteraction.toString());
                                CodeReviewManager.getInstance().gfTelemetryReviewInteraction(interactionRpcRequest);
                            });
                            return referenceBean;
                        })
                        .collect(Collectors.toList());
        ReferencesListPanel referenceListPanel = new ReferencesListPanel(project, referenceBeans, ColorUtils.getPanelBackgroundColor());
        referencePanel.addContent(referenceListPanel);
        referencePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // 总体布局
        final JBPanel<?> totalPanel = new JBPanel().withBackground(ColorUtils.getBackgroundColor());
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.Y_AXIS));
        totalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        totalPanel.add(resultTitle);
        totalPanel.add(referencePanel);
        // The elapsed-time label is added last so it appears below the results in the vertical
        // BoxLayout.
        JBLabel costTimeJbLabel = getCostTimeJbLabel(offsetTime);
        totalPanel.add(costTimeJbLabel);

        totalPanel.setBorder(JBUI.Borders.empty(0, 0, 10, 0));
        return totalPanel;
    }

    /**
     * Formats offsetTime with TimeUtils and gives the label the left alignment that BoxLayout
     * needs to line it up with its siblings.
     */
    @NotNull
    private static JBLabel getCostTimeJbLabel(long offsetTime) {
        // 总耗时label
        String costTimeText = "总耗时: " + TimeUtils.formatElapsedTime(offsetTime);
        JBLabel jbLabel = new JBLabel(costTimeText);
        jbLabel.setBackground(ColorUtils.getBackgroundColor());
        jbLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        return jbLabel;
    }

    /**
     * The empty-state panel is an HtmlEditorPanel created with no text, which is then filled with
     * the HTML built by getEmptyHtmlContent.
     */
    public static JComponent createEmptyResultPanel(Project project) {
        final HtmlEditorPanel htmlEditorPanel = new HtmlEditorPanel(project, "");
        htmlEditorPanel.addText(getEmptyHtmlContent());
        return htmlEditorPanel;
    }

    public static String getEmptyHtmlContent() {
        String content;
        // Users without GF authorization get only the plain message. Authorized users also get a
        // localized link with a fixed colour, followed by a line break.
        if (!ProductService.getInstance().isGFAuth()) {
            content = LocaleManager.get("ui.chat.answer.ai.cr.empty.title.simple");;
        } else {
            content = LocaleManager.get("ui.chat.answer.ai.cr.empty.title") +
                    "<a href='" + LocaleManager.get("ui.chat.answer.ai.cr.empty.link.url") + "' style='color: #4A90E2;'>" +
                    LocaleManager.get("ui.chat.answer.ai.cr.empty.link.text") + "</a><br>";
        }
        return "<html><body'>" +
                content +
                "</body></html>";
    }

    /**
     * Errors are rendered by the shared request-error panel, so review failures look the same as
     * other failed chat commands.
     */
    public static Component createErrorResultPanel(Project project, Consumer.Error error) {
        return CommandRequestAnswerComponentUtil.createRequestErrorPanel(project, error);
    }

    /**
     * Summarises a diff review with the file and comment counts from the persisted state and a
     * link to the comments tab, rather than listing each comment.
     */
    public static JComponent createDiffResultPanel(Project project, long offsetTime) {
        // 如果校验报错不存在，显示空页面
        if (AICRCommentsPersistState.getInstance().getCommentSize() <= 0) {
            return createEmptyResultPanel(project);
        }

        // 校验结果的总体结论
        JBLabel resultTitle = new JBLabel(LocaleManager.get("ui.chat.answer.ai.cr.diff.title",
                AICRCommentsPersistState.getInstance().getFileListSize(),
                AICRCommentsPersistState.getInstance().getCommentSize()));
        // The title text is filled from a localized template that takes the file count first and
        // the comment count second.
        resultTitle.setAlignmentX(Component.LEFT_ALIGNMENT);

        // 校验结果的详细内容，页面跳转
        LinkLabel<String> linkLabel = new LinkLabel<>(
                LocaleManager.get("ui.chat.answer.ai.cr.diff.tab.navigate.text"), null, (source, link) -> {
            // Clicking the link rebuilds or focuses the comments tab and then reports the
            // open-panel interaction event.
            CopilotToolWindowFactory.createOrUpdateCodeReviewCommentsTab(project);

            CodeReviewInteractionRpcRequest.Params params = new CodeReviewInteractionRpcRequest.Params();
            params.setEventType("chat-code-review-open-cr-panel");
            CodeReviewInteractionRpcRequest interactionRpcRequest = CodeReviewInteractionRpcRequest.getInteractionRpcRequest(params, null, LspMethods.GFCodeReviewInteraction.toString());
            CodeReviewManager.getInstance().gfTelemetryReviewInteraction(interactionRpcRequest);
        });
        // Only the link gets vertical padding, which separates it from the title above and the
        // time label below.
        linkLabel.setBorder(JBUI.Borders.empty(TEXT_AREA_GAP, 0, TEXT_AREA_GAP, 0));

        // 总体布局
        final JBPanel<?> totalPanel = new JBPanel().withBackground(ColorUtils.getBackgroundColor());
        totalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.Y_AXIS));
        totalPanel.add(resultTitle);  // 添加标题
        totalPanel.add(linkLabel);
        JBLabel costTimeJbLabel = getCostTimeJbLabel(offsetTime);
        totalPanel.add(costTimeJbLabel);

        totalPanel.setBorder(JBUI.Borders.empty(0, 0, 10, 0));
        // 创建或更新代码评审意见标签页
        CopilotToolWindowFactory.createOrUpdateCodeReviewCommentsTab(project);
        return totalPanel;
    }

    /**
     * Parses a review response and always ends by resetting the stored comments, even when parsing
     * fails.
     */
    public static void saveCodeReviewComments(String responseJson){
        List<CodeReviewComment> comments = null;
        try {
            LogManager.info(CodeReviewAnswerComponentUtil.class, "Parse json success [responseJson]:" + responseJson);
            // Chat-based review answers are free text that may hold a JSON array, while the other
            // mode expects a CodeReviewResponse object.
            if (ProductService.getInstance().isCodeReviewByChat()) {
                JSONArray jsonArray = handleCRResponse(responseJson);
                comments = chatResultConvertToComment(jsonArray.toJavaList(CodeReviewCommentByChat.class));
            } else {
                CodeReviewResponse codeReviewResponse = JSON.parseObject(responseJson, CodeReviewResponse.class);
                comments = codeReviewResponse.getComments();
            }
        } catch (Exception e) {
            // Any exception leaves comments null and is only logged, together with the full
            // response text.
            LogManager.warn(CodeReviewAnswerComponentUtil.class, "Parse json fail with " + e.getMessage() + " [responseJson]:" + responseJson);
        }
        // Replaces the previous review's comments, so a failed or empty parse passes null on to
        // resetComments.
        AICRCommentsPersistState.getInstance().resetComments(comments);
    }

    /**
     * Extracts a JSON array from text that is either a bare array or prose containing fenced code
     * blocks. Empty or null text yields an empty array.
     */
    private static JSONArray handleCRResponse(String text) {
        JSONArray jsonArray = new JSONArray();
        if(TextUtils.isEmpty(text)) {
            return jsonArray;
        }
        try {
            // The fast path: the whole text parses as one array and is returned as is.
            jsonArray = JSONArray.parseArray(text);
        } catch (Exception e) {
            LogManager.warn(CodeReviewAnswerComponentUtil.class, "handleCRResponse parse array failed with " + e.getMessage() + " [responseJson]:" + text);
            // Matches triple-backtick blocks and skips an optional language tag stuck to the
            // opening fence. The non-greedy, DOTALL body lets each block span lines and stop at
            // the nearest closing fence.
            Pattern jsonPattern = Pattern.compile("```(?:[\\w+#.-]+)?(.*?)```", Pattern.DOTALL);
            Matcher jsonMatcher = jsonPattern.matcher(text);
            // Arrays from all blocks are concatenated in order. For example, "```json\n[a]\n```
            // and ```\n[b]\n```" yields [a, b].
            while (jsonMatcher.find()) {
                String jsonContent = jsonMatcher.group(1).trim();
                if(!TextUtils.isEmpty(jsonContent)) {
                    try {
                        // A block that is not a valid array is logged and skipped without
                        // discarding arrays already collected.
                        JSONArray currArr = JSON.parseArray(jsonContent);
                        jsonArray.addAll(currArr);
                    } catch (Exception ex) {
                        LogManager.warn(CodeReviewAnswerComponentUtil.class, "handleCRResponse fail with " + ex.getMessage() + " current jsonContent:" + jsonContent);
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Maps chat-format comments onto the CodeReviewComment shape used everywhere else. Only file
     * path, message and line range carry over.
     */
    private static List<CodeReviewComment> chatResultConvertToComment(List<CodeReviewCommentByChat> codeReviewCommentByChats) {
        if (CollectionUtils.isEmpty(codeReviewCommentByChats)) {
            // Returns null rather than an empty list for no input, which saveCodeReviewComments
            // then stores as is.
            return null;
        }
        return codeReviewCommentByChats.stream().map(codeReviewCommentByChat -> {
            CodeReviewFunction function = new CodeReviewFunction(codeReviewCommentByChat.getFilePath());
            // Chat results have no task, so empty strings fill the task fields and zero fills the
            // result ids.
            CodeReviewTask task = new CodeReviewTask("", "");
            CodeReviewResult result = new CodeReviewResult();
            result.setId(0);
            result.setIid(0);
            result.setContent(codeReviewCommentByChat.getMessage());
            result.setStartLine(codeReviewCommentByChat.getStartLine());
            result.setEndLine(codeReviewCommentByChat.getEndLine());
            // The display line is set to the end line, so the comment is anchored at the last line
            // of its range.
            result.setDisplayLine(codeReviewCommentByChat.getEndLine());
            return new CodeReviewComment(function, task , result);
        }).collect(Collectors.toList());
    }
}
