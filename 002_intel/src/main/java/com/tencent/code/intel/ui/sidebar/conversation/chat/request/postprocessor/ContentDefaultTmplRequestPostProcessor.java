/*
 * Builds a user chat message for the inline chat "apply" command and appends it to the request's
 * message list. It takes a content template and fills its document placeholders from the editor
 * file info in the context. Any failure is caught and logged, so the request is left without the
 * extra message rather than failing.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;

import java.util.List;

import org.apache.http.util.TextUtils;

public class ContentDefaultTmplRequestPostProcessor implements ChatRequestPostProcessor {

    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // Assumes the context always has an agent and a slash command; a null for either throws
        // here, outside any try block.
        return context.getAgent().getName().equals("inlineChat") && context.getSlashCommand().getName()
                .equals("apply");
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        try {
            List<ChatMessage> messages = request.getMessages();


            ChatAgentSlashCommand slashCommand = request.getSlashCommand();

            String content = getReferenceContentTemplate(context, slashCommand.getContentReference());
            EditorFileInfo editorFileInfo = context.getEditorFileInfo();

            // An empty template or missing editor info adds nothing and leaves the message list
            // unchanged.
            if (TextUtils.isEmpty(content) || editorFileInfo == null) {
                return;
            }

            // Only the start offset is shifted by one, so a document range of 4 to 9 yields
            // documentStartLine "5" and documentEndLine "9". String.replace throws on a null
            // replacement, so any null getter value ends in the catch below and no message is
            // added.
            content = content.replace("{documentStartLine}", Integer.toString(editorFileInfo.getDocumentRange().getStartOffset() + 1))
                    .replace("{documentEndLine}", Integer.toString(editorFileInfo.getDocumentRange().getEndOffset()))
                    .replace("{filePath}", editorFileInfo.getFilePath())
                    .replace("{language}", editorFileInfo.getLanguage())
                    .replace("{document}", editorFileInfo.getDocumentText());

            messages.add(new ChatMessage("user", content));
        } catch (Exception e) {
            // Only the exception's string form is logged, not its stack trace.
            LogManager.warn(ContentDefaultTmplRequestPostProcessor.class, "content default template request post processor failed, e: " + e);
        }
    }

    // return default if reference is null
    private String getReferenceContentTemplate(ChatAgentContext context, SlashCommand.ContentReference contentReference) {
        // A reference without its own default template, or no reference at all, falls back to the
        // built-in excerpt text; the context argument is not read.
        String content = contentReference != null ? contentReference.getDefaultTemplate() : null;
        if (content == null) {
            content = "Active selection: \nExcerpt from {filePath}, lines {documentStartLine} to {documentEndLine}: \n```{language}\n{document}\n```";
        }
        return content;
    }
}
