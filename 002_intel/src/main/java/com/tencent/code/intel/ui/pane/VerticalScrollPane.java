/*
 * A scroll pane that scrolls only vertically and has no borders. scrollToBottom jumps to the end
 * only when the scrollbar maximum has changed since the last jump, so it moves the view only after
 * content has grown.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.ui.components.JBScrollPane;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

public class VerticalScrollPane extends JBScrollPane {

    /**
     * Holds the scrollbar maximum seen at the last jump to the bottom; 0 until the first call.
     */
    private int lastMaximum = 0;

    /**
     * Create the scroll pane.
     */
    public VerticalScrollPane(JComponent scrollPanel) {
        super(scrollPanel);
        setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setBorder(null);
        setViewportBorder(null);
    }

    public void scrollToBottom() {
        // 获取垂直滚动条
        final JScrollBar verticalBar = getVerticalScrollBar();

        // With an unchanged maximum the call does nothing, so a user who scrolled up stays in
        // place until new content raises the maximum.
        if (verticalBar.getMaximum() == lastMaximum) {
            return;
        }


        lastMaximum = verticalBar.getMaximum();

        // 将滚动条移动到底部
        verticalBar.setValue(verticalBar.getMaximum());

    }


}
