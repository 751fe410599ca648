/*
 * Describes a newly added text document: its uri, version, lines, line ending, language, dirty
 * flag and encoding.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The generated constructor takes all seven values in field order, from uri first to encoding
 * last.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@AllArgsConstructor
public class ModelAddedData extends BaseBean {
    private String uri;
    private Number versionId;
    private String[] lines;
    private String EOL;
    private String languageId;
    private Boolean isDirty;
    private String encoding;
}
