/*
 * Mutable data holder for one edit to a file: where it goes (by lines and by range), the original
 * code, and either plain code or a search/replace pair with fuzzy match results.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.util.FuzzyMatchResult;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CodeToDiffApply {
    private String fileName;
    private String language;
    private int startLine;
    private int endLine;
    private Range range;

    private String originCode;

    private String searchCode;   // 原始代码块
    private String replaceCode;  // 替换代码块
    private List<FuzzyMatchResult> fuzzyMatchResults;

    /**
     * Lombok's all-args constructor sets this from its argument, so the false default holds only
     * for objects built with the no-args constructor.
     */
    private boolean isSearchReplaceMode = false;  // 是否是搜索替换模式
}
