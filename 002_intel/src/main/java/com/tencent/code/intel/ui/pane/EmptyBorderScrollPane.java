/*
 * Scroll pane whose border is kept empty, so it draws no frame of its own, and whose view can be
 * jumped back to the top after a short delay.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.manager.ThreadManager;

import java.awt.Component;
import java.awt.Point;

import javax.swing.ScrollPaneConstants;

public class EmptyBorderScrollPane extends JBScrollPane {
    public EmptyBorderScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }

    public EmptyBorderScrollPane(Component view) {
        super(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    @Override
    public void updateUI() {
        // Re-applied on every look-and-feel refresh so the pane stays frameless after theme
        // changes.
        setBorder(JBUI.Borders.empty());
        super.updateUI();
    }

    @Override
    public void setCorner(String key, Component corner) {
        // Also cleared whenever a corner component is installed.
        setBorder(JBUI.Borders.empty());
        super.setCorner(key, corner);
    }

    public void scrollToTop() {

        if (getViewport() != null) {
            // Waits 5 ms on a pooled thread, then resets the view through the thread manager's
            // UI-thread runner.
            ThreadManager.getInstance().runThread(() -> {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                ThreadManager.getInstance().runUiThread(() -> {
                    getViewport().setViewPosition(new Point(0, 0));
                });
            });
        }
    }
}
