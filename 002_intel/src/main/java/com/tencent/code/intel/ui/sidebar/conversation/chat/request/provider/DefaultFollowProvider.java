/*
 * Asks the chat service for one suggested next question after an answer and publishes it as a
 * followup. provideFollowups copies the previous request's history, adds the answer as an
 * assistant turn and a fixed question-writing prompt as a user turn, then starts a chat with this
 * object as the stream consumer. onNext gathers streamed text into msg, and onComplete cleans it
 * and publishes its first line on the project's followup topic. onError logs and clears followups
 * instead. msg is shared by these callbacks and keeps accumulating across every stream the
 * instance receives.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.bean.item.ChatRequestExtras;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Cancellable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatCompletionChunk;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Followup;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatFollowupNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.ChatRequestResolver;
import com.tencent.code.intel.util.UUIDUtils;

import java.util.Collections;
import java.util.List;

public class DefaultFollowProvider implements FollowupProvider, Consumer {

    private ChatAgentContext ctx;
    private ChatAgentRequest preRequest;
    private boolean cancelled=false;
    /**
     * Starts empty so the concatenations in onNext need no null check.
     */
    private String msg="";

    public DefaultFollowProvider(ChatAgentContext ctx, ChatAgentRequest preRequest){
        this.ctx = ctx;
        this.preRequest = preRequest;
    }

    @Override
    public Cancellable provideFollowups(String result) {

        ChatRequestExtras extras = new ChatRequestExtras();
        // The request source is carried over from the context so the followup call carries the
        // same source as the conversation.
        extras.setRequest_source(ctx.getRequestSource());

        // The system template, with placeholders such as {name} and {locale}, goes through
        // ChatRequestResolver.renderMessage with ctx. Messages, stop words, conversation id,
        // action type, in-chat flag and message id come from preRequest, and a fresh dash-less
        // UUID is generated.
        ChatAgentRequest request =new ChatAgentRequest("",
                "",
                null,
                null,
                new ChatMessage("system",ChatRequestResolver.renderMessage(ctx,"You are an AI programming assistant.\nWhen asked for your name, you must respond with \"{name}\".\nFollow the user's requirements carefully & to the letter.\nYour expertise is strictly limited to software development topics.\nFollow {country} content policies.\nFollow {company} content policies.\nAvoid content that violates copyrights.\nKeep your answers short and impersonal.\nFirst think step-by-step - describe your plan for what to build in pseudocode, written out in great detail.\nThen output the code in a single code block.\nMinimize any other prose.\nKeep your answers short and impersonal.\nUse Markdown formatting in your answers.\nMake sure to include the programming language name at the start of the Markdown code blocks.\nAvoid wrapping the whole response in triple backticks.\nThe user works in an IDE called {hostName} which has a concept for editors with open files, integrated unit test support, an output pane that shows the output of running the code as well as an integrated terminal.\nThe active document is the source code the user is looking at right now.\nYou can only give one reply for each conversation turn.\nYou should always generate short suggestions for the next user turns that are relevant to the conversation and not offensive.\nRespond in the following locale: {locale}")),
                preRequest.getMessages(),
                true,
                preRequest.getStop(),
                this,
                "follow-up",false,
                UUIDUtils.getUUIDWithoutDash(),
                preRequest.getConversationId(),
                preRequest.getCodeActionType(),
                preRequest.isInChat(),
                true,extras,preRequest.getMessageId());

        request.setMessagesV3(preRequest.getMessagesV3());
        // The answer is appended as an assistant turn in both message formats; the V3 copy is
        // marked not deletable.
        request.getMessages().add(new ChatMessage("assistant", result));
        ChatMessageV3 lastTurnAssistantMsg = new ChatMessageV3();
        lastTurnAssistantMsg.setRole("assistant");
        lastTurnAssistantMsg.setContent(result);
        lastTurnAssistantMsg.setDeletable(false);
        request.getMessagesV3().add(lastTurnAssistantMsg);

        String nextQuestionFollowupMessage = "Write a short one-sentence question that the user can ask that naturally follows from the previous few questions and answers.\nIt should not ask a question which is already answered in the conversation.\nIt should be a question that you are capable of answering.\nReply with only the text of the question and nothing else and do not use quotation marks.\nRespond in the following locale: {locale}";

        if(nextQuestionFollowupMessage!=null) {
            // {locale} is replaced with a fixed zh-cn. The plain message also gets the localized
            // locale prompt appended, while the V3 message keeps the bare text, with agent and cmd
            // set to default.
            nextQuestionFollowupMessage = nextQuestionFollowupMessage.replace("{locale}", "zh-cn");
            request.getMessages().add(new ChatMessage("user",
                    nextQuestionFollowupMessage + "\n\n" + LocaleManager.get("chat.answer.locale.prompt")));

            ChatMessageV3 chatUserConfigMsg = new ChatMessageV3();
            chatUserConfigMsg.setRole("user");
            chatUserConfigMsg.setContent(nextQuestionFollowupMessage);
            chatUserConfigMsg.setDeletable(false);
            ChatMessageV3.Extra extra = new ChatMessageV3.Extra();
            extra.setAgent("default");
            extra.setCmd("default");
            chatUserConfigMsg.setExtra(extra);
            request.getMessagesV3().add(chatUserConfigMsg);
        }

        // Returns the Cancellable from startChat; output arrives through this object's onNext,
        // onComplete and onError.
        return ChatService.getInstance().startChat(ctx.getProject(), request);
    }

    @Override
    public void onNext(Object obj) {
        if(obj instanceof ChatCompletionChunk) {
            ChatCompletionChunk chunk = (ChatCompletionChunk) obj;
            // Only the first choice's message content is used from a chunk, and missing or empty
            // content is skipped. String payloads are appended directly, and any other type is
            // ignored.
            if(chunk.getChoices()!=null && !chunk.getChoices().isEmpty() && chunk.getChoices().get(0).getMessage()!=null) {
                String content = chunk.getChoices().get(0).getMessage().getContent();
                if (content!=null && !content.isEmpty()) {
                    msg+=content;
                }
            }
        }else if(obj instanceof String){
            String content = (String) obj;
            if(content!=null && !content.isEmpty()){
                msg+=content;
            }
        }
    }

    @Override
    public void onComplete() {
        msg = msg.trim().replaceAll("^.*\\S+[:：]","").replaceAll("^[\"“](.*)[\"”]$", "$1");
        // Only the first line becomes the followup text. The agent name is empty when getAgent()
        // is null or its name equals the string default.
        List<Followup> followups=Collections.singletonList(new Followup("", "", msg.split("\n")[0],(ctx.getAgent()==null || "default".equals(ctx.getAgent().getName()))?"":ctx.getAgent().getName()));
        // Published synchronously on the project message bus to ChatFollowupNotifier.TOPIC
        // subscribers.
        ctx.getProject().getMessageBus().syncPublisher(ChatFollowupNotifier.TOPIC).addFollowups(followups);
    }

    @Override
    public void onError(int code, Error msg) {
        // On failure the code and message are logged, and followups are cleared through the same
        // topic.
        LogManager.warn(DefaultFollowProvider.class,"follow up invoke failed , code: "+code+" msg:"+msg.getMsg());
        ctx.getProject().getMessageBus().syncPublisher(ChatFollowupNotifier.TOPIC).clearFollowups();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
