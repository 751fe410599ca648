/*
 * Lombok data holder describing one import by its basename, short path, full path and a list of
 * references.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ASTImportNode {
    private String basename;
    private String shortPath;
    private String fullPath;
    private List<String> references;
}
