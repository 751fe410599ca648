// Stand-in for the host API (com.intellij.openapi.ui.DialogWrapper): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog: the subclass's center panel above its buttons, in a modal JDialog. With no screen (headless) show()
 * only logs and the dialog counts as cancelled.
 */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private static final Logger LOG = Logger.getInstance(DialogWrapper.class);
    private static final List<DialogWrapper> OPEN = new ArrayList<>();

    public enum IdeModalityType {
        IDE, PROJECT, MODELESS
    }

    private final Project project;
    private final IdeModalityType modalityType;
    private final Action okAction = new DialogWrapperAction("OK") {
        @Override
        protected void doAction(ActionEvent e) {
            doOKAction();
        }
    };
    private final Action cancelAction = new DialogWrapperAction("Cancel") {
        @Override
        protected void doAction(ActionEvent e) {
            doCancelAction();
        }
    };
    private final JPanel root = new JPanel(new BorderLayout());
    private String title = "";
    private Dimension size;
    private JDialog dialog;
    private int exitCode = CANCEL_EXIT_CODE;

    protected DialogWrapper(Project project) {
        this(project, true);
    }

    protected DialogWrapper(Project project, boolean canBeParent) {
        this(project, canBeParent, IdeModalityType.IDE);
    }

    protected DialogWrapper(Project project, boolean canBeParent, IdeModalityType ideModalityType) {
        this.project = project;
        this.modalityType = ideModalityType;
    }

    /** The dialogs shown and not yet closed, oldest first. */
    public static List<DialogWrapper> getOpenDialogs() {
        synchronized (OPEN) {
            return new ArrayList<>(OPEN);
        }
    }

    protected abstract JComponent createCenterPanel();

    /** Builds the content: the center panel and a row of buttons, the left-side actions first. */
    protected void init() {
        root.removeAll();
        JComponent center = createCenterPanel();
        if (center != null) {
            root.add(center, BorderLayout.CENTER);
        }
        JPanel buttons = new JPanel(new BorderLayout());
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Action action : createLeftSideActions()) {
            left.add(new JButton(action));
        }
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (Action action : createActions()) {
            right.add(new JButton(action));
        }
        buttons.add(left, BorderLayout.WEST);
        buttons.add(right, BorderLayout.EAST);
        root.add(buttons, BorderLayout.SOUTH);
    }

    /** The component that gets the focus when the dialog opens; null for the default. */
    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    protected Action[] createLeftSideActions() {
        return new Action[0];
    }

    protected Action getOKAction() {
        return okAction;
    }

    protected Action getCancelAction() {
        return cancelAction;
    }

    protected void setOKButtonText(String text) {
        okAction.putValue(Action.NAME, text);
    }

    protected void setCancelButtonText(String text) {
        cancelAction.putValue(Action.NAME, text);
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        if (dialog != null) {
            dialog.setTitle(this.title);
        }
    }

    public String getTitle() {
        return title;
    }

    public JComponent getContentPanel() {
        return root;
    }

    public Dimension getSize() {
        if (dialog != null) {
            return dialog.getSize();
        }
        return size != null ? new Dimension(size) : root.getPreferredSize();
    }

    public void setSize(int width, int height) {
        size = new Dimension(width, height);
        if (dialog != null) {
            dialog.setSize(size);
        }
    }

    /**
     * Closes with OK whether or not the OK action is enabled; the platform's version closes only
     * when it is enabled.
     */
    protected void doOKAction() {
        close(OK_EXIT_CODE);
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        synchronized (OPEN) {
            OPEN.remove(this);
        }
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    public int getExitCode() {
        return exitCode;
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    /** Shows the dialog; a modal one returns when it is closed. */
    public void show() {
        exitCode = CANCEL_EXIT_CODE;
        if (GraphicsEnvironment.isHeadless()) {
            LOG.info("dialog \"" + title + "\" not shown: no screen");
            return;
        }
        synchronized (OPEN) {
            OPEN.add(this);
        }
        dialog = new JDialog(project == null ? null : WindowManager.getInstance().getFrame(project), title);
        // PROJECT modality gives the same modal dialog as IDE here, blocking every window, where
        // the platform blocks only the project's frame.
        dialog.setModal(modalityType != IdeModalityType.MODELESS);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }

            @Override
            public void windowOpened(WindowEvent e) {
                JComponent focus = getPreferredFocusedComponent();
                if (focus != null) {
                    focus.requestFocusInWindow();
                }
            }
        });
        dialog.setContentPane(root);
        dialog.pack();
        // A size from setSize can only enlarge the packed dialog, never shrink it, unlike the
        // platform, which applies the size as given.
        if (size != null) {
            dialog.setSize(Math.max(size.width, dialog.getWidth()), Math.max(size.height, dialog.getHeight()));
        }
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    /** A dialog button that runs {@link #doAction}. */
    protected abstract class DialogWrapperAction extends AbstractAction {
        protected DialogWrapperAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doAction(e);
        }

        protected abstract void doAction(ActionEvent e);
    }
}
