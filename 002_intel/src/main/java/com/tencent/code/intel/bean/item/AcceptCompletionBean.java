/*
 * What a completion-accepted notification tells the language server: the completion, the accepted
 * text, the document and where the completion started and where the caret is now.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class AcceptCompletionBean extends BaseBean {
    private String id;
    private String text;
    private String uri;
    private Position start;
    private Position position;
}
