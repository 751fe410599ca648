/*
 * Unit-test menu action. It supplies BaseRightAction with the unit_testing_prompt, the UNIT type
 * and the TESTS slash command. When the product enables unit-test generation and the file is a Go
 * file that is not a test, it skips the chat. Instead it asks UnitTestService to generate tests
 * for the selected line range, then opens the panel of tests waiting to be adopted.
 */
package com.tencent.code.intel.action.chat;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.common.CodeSlashType;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;

public class RightUniTestAction extends BaseRightAction {

    @Override
    public String getPrompt() {
        return LocaleManager.get("unit_testing_prompt");
    }

    @Override
    public String getCodeActionType() {
        return CodeActionType.UNIT.getName();
    }
    
    @Override
    public String getSlashCommand() {
        return CodeSlashType.TESTS.getName();
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // With generation disabled, every file goes through the base chat flow.
        if (!ProductService.getInstance().isUnitTestGenerateEnabled()) {
            super.actionPerformed(e);
            return;
        }

        VirtualFile otherFile = e.getData(CommonDataKeys.VIRTUAL_FILE);
        String fileName = otherFile == null ? "" : otherFile.getPath();
        // Only Go sources that are not tests reach the generator: handler.go does, while main.py
        // and handler_test.go fall back to chat.
        if (!fileName.endsWith(".go")) {
            super.actionPerformed(e);
            return;
        }
        if (fileName.endsWith("_test.go")) {
            super.actionPerformed(e);
            return;
        }
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        Project project = e.getProject();
        // A missing editor, project or project directory ends the action silently, without the chat fallback.
        if (editor == null || project == null || ProjectUtil.guessProjectDir(project) == null) {
            return;
        }
        final SelectionModel selectionModel = editor.getSelectionModel();
        int selectionStart = selectionModel.getSelectionStart();
        int selectionEnd = selectionModel.getSelectionEnd();
        int startLine = editor.offsetToLogicalPosition(selectionStart).line;
        int endLine = editor.offsetToLogicalPosition(selectionEnd).line;
        final String projectPath = ProjectUtil.guessProjectDir(project).getPath();
        UnitTestService.generateUtForFile(projectPath, fileName, startLine, endLine, "manualGenBySnippet");

        //点击选中内容后默认弹出ut面板
        UnitTestService.openUnitTestToBeAdoptedPanel(project);
    }
}
