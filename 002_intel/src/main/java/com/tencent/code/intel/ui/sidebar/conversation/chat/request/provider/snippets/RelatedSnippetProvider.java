/*
 * Builds code snippets from files related to the file open in the editor. Inside a read action it
 * asks the import-based and test-file providers for files, highest priority first, and
 * de-duplicates them by path. It keeps only local, non-current, same-language, non-blank files
 * under 20000 characters. Up to the first 20 of those become snippets: the best Jaccard window for
 * RELATED_CODE files when cropping is on, otherwise the first 3072 characters. Snippets are
 * admitted within a 200000-character total, and the four highest-scoring ones go back to
 * SnippetServiceImp.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.RelatedDocument;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.RelatedFile;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.SnippetsProviderPriority;
import com.tencent.code.intel.util.DocumentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;

public class RelatedSnippetProvider implements SnippetProvider {
    /**
     * The number of snippets returned after sorting by score.
     */
    private final int MAX_NEIGHBOR_SNIPPET = 4;
    /**
     * Only the first 20 valid documents are kept, in provider-priority order, so a higher-priority
     * provider's files fill the cap first.
     */
    private final int MAX_NEIGHBOR_FILES = 20;
    /**
     * Checked with a strict less-than, so a file of exactly 20000 characters is also skipped.
     */
    private final int MAX_CHARACTERS_PER_FILE = 20000; // 跳过超过该字符数的文件
    /**
     * A character budget summed over the accepted snippets, in document order and before the score
     * sort.
     */
    private final int MAX_NEIGHBOR_AGGREGATE_LENGTH = 200000;
    /**
     * Despite the name, this caps characters of uncropped text, not tokens.
     */
    private final int MAX_TOKENS = 3072;

    /**
     * The order of this list does not matter, because getSnippets sorts the providers by priority.
     */
    private final List<RelatedFileProvider> relatedFileProviders = List.of(
            new ASTImportProvider(),
            new TestFileProvider()
    );

    @Override
    public int getPriority() {
        return SnippetsProviderPriority.RELATED.getPriority();
    }

    @Override
    public boolean support(ChatAgentContext context) {
        // Only the snippet context's presence is required here. Each RelatedFileProvider's own
        // support() then decides whether it contributes.
        SlashCommand.ContentReference contentReference = context.getSlashCommand().getContentReference();
        return contentReference != null && contentReference.getSnippetContext() != null;
    }

    @Override
    public List<CodeSnippet> getSnippets(ChatAgentContext context) {
        // Documents, PSI files and file text are read, so the whole collection runs under a read
        // action.
        return ReadAction.compute(() -> {
            // 相关文档列表
            List<RelatedDocument> relatedDocuments = new ArrayList<>();
            Set<String> processedFilePaths = new HashSet<>();

            // 按照优先级顺序获取所有相关文件
            List<RelatedFileProvider> sortedProviders = relatedFileProviders.stream().sorted(Comparator.comparing(RelatedFileProvider::getPriority).reversed()).collect(Collectors.toList());
            for (RelatedFileProvider provider : sortedProviders) {
                // 仅获取接口所支持的文件类型
                if (!provider.support(context)) {
                    continue;
                }
                List<RelatedFile> relatedFiles = provider.getFiles(context);
                for (RelatedFile relatedFile : relatedFiles) {
                    VirtualFile virtualFile = relatedFile.getVirtualFile();
                    String relatedFilePath = virtualFile.getPath();
                    // 跳过已存在的文件
                    if (processedFilePaths.contains(relatedFilePath)) {
                        continue;
                    }
                    // The path is recorded before the document and validity checks, so a file
                    // rejected once is not retried when another provider returns it.
                    processedFilePaths.add(relatedFilePath);
                    Document relateDocument = FileDocumentManager.getInstance().getDocument(virtualFile);
                    if (relateDocument == null) {
                        continue;
                    }
                    if (isValidRelatedFile(virtualFile, relateDocument, context)) {
                        relatedDocuments.add(new RelatedDocument(relatedFile.getSnippetType(), relateDocument, virtualFile));
                    }
                }
            }
            // 如果没有相关文档，则返回空列表
            if (relatedDocuments.isEmpty()) {
                return Collections.emptyList();
            }
            // 为每个文件生成代码段
            List<CodeSnippet> snippets = new ArrayList<>();
            int fileCharactersLength = MAX_NEIGHBOR_AGGREGATE_LENGTH;
            // Truncation happens on validated documents, before any snippet is built, so a
            // document that later yields no snippet still uses one of the 20 places.
            List<RelatedDocument> maxRelatedDocuments = relatedDocuments.size() > MAX_NEIGHBOR_FILES ? relatedDocuments.subList(0, MAX_NEIGHBOR_FILES) : relatedDocuments;
            for (RelatedDocument relatedDocument : maxRelatedDocuments) {
                CodeSnippet codeSnippet = getCodeSnippet(context, relatedDocument);
                // A snippet longer than the remaining budget is skipped, but later, shorter ones
                // may still fit. With 1000 characters left, a 3000-character snippet is skipped
                // and a following 800-character one is taken.
                if (codeSnippet != null && (fileCharactersLength - codeSnippet.getSnippet().length()) >= 0) {
                    fileCharactersLength -= codeSnippet.getSnippet().length();
                    snippets.add(codeSnippet);
                }
            }
            // 按分数排序，获取最大snippet数量的snippet
            return snippets.stream().sorted(Comparator.comparing(CodeSnippet::getScore).reversed()).limit(MAX_NEIGHBOR_SNIPPET).collect(Collectors.toList());
        });

    }

    /**
     * The PSI file is needed because the related file's language id is derived from it.
     */
    private boolean isValidRelatedFile(VirtualFile virtualFile, Document relatedFileContent, ChatAgentContext context) {
        // 是否存在PSI文件
        PsiFile psiFile = PsiManager.getInstance(context.getProject()).findFile(virtualFile);
        if (psiFile == null) {
            return false;
        }
        String relateFileText = relatedFileContent.getText();
        String currentFileName = context.getEditorFileInfo().getFileName();
        String languageId = context.getEditorFileInfo().getLanguage();
        return
                // 仅支持本地文件
                virtualFile.getUrl().startsWith("file://")
                        // 跳过当前文件
                        && !currentFileName.equals(virtualFile.getName())
                        // 检测语言ID
                        && languageId.equals(DocumentUtils.findLanguageId(psiFile))
                        // 非空文本
                        && StringUtils.isNotBlank(relateFileText)
                        // 大文件不做处理
                        && relateFileText.length() < MAX_CHARACTERS_PER_FILE;
    }

    /**
     * Returns null when the project has no base path, the snippet context is missing, or cropping
     * finds no window. A null result keeps the document out of the result list.
     */
    private CodeSnippet getCodeSnippet(ChatAgentContext context, RelatedDocument relatedDocument) {
        Project project = context.getProject();

        String projectPath = project.getBasePath();
        SlashCommand.ContentReference contentReference = context.getSlashCommand().getContentReference();
        if (TextUtils.isBlank(projectPath) || contentReference == null || contentReference.getSnippetContext() == null) {
            return null;
        }
        // 提取最佳匹配的代码段
        String relatedFileName = relatedDocument.getVirtualFile().getName();
        // The score of 1.0 stays as the score of every uncropped snippet.
        CodeSnippet codeSnippet = new CodeSnippet(relatedDocument.getSnippetType(), relatedFileName, "", 1.0f);
        boolean isCropFileByRelated = contentReference.getSnippetContext().isCropFileByRelated();
        // 仅对相关代码文件按相似度裁剪
        if (isCropFileByRelated && SnippetType.RELATED_CODE.equals(relatedDocument.getSnippetType())) {
            CodeSnippet croppedCodeSnippet = JaccardMatcher.getInstance().getBestSnippet(context, relatedDocument);
            if (croppedCodeSnippet == null) {
                // getBestSnippet returns null when the selection is blank. With cropping on and no
                // selection, no RELATED_CODE document produces a snippet.
                return null;
            }
            codeSnippet.setSnippet(croppedCodeSnippet.getSnippet());
            codeSnippet.setScore(croppedCodeSnippet.getScore());
        } else {
            // 不使用裁剪功能，直接返回
            String text = relatedDocument.getDocument().getText();
            // 超过MAX_TOKENS个字符的需要截取
            String croppedText = text.length() > MAX_TOKENS ? text.substring(0, MAX_TOKENS) : text;
            codeSnippet.setSnippet(croppedText);
        }

        String filePath = relatedDocument.getVirtualFile().getPath();

        String relativePath = filePath.replace(projectPath, "");
        // The file name goes into the title only when removing the base path leaves a non-blank
        // string. Otherwise the generic title is used.
        String title = !TextUtils.isBlank(relativePath) ? "Compare this snippet from " + relatedFileName + ":" : "Compare this snippet:";
        String languageId = context.getEditorFileInfo().getLanguage();
        codeSnippet.setTitle(title);
        codeSnippet.setLanguage(languageId);
        codeSnippet.setFilePath(filePath);

        return codeSnippet;
    }


}
