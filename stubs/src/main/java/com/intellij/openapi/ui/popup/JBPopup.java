// Stand-in for the host API (com.intellij.openapi.ui.popup.JBPopup): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A component shown in a borderless window at a point; with no screen (headless) it is only marked shown. Escape
 * or {@link #cancel()} closes it and tells the listeners.
 */
public class JBPopup implements Disposable {
    private static final List<JBPopup> SHOWN = new ArrayList<>();

    private final JComponent content;
    private final JComponent focusComponent;
    private final String title;
    private final boolean requestFocus;
    private final boolean cancelOnWindowDeactivation;
    private final List<JBPopupListener> listeners = new ArrayList<>();
    private Dimension minimumSize;
    private JWindow window;
    private boolean visible;
    private boolean disposed;

    JBPopup(JComponent content, JComponent focusComponent, String title, Dimension minimumSize, boolean requestFocus,
            boolean cancelOnWindowDeactivation) {
        this.content = content;
        this.focusComponent = focusComponent;
        this.title = title;
        this.minimumSize = minimumSize;
        this.requestFocus = requestFocus;
        this.cancelOnWindowDeactivation = cancelOnWindowDeactivation;
        content.registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /** The popups shown and not yet closed, oldest first. */
    public static List<JBPopup> getShownPopups() {
        synchronized (SHOWN) {
            return new ArrayList<>(SHOWN);
        }
    }

    public JComponent getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Listeners hear only of closing in this stub; the platform also calls their beforeShown
     * before the popup appears.
     */
    public void addListener(JBPopupListener listener) {
        listeners.add(listener);
    }

    public void setMinimumSize(Dimension size) {
        this.minimumSize = size;
        if (window != null) {
            window.setMinimumSize(size);
        }
    }

    public void pack(boolean width, boolean height) {
        if (window != null) {
            Dimension preferred = window.getPreferredSize();
            Dimension now = window.getSize();
            window.setSize(width ? preferred.width : now.width, height ? preferred.height : now.height);
        }
    }

    public void show(RelativePoint point) {
        showAt(point.getComponent(), point.getScreenPoint());
    }

    public void showInScreenCoordinates(Component owner, Point screenPoint) {
        showAt(owner, screenPoint);
    }

    public void showUnderneathOf(Component component) {
        show(new RelativePoint(component, new Point(0, component.getHeight())));
    }

    public void showInBestPositionFor(Editor editor) {
        show(new RelativePoint(editor.getContentComponent(), editor.offsetToXY(editor.getCaretModel().getOffset())));
    }

    public void showInBestPositionFor(DataContext dataContext) {
        Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
        if (editor != null) {
            showInBestPositionFor(editor);
        } else {
            // With no editor the popup goes to the screen's top-left corner; the platform instead
            // places it by the context's component or focus.
            showAt(null, new Point(0, 0));
        }
    }

    private void showAt(Component owner, Point screenPoint) {
        if (disposed || visible) {
            return;
        }
        visible = true;
        synchronized (SHOWN) {
            SHOWN.add(this);
        }
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Window ownerWindow = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
        window = new JWindow(ownerWindow);
        JPanel root = new JPanel(new BorderLayout());
        if (title != null && !title.isEmpty()) {
            root.add(new JLabel(title), BorderLayout.NORTH);
        }
        root.add(content, BorderLayout.CENTER);
        window.setContentPane(root);
        if (minimumSize != null) {
            window.setMinimumSize(minimumSize);
        }
        window.pack();
        window.setLocation(screenPoint);
        // Whether the window can take focus comes from the focus request and focus component,
        // since the builder here ignores setFocusable, which the platform uses for this.
        window.setFocusableWindowState(requestFocus || focusComponent != null);
        window.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                if (cancelOnWindowDeactivation) {
                    cancel();
                }
            }
        });
        window.setVisible(true);
        if (requestFocus && focusComponent != null) {
            focusComponent.requestFocusInWindow();
        }
    }

    public void cancel() {
        close(false);
    }

    @Override
    public void dispose() {
        close(false);
    }

    /** Closes the popup; ok tells the listeners that a choice was made. */
    protected void close(boolean ok) {
        if (disposed) {
            return;
        }
        disposed = true;
        visible = false;
        synchronized (SHOWN) {
            SHOWN.remove(this);
        }
        if (window != null) {
            window.dispose();
            window = null;
        }
        LightweightWindowEvent event = new LightweightWindowEvent(this, ok);
        for (JBPopupListener listener : new ArrayList<>(listeners)) {
            listener.onClosed(event);
        }
    }
}
