/*
 * Carries the inputs for a fix command: review comments with their code references, or a flag to
 * skip fix post-processing. Lombok generates the accessors, equality, toString and a no-argument
 * constructor.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.CodeReviewComment;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
public class FixCommandContext {
    private boolean skipFixPostProcessor;
    private List<CodeReferencesBean> codeReferences;
    private List<CodeReviewComment> comments;

    /**
     * The skip flag stays false here.
     */
    public FixCommandContext(List<CodeReviewComment> comments, List<CodeReferencesBean> codeReferences) {
        this.comments = comments;
        this.codeReferences = codeReferences;
    }

    /**
     * Both lists stay null here.
     */
    public FixCommandContext(boolean skipFixPostProcessor) {
        this.skipFixPostProcessor = skipFixPostProcessor;
    }

}
