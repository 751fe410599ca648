/*
 * Generates a commit message from the pending VCS changes and streams it into the commit dialog's
 * message editor, driven by one toggle action. update enables the action only when changes exist.
 * actionPerformed reports the click, checks login, then handleAction either stops a running
 * generation or starts one. A start collects the diff on the UI thread and builds the prompt and
 * request on a background thread. execute then streams the model output through a Consumer that
 * appends each chunk to cacheCommitMessage and rewrites the editor text. The lock, isGenerating,
 * isCancelled, cacheCommitMessage and iConnect are instance state shared by all of these steps.
 */
package com.tencent.code.intel.action.commit;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.ui.CommitMessage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.commit.CommitWorkflowHandler;
import com.tencent.code.intel.action.BaseAnAction;
import com.tencent.code.intel.api.IConnect;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.NetworkErrorBean;
import com.tencent.code.intel.bean.item.ReviewCommitRequestExtras;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.product.CommitMessageConfig;
import com.tencent.code.intel.bean.product.PromptMessages;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportEvents;
import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportRpcRequest;
import com.tencent.code.intel.bean.response.Notification.ChatProgressNfResponse;
import com.tencent.code.intel.bean.response.Rpc.ChatRpcResponse;
import com.tencent.code.intel.callback.LspProgressCallback;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.manager.CommitMessageManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatCompletionChunk;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.util.ProjectDiffUtils;
import com.tencent.code.intel.util.RegexUtils;
import com.tencent.code.intel.util.UUIDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CommitMessageSuggestionAction extends BaseAnAction implements DumbAware
{
    /**
     * Fallback for how many recent commit messages are read when the product config gives no
     * positive maxLogCount.
     */
    private static final int MAX_COMMIT_COUNT = 10;
    /**
     * Fallback cap on diff tokens when the product config gives no positive maxDiffTokens; it is
     * applied to both the prompt and the request extras.
     */
    private static final int MAX_DIFF_TOKENS = 8000;
    /**
     * Incremented before each request, so the first request carries task id 2.
     */
    private final AtomicInteger taskId = new AtomicInteger(1);
    /**
     * Incremented each time a generation starts, so callbacks of an earlier run can tell that a
     * newer run has taken over.
     */
    private final AtomicInteger generationId = new AtomicInteger();
    /**
     * Guards the isGenerating checks in update and handleAction; tryLock is used, so a caller that
     * finds the lock held skips its work instead of waiting.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * True from prepareForGeneration until reset or stopGenerating; while it is true, a click on
     * the action stops generation instead of starting it.
     */
    private boolean isGenerating = false;
    /**
     * Holds the editor text taken when generation starts; streamed chunks are appended to it, so
     * the output is added after whatever the user had typed, and reset writes it back.
     */
    private String cacheCommitMessage = "";
    /**
     * Polled by the Consumer through isCancelled to learn that the user or an error stopped the
     * stream.
     */
    private boolean isCancelled = false;
    /**
     * Handle of the most recent gfChat request; it stays null until the first request is sent, and
     * cancel checks for that.
     */
    private IConnect iConnect;

    @Override
    public void actionPerformed(@NotNull AnActionEvent e)
    {
        Project project = e.getProject();
        if (project == null)
        {
            return;
        }
        // The report goes out before the login check, so every click is reported, including clicks
        // from users who are not logged in; the request is built lazily through a supplier.
        CommitMessageManager.report(()->
                CommitReportRpcRequest.buildRequest(
                        new CommitReportRpcRequest.Params(CommitReportEvents.AI_COMMIT_MESSAGE_GENERATE),
                        project,
                        LspMethods.GFCommitGenerateReport
                )
        );
        if (!GFCopilotService.getInstance().getCopilotLoginState().get())
        {
            NotificationService.getInstance().loginTips(project, LocaleManager.get("login_first"));
            return;
        }
        // This is null when the action is invoked outside a commit message control, and nothing is
        // done then.
        CommitMessage commitMessage = getCommitMessage(e);
        if (commitMessage == null)
        {
            return;
        }
        handleAction(project, e.getPresentation(), commitMessage, e);
    }

    @Override
    public void update(@NotNull AnActionEvent e)
    {
        Project project = e.getProject();
        // With no project, or with the feature turned off in the product config, the action is
        // hidden entirely, not just disabled.
        if (project == null || !ProductService.getInstance().isCommitMessageGenerateEnabled())
        {
            e.getPresentation().setEnabledAndVisible(false);
            return;
        }
        CommitMessage commitMessage = getCommitMessage(e);
        // Without a commit message control the action stays visible but disabled.
        if (commitMessage == null)
        {
            e.getPresentation().setEnabled(false);
            return;
        }

        // The refresh is deferred to the UI thread. If handleAction holds the lock, or a
        // generation is running, the presentation is left as it is, so the stop icon and text stay
        // in place during generation.
        ThreadManager.getInstance().runUiThread(() -> {
            if (!lock.tryLock())
            {
                return;
            }
            try
            {
                if (isGenerating)
                {
                    return;
                }
                updatePresentation(e, ProjectDiffUtils.hasChanges(project));
            }
            finally
            {
                lock.unlock();
            }
        });
    }

    private CommitMessage getCommitMessage(@NotNull AnActionEvent e)
    {
        // The data key yields an untyped value that is cast to the commit message control; a
        // missing value gives null.
        return (CommitMessage) e.getData(VcsDataKeys.COMMIT_MESSAGE_CONTROL);
    }

    private void updatePresentation(@NotNull AnActionEvent e, boolean hasDiffs)
    {
        // Enabled only when ProjectDiffUtils reports changes; text and icon are set back to the
        // start state on every refresh.
        e.getPresentation().setEnabled(hasDiffs);
        e.getPresentation().setText(LocaleManager.get("git.commit.title"));
        e.getPresentation().setIcon(SdkIcons.COPILOT_TOOLS_WINDOW);
    }

    private void handleAction(Project project, Presentation presentation, CommitMessage commitMessage, @NotNull AnActionEvent e)
    {
        // A click that arrives while another thread holds the lock is dropped silently.
        if (!lock.tryLock())
        {
            return;
        }
        try
        {
            // A second click while generating acts as a stop button.
            if (isGenerating)
            {
                stopGenerating(project);
                return;
            }
            // This is checked before any UI change, so a click with nothing to commit leaves the
            // editor and the action untouched.
            if (!ProjectDiffUtils.hasChanges(project))
            {
                return;
            }
            // isGenerating is set while the lock is still held and before any background work
            // starts, so a click that follows at once takes the stop branch.
            prepareForGeneration(presentation, commitMessage);
            fetchDiffAndTriggerGeneration(presentation, commitMessage, project,
                    (CommitWorkflowHandler) e.getData(VcsDataKeys.COMMIT_WORKFLOW_HANDLER));
        }
        finally
        {
            lock.unlock();
        }
    }

    private void prepareForGeneration(Presentation presentation, CommitMessage commitMessage)
    {
        isGenerating = true;
        isCancelled = false;
        generationId.incrementAndGet();
        cacheCommitMessage = commitMessage.getEditorField().getText();
        presentation.setIcon(SdkIcons.COPILOT_CHAT_STOP);
        presentation.setText(LocaleManager.get("git.commit.cancel.title"));
        // The editor is disabled so typing cannot race with the streamed setText calls.
        commitMessage.getEditorField().setEnabled(false);
    }

    private void stopGenerating(Project project)
    {
        // isGenerating is cleared at once, so the next click starts a new generation, while
        // isCancelled tells the running consumer to stop.
        isGenerating = false;
        isCancelled = true;
        cancel(project);
    }

    private void cancel(Project project)
    {
        // Set here as well because onError calls cancel directly, without going through
        // stopGenerating.
        isCancelled = true;
        if (iConnect != null)
        {
            iConnect.cancel(project);
        }
    }

    private void reset(Presentation presentation, CommitMessage commitMessage)
    {
        // Posted to the UI thread. isGenerating turns false only after the editor has been given
        // the accumulated text and enabled again, so an update in between still sees a running
        // generation.
        ThreadManager.getInstance().runUiThread(() -> {
            commitMessage.getEditorField().setText(cacheCommitMessage);
            commitMessage.getEditorField().setEnabled(true);
            presentation.setIcon(SdkIcons.COPILOT_TOOLS_WINDOW);
            isGenerating = false;
        });
    }

    private void fetchDiffAndTriggerGeneration(Presentation presentation, CommitMessage commitMessage, Project project,
                                               CommitWorkflowHandler commitWorkflowHandler)
    {
        // Cleared before the diff is read, so a failure before a new message id is assigned leaves
        // it empty instead of holding the previous run's id.
        AiCommitManager.setAiCommitRequestId("");
        // The selected diff is read on the UI thread from the commit workflow handler; the rest of
        // the generation then moves to a background thread.
        ThreadManager.getInstance().runUiThread(() -> {
            try
            {
                // An empty list here makes processCommitMessageGeneration fall back to the
                // whole-project diff.
                List<String> diffs = ProjectDiffUtils.getSelectedDiff(commitWorkflowHandler, project, getMaxDiffTokens());
                ThreadManager.getInstance().runThread(() -> processCommitMessageGeneration(presentation, commitMessage, project, diffs));
            }
            catch (Exception e)
            {
                LogManager.warn(CommitMessageSuggestionAction.class, "Failed to get selected diff: " + e.getMessage());
                // On failure the report and reset run on a background thread; reset itself posts
                // the editor restore back to the UI thread.
                ThreadManager.getInstance().runThread(()->{
                    CommitMessageManager.report(()->
                            CommitReportRpcRequest.buildRequest(
                                new CommitReportRpcRequest.Params(CommitReportEvents.AI_COMMIT_MESSAGE_GET_DIFF_ERROR, true),
                                project,
                                LspMethods.GFCommitDiffReport
                            )
                    );
                    reset(presentation, commitMessage);
                });
            }
        });
    }

    private void processCommitMessageGeneration(Presentation presentation, CommitMessage commitMessage, Project project,
                                                List<String> diffs)
    {
        // Captured before any diff work and sent as the startTime extra.
        long startTime = System.currentTimeMillis();
        List<String> commits = new ArrayList<>();
        int maxDiffToken = getMaxDiffTokens();
        try
        {
            long calDiffStartTime = System.currentTimeMillis();
            // Only when the selected diff is empty is the full project diff read; otherwise the
            // measured cost is close to zero.
            if (diffs.isEmpty())
            {
                diffs = ProjectDiffUtils.getDiff(project, maxDiffToken);
            }
            long calDiffCostTime = System.currentTimeMillis() - calDiffStartTime;
            CommitMessageManager.report(()->
                    CommitReportRpcRequest.buildRequest(
                            new CommitReportRpcRequest.Params(calDiffCostTime, false),
                            project,
                            LspMethods.GFCommitDiffReport
                    )
            );
        }
        catch (Exception e)
        {
            // A diff failure ends the run: the editor is restored and no request is sent.
            LogManager.warn(CommitMessageSuggestionAction.class, "Failed to get diff: " + e.getMessage());
            reset(presentation, commitMessage);
            CommitMessageManager.report(()->
                    CommitReportRpcRequest.buildRequest(
                            new CommitReportRpcRequest.Params(CommitReportEvents.AI_COMMIT_MESSAGE_GET_DIFF_ERROR, true),
                            project,
                            LspMethods.GFCommitDiffReport
                    )
            );
            return;
        }
        try
        {
            long getLogStartTime = System.currentTimeMillis();
            // A log failure does not end the run; commits stays an empty list, so {log} is
            // replaced with an empty string and the recent commits extra is empty.
            commits = ProjectDiffUtils.getCommitMessages(project, getMaxCommitCount());
            long getLogCostTime = System.currentTimeMillis() - getLogStartTime;
            CommitMessageManager.report(()->{
                CommitReportRpcRequest.Params params = new CommitReportRpcRequest.Params();
                params.setGetLogCostTime(getLogCostTime);
                params.setHasError(false);
                return CommitReportRpcRequest.buildRequest(params, project, LspMethods.GFCommitLogReport);
            });
        }
        catch (Exception e)
        {
            LogManager.warn(CommitMessageSuggestionAction.class, "Failed to get commit messages: " + e.getMessage());
            CommitMessageManager.report(()->
                    CommitReportRpcRequest.buildRequest(
                            new CommitReportRpcRequest.Params(true),
                            project,
                            LspMethods.GFCommitLogReport
                    )
            );
        }

        String systemPrompt = getSystemPrompt();
        String prompt = buildCommitPrompt(diffs, commits, maxDiffToken);
        // A single id serves as message id, trace and request id, and is published through
        // AiCommitManager.
        String messageId = UUIDUtils.getUUIDWithoutDash();
        AiCommitManager.setAiCommitRequestId(messageId);
        FetchChatCompletionBean.FetchChatCompletion fetchChatCompletion = new FetchChatCompletionBean.FetchChatCompletion();
        fetchChatCompletion.setSeed(ChatRpcRequest.changeSeed());
        fetchChatCompletion.setMessage_id(messageId);
        fetchChatCompletion.setChatSource("user");
        fetchChatCompletion.setTaskId(taskId.incrementAndGet());
        fetchChatCompletion.setTopic("");
        fetchChatCompletion.setInstruction("");
        fetchChatCompletion.setCodeActionType("user");
        // Caps the length of the generated reply, apart from the diff cap on the input.
        fetchChatCompletion.setMax_tokens(300);
        fetchChatCompletion.setTrace(messageId);
        fetchChatCompletion.setStream(true);
        // A new conversation id on each run, so earlier generations are not carried over as
        // context.
        String conversationId = UUID.randomUUID().toString();
        fetchChatCompletion.setConversation_id(conversationId);
        List<ChatMessage> chatMessages = generateChatMessages(systemPrompt, prompt);
        // With the built-in processor, the raw diff, recent commits, language and style key travel
        // in extras for the service to build on, and an empty user message is appended after the
        // system and prompt messages.
        if (!ProductService.getInstance().isCustomMessageChatProcessor())
        {
            fetchChatCompletion.setModel("commit-message");
            ReviewCommitRequestExtras extra = new ReviewCommitRequestExtras();
            extra.setRequestId(messageId);
            List<String> tokens = RegexUtils.stringToToken(String.join("\n", diffs));
            // Same cut as in buildCommitPrompt: with a cap of 8000 and 12000 tokens, only the
            // first 8000 are kept and joined with no separator.
            List<String> maxTokens = tokens.size() > maxDiffToken ? tokens.subList(0, maxDiffToken) : tokens;
            String diffContent = String.join("", maxTokens);
            extra.setDiffContent(diffContent);
            extra.setStartTime(String.valueOf(startTime));
            extra.setRecentCommits(String.join("\n", commits));
            extra.setModel("CodeLLM-i1");
            extra.setReferer("jetbrains");
            extra.setLanguage(getCommitMessageLanguage());
            // Sends the style as a key name chosen by the same mapping that getCommitStylePrompt
            // uses.
            extra.setType(getMessageKeyFromCommitStyle());
            try
            {
                extra.setRecentFullMessages(ProjectDiffUtils.getGitFullLog(project, getMaxCommitCount()));
            }
            catch (Exception e)
            {
                LogManager.warn(CommitMessageSuggestionAction.class, "Failed to get full git log: " + e.getMessage());
            }
            VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
            // The workspace URI is set only when a project directory can be found.
            if (projectDir != null)
            {
                extra.setWorkspaceUri(VirtualFileUriBean.from(projectDir).getUri());
            }
            fetchChatCompletion.setExtra(extra);
            chatMessages.add(new ChatMessage("user", ""));
        }
        fetchChatCompletion.setMessages(chatMessages);
        FetchChatCompletionBean fetchChatCompletionBean = new FetchChatCompletionBean();
        fetchChatCompletionBean.setPayload(fetchChatCompletion);
        // A stop clicked while the diff was collected ends the run here, before any request is sent.
        if (isCancelled)
        {
            reset(presentation, commitMessage);
            return;
        }
        executeGenerationAndDisplay(presentation, commitMessage, project, fetchChatCompletionBean);
    }

    private void executeGenerationAndDisplay(Presentation presentation, CommitMessage commitMessage, Project project, FetchChatCompletionBean fetchChatCompletionBean)
    {
        // Bridges the streamed output into the editor and restores the UI when the stream ends or
        // fails.
        final int runGeneration = generationId.get();
        execute(project, fetchChatCompletionBean, new Consumer()
        {
            @Override
            public void onNext(Object arg)
            {
                // Two payload shapes are accepted; execute's onProgress always passes a String,
                // and a null value matches neither branch and is ignored.
                if (arg instanceof ChatCompletionChunk)
                {
                    ChatCompletionChunk chunk = (ChatCompletionChunk) arg;
                    if (chunk.getChoices() != null && !chunk.getChoices().isEmpty() && chunk.getChoices().get(0).getMessage() != null)
                    {
                        String content = chunk.getChoices().get(0).getMessage().getContent();
                        if (content != null && !content.isEmpty())
                        {
                            // The whole accumulated text is posted on each chunk, so the last
                            // update to run on the UI thread shows everything received up to that
                            // point.
                            cacheCommitMessage += content;
                            ThreadManager.getInstance().runUiThread(() -> commitMessage.getEditorField().setText(cacheCommitMessage));
                        }
                    }
                }
                else if (arg instanceof String)
                {
                    String content = (String) arg;
                    if (!content.isEmpty())
                    {
                        cacheCommitMessage += content;
                        ThreadManager.getInstance().runUiThread(() -> commitMessage.getEditorField().setText(cacheCommitMessage));
                    }
                }
            }

            @Override
            public void onComplete()
            {
                // reset writes cacheCommitMessage back, which by now holds the original text plus
                // the full generated message.
                CommitMessageSuggestionAction.this.reset(presentation, commitMessage);
                if (ProductService.getInstance().isCommitMessageFeedbackEnabled())
                {
                    NotificationService.getInstance().showAiCommitGenerateSuccess(project);
                }
            }

            @Override
            public void onError(int code, Consumer.Error msg)
            {
                LogManager.warn(CommitMessageSuggestionAction.class, "Failed to generate commit message" + msg.getMsg());
                // An error from a run that a newer generation has replaced leaves the newer run alone.
                if (runGeneration != generationId.get())
                {
                    return;
                }
                // The partial output is kept, because reset restores the accumulated text; cancel
                // then flags the run and stops the connection.
                CommitMessageSuggestionAction.this.reset(presentation, commitMessage);
                CommitMessageSuggestionAction.this.cancel(project);
            }

            @Override
            public boolean isCancelled()
            {
                // Reads the outer field on every call, so a stop set from the UI thread is seen by
                // the stream.
                return CommitMessageSuggestionAction.this.isCancelled;
            }
        });
    }

    private void execute(Project project, FetchChatCompletionBean fetchChatCompletionBean, Consumer consumer)
    {
        // Fields not set in processCommitMessageGeneration (references, chatExtra, messagesV3) are
        // passed on as the payload holds them.
        FetchChatCompletionBean.FetchChatCompletion playLoad = fetchChatCompletionBean.getPayload();
        ChatRpcRequest chatRpcRequest = ChatRpcRequest.getChatCommitRpcRequest(
                project,
                playLoad.getSeed(),
                playLoad.getChatSource(),
                playLoad.getMessages(),
                playLoad.getConversation_id(),
                playLoad.getMessage_id(),
                playLoad.getTopic(),
                playLoad.getInstruction(),
                playLoad.getReferences(),
                playLoad.getCodeActionType(),
                playLoad.getModel(),
                playLoad.getExtra(),
                playLoad.getChatExtra(),
                playLoad.getMessagesV3()
        );
        // Replaces the stored handle, so cancel always targets the latest request.
        iConnect = LspManager.getLsp().gfChat(chatRpcRequest, new LspProgressCallback<ChatRpcResponse, ChatProgressNfResponse>()
        {
            @Override
            public void onProgress(ChatProgressNfResponse chatProgressNfResponse)
            {
                String content = chatProgressNfResponse.getChatProgress().getValue().getContent();
                consumer.onNext(content);
            }

            @Override
            public void onSuccess(ChatRpcResponse rpcResponse)
            {
                // Completion restores the UI before the success is logged.
                consumer.onComplete();
                LogManager.info(CommitMessageSuggestionAction.class, "fetchChatCompletion-onSuccess:" + rpcResponse);
            }

            @Override
            public void onFailed(int status, String errorMessage, Object data, ChatRpcResponse response)
            {
                String errMsg = errorMessage;
                LogManager.info(CommitMessageSuggestionAction.class, "handleRequest onFailed, info :" + errorMessage + ", data:" + data);
                try
                {
                    // Status -2 takes the branch that prefixes the request_timeout_try_later text
                    // to the original message.
                    if (status == -2)
                    {
                        errMsg = LocaleManager.get("request_timeout_try_later") + errorMessage;
                    }
                    else if (data != null)
                    {
                        // When error data is present the status starts at Integer.MIN_VALUE, is
                        // replaced by the HTTP status for a network error, and then by a nonzero
                        // business code. For example, a network error with HTTP 502 and business
                        // code 0 yields status 502 and keeps the original message.
                        status = Integer.MIN_VALUE;
                        try
                        {
                            NetworkErrorBean errorData = response.getErrorData();
                            if (errorData != null)
                            {
                                if (errorData.isCanceled())
                                {
                                    // 被中断关闭管道
                                    errMsg = LocaleManager.get("stop_chat_tips");
                                }
                                if (errorData.isNetworkError())
                                {
                                    status = errorData.getHttpStatusCode();
                                }
                                // A business code wins over both the canceled message and the HTTP
                                // status, because it is applied last.
                                if (errorData.getErrorInfo() != null && errorData.getErrorInfo().getCode() != 0)
                                {
                                    // 业务错误
                                    status = errorData.getErrorInfo().getCode();
                                    errMsg = "ERROR_CODE: " + status;
                                }
                                LogManager.info(CommitMessageSuggestionAction.class, "parse error info, code:" + status + ", msg:" + errMsg);
                            }
                        }
                        catch (Exception e)
                        {
                            // If parsing the error data throws, the exception text becomes the
                            // message and the status keeps whatever value it had reached.
                            errMsg = e.getMessage();
                        }
                    }
                    // Every failure, the timeout case included, ends in onError, which resets the
                    // editor and cancels.
                    if (consumer != null)
                    {
                        consumer.onError(status, new Consumer.StringError(errMsg));
                    }
                }
                catch (Exception e)
                {
                    // An exception thrown from onError is only logged, so the callback never
                    // propagates it.
                    LogManager.warn(CommitMessageSuggestionAction.class, "handleRequest onFailed:" + e + ", data: " + data);
                }
            }

            @Override
            public void onFinish()
            {
                LogManager.info(CommitMessageSuggestionAction.class, "fetchChatCompletion-onFinish");
            }
        });
    }

    private String buildCommitPrompt(List<String> diffs, List<String> commits, int maxDiffToken)
    {
        // The template comes from the chosen style. {language}, {diff} and {log} are replaced in
        // that order, and an empty template, used when prompt messages are missing, yields an
        // empty prompt.
        String prompt = getCommitStylePrompt();
        List<String> tokens = RegexUtils.stringToToken(String.join("\n", diffs));
        List<String> maxTokens = tokens.size() > maxDiffToken ? tokens.subList(0, maxDiffToken) : tokens;
        String language = getCommitMessageLanguage();
        return prompt.replace("{language}", language)
                .replace("{diff}", String.join("", maxTokens))
                .replace("{log}", String.join("\n", commits));
    }

    private int getMaxDiffTokens()
    {
        try
        {
            CommitMessageConfig commitMessageConfig = ProductService.getInstance().getCommitMessage();
            // A missing config or a value of zero or less falls back to the constant, and so does
            // any exception while reading the config.
            if (commitMessageConfig == null || commitMessageConfig.getMaxDiffTokens() <= 0)
            {
                return MAX_DIFF_TOKENS;
            }
            return commitMessageConfig.getMaxDiffTokens();
        }
        catch (Exception e)
        {
            LogManager.warn(CommitMessageSuggestionAction.class, "Failed to parse configuredMaxTokens: " + e.getMessage());
            return MAX_DIFF_TOKENS;
        }
    }

    private int getMaxCommitCount()
    {
        try
        {
            CommitMessageConfig commitMessageConfig = ProductService.getInstance().getCommitMessage();
            // Same fallback rules as getMaxDiffTokens, applied to the number of log entries.
            if (commitMessageConfig == null || commitMessageConfig.getMaxLogCount() <= 0)
            {
                return MAX_COMMIT_COUNT;
            }
            return commitMessageConfig.getMaxLogCount();
        }
        catch (Exception e)
        {
            LogManager.warn(CommitMessageSuggestionAction.class, "Failed to parse configuredMaxTokens: " + e.getMessage());
            return MAX_COMMIT_COUNT;
        }
    }

    private String getSystemPrompt()
    {
        PromptMessages promptMessages = ProductService.getInstance().getPromptMessages();
        // Missing prompt messages give an empty system prompt instead of failing the request.
        if (promptMessages == null)
        {
            LogManager.warn(CommitMessageSuggestionAction.class, "promptMessages is null");
            return "";
        }
        return promptMessages.getSystemMessageForCommit();
    }

    private String getCommitStylePrompt()
    {
        String commitStyleType = CopilotSettingsService.getInstance().getCommitMessageStyle();
        PromptMessages promptMessages = ProductService.getInstance().getPromptMessages();
        if (promptMessages == null)
        {
            LogManager.warn(CommitMessageSuggestionAction.class, "promptMessages is null");
            return "";
        }
        // An empty or null style counts as auto, and any value other than auto or conventional
        // uses the default template.
        commitStyleType = TextUtils.isEmpty(commitStyleType)?"auto":commitStyleType;
        switch (commitStyleType)
        {
            case "auto":
                return promptMessages.getMessageForAutoCommit();
            case "conventional":
                return promptMessages.getMessageForConventionalCommit();
            default:
                return promptMessages.getMessageForDefaultCommit();
        }
    }

    private String getCommitMessageLanguage()
    {
        String commitMessageLanguage = CopilotSettingsService.getInstance().getCommitMessageLanguage();
        // Only null falls back to the localized default; an empty string is returned as it is.
        if (commitMessageLanguage == null)
        {
            return LocaleManager.get("ui.settings.commitMessageLanguage.option.zh.value");
        }
        return commitMessageLanguage;
    }

    private List<ChatMessage> generateChatMessages(String systemPrompt, String prompt)
    {
        // The system message comes first and the user prompt second; the built-in processor path
        // later appends an empty user message to this mutable list.
        List<ChatMessage> messages = new ArrayList<>();
        messages.add(new ChatMessage("system", systemPrompt));
        messages.add(new ChatMessage("user", prompt));
        return messages;
    }

    private String getMessageKeyFromCommitStyle()
    {
        String commitStyleType = CopilotSettingsService.getInstance().getCommitMessageStyle();
        // Follows the same style mapping as getCommitStylePrompt, so the key sent in extras
        // matches the template used in the prompt.
        commitStyleType = TextUtils.isEmpty(commitStyleType)?"auto":commitStyleType;
        switch (commitStyleType)
        {
            case "auto":
                return "messageForAutoCommit";
            case "conventional":
                return "messageForConventionalCommit";
            default:
                return "messageForDefaultCommit";
        }
    }
}
