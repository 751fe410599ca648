/*
 * Lombok data holder tagging a VirtualFile with a SnippetType; its fields are package-private,
 * unlike the other beans.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

import com.intellij.openapi.vfs.VirtualFile;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 代表相关的文件
 */
@Data
@AllArgsConstructor
public class RelatedFile {
    SnippetType snippetType;
    VirtualFile virtualFile;
}
