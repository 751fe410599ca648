package com.tencent.code.intel.ui.hintpop;

import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseEventArea;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.apibridge.util.FusionActionUtils;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.listener.CopilotLookupManagerListener;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.HintUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Optional;

import javax.swing.SwingUtilities;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CompletionPreviewInsertionHint implements Disposable, EditorMouseMotionListener, EditorMouseListener {
    private final Editor editor;
    private int offset;
    private boolean isShowing = false;
    private PopUpPanel popUpPanel;
    private boolean isDispose;

    public CompletionPreviewInsertionHint(Editor editor, Inlay<?> inlay, int offset) {
        this.editor = editor;
        this.offset = offset;
        popUpPanel = createCopilotPopUpPanel(editor);
        editor.addEditorMouseMotionListener(this);
        editor.addEditorMouseListener(this);
        isDispose = false;
        Disposer.register(inlay, this);
    }

    @Override
    public void mouseExited(@NotNull EditorMouseEvent event) {
        EditorMouseListener.super.mouseExited(event);
    }

    public void mouseMoved(@NotNull EditorMouseEvent e) {
        String remainText = ExtHostLanguageFeatures.remainText.get(editor.getProject());
        if (TextUtils.isEmpty(remainText)) {
            return;
        }

        if(CopilotLookupManagerListener.hasLookUp(editor)) {
            return;
        }

        MouseEvent mouseEvent = e.getMouseEvent();
        Point point = mouseEvent.getPoint();
        if (e.getArea() != EditorMouseEventArea.EDITING_AREA) {
            return;
        }

        if(!canShow(point)) {
            hideHint();
        } else {
            if (isShowing) {
                return;
            }

            if (!TextUtils.isEmpty(remainText)) {
                hideHint();
                try {
                    Point newPoint = editor.offsetToXY(offset);
                    popUpPanel.updateDisplay();
                    SwingUtilities.updateComponentTreeUI(popUpPanel);
                    HintUtils.createAndShowHint(newPoint, editor.getContentComponent(), popUpPanel);
                    isShowing = true;
                } catch (Exception ex) {
                    LogManager.warn(CompletionPreviewInsertionHint.class, "show hint error:" + ex);
                }
            }
        }
    }

    @Override
    public void dispose() {
        if (!isDispose) {
            editor.removeEditorMouseMotionListener(this);
            editor.removeEditorMouseListener(this);
        }
        isDispose = true;
    }

    private boolean canShow(Point p) {
        // 先看是否有preview详情，若有，则展示
        List<Inlay<?>> inlays = InlayService.getInstance().getAllInlays();
        if (CollectionUtils.isEmpty(inlays)) {
            return false;
        }
        boolean isInPreview =  inlays.stream().anyMatch(inlay -> Optional.ofNullable(inlay)
                .map(Inlay::getBounds)
                .filter(bounds -> bounds.contains(p))
                .isPresent());
        if (isInPreview) {
            return true;
        }

        // 否则，若在当前展示当前行兜底
        int maxOffset = editor.getDocument().getTextLength();
        if (offset > maxOffset) {
            return false;
        }
        int lineNumber = editor.getDocument().getLineNumber(offset);
        int mouseLine = editor.xyToLogicalPosition(p).line;
        return mouseLine == lineNumber;
    }

    public void hideHint() {
        isShowing = false;
        HintUtils.hideHint();
    }

    private static PopUpPanel createCopilotPopUpPanel(@NotNull Editor editor) {
        DataContext dataContext = DataManager.getInstance().getDataContext(editor.getComponent());
        PopUpPanel panel = new PopUpPanel(editor.getProject());
        panel.setBackground(ColorUtils.getBackgroundColor());
        panel.setActionListener(new PopUpPanel.ActionListener() {
            @Override
            public void next() {

            }

            @Override
            public void previous() {

            }

            @Override
            public void line() {
                if (editor == null) {
                    return;
                }
                if (editor.getProject() == null) {
                    return;
                }

                Project project = editor.getProject();
                String actionId = FusionActionUtils.getInternalActionId(project, "codingcopilot.completions.accept.line");
                FusionActionUtils.shortCutPerformAction(actionId, dataContext);
            }

            @Override
            public void word() {
                if (editor == null) {
                    return;
                }
                if (editor.getProject() == null) {
                    return;
                }

                Project project = editor.getProject();
                String actionId = FusionActionUtils.getInternalActionId(project, "codingcopilot.completions.accept.word");
                FusionActionUtils.shortCutPerformAction(actionId, dataContext);
            }

            @Override
            public void esc() {
                ShortCutUtils.performActionHandler("EditorEscape", editor, dataContext);
            }

            @Override
            public void accept() {
                if (editor == null) {
                    return;
                }
                if (editor.getProject() == null) {
                    return;
                }

                Project project = editor.getProject();
                String actionId = FusionActionUtils.getInternalActionId(project, "codingcopilot.completions.accept.all");
                FusionActionUtils.shortCutPerformAction(actionId, dataContext);
            }

            @Override
            public void feedback(boolean good) {

            }
        });
        return panel;
    }
}
