/*
 * An opened document: its uri, language, version and text.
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
public class TextDocumentItem extends BaseBean {
    private String uri;
    private String languageId;
    /**
     * version is a primitive int, so it is 0 until set; equals and hashCode compare it along with
     * uri, languageId and text.
     */
    private int version;
    private String text;
}
