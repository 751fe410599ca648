// Stand-in for the host API (com.intellij.terminal.JBTerminalPanel): only what the plug-in uses.
package com.intellij.terminal;

import com.jediterm.terminal.TerminalOutputStream;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.model.TerminalTextBuffer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shows a terminal's text and sends the keys typed in it to the shell. */
public class JBTerminalPanel extends JPanel {
    private final List<KeyListener> customKeyListeners = new CopyOnWriteArrayList<>();
    private final TtyConnector connector;

    public JBTerminalPanel(TerminalTextBuffer buffer, TtyConnector connector) {
        super(new BorderLayout());
        this.connector = connector;
        JTextArea view = new JTextArea();
        view.setEditable(false);
        view.setFocusable(false);
        view.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        add(new JScrollPane(view), BorderLayout.CENTER);
        setFocusable(true);
        buffer.addModelListener(() -> SwingUtilities.invokeLater(() -> view.setText(buffer.getScreenLines())));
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
