/*
 * Lombok-generated data holder that pairs a rephrased question with its keywords, where each
 * keyword carries a list of variations; the annotations supply the accessors, equals, hashCode and
 * both constructors.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CodebaseRephrasedKeywords {

    private String rephrasedQuestion;
    private List<Keyword> keywords;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Keyword {
        private String keyword;
        private List<String> variations;
    }
}
