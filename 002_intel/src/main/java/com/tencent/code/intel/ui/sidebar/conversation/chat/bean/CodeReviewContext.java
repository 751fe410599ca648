/*
 * Lombok-generated data holder that bundles, for one code review, the diff context, the editor
 * context, the chosen review type placeholder, a trigger event type string and a start time.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.tencent.code.intel.bean.item.CodeReviewDiffContext;
import com.tencent.code.intel.bean.item.CodeReviewEditorContext;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CodeReviewContext {
    private CodeReviewDiffContext diffContext;
    private CodeReviewEditorContext codeReviewEditorContext;
    private ChatVariablePlaceHolder finallyCodeReviewType;
    private String triggerPointEventType;
    private Long startTime;
}
