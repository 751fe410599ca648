/*
 * Shows a floating AI review-comment hint when the mouse rests over an editor line that has a
 * stored comment. The constructor registers the object as a mouse, mouse-motion and visible-area
 * listener. Each move inside the text area hides any hint and restarts a 500 ms java.util.Timer,
 * whose task hops to the Swing event thread to run showHintIfNeeded. That method looks up the
 * comment for the line under lastMousePoint in AICRCommentsPersistState, builds a
 * CodeReviewPopUpPanel and shows it just above the comment's start line. Scrolling or leaving the
 * text area clears the hint, and dispose unregisters all three listeners.
 */
package com.tencent.code.intel.ui.hintpop.cr;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseEventArea;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.tencent.code.intel.bean.item.CodeReviewComment;
import com.tencent.code.intel.listener.CopilotLookupManagerListener;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AICRCommentsPersistState;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.HintUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * 代码检视气泡监听器
 */
@Deprecated
public class CodeReviewCommentHintListener implements Disposable, EditorMouseMotionListener, EditorMouseListener, VisibleAreaListener {
    private final Editor editor;
    /**
     * True from the moment a hint is shown until hideHint runs; showHintIfNeeded builds no second
     * popup while it is set.
     */
    private boolean isShowing = false;
    /**
     * Read by the timer callback so that a task firing after dispose does nothing.
     */
    private boolean isDisposed;
    /**
     * Replaced on every reset, because a cancelled java.util.Timer drops its scheduled tasks and
     * cannot schedule new ones.
     */
    private Timer hoverTimer;
    /**
     * Pixel point in the editor's content component, written by mouseMoved and read later by the
     * timer callback; null until the first move.
     */
    private Point lastMousePoint;

    /**
     * The listeners stay registered on the editor until dispose is called.
     */
    public CodeReviewCommentHintListener(Editor editor) {
        this.editor = editor;
        editor.addEditorMouseMotionListener(this);
        editor.addEditorMouseListener(this);
        editor.getScrollingModel().addVisibleAreaListener(this);
        isDisposed = false;
        hoverTimer = new Timer();
    }

    @Override
    public void mouseExited(@NotNull EditorMouseEvent event) {
        EditorMouseListener.super.mouseExited(event);
        hoverTimer.cancel();
        hideHint();
    }

    @Override
    public void mouseMoved(@NotNull EditorMouseEvent e) {
        // While hasLookUp reports a lookup for this editor, the move is ignored entirely:
        // lastMousePoint is not updated and no timer is started, so no hint can cover the lookup.
        if (CopilotLookupManagerListener.hasLookUp(editor)) {
            return;
        }
        lastMousePoint = e.getMouseEvent().getPoint();
        // Over the gutter or any other non-text area the hint is hidden and no timer is armed.
        if (e.getArea() != EditorMouseEventArea.EDITING_AREA) {
            hoverTimer.cancel();
            hideHint();
            return;
        }
        // Hiding on every move acts as a debounce: the hint vanishes as soon as the mouse moves
        // and returns only after 500 ms without movement.
        hideHint();
        resetHoverTimer();
    }

    private boolean isTextCursor(MouseEvent e) {
        return e.getComponent().getCursor().getType() == Cursor.TEXT_CURSOR;
    }

    private void resetHoverTimer() {
        hoverTimer.cancel(); // 重置计时器
        hoverTimer = new Timer(); // 重新创建计时器
        hoverTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread; invokeLater moves the
                // editor coordinate conversion and all Swing work onto the event dispatch thread.
                SwingUtilities.invokeLater(() -> showHintIfNeeded());
            }
        }, 500); // 设置悬停时间阈值，单位为毫秒
    }

    private void showHintIfNeeded() {
        // Covers a timer that fires before any move was recorded or after dispose.
        if (lastMousePoint == null || isDisposed) {
            return;
        }
        CodeReviewComment codeReviewComment = mouseTouchComment(lastMousePoint);
        if (codeReviewComment == null) {
            hideHint(); // 鼠标所在行没有评论时，隐藏 Hint
            return;
        }
        // The popup is built only when none is showing; a move resets isShowing through hideHint
        // first.
        if (!isShowing) {
            // 先隐藏已有的 Hint
            HintUtils.hideHint();
            // 创建一个自定义组件作为 Hint 内容
            CodeReviewPopUpPanel popUpPanel = createCopilotPopUpPanel(editor, codeReviewComment);
            // Applies the current look and feel to the new panel before its preferred size is
            // measured for placement.
            SwingUtilities.updateComponentTreeUI(popUpPanel);
            Point hintPosition = getHintPosition(codeReviewComment, popUpPanel);
            HintUtils.createAndShowCRHint(hintPosition, editor.getContentComponent(), popUpPanel);
            isShowing = true; // 更新显示状态
        }
    }

    @NotNull
    private Point getHintPosition(CodeReviewComment codeReviewComment, CodeReviewPopUpPanel popUpPanel) {
        // 获取提示 背景位置坐标
        Point cursorPosition = lastMousePoint;
        // x follows the pointer, while y comes from the top of the comment's start line at column
        // 0. For example, a start line whose top is at y=400 and a panel 180 px tall give a hint
        // at (mouseX, 220), its bottom edge on that line.
        LogicalPosition startLogicalPosition = new LogicalPosition(codeReviewComment.getResult().getStartLine(), 0);
        int cursorX = cursorPosition.x;
        int startLineY = editor.logicalPositionToXY(startLogicalPosition).y;

        // 背景高度
        Dimension popUpSize = popUpPanel.getPreferredSize();
        int popUpHeight = popUpSize.height;

        Point hintPosition = new Point(cursorX, startLineY - popUpHeight); // 提示位置调整到评论起始行上方
        return hintPosition;
    }

    @Override
    public void visibleAreaChanged(@NotNull VisibleAreaEvent e) {
        // Scrolling would leave the hint pinned over the wrong text, so it is removed.
        hideHint(); // 当编辑器内容被滚动时，隐藏 Hint
    }

    @Override
    public void dispose() {
        // Removal runs only once, so a repeated dispose call does nothing more.
        if (!isDisposed) {
            editor.removeEditorMouseMotionListener(this);
            editor.removeEditorMouseListener(this);
            editor.getScrollingModel().removeVisibleAreaListener(this);
            hoverTimer.cancel();
        }
        isDisposed = true;
    }

    private CodeReviewComment mouseTouchComment(Point p) {
        //获取鼠标当前位置对应的逻辑位置（行号和列号）。
        int mouseLine = editor.xyToLogicalPosition(p).line;
        // With no file URL for the editor there is nothing to look up, so no hint is shown.
        String fileUrl = CopilotEditorUtils.getFileUrlByEditor(editor);
        if (fileUrl == null) {
            return null;
        }
        // Returns the stored comment for this file and logical line, or null when there is none.
        return AICRCommentsPersistState.getInstance().getCommentByLine(fileUrl, mouseLine);
    }

    /**
     * Also called from showHintIfNeeded when the hovered line has no comment.
     */
    public void hideHint() {
        isShowing = false; // 更新显示状态
        HintUtils.hideHint();
    }

    @Deprecated
    private CodeReviewPopUpPanel createCopilotPopUpPanel(@NotNull Editor editor, CodeReviewComment codeReviewComment) {
        // The panel gets the hint background color before its listener is attached.
        CodeReviewPopUpPanel panel = new CodeReviewPopUpPanel(codeReviewComment);
        panel.setBackground(ColorUtils.getBackgroundColor());
        panel.setActionListener(new CodeReviewPopUpPanel.ActionListener() {
            @Override
            public void fix(CodeReviewComment codeReviewData) {
            }

            @Override
            public void feedback(CodeReviewComment codeReviewComment, boolean isUp) {
            }
        });
        return panel;
    }

}
