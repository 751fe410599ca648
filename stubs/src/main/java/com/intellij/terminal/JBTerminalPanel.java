// Stand-in for the host API (com.intellij.terminal.JBTerminalPanel): only what the plug-in uses.
package com.intellij.terminal;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.jediterm.terminal.TerminalOutputStream;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.model.TerminalTextBuffer;
import standin.Actions;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Shows a terminal's text in a viewer editor, whose selection the actions of the terminal's data context and popup menu
 * read, and sends the keys typed in it to the shell.
 */
public class JBTerminalPanel extends JPanel implements DataProvider {
    private final List<KeyListener> customKeyListeners = new CopyOnWriteArrayList<>();
    private final TtyConnector connector;
    private final Document document = EditorFactory.getInstance().createDocument("");
    private final Editor editor;

    public JBTerminalPanel(Project project, TerminalTextBuffer buffer, TtyConnector connector) {
        super(new BorderLayout());
        this.connector = connector;
        // The host's terminal panel paints its text buffer itself; this stub instead copies the
        // screen lines into a read-only console editor, so the selection and data-context actions
        // work on that editor.
        editor = EditorFactory.getInstance().createEditor(document, project, EditorKind.CONSOLE);
        ((EditorEx) editor).setViewer(true);
        editor.getSettings().setLineNumbersShown(false);
        add(editor.getComponent(), BorderLayout.CENTER);
        putClientProperty(ToolWindow.TEXT_PROPERTY, (Supplier<String>) document::getText);
        setFocusable(true);
        editor.getContentComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                processKeyEvent(e);
            }

            @Override
            public void keyTyped(KeyEvent e) {
                processKeyEvent(e);
            }
        });
        editor.getContentComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    Actions.popupMenu((ActionGroup) ActionManager.getInstance().getAction("Terminal.PopupMenu"), ActionPlaces.EDITOR_POPUP,
                            DataManager.getInstance().getDataContext(e.getComponent())).show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        buffer.addModelListener(() -> SwingUtilities.invokeLater(() -> show(buffer.getScreenLines())));
    }

    /** The screen's text: what was added at its end is appended, so that a selection stays; else it is replaced. */
    private void show(String screen) {
        String shown = document.getText();
        if (screen.startsWith(shown)) {
            document.insertString(shown.length(), screen.substring(shown.length()));
        } else {
            document.setText(screen);
        }
    }

    /** The terminal's data context gives its editor, as the host's terminal does. */
    @Override
    public Object getData(String dataId) {
        return CommonDataKeys.EDITOR.getName().equals(dataId) ? editor : null;
    }

    /** Stand-in helper: releases the editor when the shell ends. */
    public void release() {
        EditorFactory.getInstance().releaseEditor(editor);
    }

    public void addCustomKeyListener(KeyListener listener) {
        customKeyListeners.add(listener);
    }

    public TerminalOutputStream getTerminalOutputStream() {
        return (string, userInput) -> send(string);
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        for (KeyListener listener : customKeyListeners) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                listener.keyPressed(e);
            } else if (e.getID() == KeyEvent.KEY_TYPED) {
                listener.keyTyped(e);
            } else {
                listener.keyReleased(e);
            }
        }
        // Only Enter and printable characters typed without Ctrl reach the shell in this stub; the
        // host's terminal also sends Ctrl combinations, arrows and other special keys to the shell
        // as escape sequences.
        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER) {
            send("\r");
        } else if (e.getID() == KeyEvent.KEY_TYPED && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED
                && e.getKeyChar() != '\n' && !e.isControlDown()) {
            send(String.valueOf(e.getKeyChar()));
        }
        super.processKeyEvent(e);
    }

    private void send(String string) {
        try {
            connector.write(string);
        } catch (IOException ignored) {
            // the shell has ended
        }
    }
}
