/*
 * The bar that stays above the Swing chat while the messages scroll below it, holding the
 * conversation buttons.
 */
package com.tencent.code.intel.ui.pane;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class SuspendPanel extends JPanel {

    public SuspendPanel(LayoutManager layout) {
        super(layout);
    }
}
