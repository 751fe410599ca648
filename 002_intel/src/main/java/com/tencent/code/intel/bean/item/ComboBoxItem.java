/*
 * Entry of a combo box: the text shown and the value it stands for.
 */
package com.tencent.code.intel.bean.item;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ComboBoxItem {
    private String text;
    private String value;

    @Override
    public String toString() {
        return text;
    }
}
