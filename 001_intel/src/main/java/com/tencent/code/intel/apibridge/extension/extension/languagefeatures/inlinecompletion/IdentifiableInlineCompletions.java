/*
 * Holds the inline completion items answered for one request; each nested Item keeps only the text
 * to insert, and no range or command is kept for it.
 */
package com.tencent.code.intel.apibridge.extension.extension.languagefeatures.inlinecompletion;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The inline completions the extension host answers for one request
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IdentifiableInlineCompletions extends BaseBean {
    private List<Item> items;

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Item extends BaseBean {
        private String insertText;
    }
}
