/*
 * Asks the user for a project file and reports the answer to a callback. chooseFile returns at
 * once; the chooser opens on the UI thread.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.file;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFilePicker {

    private final ChooseByNameDialogFileChooser chooser;

    public ProjectFilePicker(ChooseByNameDialogFileChooser chooser) {
        this.chooser = chooser;
    }

    public void chooseFile(Project project, FilePickerCallback callback) {
        ApplicationManager.getApplication().invokeLater(() -> {
            VirtualFile file = chooser.chooseFile(project);
            if (file != null) {
                callback.onFileChosen(file);
            } else {
                callback.onCancel();
            }
        });
    }

    public interface FilePickerCallback {
        void onFileChosen(VirtualFile file);

        void onCancel();
    }
}
