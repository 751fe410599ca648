/*
 * A passage found in a knowledge base or the code base, with the document and the character range
 * it comes from.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable;

import lombok.Data;

@Data
public class KnowledgeReference {
    private String chunk;
    private Metadata metadata;

    @Data
    public static class Metadata {
        private String source;
        private String fileName;
        private int startPos;
        private int endPos;
    }
}
