// Stand-in for the host API (com.intellij.uiDesigner.core.GridConstraints): only what the plug-in uses.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

/** Cell, span, anchor, fill, size policies and size overrides of one component in a {@link GridLayoutManager}. */
public class GridConstraints {
    public static final int FILL_NONE = 0;
    public static final int FILL_HORIZONTAL = 1;
    public static final int FILL_VERTICAL = 2;
    public static final int FILL_BOTH = 3;

    public static final int ANCHOR_CENTER = 0;
    public static final int ANCHOR_NORTH = 1;
    public static final int ANCHOR_SOUTH = 2;
    public static final int ANCHOR_EAST = 4;
    public static final int ANCHOR_WEST = 8;
    public static final int ANCHOR_NORTHEAST = ANCHOR_NORTH | ANCHOR_EAST;
    public static final int ANCHOR_SOUTHEAST = ANCHOR_SOUTH | ANCHOR_EAST;
    public static final int ANCHOR_SOUTHWEST = ANCHOR_SOUTH | ANCHOR_WEST;
    public static final int ANCHOR_NORTHWEST = ANCHOR_NORTH | ANCHOR_WEST;

    public static final int SIZEPOLICY_FIXED = 0;
    public static final int SIZEPOLICY_CAN_SHRINK = 1;
    public static final int SIZEPOLICY_CAN_GROW = 2;
    public static final int SIZEPOLICY_WANT_GROW = 4;

    /**
     * The fields are final and have no getters, so a constraint cannot change once it is built,
     * unlike the host class, which offers setters such as setRow and setAnchor.
     */
    final int row;
    final int column;
    final int rowSpan;
    final int colSpan;
    final int anchor;
    final int fill;
    final int hSizePolicy;
    final int vSizePolicy;
    final Dimension minimumSize;
    final Dimension preferredSize;
    final Dimension maximumSize;
    final int indent;

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy,
                           int vSizePolicy, Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
        this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize, maximumSize, 0);
    }

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy,
                           int vSizePolicy, Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent) {
        this.row = row;
        this.column = column;
        this.rowSpan = Math.max(1, rowSpan);
        this.colSpan = Math.max(1, colSpan);
        this.anchor = anchor;
        this.fill = fill;
        this.hSizePolicy = hSizePolicy;
        this.vSizePolicy = vSizePolicy;
        this.minimumSize = minimumSize;
        this.preferredSize = preferredSize;
        this.maximumSize = maximumSize;
        this.indent = indent;
    }
}
