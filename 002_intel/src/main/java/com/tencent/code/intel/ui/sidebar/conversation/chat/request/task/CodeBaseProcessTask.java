/*
 * Prepares a chat request that mentions #Codebase by gathering codebase knowledge before the chat
 * is sent. execute runs three blocking stages in order. First, a separate model chat rewrites the
 * question and lists keywords; next, a retrieval call searches the codebase with those keywords;
 * last, the results are written into the shared ChatTriggerData. Each stage adds a loading row to
 * loadingPanel, and any references found are shown in referenceResultPanel. cancel aborts any open
 * connection, and a cancelled task never calls its completion callback, so a queue waiting on it
 * does not advance.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.task;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.api.IConnect;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.product.PromptMessages;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.CodebaseRetrievalsRpcRequest;
import com.tencent.code.intel.bean.response.Notification.ChatProgressNfResponse;
import com.tencent.code.intel.bean.response.Rpc.ChatRpcResponse;
import com.tencent.code.intel.bean.response.Rpc.CodebaseRetrievalsRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.callback.LspProgressCallback;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.CodebaseRephrasedKeywords;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.CollapsiblePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.KnowledgeReferenceListPanel;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.FileUtils;
import com.tencent.code.intel.util.UUIDUtils;

import io.opentelemetry.api.trace.Span;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingConstants;

import org.apache.http.util.TextUtils;

/**
 * 处理 #Codebase 相关
 */
public class CodeBaseProcessTask implements AsyncTask {
    private final Project project;
    private final ChatTriggerData data;
    private final JBPanel loadingPanel;
    private final JBPanel referenceResultPanel;
    /**
     * Holds the loading row of the stage now running. Each stage replaces it, so cancel only
     * reaches the latest row.
     */
    private TaskLoadingInfo loadingInfo;
    /**
     * Set by cancel and read in execute, where it skips writing results and holds back the
     * completion callback.
     */
    private volatile boolean isCancelled;
    private final int MAX_FILE_COUNT = 60;//工作区结构收集的文件数上限
    /**
     * Each connection is assigned when its request is sent, so cancel can abort whichever one has
     * begun; both stay null until then.
     */
    private IConnect optimizeChatConnect;
    private IConnect codebaseSearchConnect;

    public CodeBaseProcessTask(Project project, ChatTriggerData data, JBPanel loadingPanel, JBPanel referenceResultPanel) {
        this.project = project;
        this.data = data;
        this.loadingPanel = loadingPanel;
        // The vertical flow stacks each stage's loading row under the previous one.
        this.loadingPanel.setLayout(new VerticalFlowLayout());
        this.referenceResultPanel = referenceResultPanel;
    }

    @Override
    public void execute(Runnable onComplete) {
        // The stages block on future.get, so the whole sequence is handed to
        // ThreadManager.runThread instead of running inline.
        ThreadManager.getInstance().runThread(() -> {
            Span rootSpan = TelemetryService.getInstance().createRootSpan("start codebase task");
            loadingInfo = createLoadingInfo(LocaleManager.get("ui.chat.codebase.loading.optimize.question"));

            try {
                // 1. 调用模型，优化问题、提取关键词
                Span span = TelemetryService.getInstance().createSpan("get-keywords-from-model", rootSpan);
                // Blocks until the streamed answer is complete. A failure here skips the search
                // and the data update but still reaches the finally block.
                String optimizedContent = optimizeQuestion();
                CodebaseRephrasedKeywords rephrasedKeywords = parseKeywords(optimizedContent);
                TelemetryService.getInstance().endSpan(span);
                // Marks the question stage's row before the search stage creates its own row.
                loadingInfo.setCompleted(false);

                // 2. codebase知识搜索
                String userOriginQuestion = getUserOriginQuestion();
                // The search row shows the cleaned question from getUserOriginQuestion, which
                // later also becomes the chat input.
                loadingInfo = createLoadingInfo(LocaleManager.get("ui.chat.codebase.loading.search.chunk", userOriginQuestion));
                span = TelemetryService.getInstance().createSpan("start codebase search chunks", rootSpan);
                // Uses the trigger's own message and conversation ids, unlike the keyword chat,
                // which gets fresh ids.
                CodebaseRetrievalsRpcResponse.CodebaseRetrievalsRpcResult result = searchCodebaseChunks(data.getMessageId(), data.getConversationId(), rephrasedKeywords);
                TelemetryService.getInstance().endSpan(span);
                loadingInfo.setCompleted(false);

                // 3. 设置对话数据
                if (!isCancelled) {
                    // Skipped after cancel, so a cancelled search leaves the request data
                    // unchanged.
                    triggerChatWithCodebaseReference(result, userOriginQuestion);
                }
            } catch (Exception e) {
                // Errors from any stage are only logged, including the ExecutionException that
                // future.get throws when a callback reports failure. In that case the data keeps
                // its original input and codebase fields.
                LogManager.warn(CodeBaseProcessTask.class, "codebase process task failed:" + e);
            } finally {
                TelemetryService.getInstance().endSpan(rootSpan);
                // onComplete runs after success or failure but never after cancel, so the queue
                // moves on only for tasks that were not stopped.
                if (!isCancelled) {
                    loadingInfo.setCompleted(false);
                    onComplete.run();
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Sets the flag first, then aborts each connection already opened, then cancels the
        // current loading row; earlier rows are left as they are.
        this.isCancelled = true;
        if (optimizeChatConnect != null) {
            optimizeChatConnect.cancel(project);
        }
        if (codebaseSearchConnect != null) {
            codebaseSearchConnect.cancel(project);
        }
        if (loadingInfo != null) {
            loadingInfo.cancel();
        }
    }

    /**
     * Appends a new row with an animated icon to loadingPanel and makes the panel visible. Rows
     * are never removed here, so every stage's tip stays listed.
     */
    private TaskLoadingInfo createLoadingInfo(String loadingTip) {
        TaskLoadingInfo[] created = new TaskLoadingInfo[1];
        ApplicationManager.getApplication().invokeAndWait(() -> {
            JBPanel panel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            JBLabel loadingLabel = new JBLabel(loadingTip, new AnimatedIcon.Default(), SwingConstants.LEFT);
            loadingLabel.setForeground(Color.LIGHT_GRAY);
            loadingLabel.setToolTipText(loadingTip);
            // 添加自适应宽度逻辑
            loadingLabel.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // Each time the label is resized, this pins it to its row's width while keeping
                    // its preferred height; the tooltip still carries the full tip.
                    loadingLabel.setSize(panel.getWidth(), loadingLabel.getPreferredSize().height);
                }
            });
            panel.add(loadingLabel);
            panel.setBorder(JBUI.Borders.empty(0, 4));
            loadingPanel.add(panel);
            loadingPanel.setVisible(true);
            created[0] = new TaskLoadingInfo(loadingTip, loadingLabel, panel);
        });
        return created[0];
    }

    /**
     * Writes the search result into the shared trigger data. References are stored only when there
     * are some, while the action type and prompt context are always set.
     */
    private void triggerChatWithCodebaseReference(CodebaseRetrievalsRpcResponse.CodebaseRetrievalsRpcResult result, String question) {
        // 设置codebase提示词
        String promptContext = result.getPromptContext();
        List<KnowledgeReference> references = result.getReferences();
        // 刷新最新参考案例
        if (!CollectionUtils.isEmpty(references)) {
            // Panel building is posted to the UI thread, while the data below is updated straight
            // away on the calling thread.
            ThreadManager.getInstance().runUiThread(() -> showReferenceResult(references));
            data.setCodebaseReferences(references);
        }

        data.setCodeActionType(ChatActionType.CODEBASE.getText());
        data.setCodebasePromptContext(promptContext);
        // Replacing the input drops the #Codebase tag, so the follow-up chat sees only the cleaned
        // question or the default prompt.
        if (!TextUtils.isEmpty(question)) {
            data.setInput(question);
        }
    }

    /**
     * Adds a collapsible list of the references under a title that includes their count. Each call
     * appends another panel, and an empty list adds nothing.
     */
    public void showReferenceResult(List<KnowledgeReference> references) {
        if (CollectionUtils.isEmpty(references)) {
            return;
        }
        int size = references.size();
        String title = LocaleManager.get("ui.chat.codebase.retrievals.references.title", size);
        JBColor bgColor = ColorUtils.getCollapseReferenceBackground();
        CollapsiblePanel referencePanel = new CollapsiblePanel(project, title, bgColor, size > 0, false);
        referencePanel.setBackground(bgColor);
        referencePanel.addContent(new KnowledgeReferenceListPanel(project, references, bgColor));
        JBPanel panel = new JBPanel(new BorderLayout());
        panel.setBackground(bgColor);
        panel.setBorder(JBUI.Borders.empty(3, 8));
        panel.add(referencePanel, BorderLayout.CENTER);
        referenceResultPanel.add(panel);
        referenceResultPanel.setBorder(JBUI.Borders.empty(0, 0, 8, 0));
        referenceResultPanel.setVisible(true);
    }

    /**
     * Creates the embedding directory under the user's home if it is missing and returns its
     * absolute path. If creation fails, the home directory itself is returned, so the search
     * request always gets a path.
     */
    private String getEmbeddingLocalPath() {
        String userHome = System.getProperty("user.home");
        Path dataDir = Path.of(userHome, ".codingCopilot", "codebaseEmbedding");
        try {
            if (!Files.exists(dataDir)) {
                Files.createDirectories(dataDir);
            }
            return dataDir.toAbsolutePath().toString();
        } catch (Exception e) {
            LogManager.warn(CodeBaseProcessTask.class, "Failed to create embedding directory: " + e);
            return userHome;
        }
    }

    /**
     * Turns the callback-based retrieval into a blocking call. Success completes the future with
     * the response; failure completes it with an Exception carrying the message, which future.get
     * rethrows wrapped in an ExecutionException.
     */
    private CodebaseRetrievalsRpcResponse.CodebaseRetrievalsRpcResult searchCodebaseChunks(String messageId, String conversationId, CodebaseRephrasedKeywords rephrasedKeywords) throws Exception {
        VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        // A project without a guessable root directory is searched with an empty workspace URI.
        String workspaceUri = projectDir != null ? VirtualFileUriBean.from(projectDir).getUri() : "";
        String embeddingLocalPath = getEmbeddingLocalPath();

        CompletableFuture<CodebaseRetrievalsRpcResponse> future = new CompletableFuture<>();
        CodebaseRetrievalsRpcRequest request = CodebaseRetrievalsRpcRequest.create(project, messageId, conversationId, workspaceUri, embeddingLocalPath, rephrasedKeywords);
        // The connection is stored before waiting, so cancel can abort the request while
        // future.get blocks.
        codebaseSearchConnect = LspManager.getLsp().gfCodebaseRetrievals(request, new LspCallback<CodebaseRetrievalsRpcResponse>() {
            @Override
            public void onSuccess(CodebaseRetrievalsRpcResponse result) {
                future.complete(result);
            }

            @Override
            public void onFailed(int code, String msg, Object data, CodebaseRetrievalsRpcResponse result) {
                future.completeExceptionally(new Exception(msg));
            }
        });

        CodebaseRetrievalsRpcResponse response = future.get();
        return response.getCodebaseRetrievalsRpcResult();
    }

    /**
     * Expects a heading of one or more # with Question alone on its line, then a similar Keywords
     * heading, in any letter case; Question: with a colon would not match. For example, the lines
     * ## Question, How does login work?, ## Keywords, - login, signIn and * token give the
     * question How does login work? plus the keyword login with variation signIn and the keyword
     * token with none.
     */
    private CodebaseRephrasedKeywords parseKeywords(String optimizedQuestion) {
        CodebaseRephrasedKeywords result = new CodebaseRephrasedKeywords();

        // DOTALL 表示点号匹配任意字符，包括换行符；CASE_INSENSITIVE 表示忽略大小写
        // .+? 表示非贪婪匹配，尽可能少匹配字符
        // \s* 表示匹配任意数量的空白字符（空格、制表符等）
        Pattern regex = Pattern.compile("#+\\s*Question\\n(?<question>.+?)#+\\s*Keywords\\n(?<keywords>.+)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher match = regex.matcher(optimizedQuestion);

        // Text without both headings yields an empty question and an empty keyword list rather
        // than null, so the search still receives a usable object.
        if (!match.find()) {
            result.setRephrasedQuestion("");
            result.setKeywords(new ArrayList<>());
            return result;
        }

        String question = match.group("question").trim();
        result.setRephrasedQuestion(question);

        String keywordsSection = match.group("keywords").trim();
        List<CodebaseRephrasedKeywords.Keyword> keywords = getKeywords(keywordsSection);
        result.setKeywords(keywords);
        return result;
    }

    /**
     * Only lines starting with * or -, with no indentation, count as keywords. Within a line, the
     * first comma-separated item is the keyword and the rest are its variations, each trimmed. A
     * bullet holding only commas splits into nothing and is skipped.
     */
    private List<CodebaseRephrasedKeywords.Keyword> getKeywords(String keywordsSection) {
        Pattern keywordPattern = Pattern.compile("^[*-]\\s*(.+)", Pattern.MULTILINE);
        Matcher keywordMatcher = keywordPattern.matcher(keywordsSection);

        List<CodebaseRephrasedKeywords.Keyword> keywords = new ArrayList<>();
        while (keywordMatcher.find()) {
            String line = keywordMatcher.group(1).trim();
            String[] parts = line.split(",");
            if (parts.length > 0) {
                CodebaseRephrasedKeywords.Keyword keyword = new CodebaseRephrasedKeywords.Keyword();
                keyword.setKeyword(parts[0].trim());
                List<String> variations = new ArrayList<>();
                for (int i = 1; i < parts.length; i++) {
                    variations.add(parts[i].trim());
                }
                keyword.setVariations(variations);
                keywords.add(keyword);
            }
        }
        return keywords;
    }

    /**
     * Runs a separate chat under fresh conversation and message ids and returns the whole streamed
     * reply. Progress chunks are appended in arrival order, and the text is handed over only on
     * success; a failure surfaces from future.get.
     */
    private String optimizeQuestion() throws Exception {
        String conversationId = UUIDUtils.getUUIDWithoutDash();
        String messageId = UUIDUtils.getUUIDWithoutDash();
        ChatRpcRequest request = ChatRpcRequest.getChatRpcRequest(
                project,
                ChatRpcRequest.changeSeed(),
                "codebase",
                generateMessages(),
                conversationId,
                messageId,
                Optional.ofNullable(data.getAgent()).orElse(""),
                "",
                Collections.emptyList(),
                "",
                "",
                1600);

        StringBuilder result = new StringBuilder();
        CompletableFuture<String> future = new CompletableFuture<>();
        // The connection is stored so cancel can abort the chat while this thread waits below.
        optimizeChatConnect = LspService.getInstance().gfChat(request,
                new LspProgressCallback<ChatRpcResponse, ChatProgressNfResponse>() {
                    @Override
                    public void onProgress(ChatProgressNfResponse progress) {
                        String content = progress.getChatProgress().getValue().getContent();
                        result.append(content);
                    }

                    @Override
                    public void onSuccess(ChatRpcResponse response) {
                        future.complete(result.toString());
                    }

                    @Override
                    public void onFailed(int code, String msg, Object data, ChatRpcResponse result) {
                        future.completeExceptionally(new Exception(msg));
                    }
                });

        return future.get();
    }

    /**
     * Removes every case-sensitive occurrence of #Codebase and trims the result. For example,
     * #Codebase how is login handled becomes how is login handled, while input that held only the
     * tag falls back to the localized default prompt.
     */
    private String getUserOriginQuestion() {
        String formatInput = data.getInput().replace("#Codebase", "").trim();
        // 用户没有输入时使用默认问题
        return TextUtils.isEmpty(formatInput) ? LocaleManager.get("codebase.default.prompt") : formatInput;
    }

    /**
     * Messages go in this order: the system prompt, then the workspace layout if available, then
     * the user's question, which always comes last.
     */
    private List<ChatMessage> generateMessages() {
        List<ChatMessage> chatMessages = new ArrayList<>();
        chatMessages.add(new ChatMessage("system", getMessageForCodebaseKeywords()));
        addWorkspaceStructureInfo(chatMessages);
        String userInput = getUserOriginQuestion();
        chatMessages.add(new ChatMessage("user", userInput));
        return chatMessages;
    }

    public String getMessageForCodebaseKeywords() {
        PromptMessages promptMessages = ProductService.getInstance().getPromptMessages();
        // If no prompt set is available, the system message is an empty string instead of a
        // failure.
        return promptMessages == null ? "" : promptMessages.getMessageForCodebaseKeywords();
    }

    /**
     * Adds a user message describing the project tree, built from the paths collected under the
     * MAX_FILE_COUNT limit and wrapped in an opening sentence and a fenced block. A missing
     * project directory, an empty structure or any exception leaves the list untouched, so the
     * chat goes ahead without it.
     */
    public void addWorkspaceStructureInfo(List<ChatMessage> chatMessages) {
        try {
            VirtualFile baseDir = ProjectUtil.guessProjectDir(project);
            if (baseDir == null) {
                return;
            }

            List<String> paths = FileUtils.getPartialWorkspacePaths(baseDir, MAX_FILE_COUNT);
            List<String> structures = FileUtils.getPartialWorkspaceStructureRecursive(baseDir, paths, 0);
            if (CollectionUtils.isNotEmpty(structures)) {
                List<String> structureList = new ArrayList<>();
                List<String> leading = Arrays.asList(
                        "I am working in a workspace that has the following structure",
                        "",
                        "```");
                List<String> trailing = Arrays.asList("", "```");
                structureList.addAll(leading);
                structureList.addAll(structures);
                structureList.addAll(trailing);
                // 添加本地仓库目录信息
                chatMessages.add(new ChatMessage("user", String.join("\n", structureList)));
            }
        } catch (Exception e) {
            LogManager.warn(CodeBaseProcessTask.class, "add workspace structure info failed:" + e);
        }
    }
}
