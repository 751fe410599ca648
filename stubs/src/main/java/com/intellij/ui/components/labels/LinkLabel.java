// Stand-in for the host API (com.intellij.ui.components.labels.LinkLabel): only what the plug-in uses.
package com.intellij.ui.components.labels;

import javax.swing.Icon;
import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A label drawn in the link color that tells its listener, with its link data, when it is clicked. */
public class LinkLabel<T> extends JLabel {
    private LinkListener<T> listener;
    private T linkData;

    public LinkLabel(String text, Icon icon) {
        this(text, icon, null, null);
    }

    public LinkLabel(String text, Icon icon, LinkListener<T> listener) {
        this(text, icon, listener, null);
    }

    public LinkLabel(String text, Icon icon, LinkListener<T> listener, T linkData) {
        super(text, icon, LEFT);
        this.listener = listener;
        this.linkData = linkData;
        setForeground(getNormal());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doClick();
            }
        });
    }

    protected Color getNormal() {
        return new Color(0x2470B3);
    }

    public void setListener(LinkListener<T> listener, T linkData) {
        this.listener = listener;
        this.linkData = linkData;
    }

    public void doClick() {
        if (listener != null && isEnabled()) {
            listener.linkSelected(this, linkData);
        }
    }
}
