/*
 * The plug-in's log window: every line logged to the console by LogManager is kept in one text
 * area, which openWindow shows in a frame of its own.
 */
package com.tencent.code.intel.ui.sidebar;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.tencent.code.intel.manager.LocaleManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class CopilotDebugWindow {

    private static final JTextArea CONSOLE = new JTextArea();

    private static JFrame frame;

    /**
     * Shows the window, creating it on first use, and brings it to the front.
     */
    public static void openWindow(Project project) {
        SwingUtilities.invokeLater(() -> {
            if (frame == null) {
                CONSOLE.setEditable(false);
                frame = new JFrame();
                frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                frame.add(new JBScrollPane(CONSOLE));
                frame.setSize(900, 500);
            }
            frame.setTitle(LocaleManager.get("debug") + " - " + project.getName());
            frame.setVisible(true);
            frame.toFront();
        });
    }

    /**
     * Appends one line with time and level, for example "[14:05:09.120][INFO] started".
     */
    public static void print(String text, Level level) {
        String line = "[" + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + "][" + level.getName() + "] " + text + "\n";
        SwingUtilities.invokeLater(() -> {
            CONSOLE.append(line);
            CONSOLE.setCaretPosition(CONSOLE.getDocument().getLength());
        });
    }
}
