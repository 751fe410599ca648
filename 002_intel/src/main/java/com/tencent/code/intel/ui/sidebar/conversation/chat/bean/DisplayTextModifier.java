/*
 * Hook that takes a markdown bean and its display text and returns the text to show.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.tencent.code.intel.bean.item.MarkdownBean;

@FunctionalInterface
public interface DisplayTextModifier {
    String modify(MarkdownBean markdownBean, String displayText);
}
