/*
 * A piece of code sent with a chat request as context, with where it comes from and how relevant
 * it was scored.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CodeSnippet {
    private SnippetType type;
    private String filename;
    private String snippet;
    private float score;
    private String title;
    private String filePath;
    private String language;

    public CodeSnippet(SnippetType type, String filename, String snippet, float score) {
        this.type = type;
        this.filename = filename;
        this.snippet = snippet;
        this.score = score;
    }
}
