/*
 * Builds icon-only ActionButtons that run a plain Runnable when clicked. The factory methods build
 * a presentation holding the icon and an optional hover icon. They wrap the runnable in an
 * AnAction and use the given place string as tooltip text. The button shows a hand cursor while
 * hovered. On other mouse events it restores the default cursor and repaints an optional parent
 * panel.
 */
package com.tencent.code.intel.ui.pane;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.ui.UIUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CopilotActionButton extends ActionButton {

    /**
     * Repainted on every non-enter mouse event, so hover artefacts drawn over the parent get
     * cleared.
     */
    private JPanel parent;

    /**
     * Set by setPresentation and returned by getPresentation. The factory stores the same
     * Presentation it passed to the constructor.
     */
    public Presentation presentation;

    /**
     * Same as the five-argument factory, with no hover icon.
     */
    public static CopilotActionButton getCopilotActionButton(JPanel parent, @NotNull Icon icon,
                      String place, Runnable runnable) {
        return getCopilotActionButton(parent, icon, null, place, runnable);
    }

    public static CopilotActionButton getCopilotActionButton(JPanel parent, @NotNull Icon icon, Icon  hoverIcon,
                                                             String place, Runnable runnable) {
        Presentation presentation = getPresentation(icon, hoverIcon);
        CopilotActionButton copilotActionButton = new CopilotActionButton(presentation, runnable);
        copilotActionButton.setPresentation(presentation);
        copilotActionButton.setToolTipText(place);
        copilotActionButton.setParent(parent);
        return copilotActionButton;
    }

    /**
     * The place is always "unknown" and the size is the toolbar's default minimum button size.
     */
    public CopilotActionButton(@NotNull Icon icon, Runnable runnable) {
        this(getAnAction(runnable), getPresentation(icon, null), "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
    }

    public CopilotActionButton(Presentation presentation, Runnable runnable) {
        this(getAnAction(runnable), presentation, "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
    }

    public CopilotActionButton(@NotNull AnAction action, Presentation presentation, String place, @NotNull Dimension minimumSize) {
        super(action, presentation, place, minimumSize);
    }

    /**
     * Stores the text directly under TOOL_TIP_TEXT_KEY, then adjusts ToolTipManager registration
     * by comparing the old and new text for emptiness.
     */
    @Override
    public void setToolTipText(@NlsContexts.Tooltip String text) {
        String oldText = getToolTipText();
            putClientProperty(TOOL_TIP_TEXT_KEY, text);
            if (!TextUtils.isEmpty(text)) {
                if (TextUtils.isEmpty(oldText)) {
                    ToolTipManager.sharedInstance().registerComponent(this);
                }
            }
            else {
                ToolTipManager.sharedInstance().unregisterComponent(this);
            }
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        // Events already consumed by super leave the cursor and parent untouched.
        if (e.isConsumed()) return;
        // Only MOUSE_ENTERED sets the hand cursor. Exit, press, release and click all reset to the
        // default cursor, so pressing while hovering also drops the hand cursor.
        if (e.getID() == MouseEvent.MOUSE_ENTERED) {
            UIUtil.setCursor(this, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            UIUtil.setCursor(this, Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (parent != null) {
                parent.repaint();
            }
        }
    }

    public static Presentation getPresentation(Icon icon, Icon  hoverIcon) {
        // Empty text, so the button shows only the icon. A null hover icon is stored as given.
        Presentation presentation = new Presentation("");
        presentation.setIcon(icon);
        presentation.setHoveredIcon(hoverIcon);
        return presentation;
    }

    /**
     * The event is ignored. A null runnable yields an action whose click does nothing.
     */
    static AnAction getAnAction(Runnable runnable) {
        return new AnAction() {

            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        };
    }

    public void setParent(JPanel parent) {
        this.parent = parent;
    }

    public void setPresentation(Presentation presentation) {
        this.presentation = presentation;
    }

    public Presentation getPresentation() {
        return presentation;
    }
}
