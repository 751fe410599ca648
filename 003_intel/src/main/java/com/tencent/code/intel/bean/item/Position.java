/*
 * Line and character coordinate pair whose equals matches any other Position by both values and
 * falls back to BaseBean equality for objects of other types.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Position extends BaseBean {
    private int line;
    private int character;

    @Override
    public boolean equals(Object obj) {
        // Pattern-matching instanceof also accepts subclasses, which are then compared by
        // coordinates alone.
        if (obj instanceof Position other) {
            return other.getLine() == line && other.getCharacter() == character;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
