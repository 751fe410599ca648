/*
 * Opens an editor tab comparing original and suggested content. It wraps both in a MyDiffRequest
 * with localized titles, puts it in a single-request chain inside a diff virtual file, and opens
 * that file in the project's editor. The file is stored in its own user data under FILE_KEY for
 * the accept action to use.
 */
package com.tencent.code.intel.ui.diff;

import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.tencent.code.intel.manager.LocaleManager;

public class DiffUtil {

    /**
     * Key for the diff file's reference to itself; AIDiffViewer's accept action looks up the same
     * key to find the tab it must close.
     */
    public static final Key<ChainDiffVirtualFile> FILE_KEY = Key.create("diffFile");

    /**
     * 显示diff窗口
     *
     * @param project
     * @param original  原本的代码
     * @param suggested 建议的代码
     * @param accept    点击接受时的回调操作
     */
    public static void showDiff(Project project, DiffContent original, DiffContent suggested, Runnable accept) {
        MyDiffRequest request = new MyDiffRequest(project, accept, LocaleManager.get("ui.chat.code.diff.title"), original, suggested, LocaleManager.get("ui.chat.code.diff.original.title"), LocaleManager.get("ui.chat.code.diff.suggested.title"));
        SimpleDiffRequestChain diffRequestChain = new SimpleDiffRequestChain(request);
        // The chain holds exactly one request, so the tab shows just this diff.
        ChainDiffVirtualFile testFile = new ChainDiffVirtualFile(diffRequestChain, "temp");
        testFile.putUserData(FILE_KEY, testFile);

        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        // Passing true asks the editor manager to focus the newly opened tab.
        fileEditorManager.openFile(testFile, true);
    }

}
