/*
 * Appends the contents of each file variable attached to the chat as a fenced user message, for
 * any slash command except code review. Variables are deduplicated by file URL before their bytes
 * are read and decoded as UTF-8.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.FileVariable;
import com.tencent.code.intel.util.CollectionUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

public class FileVariableRequestPostProcessor implements ChatRequestPostProcessor {
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // Also requires a code-review context and at least one FileVariable among the variables,
        // though process reads only the variables.
        return context.getSlashCommand() != null &&
                !context.getSlashCommand().getName().equals(ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW) &&
                context.getCodeReviewContext() != null &&
                !CollectionUtils.isEmpty(context.getVariables()) &&
                context.getVariables().stream().anyMatch(it -> it instanceof FileVariable);
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        // toMap keys by file URL and keeps the first variable for a duplicate URL, so a file
        // attached twice is sent once; iteration order of the map need not follow attachment
        // order.
        try {
            // 步骤 1: 过滤出所有满足条件的文件变量
            Map<String, FileVariable> fileVariables = context.getVariables().stream()
                    .filter(it -> it instanceof FileVariable)
                    .map(it -> (FileVariable) it)
                    .collect(Collectors.toMap(
                            variable -> variable.getFile().getUrl(),
                            variable -> variable,
                            (existing, replacement) -> existing
                    ));

            // 步骤 2: 遍历过滤后的文件变量
            for (Map.Entry<String, FileVariable> entry : fileVariables.entrySet()) {
                // A read error throws out of the loop into the catch, so files after a failing one
                // are not sent while earlier ones stay in the message list.
                byte[] bytes = entry.getValue().getFile().contentsToByteArray();
                // Bytes are always decoded as UTF-8, whatever the file's own encoding.
                request.getMessages().add(new ChatMessage("user", "```" + new String(bytes, StandardCharsets.UTF_8) + "```"));
            }
        } catch (Exception e) {
            // Only logged; the request keeps whatever messages were added before the failure.
            LogManager.warn(FileVariableRequestPostProcessor.class, "process file variable error : " + e);
        }
    }
}
