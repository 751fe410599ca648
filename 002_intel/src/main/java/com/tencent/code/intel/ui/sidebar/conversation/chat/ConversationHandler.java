/*
 * Runs one chat request: on a pooled thread it picks a ChatAgent, builds a ChatAgentContext from
 * the turn, request and conversation history, and submits it. The reply then arrives through the
 * Consumer methods onNext, onComplete or onError. Incoming text is added to the full answer and
 * also split into small tokens. A single output thread replays those tokens to the request
 * callback at a paced rate, imitating a streamed reply. onComplete stores the finished turn in
 * the handler's own conversation and may start a follow-up suggestion call, and STREAM_FINISH is sent
 * only once the token queue is drained.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat;

import com.intellij.openapi.application.ApplicationManager;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatCallbackType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatCompletionChunk;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatStatus;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Commands;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatReloadNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.ConversationPersistState;
import com.tencent.code.intel.util.StringEncryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public class ConversationHandler implements Runnable, Cancellable, Consumer {
    /**
     * Set only by cancel and read only through isCancelled.
     */
    private boolean cancelled = false;
    /**
     * Handle returned by agent.submit in run; null until run has submitted.
     */
    private Cancellable call;
    /**
     * Whole answer built from every onNext chunk; it becomes the turn's answer and the input for
     * follow-up suggestions.
     */
    private String msg = "";
    private ChatAgent agent;
    private ChatAgentContext ctx;
    private Turn turn;
    private ChatRequest request;
    private Conversation conversation;

    /**
     * Pending follow-up suggestion request; an earlier one is cancelled before a new run or a new
     * follow-up starts.
     */
    private Cancellable followupCall;

    /**
     * 缓存-字符消息,用于模拟输出
     */
    private BlockingQueue<String> cacheChatMessage = new LinkedBlockingQueue<>();
    /**
     * 队列最大缓存数, 这个也是每次等待返回的字符数, 最后如果不够 QUEUE_MAX_BUFF_SIZE, 会全部返回
     */
    private final int QUEUE_MAX_BUFF_SIZE = Integer.parseInt(LocaleManager.get("chat.output.buffer.size").trim());
    /**
     * 输出一个队列最大缓存数, 所耗时时间ms
     */
    private final int QUEUE_OUTPUT_MILLS = Integer.parseInt(LocaleManager.get("chat.output.span").trim());
    /**
     * 正在输出体现消息
     */
    private boolean isOutputting = false;
    /**
     * 输出完成
     */
    private boolean isComplete = false;

    /**
     * 输出线程
     */
    private ExecutorService outputExecutorService;

    /**
     * Chooses the agent by name, then lets a matching slash command override it; the request's
     * file reference goes into the context only when that override happens. Knowledge bases and
     * variables are read from the turn, which holds knowledge bases only when the request had any.
     */
    public ConversationHandler(Turn turn, ChatRequest request, Conversation conversation) {
        this.turn = turn;
        this.request = request;
        this.conversation = conversation;
        this.agent = ChatAgentManager.getInstance().getAgent(request.getData().getAgent());
        EditorFileInfo fileReference = null;
        if (Commands.isSlashCommand(request.getData().getCommand())) {
            ChatAgent matchedAgent = ChatAgentManager.getInstance().matchBySlashCommand(request.getData().getCommand());
            if (matchedAgent != null) {
                this.agent = matchedAgent;
                fileReference = request.getData().getReference();
            }
        }
        // The history passed is the conversation's turn list at construction time, which on resend
        // already lacks the last turn.
        this.ctx = new ChatAgentContext(request.getProject(),
                conversation.getTurns(), request.getData().getInput(), this,
                agent,
                fileReference,
                request.isInChat(),
                request.getData().getChatSource(),
                request.isResend(), request.getData().getMessageId(),
                conversation.getId(),
                request.getData().getCodeActionType(),
                request.getData().getCodeReferences(),
                request.getData().getRequestSource());
        this.ctx.setSwitchDefaultModel(request.isSwitchDefaultModel());

        this.ctx.setKnowledgeReferences(request.getData().getKnowledgeReferences());
        this.ctx.setKnowledgeBases(turn.getKnowledgeBases());
        this.ctx.setKnowledgeReferenceMaps(request.getData().getKnowledgeReferenceMaps());
        this.ctx.setVariables(turn.getVariables());


        if (agent != null) {
            this.ctx.setSlashCommand(agent.getSlashCommandProvider().matchSlashCommand(request.getData().getCommand()));
            // An unmatched command falls back to the agent's "default" slash command, and in that
            // case the request's editor reference is attached anyway.
            if(this.ctx.getSlashCommand()==null){
                this.ctx.setSlashCommand(agent.getSlashCommandProvider().matchSlashCommand("default"));
                this.ctx.setEditorFileInfo(request.getData().getReference());
            }
            this.ctx.setCodeReviewContext(request.getData().getCodeReviewContext());
        }

        this.ctx.setFixCommandContext(request.getData().getFixCommandContext());
        this.ctx.setData(request.getData());
        this.ctx.setCodeSnippets(request.getData().getCodeSnippets());
        this.ctx.setCodebasePromptContext(request.getData().getCodebasePromptContext());
        this.ctx.setCodebaseReferences(request.getData().getCodebaseReferences());
    }


    @Override
    public void run() {
        // Without an agent nothing is submitted, so no callback, not even STREAM_FINISH, is ever
        // sent.
        if (agent == null) {
            LogManager.warn(ConversationHandler.class, "agent is null");
            return;
        }
        // Cancels a follow-up left from an earlier completion before submitting again.
        if (followupCall != null) {
            followupCall.cancel();
            followupCall = null;
        }
        // The agent reports back through this handler, which the context holds as its consumer.
        call = agent.submit(ctx.getProject(), ctx);
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }


    /**
     * Stops the agent call, the follow-up call and the output thread, clears the token queue,
     * resets both output flags and marks the turn cancelled.
     */
    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }

        if (followupCall != null) {
            followupCall.cancel();
        }

        if (outputExecutorService != null) {
            outputExecutorService.shutdownNow();
        }

        cacheChatMessage.clear();
        isOutputting = false;
        isComplete = false;
        this.turn.setStatus(ChatStatus.CANCLED);
        this.cancelled = true;
    }

    /**
     * Accepts either a completion chunk, of which only the first choice's message is read, or a
     * plain string; any other object adds nothing.
     */
    @Override
    public void onNext(Object obj) {
        // A new chunk means the stream is not finished, so a running output thread will not send
        // STREAM_FINISH when it drains.
        isComplete = false;
        String content = "";
        if (obj instanceof ChatCompletionChunk) {
            ChatCompletionChunk completionChunk = (ChatCompletionChunk) obj;
            if (completionChunk.getChoices() != null && !completionChunk.getChoices().isEmpty()
                    && completionChunk.getChoices().get(0).getMessage() != null) {
                content = completionChunk.getChoices().get(0).getMessage().getContent();
            }
        } else if (obj instanceof String) {
            content = (String) obj;
        }

        if (content != null && !content.isEmpty()) {
            msg += content;
            // For "Hi, all" the queue receives "Hi", ",", " " and "all".
            cacheChatMessage.addAll(splitTokens(content));
        }

        // Replay starts only once more than QUEUE_MAX_BUFF_SIZE tokens are waiting, so short early
        // chunks are held back; a smaller remainder is flushed by onComplete.
        if (cacheChatMessage.size() > QUEUE_MAX_BUFF_SIZE && !isOutputting) {
            mockTokenStreamOutput();
        }
    }

    @Override
    public void onComplete() {
        // A cancelled call neither stores the turn nor sends STREAM_FINISH.
        if(call.isCancelled()){
            return;
        }

        // Only in-chat requests save the answer and refresh the header; the stream-finish step
        // below runs either way.
        if (request.isInChat()) {
            // A blank answer is stored as an empty string; any other answer passes through
            // replaceEncrypt first.
            turn.setAnswer(TextUtils.isBlank(msg) ? "" : StringEncryptUtils.replaceEncrypt(msg));
            turn.setStatus(ChatStatus.SUCCESS);
            // The turn is saved into the conversation it was asked in, even when another one is
            // current by now. Switching away drops a still-empty conversation from the store, so it
            // is stored again.
            conversation.add(turn);
            ConversationPersistState store = ConversationPersistState.getInstance(ctx.getProject());
            if (store.getAll().contains(conversation)) {
                store.update(conversation);
            } else {
                store.add(conversation);
            }
            // The header reload is queued to the UI thread.
            ApplicationManager.getApplication().invokeLater(() -> {
                ChatReloadNotifier reloadNotifier = this.ctx.getProject().getMessageBus().syncPublisher(ChatReloadNotifier.TOPIC);
                reloadNotifier.reloadHeader(ConversationClient.getInstance(ctx.getProject()).getCurrConversation());
            });


            if (followupCall != null) {
                followupCall.cancel();
                followupCall = null;
            }
            // Follow-ups are requested only when the slash command allows them and the product
            // switch is on, and they are based on the full answer.
            if (!this.ctx.getSlashCommand().isDisableQuestionRecommendation() && ProductService.getInstance().isFollowupEnabled()) {
                followupCall = agent.getFollowupProvider(ctx).provideFollowups(msg);
            }
        }

        // Set before the flush so that the output thread sends STREAM_FINISH when it ends.
        isComplete = true;

        // Leftover tokens are replayed first. With an empty queue and no output thread,
        // STREAM_FINISH is sent here directly. With an empty queue and a thread still running,
        // that thread sends it from its finally block.
        synchronized (this) {
            if (cacheChatMessage.size() > 0) {
                mockTokenStreamOutput();
            } else if (!isOutputting) {

                request.getCallBack().onCallBack(new ChatRequest.CallbackData(
                        0, "", ChatCallbackType.STREAM_FINISH)
                );
            }
        }


    }

    /**
     * Discards pending tokens and stops the output thread, marks the turn failed with a fixed
     * error text, and passes the code and error to the callback as ERROR. The turn is not added to
     * the conversation and STREAM_FINISH is not sent.
     */
    @Override
    public void onError(int code, Consumer.Error error) {
        if (outputExecutorService != null) {
            outputExecutorService.shutdownNow();
        }
        cacheChatMessage.clear();
        isOutputting = false;
        isComplete = false;
        turn.setAnswer(StringEncryptUtils.replaceEncrypt("请求错误"));
        turn.setStatus(ChatStatus.FAIL);
        LogManager.warn(ConversationHandler.class, "chat 调用失败，" + this.msg);
        ChatRequest.CallbackData callbackData = new ChatRequest.CallbackData(code,
                 error.getMsg(), ChatCallbackType.ERROR);
        callbackData.setError(error);
        this.request.getCallBack().onCallBack(callbackData);
    }

    /**
     * 模拟神经网络生产,一个一个Token输出
     */
    private synchronized void mockTokenStreamOutput() {
        // The flag is set even when a thread already exists, so onNext starts no second one; the
        // running thread picks up tokens added in the meantime.
        isOutputting = true;
        if (outputExecutorService != null) {
            return;
        }

        outputExecutorService = Executors.newSingleThreadExecutor();

        // Tokens go out one per callback, and the loop ends as soon as the queue is empty, which
        // also keeps the delay's divisor above zero.
        outputExecutorService.execute(() -> {
            try {
                while (!cacheChatMessage.isEmpty()) {
                    String token = cacheChatMessage.take();
                    request.getCallBack().onCallBack(new ChatRequest.CallbackData(
                            0,  token, ChatCallbackType.STREAM_READ));
                    if (cacheChatMessage.size() == 0) {
                        break;
                    }
                    // The delay shrinks as the backlog grows: span divided by queued count, times
                    // buffer size, capped at span, using integer division. E.g. with span 1000 and
                    // buffer 10, 40 queued gives 250 ms, 5 queued gives 2000 capped to 1000, and
                    // more than 1000 queued gives 0.
                    Thread.sleep(Math.min(((QUEUE_OUTPUT_MILLS/(cacheChatMessage.size())) * QUEUE_MAX_BUFF_SIZE), QUEUE_OUTPUT_MILLS));
                }
            } catch (Exception e) {
                LogManager.warn(ConversationHandler.class, "on message get cached chat messages error: " + e.getMessage());
            } finally {
                synchronized (ConversationHandler.this) {
                    outputExecutorService.shutdown();
                    outputExecutorService = null;
                    isOutputting = false;
                    if (!cacheChatMessage.isEmpty()) {
                        mockTokenStreamOutput();
                    } else if (isComplete) {
                        request.getCallBack().onCallBack(new ChatRequest.CallbackData(
                                0,  "", ChatCallbackType.STREAM_FINISH));
                    }
                }
            }
        });
    }

    /**
     * Splits text into single characters of the given CJK range, runs of word characters, and
     * single other characters, so spaces and punctuation become tokens of their own. Every
     * character falls under one alternative, so joining the list gives back the input, e.g. "你好ab"
     * gives "你", "好", "ab".
     */
    public static List<String> splitTokens(String input) {
        List<String> words = new ArrayList<>();
        String regex = "[\\u4e00-\\u9fa5]|\\w+|\\W"; // 匹配中文字符,匹配英文单词,匹配非单词字符
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return words;
    }

    public Turn getTurn() {
        return turn;
    }
}
