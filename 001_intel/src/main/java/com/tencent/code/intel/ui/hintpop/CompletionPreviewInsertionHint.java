/*
 * Shows a floating action bar above an inline completion preview while the mouse is over the
 * preview inlay or over the line the preview is anchored to. The constructor registers the
 * instance as a mouse and mouse-motion listener on the editor. It also ties the instance's
 * lifetime to the inlay through Disposer, so disposing the inlay removes both listeners. On each
 * move, mouseMoved asks canShow whether to show or hide the bar. The bar is placed at the stored
 * offset, or in lsp mode at the current solution's start, moved down past lines already accepted.
 * The panel's buttons go either to plugin actions and GFCopilotService (lsp) or to action ids
 * resolved through FusionActionUtils.
 */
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
import com.tencent.code.intel.action.inlay.AcceptCompletionAction;
import com.tencent.code.intel.action.inlay.NextCompletionAction;
import com.tencent.code.intel.action.inlay.PrevCompletionAction;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.apibridge.util.FusionActionUtils;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.listener.CopilotLookupManagerListener;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CompletionUtils;
import com.tencent.code.intel.util.HintUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.SwingUtilities;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CompletionPreviewInsertionHint implements Disposable, EditorMouseMotionListener, EditorMouseListener {
    private final Editor editor;
    private int offset;
    /**
     * Set after the hint is shown and cleared by hideHint, so repeated mouse moves inside the
     * preview do not rebuild the hint each time.
     */
    private boolean isShowing = false;
    /**
     * Built once in the constructor and reused for every show; mouseMoved refreshes it with
     * updateDisplay before each display.
     */
    private PopUpPanel popUpPanel;
    /**
     * Lets dispose remove the editor listeners only once, even if it is called again.
     */
    private boolean isDispose;
    // 语言服务补全：按补全结果定位并调用插件自身的动作
    private final boolean lsp;

    /**
     * Uses non-lsp mode, so the hint anchors at offset and only appears while remainText for the
     * project is non-empty.
     */
    public CompletionPreviewInsertionHint(Editor editor, Inlay<?> inlay, int offset) {
        this(editor, inlay, offset, false);
    }

    public CompletionPreviewInsertionHint(Editor editor, Inlay<?> inlay, int offset, boolean lsp) {
        this.editor = editor;
        this.offset = offset;
        this.lsp = lsp;
        // The panel is created before the listeners are added, so mouseMoved never sees a null
        // panel.
        popUpPanel = createCopilotPopUpPanel(editor, lsp);
        editor.addEditorMouseMotionListener(this);
        editor.addEditorMouseListener(this);
        isDispose = false;
        // When the inlay is disposed, dispose runs and detaches the listeners; without this the
        // editor would keep calling a hint whose preview is gone.
        Disposer.register(inlay, this);
    }

    @Override
    public void mouseExited(@NotNull EditorMouseEvent event) {
        EditorMouseListener.super.mouseExited(event);
    }

    public void mouseMoved(@NotNull EditorMouseEvent e) {
        // In lsp mode remainText is not read; the emptiness check uses
        // CompletionUtils.isEmptySolution instead.
        String remainText = lsp ? null : ExtHostLanguageFeatures.remainText.get(editor.getProject());
        if (lsp ? CompletionUtils.isEmptySolution() : TextUtils.isEmpty(remainText)) {
            return;
        }

        // While a lookup list is open in this editor, moves are ignored entirely, neither showing
        // nor hiding the hint.
        if(CopilotLookupManagerListener.hasLookUp(editor)) {
            return;
        }

        MouseEvent mouseEvent = e.getMouseEvent();
        Point point = mouseEvent.getPoint();
        // Moves outside the editing area, such as over the gutter, return before canShow, so a
        // shown hint stays up.
        if (e.getArea() != EditorMouseEventArea.EDITING_AREA) {
            return;
        }

        if(!canShow(point)) {
            hideHint();
        } else {
            // Already visible: keep the current hint rather than recreating it on every pixel of
            // movement.
            if (isShowing) {
                return;
            }

            if (lsp || !TextUtils.isEmpty(remainText)) {
                // Clears any hint HintUtils currently holds before creating the new one.
                hideHint();
                try {
                    // A null point, meaning no solution or a target line beyond the document,
                    // shows nothing and leaves isShowing false, so the next move tries again.
                    Point newPoint = lsp ? getSolutionPoint() : editor.offsetToXY(offset);
                    if (newPoint == null) {
                        return;
                    }
                    popUpPanel.updateDisplay();
                    // Reapplies the current look and feel to the reused panel, so a theme change
                    // since it was built is picked up.
                    SwingUtilities.updateComponentTreeUI(popUpPanel);
                    HintUtils.createAndShowHint(newPoint, editor.getContentComponent(), popUpPanel);
                    isShowing = true;
                } catch (Exception ex) {
                    // Failures are only logged; isShowing stays false, so a later move retries.
                    LogManager.warn(CompletionPreviewInsertionHint.class, "show hint error:" + ex);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Listener removal happens on the first call only; later calls just keep the flag true.
        if (!isDispose) {
            editor.removeEditorMouseMotionListener(this);
            editor.removeEditorMouseListener(this);
        }
        isDispose = true;
    }

    /**
     * True when the point lies inside the bounds of any inlay InlayService reports, not only this
     * hint's inlay; null inlays or null bounds are skipped by the Optional chain. Otherwise true
     * only when the mouse's logical line equals the line containing offset.
     */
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
        // The stored offset can lie beyond the current text after edits; this keeps getLineNumber
        // limited to offsets up to the document length.
        if (offset > maxOffset) {
            return false;
        }
        int lineNumber = editor.getDocument().getLineNumber(offset);
        int mouseLine = editor.xyToLogicalPosition(p).line;
        return mouseLine == lineNumber;
    }

    private Point getSolutionPoint() {
        CompletionRpcResponse.Completion.Solution solution = CompletionUtils.getSolution();
        if (solution == null) {
            return null;
        }
        int partAcceptLine = 0;
        if (!TextUtils.isEmpty(solution.getRemainText()) && !CollectionUtils.isEmpty(solution.getContent())) {
            List<String> lays = Arrays.asList(solution.getRemainText().split("\n"));
            partAcceptLine = solution.getContent().size() - lays.size();
        }
        // A target line at or past the line count yields null instead of an out-of-range line
        // lookup.
        if (editor.getDocument().getLineCount() <= solution.getStart().getLine() + partAcceptLine) {
            return null;
        }
        int lineStart = editor.getDocument().getLineStartOffset(solution.getStart().getLine() + partAcceptLine);
        // The solution's start character is used as the column on the shifted line as well.
        return editor.offsetToXY(lineStart + solution.getStart().getCharacter());
    }

    public void hideHint() {
        // Resetting the flag first lets the next qualifying mouse move show the hint again.
        isShowing = false;
        HintUtils.hideHint();
    }

    private static PopUpPanel createCopilotPopUpPanel(@NotNull Editor editor, boolean lsp) {
        // The data context is taken once from the editor component and reused for every button
        // action of this panel.
        DataContext dataContext = DataManager.getInstance().getDataContext(editor.getComponent());
        PopUpPanel panel = new PopUpPanel(editor.getProject(), lsp);
        panel.setBackground(ColorUtils.getBackgroundColor());
        panel.setActionListener(new PopUpPanel.ActionListener() {
            @Override
            public void next() {
                // Arrow navigation only acts in lsp mode; PopUpPanel also adds the arrow buttons
                // only in that mode.
                if (lsp) {
                    ShortCutUtils.performAnAction(new NextCompletionAction(), dataContext);
                }
            }

            @Override
            public void previous() {
                if (lsp) {
                    ShortCutUtils.performAnAction(new PrevCompletionAction(), dataContext);
                }
            }

            @Override
            public void line() {
                // lsp mode accepts through the service directly; otherwise the internal action id
                // is resolved for the project and run with the captured data context.
                if (lsp) {
                    GFCopilotService.getInstance().acceptByLine(editor);
                    return;
                }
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
                if (lsp) {
                    GFCopilotService.getInstance().acceptByWord(editor);
                    return;
                }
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
                // Escape goes through the editor's own escape handler in both modes.
                ShortCutUtils.performActionHandler("EditorEscape", editor, dataContext);
            }

            @Override
            public void accept() {
                if (lsp) {
                    ShortCutUtils.performAnAction(new AcceptCompletionAction(), dataContext);
                    return;
                }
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
                // Feedback only opens in lsp mode, the only mode where PopUpPanel adds the thumbs
                // buttons.
                if (lsp) {
                    CopilotToolWindowFactory.openFeedback(editor.getProject(), false, good, true);
                }
            }
        });
        return panel;
    }
}
