// Stand-in for the host API (com.intellij.uiDesigner.core.GridLayoutManager): only what the plug-in uses.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * A grid of rows and columns. Each column is as wide as its widest single-span component; the room left over
 * goes to the columns (rows) holding a component that wants to grow, else to those that can grow.
 */
public class GridLayoutManager implements LayoutManager2 {
    private static final int DEFAULT_GAP = 5;
    private static final int INDENT = 10;

    private final int rowCount;
    private final int columnCount;
    /**
     * The margin and the gaps are final and set only by the constructors, unlike the host class,
     * which also lets them change later through setters such as setMargin and setHGap.
     */
    private final Insets margin;
    private final int hGap;
    private final int vGap;
    private final boolean sameSizeHorizontally;
    private final boolean sameSizeVertically;
    private final Map<Component, GridConstraints> constraints = new HashMap<>();

    public GridLayoutManager(int rowCount, int columnCount) {
        this(rowCount, columnCount, new Insets(0, 0, 0, 0), -1, -1);
    }

    public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
        this(rowCount, columnCount, margin, hGap, vGap, false, false);
    }

    public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap,
                             boolean sameSizeHorizontally, boolean sameSizeVertically) {
        if (rowCount < 1 || columnCount < 1) {
            throw new IllegalArgumentException("a grid needs at least one row and one column");
        }
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.margin = margin == null ? new Insets(0, 0, 0, 0) : (Insets) margin.clone();
        this.hGap = hGap < 0 ? DEFAULT_GAP : hGap;
        this.vGap = vGap < 0 ? DEFAULT_GAP : vGap;
        this.sameSizeHorizontally = sameSizeHorizontally;
        this.sameSizeVertically = sameSizeVertically;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraint) {
        if (!(constraint instanceof GridConstraints c)) {
            throw new IllegalArgumentException("GridConstraints expected, got " + constraint);
        }
        if (c.row + c.rowSpan > rowCount || c.column + c.colSpan > columnCount) {
            throw new IllegalArgumentException("cell (" + c.row + "," + c.column + ") outside the " + rowCount + "x" + columnCount + " grid");
        }
        constraints.put(comp, c);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private static Dimension size(Component comp, Dimension override, boolean minimum) {
        Dimension own = minimum ? comp.getMinimumSize() : comp.getPreferredSize();
        if (override == null) {
            return own;
        }
        return new Dimension(override.width >= 0 ? override.width : own.width, override.height >= 0 ? override.height : own.height);
    }

    private static Dimension pref(Component comp, GridConstraints c) {
        Dimension d = size(comp, c.preferredSize, false);
        Dimension min = size(comp, c.minimumSize, true);
        return new Dimension(Math.max(d.width, min.width), Math.max(d.height, min.height));
    }

    /** Preferred (or minimum) extent of each column (horizontal) or row. */
    private int[] extents(Container parent, boolean horizontal, boolean minimum) {
        int n = horizontal ? columnCount : rowCount;
        int[] result = new int[n];
        for (int pass = 0; pass < 2; pass++) {
            for (Component comp : parent.getComponents()) {
                GridConstraints c = constraints.get(comp);
                if (c == null || !comp.isVisible()) {
                    continue;
                }
                int start = horizontal ? c.column : c.row;
                int span = horizontal ? c.colSpan : c.rowSpan;
                if ((span == 1) != (pass == 0)) {
                    continue;
                }
                int policy = horizontal ? c.hSizePolicy : c.vSizePolicy;
                Dimension d = minimum && (policy & GridConstraints.SIZEPOLICY_CAN_SHRINK) != 0
                        ? size(comp, c.minimumSize, true) : pref(comp, c);
                int need = (horizontal ? d.width + c.indent * INDENT : d.height) - (span - 1) * (horizontal ? hGap : vGap);
                int have = 0;
                for (int i = start; i < start + span; i++) {
                    have += result[i];
                }
                if (need > have) {
                    int extra = need - have;
                    for (int i = start; i < start + span; i++) {
                        result[i] += extra / span + (i - start < extra % span ? 1 : 0);
                    }
                }
            }
        }
        if (horizontal ? sameSizeHorizontally : sameSizeVertically) {
            int max = 0;
            for (int v : result) {
                max = Math.max(max, v);
            }
            java.util.Arrays.fill(result, max);
        }
        return result;
    }

    private boolean[] growing(Container parent, boolean horizontal) {
        int n = horizontal ? columnCount : rowCount;
        boolean[] want = new boolean[n];
        boolean[] can = new boolean[n];
        boolean anyWant = false;
        for (Component comp : parent.getComponents()) {
            GridConstraints c = constraints.get(comp);
            if (c == null || !comp.isVisible()) {
                continue;
            }
            int policy = horizontal ? c.hSizePolicy : c.vSizePolicy;
            int start = horizontal ? c.column : c.row;
            int span = horizontal ? c.colSpan : c.rowSpan;
            for (int i = start; i < start + span; i++) {
                if ((policy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0) {
                    want[i] = true;
                    anyWant = true;
                }
                if ((policy & GridConstraints.SIZEPOLICY_CAN_GROW) != 0) {
                    can[i] = true;
                }
            }
        }
        return anyWant ? want : can;
    }

    private Dimension layoutSize(Container parent, boolean minimum) {
        int[] cols = extents(parent, true, minimum);
        int[] rows = extents(parent, false, minimum);
        Insets in = parent.getInsets();
        int w = in.left + in.right + margin.left + margin.right + sum(cols) + hGap * (columnCount - 1);
        int h = in.top + in.bottom + margin.top + margin.bottom + sum(rows) + vGap * (rowCount - 1);
        return new Dimension(w, h);
    }

    private static int sum(int[] values) {
        int s = 0;
        for (int v : values) {
            s += v;
        }
        return s;
    }

    /** Fits the extents into the available room: grows the growing ones, or shrinks towards the minimum. */
    private int[] fit(Container parent, boolean horizontal, int available) {
        int[] pref = extents(parent, horizontal, false);
        int extra = available - sum(pref);
        if (extra >= 0) {
            boolean[] grow = growing(parent, horizontal);
            int count = 0;
            for (boolean g : grow) {
                count += g ? 1 : 0;
            }
            for (int i = 0, k = 0; i < pref.length && count > 0; i++) {
                if (grow[i]) {
                    pref[i] += extra / count + (k++ < extra % count ? 1 : 0);
                }
            }
            return pref;
        }
        int[] min = extents(parent, horizontal, true);
        int slack = sum(pref) - sum(min);
        int cut = Math.min(-extra, slack);
        for (int i = 0; i < pref.length && slack > 0; i++) {
            pref[i] -= (int) ((long) (pref[i] - min[i]) * cut / slack);
        }
        return pref;
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int x0 = in.left + margin.left;
        int y0 = in.top + margin.top;
        int width = parent.getWidth() - x0 - in.right - margin.right - hGap * (columnCount - 1);
        int height = parent.getHeight() - y0 - in.bottom - margin.bottom - vGap * (rowCount - 1);
        int[] cols = fit(parent, true, width);
        int[] rows = fit(parent, false, height);
        int[] xs = new int[columnCount + 1];
        int[] ys = new int[rowCount + 1];
        xs[0] = x0;
        ys[0] = y0;
        for (int i = 0; i < columnCount; i++) {
            xs[i + 1] = xs[i] + cols[i] + hGap;
        }
        for (int i = 0; i < rowCount; i++) {
            ys[i + 1] = ys[i] + rows[i] + vGap;
        }
        for (Component comp : parent.getComponents()) {
            GridConstraints c = constraints.get(comp);
            if (c == null) {
                continue;
            }
            int cellX = xs[c.column] + c.indent * INDENT;
            int cellY = ys[c.row];
            int cellW = xs[c.column + c.colSpan] - hGap - cellX;
            int cellH = ys[c.row + c.rowSpan] - vGap - cellY;
            Dimension p = pref(comp, c);
            int w = (c.fill & GridConstraints.FILL_HORIZONTAL) != 0 ? cellW : Math.min(p.width, cellW);
            int h = (c.fill & GridConstraints.FILL_VERTICAL) != 0 ? cellH : Math.min(p.height, cellH);
            if (c.maximumSize != null) {
                w = c.maximumSize.width >= 0 ? Math.min(w, c.maximumSize.width) : w;
                h = c.maximumSize.height >= 0 ? Math.min(h, c.maximumSize.height) : h;
            }
            int x = (c.anchor & GridConstraints.ANCHOR_WEST) != 0 ? cellX
                    : (c.anchor & GridConstraints.ANCHOR_EAST) != 0 ? cellX + cellW - w : cellX + (cellW - w) / 2;
            int y = (c.anchor & GridConstraints.ANCHOR_NORTH) != 0 ? cellY
                    : (c.anchor & GridConstraints.ANCHOR_SOUTH) != 0 ? cellY + cellH - h : cellY + (cellH - h) / 2;
            comp.setBounds(x, y, Math.max(0, w), Math.max(0, h));
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * The body is empty because this stub caches nothing: every size query and every layout
     * recomputes the extents from the components. The host class keeps cached layout state, and
     * this call clears it.
     */
    @Override
    public void invalidateLayout(Container target) {
    }
}
