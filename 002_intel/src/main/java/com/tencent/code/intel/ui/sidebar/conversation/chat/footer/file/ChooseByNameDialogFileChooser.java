/*
 * Lets the user pick a project file by name in a dialog.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.file;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public class ChooseByNameDialogFileChooser {

    /**
     * Shows the dialog and returns the file chosen, or null when the user cancelled.
     */
    public VirtualFile chooseFile(Project project) {
        CodeReviewFileChooserDialog dialog = new CodeReviewFileChooserDialog(project, null, null, null, null, false);
        dialog.show();
        PsiFile selected = dialog.getSelectedFile();
        return selected != null ? selected.getVirtualFile() : null;
    }
}
