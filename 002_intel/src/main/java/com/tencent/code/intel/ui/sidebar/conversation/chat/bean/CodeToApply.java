/*
 * A code block of an answer that the user applies to a file, with its language.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CodeToApply {
    private String language;
    private String code;
}
