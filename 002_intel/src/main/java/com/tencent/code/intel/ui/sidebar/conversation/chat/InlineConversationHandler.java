/*
 * Runs one chat request through the agent it names and replays the agent's streamed reply to the
 * request callback token by token, at a paced rate. The constructor picks the agent and builds a
 * ChatAgentContext that names this object as its consumer. After run() hands that context to the
 * agent, the agent calls back into onNext, onComplete or onError. onNext splits each piece of text
 * into tokens and queues them, and a single background thread drains the queue as STREAM_READ
 * callbacks with pauses between them. STREAM_FINISH is sent once the reply is complete and the
 * queue is empty, either from onComplete or from the drain thread, while onError stops the drain
 * and sends ERROR instead.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat;

import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatCallbackType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatCompletionChunk;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InlineConversationHandler implements Runnable, Cancellable, Consumer {

    /**
     * Set only by cancel(); isCancelled reports this flag, not the state of the agent's call.
     */
    private volatile boolean cancelled = false;
    /**
     * Handle returned by the agent's submit in run(); it stays null until run() has executed with
     * a non-null agent.
     */
    private volatile Cancellable call;

    private String msg = "";

    private ChatAgent agent;
    private ChatAgentContext ctx;

    private ChatRequest request;

    /**
     * Filled by onNext on the caller's thread and emptied by the drain thread.
     */
    private BlockingQueue<String> cacheChatMessage = new LinkedBlockingQueue<>();
    /**
     * Both settings are read from LocaleManager when the handler is built; a non-numeric value
     * makes Integer.parseInt throw, so the constructor fails.
     */
    private final int QUEUE_MAX_BUFF_SIZE = Integer.parseInt(LocaleManager.get("chat.output.buffer.size").trim());//token缓存队列的最大长度，超过就输出
    private final int QUEUE_OUTPUT_MILLS = Integer.parseInt(LocaleManager.get("chat.output.span").trim());//输出的间隔
    /**
     * True while a drain is running or has been requested; it keeps onNext from starting a second
     * drain.
     */
    private boolean isOutputting = false;
    /**
     * Set by onComplete; the drain thread sends STREAM_FINISH from its finally block only when
     * this is true.
     */
    private boolean isComplete = false;
    /**
     * Single-thread executor for the drain; it is non-null only while a drain runs and is set back
     * to null when the drain ends.
     */
    private ExecutorService outputExecutorService;

    public InlineConversationHandler(ChatRequest request) {
        this.request = request;
        // ChatAgentManager.getAgent falls back to the selected agent and then the default agent
        // for an unknown name, so agent is null only when no agent is available at all.
        this.agent = ChatAgentManager.getInstance().getAgent(request.getData().getAgent());
        EditorFileInfo fileReference = request.getData().getReference();
        this.ctx = new ChatAgentContext(request.getProject(), new ArrayList<>(), request.getData().getInput(), this, agent,
                fileReference, request.isInChat(), request.getData().getChatSource(), request.isResend(),
                request.getData().getMessageId(), request.getData().getConversationId(), request.getData().getCodeActionType(),
                request.getData().getCodeReferences(), request.getData().getRequestSource());
        ctx.setCodeToApply(request.getData().getCodeToApply());

        if (agent != null) {
            ctx.setSlashCommand(agent.getSlashCommandProvider().matchSlashCommand(request.getData().getCommand()));
            // When no slash command matches the request's command, the "default" command is used
            // and the request's reference is also stored as the editor file info.
            if (ctx.getSlashCommand() == null) {
                ctx.setSlashCommand(agent.getSlashCommandProvider().matchSlashCommand("default"));
                ctx.setEditorFileInfo(request.getData().getReference());
            }
        }
    }

    @Override
    public void run() {

        // if agent is null, return
        if (agent == null) {
            LogManager.warn(ConversationHandler.class, "agent is null");
            return;
        }

        // The returned handle is what cancel() and onComplete() use; the agent sends its output
        // back through this object, which is the context's consumer.
        if (cancelled) {
            return;
        }
        call = this.agent.submit(ctx.getProject(), ctx);
        if (cancelled) {
            call.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        // Cancels the underlying request first, if run() has produced one, and then marks this
        // handler cancelled.
        if (call != null) {
            call.cancel();
        }
        cancelled = true;
    }

    @Override
    public synchronized void onNext(Object obj) {
        String content = "";
        // Takes the text of the first choice from a completion chunk, or a plain String as it is;
        // any other type, a missing message, or null or empty text queues nothing, so only the
        // threshold check below runs.
        if (obj instanceof ChatCompletionChunk) {
            ChatCompletionChunk chunk = (ChatCompletionChunk) obj;
            if (CollectionUtils.isNotEmpty(chunk.getChoices())
                    && chunk.getChoices().get(0).getMessage() != null) {
                content = chunk.getChoices().get(0).getMessage().getContent();
            }
        } else if (obj instanceof String) {
            content = (String) obj;
        }

        if (content != null && !content.isEmpty()) {
            msg += content;
            cacheChatMessage.addAll(splitTokens(content));
        }

        // Output starts only once more tokens are queued than the buffer size; for example, with a
        // buffer size of 10 the 11th queued token starts the drain, and shorter replies wait for
        // onComplete.
        if (cacheChatMessage.size() > QUEUE_MAX_BUFF_SIZE && !isOutputting) {
            mockTokenStreamOutput();
        }
    }

    @Override
    public synchronized void onComplete() {
        // A cancelled call returns here, so no STREAM_FINISH callback is ever sent for it.
        if (call.isCancelled()) {
            return;
        }

        isComplete = true;
        // Tokens still queued are flushed first, and STREAM_FINISH then comes from the drain
        // thread; when the queue is empty and no drain is running, STREAM_FINISH is sent here at
        // once.
        if (cacheChatMessage.size() > 0) {
            //模拟token流输出
            mockTokenStreamOutput();
        } else if (!isOutputting) {
            request.getCallBack().onCallBack(new ChatRequest.CallbackData(0, "", ChatCallbackType.STREAM_FINISH));
        }
    }

    @Override
    public synchronized void onError(int code, Error error) {
        // shutdownNow interrupts a running drain, whose take or sleep then throws into its catch
        // block; the queue and flags are reset so no further tokens go out, and isComplete is
        // false so the drain sends no STREAM_FINISH.
        if (outputExecutorService != null) {
            outputExecutorService.shutdownNow();
        }
        cacheChatMessage.clear();
        isOutputting = false;
        isComplete = false;
        ChatRequest.CallbackData callbackData = new ChatRequest.CallbackData(code, error.getMsg(), ChatCallbackType.ERROR);
        callbackData.setError(error);
        request.getCallBack().onCallBack(callbackData);
    }

    private synchronized void mockTokenStreamOutput() {
        isOutputting = true;
        // If a drain thread already exists, it keeps running and picks up the newly queued tokens,
        // so only the flag is set here.
        if (outputExecutorService != null) {
            return;
        }
        this.outputExecutorService = Executors.newSingleThreadExecutor();
        outputExecutorService.execute(() -> {
            try {
                while (!cacheChatMessage.isEmpty()) {
                    String token = cacheChatMessage.take();
                    request.getCallBack().onCallBack(new ChatRequest.CallbackData(0, token, ChatCallbackType.STREAM_READ));
                    // The thread stops as soon as the queue is empty, so tokens that arrive later
                    // wait for the next threshold crossing or for onComplete.
                    if (cacheChatMessage.size() == 0) {
                        break;
                    }
                    // The pause shrinks as the backlog grows, using integer division: with a span
                    // of 100 ms and a buffer size of 10, 50 queued tokens give (100/50)*10 = 20
                    // ms, 5 tokens give 200 ms capped to 100 ms, and more than 100 tokens give 0
                    // ms.
                    Thread.sleep(Math.min((QUEUE_OUTPUT_MILLS / cacheChatMessage.size()) * QUEUE_MAX_BUFF_SIZE, QUEUE_OUTPUT_MILLS));
                }
            } catch (Exception e) {
                LogManager.warn(ConversationHandler.class, "on message get cached chat messages error: " + e.getMessage());
            } finally {
                // Clearing the executor and the flag lets a later onNext or onComplete start a new
                // drain.
                synchronized (InlineConversationHandler.this) {
                    outputExecutorService.shutdown();
                    outputExecutorService = null;
                    isOutputting = false;
                    if (isComplete ? !cacheChatMessage.isEmpty() : cacheChatMessage.size() > QUEUE_MAX_BUFF_SIZE) {
                        mockTokenStreamOutput();
                    } else if (isComplete) {
                        request.getCallBack().onCallBack(new ChatRequest.CallbackData(0, "", ChatCallbackType.STREAM_FINISH));
                    }
                }

            }
        });
    }

    /**
     * Splits text into single characters in the range U+4E00 to U+9FA5, runs of word characters,
     * and single other characters such as spaces or punctuation. Every character falls into one of
     * these cases, so joining the tokens gives back the input; for example, "a+=12 中文" gives [a,
     * +, =, 12, " ", 中, 文].
     */
    public static List<String> splitTokens(String input) {
        List<String> words = new ArrayList<>();

        // 定义正则表达式
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]|\\w+|\\W");

        // 创建 Matcher
        Matcher matcher = pattern.matcher(input);

        // 查找所有匹配的单词
        while (matcher.find()) {
            words.add(matcher.group());
        }

        return words;
    }
}
