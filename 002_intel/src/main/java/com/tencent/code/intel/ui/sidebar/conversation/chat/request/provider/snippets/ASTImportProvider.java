/*
 * Finds the dependency files of the file open in the editor. It asks the LSP manager for the
 * import nodes of that file's syntax tree, turns each node into file-name patterns, and searches
 * the project for files that match them. RelatedSnippetProvider consults it as one of its
 * RelatedFileProviders, and support() lets it run only when the snippet context asks for
 * dependence files. Every file found is tagged RELATED_CODE, which makes it eligible for
 * similarity cropping later.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.ASTImportNode;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.FileProviderPriority;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.RelatedFile;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetType;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ASTImportProvider implements RelatedFileProvider {
    @Override
    public int getPriority() {
        // RelatedSnippetProvider sorts its providers by this value in descending order, so a
        // higher DEPENDENCE priority makes these files fill its 20-file cap first.
        return FileProviderPriority.DEPENDENCE.getPriority();
    }

    @Override
    public boolean support(ChatAgentContext context) {
        // Without a slash command or snippet context there is nothing to decide on, so the
        // provider opts out and getFiles is never called.
        ChatAgentSlashCommand slashCommand = context.getSlashCommand();
        if (slashCommand == null) {
            return false;
        }
        SnippetContext snippetContext = slashCommand.getContentReference().getSnippetContext();
        if (snippetContext == null) {
            return false;
        }
        return snippetContext.isCollectDependenceFiles();
    }

    @Override
    public List<RelatedFile> getFiles(ChatAgentContext context) {
        Editor editor = context.getEditorFileInfo().getEditor();

        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            return Collections.emptyList();
        }
        // The language server identifies the open file by this URI.
        String uri = VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri();
        String language = context.getLanguage();
        Project project = context.getProject();
        // The current file's extension is reused for every import, so only imports resolved as
        // same-extension files are searched for by base name.
        String extension = psiFile.getVirtualFile().getExtension();
        List<ASTImportNode> nodes = LspManager.getInstance().getASTImportParseResult(project, uri, language);
        List<String> formats = new ArrayList<>();
        nodes.forEach(n -> {
            // For example, a node with base name "utils" in a .ts file yields "utils.ts". A
            // non-blank short path is added as a second pattern for the same node.
            formats.add(n.getBasename() + "." + extension);
            if (StringUtils.isNotBlank(n.getShortPath())) {
                formats.add(n.getShortPath());
            }
        });
        // The limit is two results per import node, matching the at most two patterns each node
        // adds; three imports allow up to six files. With no nodes the pattern list is empty and
        // the limit is 0.
        List<VirtualFile> dependenceFiles = FileUtils.findFilesByPatterns(project, formats, nodes.size() * 2);
        return dependenceFiles.stream().map(vf -> {
            return new RelatedFile(SnippetType.RELATED_CODE, vf);
        }).collect(Collectors.toList());
    }

}
