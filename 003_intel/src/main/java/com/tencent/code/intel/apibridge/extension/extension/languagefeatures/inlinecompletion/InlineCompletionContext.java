/*
 * Carries the context of an inline completion request: the trigger kind, an optional selected
 * suggestion with its range, text and kind, and two inclusion flags. Lombok generates the
 * accessors, and equality also compares the inherited BaseBean state.
 */
package com.tencent.code.intel.apibridge.extension.extension.languagefeatures.inlinecompletion;

import com.tencent.code.intel.bean.BaseBean;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class InlineCompletionContext extends BaseBean {

    private int triggerKind;

    private SelectedSuggestionInfo selectedSuggestionInfo;

    /**
     * Both flags are boxed and start as true, so they read true unless a setter changes them, and
     * a setter can also make them null.
     */
    private Boolean includeInlineEdits = true;

    private Boolean includeInlineCompletions = true;

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class SelectedSuggestionInfo extends BaseBean {

        private IRange range;

        private String text;

        private int completionKind;

        private Boolean isSnippetText;

    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class IRange extends BaseBean {

        private int startLineNumber;

        private int startColumn;

        private int endLineNumber;

        private int endColumn;

    }

}
