/*
 * Builds the payload for an editor property change, which has three optional parts: indentation
 * options, selections and visible ranges. Each factory fills exactly one part and leaves the other
 * two null. getVisibleRanges turns the editor's scrolled viewport into a single range of 1-based
 * lines and columns, clamped to the document.
 */
package com.tencent.code.intel.apibridge.extension.extension.textEditors.data;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/**
 * {
 * options: {
 * ...
 * },
 * selections: {
 * ...
 * },
 * visibleRanges: [
 * ...
 * ]
 * }
 */
@Data
public class EditorPropertiesChangeData {

    private ResolvedTextEditorConfiguration options;

    private SelectionChangeEvent selections;

    private List<Range> visibleRanges;

    /**
     * The selection list always holds exactly one Selection built from the four numbers as given.
     * The source is stored as the string form of the change kind's value.
     */
    public static EditorPropertiesChangeData toEditorSelectionChangeData(TextEditorSelectionChangeKind source, int selectionStartLineNumber, int selectionStartColumn, int positionLineNumber, int positionColumn) {
        EditorPropertiesChangeData editorPropertiesChangeData = new EditorPropertiesChangeData();

        SelectionChangeEvent selectionChangeEvent = new SelectionChangeEvent();

        selectionChangeEvent.setSelections(
                List.of(
                        new Selection(
                                selectionStartLineNumber,
                                selectionStartColumn,
                                positionLineNumber,
                                positionColumn
                        )
                )
        );

        selectionChangeEvent.setSource(String.valueOf(source.getValue()));

        editorPropertiesChangeData.setSelections(selectionChangeEvent);

        return editorPropertiesChangeData;
    }

    public static EditorPropertiesChangeData toEditorVisibleRangesChangeData(Editor editor) {
        EditorPropertiesChangeData editorPropertiesChangeData = new EditorPropertiesChangeData();

        editorPropertiesChangeData.setVisibleRanges(getVisibleRanges(editor));

        return editorPropertiesChangeData;
    }

    /**
     * Returns an empty list for a null or disposed editor. Otherwise it returns a list with
     * exactly one range.
     */
    public static List<Range> getVisibleRanges(Editor editor) {
        if (editor == null || editor.isDisposed()) {
            return List.of();
        }

        Document document = editor.getDocument();
        ScrollingModel scrollingModel = editor.getScrollingModel();
        Rectangle visibleArea = scrollingModel.getVisibleArea();

        // 可视行, 一般一组, 预留多组可以
        int minLine = 1;
        int minCol = 1;

        // 兼容空editor
        int maxLine = Math.max(document.getLineCount(), minLine);
        // maxCol is the length of the last line plus one, which is the 1-based column just after
        // its last character. For example, a last line from offset 10 to 13 gives 13 - 10 + 1 = 4.
        // A document with no lines gives maxLine 1 and maxCol 1.
        int maxCol = document.getLineCount() > 0 ? document.getLineEndOffset(maxLine - 1) - document.getLineStartOffset(maxLine - 1) + 1 : minCol;

        // The viewport's top-left and bottom-right pixel corners become 0-based logical positions.
        // The bottom-right one can fall past the last line or column, which is why the values are
        // clamped.
        LogicalPosition startLogicalPos = editor.xyToLogicalPosition(new Point(visibleArea.x, visibleArea.y));
        LogicalPosition endLogicalPos = editor.xyToLogicalPosition(new Point(visibleArea.x + visibleArea.width, visibleArea.y + visibleArea.height));

        // 转起点从1开始
        int startLine = startLogicalPos.line + 1;
        int startCol = startLogicalPos.column + 1;
        int endLine = endLogicalPos.line + 1;
        int endCol = endLogicalPos.column + 1;

        // 一组
        Range[] ranges = {
                new Range(
                        Math.max(startLine, minLine),
                        Math.max(startCol, minCol),
                        Math.min(endLine, maxLine),
                        endCol > maxCol && endLine >= maxLine ? maxCol : endCol
                )
        };

        // Start values are only raised to at least 1, and the end line is capped at maxLine. The
        // end column is capped only when the end reaches or passes the last line. For example,
        // endLine 80 with endCol 120 on a 50-line document whose last line has 9 characters yields
        // end (50, 10).
        return List.of(ranges);
    }

    @Data
    public static class ResolvedTextEditorConfiguration {

        private int tabSize;

        private int indentSize;

        private Object originalIndentSize;

        private boolean insertSpaces;

    }

    @Data
    public static class SelectionChangeEvent {

        private List<Selection> selections;

        private String source;

    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class Selection {

        private int selectionStartLineNumber;

        private int selectionStartColumn;

        private int positionLineNumber;

        private int positionColumn;

    }

    /**
     * getVisibleRanges fills this with 1-based line and column numbers.
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class Range {

        private int startLineNumber;
        private int startColumn;
        private int endLineNumber;
        private int endColumn;

    }

}
