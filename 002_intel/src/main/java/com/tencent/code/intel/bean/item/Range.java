/*
 * Range of a document between two positions; the flags tell the chat not to show or not to select
 * it.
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
public class Range extends BaseBean {
    private Position start;
    private Position end;
    private boolean dontDisplayRange;
    private boolean dontSelectByRange;

    public Range(Position start, Position end) {
        this.start = start;
        this.end = end;
    }
}
