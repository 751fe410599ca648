// Stand-in for the host API (com.intellij.ui.OnePixelSplitter): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/** Two components split top/bottom (vertical) or left/right, the first one getting the given proportion. */
public class OnePixelSplitter extends JSplitPane implements Disposable {
    public OnePixelSplitter(boolean vertical, float proportion) {
        super(vertical ? VERTICAL_SPLIT : HORIZONTAL_SPLIT);
        setResizeWeight(proportion);
        setDividerSize(1);
        setBorder(null);
    }

    public void setFirstComponent(JComponent component) {
        setLeftComponent(component);
    }

    public void setSecondComponent(JComponent component) {
        setRightComponent(component);
    }

    public void setDividerWidth(int width) {
        setDividerSize(width);
    }

    @Override
    public void dispose() {
        removeAll();
    }
}
