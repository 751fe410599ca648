// Stand-in for the host API (com.intellij.codeInsight.hint.HintManagerImpl): only what the plug-in uses.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.LightweightHint;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/** Shows small hint windows over editors; headless, nothing is shown. */
public class HintManagerImpl {
    private static final HintManagerImpl INSTANCE = new HintManagerImpl();
    private final List<JWindow> windows = new ArrayList<>();

    public static HintManagerImpl getInstance() {
        return INSTANCE;
    }

    public static HintManagerImpl getInstanceImpl() {
        return INSTANCE;
    }

    /**
     * The flags and timeout here, and reviveOnEditorChange below, are ignored in this stub, so a
     * hint stays until hideAllHints; IntelliJ's HintManagerImpl hides a hint on the events its
     * flags name and after a positive timeout.
     */
    public void showHint(JComponent component, RelativePoint point, int flags, int timeout) {
        show(component, point.getScreenPoint());
    }

    public void showEditorHint(LightweightHint hint, Editor editor, Point point, int flags, int timeout, boolean reviveOnEditorChange) {
        Point screen = new Point(point);
        if (editor.getContentComponent().isShowing()) {
            SwingUtilities.convertPointToScreen(screen, editor.getContentComponent());
        }
        show(hint.getComponent(), screen);
    }

    private synchronized void show(JComponent component, Point screenPoint) {
        if (!GraphicsEnvironment.isHeadless()) {
            JWindow window = new JWindow();
            window.getContentPane().add(component);
            window.pack();
            window.setLocation(screenPoint);
            window.setVisible(true);
            windows.add(window);
        }
    }

    public synchronized void hideAllHints() {
        windows.forEach(JWindow::dispose);
        windows.clear();
    }

    public void cleanup() {
        hideAllHints();
    }
}
