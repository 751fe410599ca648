/*
 * A dialog to pick one file of the project by name: it lists the files changed in the working copy
 * first, and the project files whose names contain the text typed above the list.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.file;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiFile;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Rebuilds the whole list from the model on every edit of the name field, selects the first match,
 * and confirms on a double click.
 */
public class CodeReviewFileChooserDialog extends DialogWrapper {

    private final CodeReviewGotoFileModel model;

    /**
     * Null keeps every file; otherwise a file is listed only when the predicate returns true.
     */
    private final Predicate<PsiFile> filter;

    private final JBTextField nameField = new JBTextField();

    /**
     * Backs fileList; updateList clears and refills it, so it holds only the matches for the
     * current text.
     */
    private final DefaultListModel<PsiFile> files = new DefaultListModel<>();

    private final JBList<PsiFile> fileList = new JBList<>(files);

    /**
     * title, initialFile, fileType and filter may be null: a default title, no file selected at
     * first, files of any type, and no file left out.
     */
    @SuppressWarnings("unchecked")
    public CodeReviewFileChooserDialog(Project project, String title, PsiFile initialFile, FileType fileType,
                                       Predicate<PsiFile> filter, boolean showLibraryContents) {
        super(project);
        this.model = new CodeReviewGotoFileModel(project, fileType, showLibraryContents);
        this.filter = filter;
        setTitle(title != null ? title : "Choose File");
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.setCellRenderer(model.getListCellRenderer());
        fileList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Closes with OK only when a row is selected, so a double click never ends the
                // dialog with no file.
                if (e.getClickCount() == 2 && fileList.getSelectedValue() != null) {
                    close(OK_EXIT_CODE);
                }
            }
        });
        // Any insert, removal or attribute change of the text rebuilds the list at once.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateList();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateList();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateList();
            }
        });
        // With the field still empty every name passes, so the dialog opens listing all files the
        // model gives.
        updateList();
        if (initialFile != null) {
            // Replaces the first-row selection that updateList made and scrolls the file into
            // view.
            fileList.setSelectedValue(initialFile, true);
        }
        // DialogWrapper's init builds the window through createCenterPanel, so the field and list
        // must be set up before it.
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, JBUI.scale(6)));
        panel.add(nameField, BorderLayout.NORTH);
        panel.add(new JBScrollPane(fileList), BorderLayout.CENTER);
        // Both sizes are scaled for the screen, as is the 6-pixel gap between field and list.
        panel.setPreferredSize(JBUI.size(600, 400));
        return panel;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return nameField;
    }

    /**
     * The file chosen, or null when the dialog was cancelled or nothing was selected.
     */
    public PsiFile getSelectedFile() {
        // isOK is true only after an OK exit, so a row left selected on cancel is not returned.
        return isOK() ? fileList.getSelectedValue() : null;
    }

    private void updateList() {
        String pattern = nameField.getText().trim();
        // Matching ignores case: typing "Util" keeps a name such as "commandutils.java".
        String lowerPattern = pattern.toLowerCase(Locale.ROOT);
        // A LinkedHashSet drops a file found under more than one name and keeps the model's order.
        Set<PsiFile> found = new LinkedHashSet<>();
        for (String name : model.getNames(false)) {
            if (!lowerPattern.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(lowerPattern)) {
                continue;
            }
            for (Object element : model.getElementsByName(name, false, pattern)) {
                if (element instanceof PsiFile && (filter == null || filter.test((PsiFile) element))) {
                    found.add((PsiFile) element);
                }
            }
        }
        files.clear();
        found.forEach(files::addElement);
        // Selecting row 0 makes OK take the top match; an empty result leaves nothing selected.
        if (!files.isEmpty()) {
            fileList.setSelectedIndex(0);
        }
    }
}
