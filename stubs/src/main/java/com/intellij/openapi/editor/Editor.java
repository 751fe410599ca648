// Stand-in for the host API (com.intellij.openapi.editor.Editor): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;
import java.awt.Point;
import java.awt.geom.Point2D;

public interface Editor extends UserDataHolder {
    Document getDocument();

    Project getProject();

    CaretModel getCaretModel();

    SelectionModel getSelectionModel();

    ScrollingModel getScrollingModel();

    MarkupModel getMarkupModel();

    InlayModel getInlayModel();

    EditorSettings getSettings();

    EditorColorsScheme getColorsScheme();

    EditorKind getEditorKind();

    boolean isDisposed();

    boolean isViewer();

    boolean isOneLineMode();

    JComponent getComponent();

    JComponent getContentComponent();

    int getLineHeight();

    LogicalPosition offsetToLogicalPosition(int offset);

    int logicalPositionToOffset(LogicalPosition position);

    VisualPosition offsetToVisualPosition(int offset);

    LogicalPosition visualToLogicalPosition(VisualPosition position);

    Point logicalPositionToXY(LogicalPosition position);

    Point visualPositionToXY(VisualPosition position);

    Point offsetToXY(int offset);

    /**
     * This gives only whole pixels from offsetToXY, while the host can give fractional
     * coordinates.
     */
    default Point2D offsetToPoint2D(int offset) {
        return offsetToXY(offset);
    }

    LogicalPosition xyToLogicalPosition(Point point);

    VisualPosition xyToVisualPosition(Point2D point);

    /**
     * This is plain division by line height, so block inlays are not counted, unlike the host's
     * editor.
     */
    default int yToVisualLine(int y) {
        return Math.max(0, y / getLineHeight());
    }

    void addEditorMouseListener(EditorMouseListener listener);

    void removeEditorMouseListener(EditorMouseListener listener);

    void addEditorMouseMotionListener(EditorMouseMotionListener listener);

    void removeEditorMouseMotionListener(EditorMouseMotionListener listener);
}
