/*
 * Adds a partial listing of the project's directory structure to a chat request. support needs a
 * non-empty context language plus either a slash command that shows the main language or at least
 * one codebase reference. process guesses the project root, gathers up to MAX_FILE_COUNT paths,
 * builds structure lines from them, then appends those lines as a fenced markdown user message and
 * also stores the bare lines in the request's chat extra.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PartialWorkspaceRequestPostProcessor implements ChatRequestPostProcessor {

    /**
     * Upper bound handed to the path collection, limiting how many workspace paths feed the
     * structure.
     */
    private final int MAX_FILE_COUNT = 60;

    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        if (context.getLanguage() == null || context.getLanguage().isEmpty()) {
            return false;
        }
        // && binds tighter than ||, so codebase references alone are enough once the language
        // check has passed.
        return request.getSlashCommand() != null && request.getSlashCommand().isShowMainLanguage() || CollectionUtils.isNotEmpty(context.getCodebaseReferences());
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        // Any exception is logged and swallowed, leaving the request as far as it got; if setting
        // the chat extra fails, the user message already added stays.
        try {
            VirtualFile baseDir = ProjectUtil.guessProjectDir(context.getProject());
            List<String> paths = FileUtils.getPartialWorkspacePaths(baseDir, MAX_FILE_COUNT);

            List<String> structures = FileUtils.getPartialWorkspaceStructureRecursive(baseDir, paths, 0);
            // An empty structure adds nothing to either the messages or the chat extra.
            if (structures == null || !CollectionUtils.isNotEmpty(structures)) {
                return;
            }

            // Structures ["src", "  Main.java"] give "# Partial Workspace Structure\n\n```\nsrc\n
            // Main.java\n\n```".
            List<String> structureList = new ArrayList<>();
            List<String> leading = Arrays.asList("# Partial Workspace Structure", "", "```");
            List<String> trailing = Arrays.asList("", "```");
            structureList.addAll(leading);
            structureList.addAll(structures);
            structureList.addAll(trailing);
            request.getMessages().add(new ChatMessage("user", String.join("\n", structureList)));

            List<String> chat_extra_structures = new ArrayList<>();
            chat_extra_structures.addAll(structures);
            // The chat extra gets the same lines without the heading or code fence.
            request.getChatExtra().setWorkspace_structure(String.join("\n", chat_extra_structures));
        } catch (Exception e) {
            LogManager.warn(PartialWorkspaceRequestPostProcessor.class,
                    "Partial Workspace Request Post Processor failed , e : " + e.getMessage());
        }
    }
}
