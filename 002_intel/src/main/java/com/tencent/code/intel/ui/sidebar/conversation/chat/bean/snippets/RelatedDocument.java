/*
 * Lombok data holder pairing an IntelliJ Document with its VirtualFile and the snippet type it
 * supplies.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RelatedDocument {
    private SnippetType snippetType;
    private Document document;
    private VirtualFile virtualFile;
}
