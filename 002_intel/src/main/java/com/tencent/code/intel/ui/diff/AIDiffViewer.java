/*
 * Wraps a platform two-side diff viewer so its component and toolbar are reused while an extra
 * accept button is added to the diff context. The constructor builds that button and hands it to
 * the wrapped viewer's context, and init then trims the wrapped toolbar. Clicking accept runs the
 * request's callback, then closes the editor tab looked up under DiffUtil.FILE_KEY.
 */
package com.tencent.code.intel.ui.diff;

import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.actions.impl.SetEditorSettingsAction;
import com.intellij.diff.tools.util.base.DiffViewerBase;
import com.intellij.diff.util.DiffUserDataKeysEx;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;
import com.tencent.code.intel.manager.LocaleManager;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AIDiffViewer implements FrameDiffTool.DiffViewer {

    private MyDiffRequest request;
    private DiffViewerBase wrappedViewer;
    private ActionGroup actionGroup;

    public AIDiffViewer(MyDiffRequest request, DiffViewerBase wrappedViewer) {
        this.request = request;
        this.wrappedViewer = wrappedViewer;
        // Registering the wrapped viewer as a child means that disposing this viewer through
        // Disposer also disposes the wrapped one, so the empty dispose below has nothing of its
        // own to clean up.
        Disposer.register(this, wrappedViewer);

        ArrayList<AnAction> aiActions = new ArrayList<>();
        String acceptText = LocaleManager.get("ui.chat.conversation.diff.accept.Text");
        aiActions.add(new ButtonActionBase(acceptText, new JBColor(0x375fad, 0x375fad)) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // The accept callback always runs first. The tab is closed only when the request
                // yields a file under FILE_KEY; with null the callback still runs and the tab
                // stays open.
                request.accept();
                //关闭当前标签页，该操作并没有关闭外部的编辑器，而是关闭了自定义的虚拟文件标签页
                VirtualFile file = request.getUserData(DiffUtil.FILE_KEY);

                if (file != null) {
                    FileEditorManager.getInstance(request.getProject()).closeFile(file);
                }
            }
        });
        actionGroup = new DefaultActionGroup(aiActions);

        // The accept button reaches the diff UI as the context's extra actions under
        // CONTEXT_ACTIONS, not through the toolbar list that init returns.
        wrappedViewer.getContext().putUserData(DiffUserDataKeysEx.CONTEXT_ACTIONS, Collections.singletonList(actionGroup));

    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return wrappedViewer.getComponent();
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        // No component is named for initial focus.
        return null;
    }

    @NotNull
    @Override
    public FrameDiffTool.ToolbarComponents init() {
        FrameDiffTool.ToolbarComponents t = wrappedViewer.init();
        ArrayList<AnAction> newActions = new ArrayList<>();
        // Only editor-settings actions survive; every other toolbar action of the wrapped viewer
        // is dropped. For example, five actions with one SetEditorSettingsAction among them become
        // a list of one.
        for (AnAction action : t.toolbarActions) {
            if (action instanceof SetEditorSettingsAction) {
                newActions.add(action);
            }
        }
        t.toolbarActions = newActions;
        return t;
    }

    @Override
    public void dispose() {

    }

}
