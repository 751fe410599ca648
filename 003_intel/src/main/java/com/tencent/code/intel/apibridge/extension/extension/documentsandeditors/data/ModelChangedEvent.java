/*
 * Describes one change to a text model: its content changes, line ending, new version and
 * undo/redo flags.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@AllArgsConstructor
public class ModelChangedEvent extends BaseBean {
    /**
     * These fields are final, so Lombok makes getters but no setters, and the constructor fixes
     * every value.
     */
    private final List<ModelContentChange> changes;
    private final String eol;
    private final Number versionId;
    private final Boolean isUndoing;
    private final Boolean isRedoing;
}
