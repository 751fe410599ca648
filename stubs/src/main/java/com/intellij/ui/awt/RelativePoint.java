// Stand-in for the host API (com.intellij.ui.awt.RelativePoint): only what the plug-in uses.
package com.intellij.ui.awt;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;

/** A point in a component's coordinates, or on the screen when there is no component. */
public class RelativePoint {
    private final Component component;
    private final Point point;

    public RelativePoint(Component component, Point point) {
        this.component = component;
        this.point = point == null ? new Point() : new Point(point);
    }

    public RelativePoint(Point screenPoint) {
        this(null, screenPoint);
    }

    public Component getComponent() {
        return component;
    }

    public Point getPoint() {
        return new Point(point);
    }

    public Point getScreenPoint() {
        Point p = new Point(point);
        if (component != null && component.isShowing()) {
            SwingUtilities.convertPointToScreen(p, component);
        }
        return p;
    }
}
