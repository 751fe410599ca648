/*
 * Message for one document edit, holding a list of content changes plus EOL, version number and
 * undo and redo flags. Because every field is final, Lombok @Data generates getters but no
 * setters, and the explicit constructor sets all five.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ModelChangedEvent extends BaseBean {
    private final List<ModelContentChange> changes;
    private final String eol;
    private final Number versionId;
    private final Boolean isUndoing;
    private final Boolean isRedoing;

    public ModelChangedEvent(List<ModelContentChange> changes, String eol, Number versionId, Boolean isUndoing, Boolean isRedoing) {
        this.changes = changes;
        this.eol = eol;
        this.versionId = versionId;
        this.isUndoing = isUndoing;
        this.isRedoing = isRedoing;
    }

}
