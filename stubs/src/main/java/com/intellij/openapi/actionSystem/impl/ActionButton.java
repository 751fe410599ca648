// Stand-in for the host API (com.intellij.openapi.actionSystem.impl.ActionButton): only what the plug-in uses.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import standin.Actions;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/** A button that paints its presentation's icon (the hovered one under the mouse) and runs the action when clicked. */
public class ActionButton extends JComponent {
    protected final AnAction myAction;
    protected final Presentation myPresentation;
    protected final String myPlace;
    private boolean hovered;

    public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
        myAction = action;
        myPresentation = presentation == null ? action.getTemplatePresentation().clone() : presentation;
        myPlace = place;
        setMinimumSize(minimumSize);
        setPreferredSize(minimumSize);
        setToolTipText(myPresentation.getText());
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
    }

    public void click() {
        Actions.perform(myAction, DataManager.getInstance().getDataContext(this), myPlace, null);
        repaint();
    }

    public boolean isSelected() {
        return myAction instanceof ToggleAction toggle && toggle.isSelected(
                AnActionEvent.createFromAnAction(myAction, null, myPlace, DataManager.getInstance().getDataContext(this)));
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_ENTERED || e.getID() == MouseEvent.MOUSE_EXITED) {
            hovered = e.getID() == MouseEvent.MOUSE_ENTERED;
            repaint();
        } else if (e.getID() == MouseEvent.MOUSE_CLICKED && isEnabled() && !e.isConsumed()) {
            click();
        }
    }

    protected Icon getIcon() {
        Icon hoveredIcon = myPresentation.getHoveredIcon();
        return hovered && hoveredIcon != null ? hoveredIcon : myPresentation.getIcon();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints only the icon; the platform's button also paints a background and border for
        // hover and press.
        Icon icon = getIcon();
        if (icon != null) {
            icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
        }
    }
}
