// Stand-in for the host API (com.intellij.ui.components.JBScrollPane): only what the plug-in uses.
// As in the host, a pane whose horizontal scroll bar policy is NEVER lays its view out at the
// viewport's width, so the view wraps to the pane instead of running past its right edge.
package com.intellij.ui.components;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.ViewportLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

public class JBScrollPane extends JScrollPane {
    public JBScrollPane() {
        super();
    }

    public JBScrollPane(Component view) {
        super(view);
    }

    public JBScrollPane(int verticalPolicy, int horizontalPolicy) {
        super(verticalPolicy, horizontalPolicy);
    }

    public JBScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
        super(view, verticalPolicy, horizontalPolicy);
    }

    @Override
    protected JViewport createViewport() {
        JViewport viewport = new JViewport();
        viewport.setLayout(new ViewportLayout() {
            @Override
            public void layoutContainer(Container parent) {
                Component view = viewport.getView();
                if (view == null || getHorizontalScrollBarPolicy() != HORIZONTAL_SCROLLBAR_NEVER) {
                    super.layoutContainer(parent);
                    return;
                }
                Dimension extent = viewport.getExtentSize();
                if (view.getWidth() != extent.width) {
                    view.setSize(extent.width, view.getHeight());
                    view.validate(); // so the height below is the one the view needs at this width
                }
                int height = view.getPreferredSize().height;
                boolean tracksHeight = !(view instanceof Scrollable)
                        || ((Scrollable) view).getScrollableTracksViewportHeight();
                if (tracksHeight && height < extent.height) {
                    height = extent.height;
                }
                int y = Math.max(0, Math.min(viewport.getViewPosition().y, height - extent.height));
                viewport.setViewPosition(new Point(0, y));
                viewport.setViewSize(new Dimension(extent.width, height));
            }
        });
        return viewport;
    }
}
