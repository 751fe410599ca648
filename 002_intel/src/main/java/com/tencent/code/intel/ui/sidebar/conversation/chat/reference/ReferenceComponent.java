/*
 * Wraps an icon and a given clickable component in a padded horizontal row that highlights its
 * background while the mouse is over it; the wrapped component also gets a hand cursor.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.reference;

import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;

public class ReferenceComponent extends JBPanel {
    private Component component;
    private JBLabel label;

    public ReferenceComponent(Icon icon, Component comp) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(6, 5, 6, 5));
        // The transparent left-aligned flow container places the icon and component 4 pixels apart
        // and lets the row background show through.
        JBPanel container = new JBPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        container.setOpaque(false);
        this.component = comp;
        label = new JBLabel(icon);
        this.component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        container.add(label);
        container.add(this.component);
        add(container);

        // Highlight the background while the mouse is over the component
        MouseAdapter hoverMouseAdapter = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setBackground(new JBColor(0xf9fafb, 0x424548));
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setBackground(null);
                repaint();
            }
        };
        // The listener goes on both the child and the row. Moving from the row onto the child
        // fires the row's exit, and the child's enter then sets the highlight back; exiting clears
        // the colour so the parent background shows.
        this.component.addMouseListener(hoverMouseAdapter);
        addMouseListener(hoverMouseAdapter);
    }
}
