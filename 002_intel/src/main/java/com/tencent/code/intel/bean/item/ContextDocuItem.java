/*
 * A piece of a document (definition, reference or implementation) sent to the language server as
 * review context.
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
public class ContextDocuItem extends BaseBean {
    private String uri;
    private String languageId;
    private Range range;
    private String text;
}
