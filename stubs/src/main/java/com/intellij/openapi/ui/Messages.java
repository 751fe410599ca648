// Stand-in for the host API (com.intellij.openapi.ui.Messages): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.GraphicsEnvironment;

/**
 * Message boxes over JOptionPane. With no screen (headless) the message is printed ("[message] title: text") and
 * the box counts as closed without a choice.
 */
public class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    /**
     * These are the look and feel's option-pane icons, where the platform gives its own icons;
     * each is null if the look and feel defines none.
     */
    public static Icon getErrorIcon() {
        return UIManager.getIcon("OptionPane.errorIcon");
    }

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

    public static Icon getInformationIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }

    private static boolean headless(String title, String message) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println("[message] " + title + ": " + message);
            return true;
        }
        return false;
    }

    private static Component parent(Project project) {
        return project == null ? null : WindowManager.getInstance().getFrame(project);
    }

    public static void showMessageDialog(Project project, String message, String title, Icon icon) {
        showDialog(project, message, title, new String[]{"OK"}, 0, icon);
    }

    public static void showMessageDialog(String message, String title, Icon icon) {
        showMessageDialog((Project) null, message, title, icon);
    }

    public static void showInfoMessage(String message, String title) {
        showMessageDialog(message, title, getInformationIcon());
    }

    public static void showWarningDialog(Project project, String message, String title) {
        showMessageDialog(project, message, title, getWarningIcon());
    }

    /** Returns the index of the option chosen, or -1 when the box is closed without a choice. */
    public static int showDialog(Project project, String message, String title, String[] options, int defaultOptionIndex,
                                 Icon icon) {
        if (headless(title, message)) {
            return -1;
        }
        return JOptionPane.showOptionDialog(parent(project), message, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, icon, options, options.length == 0 ? null : options[defaultOptionIndex]);
    }

    public static int showDialog(String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
        return showDialog(null, message, title, options, defaultOptionIndex, icon);
    }

    /** Returns {@link #YES} or {@link #NO}. */
    public static int showYesNoDialog(String message, String title, String yesText, String noText, Icon icon) {
        int choice = showDialog(message, title, new String[]{yesText, noText}, 0, icon);
        return choice == 0 ? YES : NO;
    }

    /** Returns the text entered, or null when cancelled. */
    public static String showInputDialog(Project project, String message, String title, Icon icon) {
        if (headless(title, message)) {
            return null;
        }
        Object value = JOptionPane.showInputDialog(parent(project), message, title, JOptionPane.QUESTION_MESSAGE, icon,
                null, null);
        return value == null ? null : value.toString();
    }
}
