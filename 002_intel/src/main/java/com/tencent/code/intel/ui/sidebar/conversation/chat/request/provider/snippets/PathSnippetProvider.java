/*
 * Produces at most one PATH snippet whose title carries the editor file's path relative to the
 * project base directory. It runs only when the snippet context asks for path info. The snippet is
 * named "path1", has empty text and a fixed score of 1.0, and all its information is in the title.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetsProviderPriority;

import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 文件相对位置路径
 */
public class PathSnippetProvider implements SnippetProvider {
    @Override
    public int getPriority() {
        return SnippetsProviderPriority.PATH.getPriority();
    }

    @Override
    public boolean support(ChatAgentContext context) {
        SlashCommand.ContentReference contentReference = context.getSlashCommand().getContentReference();
        // All three must hold: a content reference exists, it has a snippet context, and that
        // context asks for path info.
        return contentReference != null && contentReference.getSnippetContext() != null && contentReference.getSnippetContext().isCollectPathInfo();
    }

    @Override
    public List<CodeSnippet> getSnippets(ChatAgentContext context) {
        Project project = context.getProject();

        String projectPath = project.getBasePath();
        // Without a base path no relative path can be formed, so no snippet is produced.
        if (TextUtils.isBlank(projectPath)) {
            return List.of();
        }
        CodeSnippet codeSnippet = new CodeSnippet(SnippetType.PATH, "path1", "", 1.0f);
        // Every occurrence of the base path string is removed and the leading separator is kept. A
        // base of "/home/p" and a file "/home/p/src/A.java" give "/src/A.java".
        String relativePath = context.getEditorFileInfo().getFilePath().replace(projectPath, "");
        codeSnippet.setTitle("Path:" + relativePath);
        return List.of(codeSnippet);
    }
}
