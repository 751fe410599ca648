/*
 * Snapshot sent when a document is first reported, holding its URI, version, lines array, EOL
 * string, language, unsaved flag and encoding. The constructor fills all seven fields, and Lombok
 * adds accessors and equality including BaseBean's fields.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ModelAddedData extends BaseBean {
    private String uri;
    private Number versionId;
    private String[] lines;
    private String EOL;
    private String languageId;
    private Boolean isDirty;
    private String encoding;

    public ModelAddedData(String uri, Number versionId, String[] lines, String EOL, String languageId, Boolean isDirty, String encoding) {
        this.uri = uri;
        this.versionId = versionId;
        this.lines = lines;
        this.EOL = EOL;
        this.languageId = languageId;
        this.isDirty = isDirty;
        this.encoding = encoding;
    }
}
