/*
 * Receives streamed inline-chat responses and feeds them into a diff task for the editor. Each
 * callback appends its text to the stream buffer of the diff data. Until a code block has loaded,
 * it splits out new content and queues a UI-thread update. That update starts a new diff task for
 * the editor or reconfigures and reruns the existing one. Optional handlers fire when a code block
 * ends, when the stream finishes and on error. The chat session, looked up by editor, gates all of
 * this.
 */
package com.tencent.code.intel.bean.inline;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.action.chat.inline.ChatSession;
import com.tencent.code.intel.action.chat.inline.ChatSessionManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTask;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTaskManager;
import com.tencent.code.intel.ui.inline.InlineChatDiffData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.AnswerComponent;
import lombok.Data;

import java.util.Optional;

@Data
public class InlineStreamCallBack  implements ChatRequest.Callback {


    private InlineChatDiffData inlineChatDiffData;
    private Editor editor;
    private OnCallHandler finishHandler;

    private OnCallHandler codeBlockEndHandler;

    private OnCallHandler errHandler;


    public InlineStreamCallBack(Editor editor, InlineChatDiffData inlineChatDiffData) {
        this.inlineChatDiffData = inlineChatDiffData;
        this.editor = editor;
    }

    @Override
    public void onCallBack(ChatRequest.CallbackData callbackData) {
        ChatSession chatSession = ChatSessionManager.getInstance().get(editor);
        // 如果session 被取消了，或者不存在 不进行输出
        if (chatSession == null || chatSession.isCanceled()) {
            return;
        }
        // A null message becomes empty, so the append is safe for every callback type, including
        // ERROR.
        String msg = Optional.ofNullable(callbackData.getMsg()).orElse("");
        inlineChatDiffData.getStreamBuffer().append(msg);
        switch (callbackData.getType()) {
            case STREAM_READ:
                // Once a code block has loaded, later chunks are still buffered but no longer
                // split or sent to the editor.
                if(!inlineChatDiffData.isHasLoadedCodeBlock()) {
                    inlineChatDiffData.splitNewMessage(false);
                    handleEditTextStream(inlineChatDiffData);
                    // This check sits inside the not-yet-loaded branch, so on the read path the
                    // handler fires only for the chunk that set the flag.
                    if (inlineChatDiffData.isHasLoadedCodeBlock() && codeBlockEndHandler != null) {
                        codeBlockEndHandler.Handle();
                    }
                }
                break;
            case STREAM_FINISH:
                if (!inlineChatDiffData.isHasLoadedCodeBlock()) {
                    // The true argument marks this as the final split, so any remaining buffered
                    // content is processed here.
                    inlineChatDiffData.splitNewMessage(true);
                    handleEditTextStream(inlineChatDiffData);
                }
                LogManager.warn(InlineStreamCallBack.class, "STREAM_FINISH");
                // On finish this handler runs whenever the flag is set, even if it already ran
                // during streaming.
                if(inlineChatDiffData.isHasLoadedCodeBlock() && codeBlockEndHandler != null) {
                    codeBlockEndHandler.Handle();
                }
                if(finishHandler != null) {
                    finishHandler.Handle();
                }
                break;
            // The finish handler runs before the error handler. The case then falls into default,
            // which only breaks.
            case ERROR:
                LogManager.warn(AnswerComponent.class, "inline chat 请求调用失败：" + msg);
                if(finishHandler != null) {
                    finishHandler.Handle();
                }
                if(errHandler != null) {
                    errHandler.Handle();
                }
            default:  break;
        }
    }

    /**
     * The work is posted to the UI thread, so it runs after the caller returns, against whatever
     * the diff data holds at that moment.
     */
    private void handleEditTextStream(InlineChatDiffData inlineChatDiffData) {
        ThreadManager.getInstance().runUiThread(() -> {
            // 没有未处理的消息时直接返回
            if (!inlineChatDiffData.hasUnhandledMessage()) {
                return;
            }
            // 获取当前编辑器的响应中更新的任务
            CodeStreamDiffTaskManager codeStreamDiffTaskManager= CodeStreamDiffTaskManager.getInstance();
            CodeStreamDiffTask codeStreamDiffTask = codeStreamDiffTaskManager.getTask(editor);
            if (codeStreamDiffTask == null) {
                // 如果 任务为null的话 生成一个新的任务
                LogManager.info(InlineStreamCallBack.class, "stream  task is  null, gen new one");
                codeStreamDiffTask = new CodeStreamDiffTask(editor, inlineChatDiffData);
                codeStreamDiffTaskManager.run(codeStreamDiffTask);
            } else {
                // 更新配置项， 立刻执行
                LogManager.info(InlineStreamCallBack.class, "use  stream  task ");
                codeStreamDiffTask.updateTargetConfig(inlineChatDiffData);
                codeStreamDiffTaskManager.runSingeTask(codeStreamDiffTask);
            }
        });
    }

}
