/*
 * One edit inside a ModelChangedEvent, holding the range, the new text, and the range's offset and
 * length. Final fields give getters only, and without callSuper, equality ignores BaseBean fields.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data;

import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.Range;
import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;

@Data
public class ModelContentChange extends BaseBean {
    private final Range range;
    private final String text;
    private final Number rangeOffset;
    private final Number rangeLength;

    public ModelContentChange(Range range, String text, Number rangeOffset, Number rangeLength) {
        this.range = range;
        this.text = text;
        this.rangeOffset = rangeOffset;
        this.rangeLength = rangeLength;
    }

}
