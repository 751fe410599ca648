/*
 * Base class for turning a source object of type T into ChatMessageV3 request messages. Subclasses
 * build the user and assistant messages and the context map for each variable. This class supplies
 * the shared pieces: the Extra block with agent, command and editor code taken from code
 * references, the related-file map built from inline content or from files found by URL, and
 * knowledge-base text rendered from reference chunks. A subclass's user conversion calls
 * convertToExtraParams first, then attaches its own convertToContextText result to that same
 * Extra.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.converter;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.KnowledgeVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.StringEncryptUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * T is the source element, and the three abstract hooks define how it maps to user and assistant
 * messages and to context text.
 */
public abstract class AbstractChatMsgConverter<T> {

    /**
     * 将异构元素中的用户相关内容转为ChatMessageV3元组
     */
    protected abstract ChatMessageV3 doConvertUserMsg(T t);

    /**
     * 将异构元素中的助手相关内容转为ChatMessageV3元组
     */
    protected abstract ChatMessageV3 doConvertAssistantMsg(T t);

    /**
     * 将异构元素中提取关联文件信息
     */
    protected abstract Map<String, String> convertToContextText(T t);

    /**
     * 将构建通用extra参数
     * @param agent 本次请求智能体
     * @param command 本次请求指令
     * @param codeReferencesBeans 本次请求相关控件信息（editor、file等）
     * @return Extra 元组
     */
    protected ChatMessageV3.Extra convertToExtraParams(String agent, String command, List<CodeReferencesBean> codeReferencesBeans) {
        ChatMessageV3.Extra extra = new ChatMessageV3.Extra();

        // A blank or null agent falls back to "default", and a command of "normal" is also sent as
        // "default", so both fields are always non-empty.
        extra.setAgent(!TextUtils.isEmpty(agent) ? agent : "default");
        extra.setCmd((!TextUtils.isEmpty(command) && !"normal".equals(command)) ? command : "default");
        if (CollectionUtils.isNotEmpty(codeReferencesBeans)) {
            // Only the first reference of type "editor" supplies language, code and path; any
            // other editor references are ignored here but still go into the related-file map
            // below.
            CodeReferencesBean editorCodeReference = codeReferencesBeans.stream()
                            .filter(r -> "editor".equals(r.getType()))
                            .findFirst()
                            .orElse(null);
            if (editorCodeReference != null) {
                extra.setLanguage(editorCodeReference.getLanguage());
                // Blank editor content leaves code null rather than an empty string.
                extra.setCode((!TextUtils.isBlank(editorCodeReference.getContent())) ? StringEncryptUtils.replaceDecrypt(editorCodeReference.getContent()) : null);
                extra.setPath(editorCodeReference.getUrl());
            }
        }

        // This runs even when the list is null or empty, in which case relatedFile is set to null.
        extra.setRelatedFile(convertToRelatedFile(codeReferencesBeans));

        return extra;
    }

    /**
     * 传入codeReferencesBeans结合以提取relatedFile变量
     */
    Map<String, String> convertToRelatedFile(List<CodeReferencesBean> references) {
        // Entries are keyed by filename, so two references with the same filename keep only the
        // later one's content.
        Map<String, String> relatedFiles = new HashMap<>();
        if (CollectionUtils.isNotEmpty(references)) {
            for (CodeReferencesBean codeReference : references) {
                // Inline content wins, and the file at the URL is read only when the content is
                // blank.
                if (!TextUtils.isBlank(codeReference.getContent())) {
                    relatedFiles.put(codeReference.getFilename(), StringEncryptUtils.replaceDecrypt(codeReference.getContent()));
                } else {
                    if (!TextUtils.isEmpty(codeReference.getUrl())) {
                        try {
                            VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(codeReference.getUrl());
                            // A URL that resolves to no file, or a read that throws IOException,
                            // drops only that reference and the loop goes on; the bytes are
                            // decoded as UTF-8 whatever the file's own encoding.
                            if (file != null) {
                                byte[] bytes = file.contentsToByteArray();
                                relatedFiles.put(codeReference.getFilename(), new String(bytes, StandardCharsets.UTF_8));
                            }
                        } catch (IOException e) {
                            LogManager.warn(AgentCtxToChatMsgConverter.class, "get file content failed: " + e);
                        }
                    }
                }
            }
        } else {
            return null;
        }

        return relatedFiles;
    }

    /**
     * Each variable is cast to KnowledgeVariable, so callers must pass a list that holds only
     * those, or a ClassCastException is thrown. Blocks are joined by newlines. With null or empty
     * referenceMaps every variable is skipped and the result is an empty string.
     */
    String getKnowledgeBaseContent(Map<String, List<KnowledgeReference>> referenceMaps, List<Variable> variables) {
        List<String> knowledgeBaseContents = new ArrayList<>();
        if (!CollectionUtils.isEmpty(variables)) {
            for (Variable variable : variables) {
                KnowledgeVariable knowledgeVariable = (KnowledgeVariable) variable;
                if (referenceMaps == null || referenceMaps.isEmpty()) {
                    continue;
                }
                knowledgeBaseContents.add(getKnowledgeBaseContent(referenceMaps, knowledgeVariable));
            }
        }
        return String.join("\n", knowledgeBaseContents);
    }

    @NotNull
    String getKnowledgeBaseContent(Map<String, List<KnowledgeReference>> referenceMaps, KnowledgeVariable knowledgeVariable) {
        String kbContent = "";
        for (Map.Entry<String, List<KnowledgeReference>> entry : referenceMaps.entrySet()) {
            if (entry.getKey().equals(knowledgeVariable.getIdentifier())) {
                if (!CollectionUtils.isNotEmpty(entry.getValue())) {
                    continue;
                }
                String referenceText = "";
                for (int i = 0; i < entry.getValue().size(); i++) {
                    referenceText = referenceText + "[" + (i + 1) + "]:" + entry.getValue().get(i).getChunk() + "\n";
                }
                kbContent = kbContent + "#" + entry.getKey() + "\n" + referenceText + "\n";
            }
        }
        return kbContent;
    }
}
