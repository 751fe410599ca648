/*
 * Shows a floating toolbar hint while the mouse is over a completion preview in the editor, and
 * hides it once the mouse moves off. The constructor builds one PopUpPanel, whose listener routes
 * each button to a completion action, and registers this object as a mouse listener on the editor.
 * It also ties this object's lifetime to the inlay through Disposer. mouseMoved uses isOverPreview
 * to decide whether the mouse is over the preview and uses isShowing to keep only one hint open.
 * hideHint clears that flag and closes the hint held by HintUtils.
 */
package com.tencent.code.intel.ui.hintpop;

import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseEventArea;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.util.Disposer;
import com.tencent.code.intel.action.inlay.AcceptCompletionAction;
import com.tencent.code.intel.action.inlay.NextCompletionAction;
import com.tencent.code.intel.action.inlay.PrevCompletionAction;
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

import javax.swing.SwingUtilities;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CompletionPreviewInsertionHint implements Disposable, EditorMouseMotionListener, EditorMouseListener {
    private final Editor editor;
    /**
     * Document offset whose line also counts as part of the preview in isOverPreview.
     */
    private int offset;
    /**
     * True only between a successful show in mouseMoved and the next hideHint call.
     */
    private boolean isShowing = false;
    private PopUpPanel popUpPanel;
    /**
     * Makes dispose remove the editor listeners only once, however often it is called.
     */
    private boolean isDispose;

    /**
     * The panel is created once here and reused for every later show of the hint.
     */
    public CompletionPreviewInsertionHint(Editor editor, Inlay<?> inlay, int offset) {
        this.editor = editor;
        this.offset = offset;
        popUpPanel = createCopilotPopUpPanel(editor);
        editor.addEditorMouseMotionListener(this);
        editor.addEditorMouseListener(this);
        isDispose = false;
        // With the inlay as parent, disposing the inlay runs dispose and detaches both listeners
        // from the editor.
        Disposer.register(inlay, this);
    }


    /**
     * Only delegates to the default, so leaving the editor does not close the hint; closing
     * happens only through mouseMoved or hideHint.
     */
    @Override
    public void mouseExited(@NotNull EditorMouseEvent event) {
        EditorMouseListener.super.mouseExited(event);
    }


    @Override
    public void mouseMoved(@NotNull EditorMouseEvent e) {
        // No hint is shown while there is no solution or while a lookup popup is open in this
        // editor.
        if (CompletionUtils.isEmptySolution()) {
            return;
        }
        if (CopilotLookupManagerListener.hasLookUp(editor)) {
            return;
        }
        MouseEvent mouseEvent = e.getMouseEvent();
        Point point = mouseEvent.getPoint();
        // Moves outside the editing area, such as over the gutter, are ignored and leave any open
        // hint as it is.
        if (e.getArea() != EditorMouseEventArea.EDITING_AREA) {
            return;
        }
        if (!isOverPreview(point)) {
            hideHint();
        } else {
            //確保只顯示一個
            if (isShowing) {
                return;
            }
            CompletionRpcResponse.Completion.Solution solution = CompletionUtils.getSolution();
            if (solution == null) {
                return;
            }
            // Closes whatever hint HintUtils currently holds before the new one is shown.
            hideHint();

            // Counts lines already accepted: with 5 content lines and a remainText of "x\ny", 5 -
            // 2 = 3, so the hint anchors 3 lines below the solution start. split drops trailing
            // empty strings, so a final newline adds no line.
            int partAcceptLine = 0;
            if (!TextUtils.isEmpty(solution.getRemainText()) && !CollectionUtils.isEmpty(solution.getContent())) {
                List<String> lays = Arrays.asList(solution.getRemainText().split("\n"));
                partAcceptLine =
                        solution.getContent().size() - lays.size();
            }

            try {
                // Without this bounds check, getLineStartOffset would fail when the target line
                // lies past the end of the document.
                if (editor.getDocument().getLineCount() <= solution.getStart().getLine() + partAcceptLine) {
                    return;
                }
                int lineStart = editor.getDocument().getLineStartOffset(solution.getStart().getLine() + partAcceptLine);
                // Adds the solution's start character to the line start and converts the result to
                // pixel coordinates that anchor the hint.
                Point newPoint = editor.offsetToXY(lineStart + solution.getStart().getCharacter());
                // Refreshes the index label and arrow states, then reapplies the look and feel so
                // the reused panel matches the current theme.
                popUpPanel.updateDisplay();
                SwingUtilities.updateComponentTreeUI(popUpPanel);
                HintUtils.createAndShowHint(newPoint, editor.getContentComponent(), popUpPanel);
                isShowing = true;
            } catch (Exception e2) {
                LogManager.warn(GFCopilotService.class, "show hint error:" + e2);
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


    private boolean isOverPreview(Point p) {
        List<Inlay<?>> inlays = InlayService.getInstance().getAllInlays();
        if (!CollectionUtils.isEmpty(inlays)) {
            for (Inlay<?> inlay : inlays) {
                if (inlay != null && inlay.getBounds() != null && inlay.getBounds().contains(p)) {
                    return true;
                }
            }
        }


        int maxOffset = editor.getDocument().getTextLength();
        // An offset past the end of the document, for example after text was deleted, means no
        // line test is possible.
        if (offset > maxOffset) {
            return false;
        }
        int lineNumber = editor.getDocument().getLineNumber(offset);
        @NotNull LogicalPosition position = editor.xyToLogicalPosition(p);
        int mouseLine = position.line;

        return mouseLine == lineNumber;
    }

    /**
     * Also closes any hint HintUtils holds from another source, because that state is shared.
     */
    public void hideHint() {
        isShowing = false;
        HintUtils.hideHint();
    }


    private static PopUpPanel createCopilotPopUpPanel(@NotNull Editor editor) {
        // The data context is captured once, when the panel is created, and reused by the next,
        // previous, esc and accept callbacks.
        DataContext dataContext = DataManager.getInstance().getDataContext(editor.getComponent());
        PopUpPanel panel = new PopUpPanel(editor.getProject());
        panel.setBackground(ColorUtils.getBackgroundColor());
        panel.setActionListener(new PopUpPanel.ActionListener() {
            @Override
            public void next() {
                ShortCutUtils.performAnAction(new NextCompletionAction(), dataContext);
            }

            @Override
            public void previous() {
                ShortCutUtils.performAnAction(new PrevCompletionAction(), dataContext);
            }

            @Override
            public void line() {
                GFCopilotService.getInstance().acceptByLine(editor);
            }

            @Override
            public void word() {
                GFCopilotService.getInstance().acceptByWord(editor);
            }

            @Override
            public void esc() {
                // Runs the editor's Escape handler instead of a completion-specific action.
                ShortCutUtils.performActionHandler("EditorEscape", editor, dataContext);
            }

            @Override
            public void accept() {
                ShortCutUtils.performAnAction(new AcceptCompletionAction(), dataContext);
            }


            @Override
            public void feedback(boolean good) {
                CopilotToolWindowFactory.openFeedback(editor.getProject(), false, good, true);
            }
        });
        return panel;
    }
}
