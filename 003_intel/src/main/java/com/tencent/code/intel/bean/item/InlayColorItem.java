/*
 * Plain Lombok data holder pairing an AWT background color with target and source positions.
 */
package com.tencent.code.intel.bean.item;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class InlayColorItem {
    Color bgColor;
    int targetPosition;
    int targetLength;
    int sourcePosition;
    boolean isSamePosition;
}
