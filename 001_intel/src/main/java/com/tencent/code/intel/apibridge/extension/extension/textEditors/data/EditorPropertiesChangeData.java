/*
 * Builds the editor property change payload, and each factory fills only one part, leaving the
 * others null. toEditorSelectionChangeData wraps one selection with its source string.
 * toEditorVisibleRangesChangeData turns the viewport into one clamped, 1-based range through
 * getVisibleRanges. Lombok's @Data supplies accessors, equals, hashCode and toString here and in
 * the nested types.
 */
package com.tencent.code.intel.apibridge.extension.extension.textEditors.data;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import lombok.Data;

@Data
public class EditorPropertiesChangeData {

    /**
     * Neither factory sets options, so it stays null in the payloads built here.
     */
    private ResolvedTextEditorConfiguration options;

    private SelectionChangeEvent selections;

    private List<Range> visibleRanges;


    public static EditorPropertiesChangeData toEditorSelectionChangeData(TextEditorSelectionChangeKind source,
                                                                         int selectionStartLineNumber,
                                                                         int selectionStartColumn,
                                                                         int positionLineNumber,
                                                                         int positionColumn
    ) {
        EditorPropertiesChangeData editorPropertiesChangeData = new EditorPropertiesChangeData();
        SelectionChangeEvent selectionChangeEvent = new SelectionChangeEvent();
        // The event holds exactly one selection, whose anchor and active fields come straight from
        // the caller's 1-based numbers.
        selectionChangeEvent.setSelections(List.of(new Selection(selectionStartLineNumber, selectionStartColumn, positionLineNumber, positionColumn)));
        // The source is the enum's string, such as keyboard or code.jump, not the constant name.
        selectionChangeEvent.setSource(source.getValue());
        editorPropertiesChangeData.setSelections(selectionChangeEvent);
        return editorPropertiesChangeData;
    }


    public static EditorPropertiesChangeData toEditorVisibleRangesChangeData(Editor editor) {
        EditorPropertiesChangeData editorPropertiesChangeData = new EditorPropertiesChangeData();
        editorPropertiesChangeData.setVisibleRanges(getVisibleRanges(editor));
        return editorPropertiesChangeData;
    }

    public static List<Range> getVisibleRanges(Editor editor) {
        // A null or disposed editor yields an empty list rather than a range.
        if (editor == null || editor.isDisposed()) {
            return List.of();
        }
        Document document = editor.getDocument();
        ScrollingModel scrollingModel = editor.getScrollingModel();
        Rectangle visibleArea = scrollingModel.getVisibleArea();
        int minLine = 1;
        int minCol = 1;
        // maxLine is at least 1 even for an empty document. maxCol, computed next, is the last
        // line's length plus one, so a 4-character last line gives 5; with no lines it is 1.
        int maxLine = Math.max(document.getLineCount(), minLine);
        // because range left border is inclusive. right border is exclusive.
        int maxCol = document.getLineCount() > 0
                ? document.getLineEndOffset(maxLine - 1) - document.getLineStartOffset(maxLine - 1) + 1 : minCol;
        // The top-left and bottom-right pixel corners of the visible area are mapped to logical
        // positions, then made 1-based.
        LogicalPosition startLogicalPos = editor.xyToLogicalPosition(new Point(visibleArea.x, visibleArea.y));
        LogicalPosition endLogicalPos = editor.xyToLogicalPosition(new Point(visibleArea.x + visibleArea.width, visibleArea.y + visibleArea.height));
        // convert to 1-based line and column
        int startLine = startLogicalPos.line + 1;
        int startCol = startLogicalPos.column + 1;
        int endLine = endLogicalPos.line + 1;
        int endCol = endLogicalPos.column + 1;
        EditorPropertiesChangeData.Range[] visibleRanges = {
                new EditorPropertiesChangeData.Range(
                        Math.max(startLine, minLine),
                        Math.max(startCol, minCol),
                        Math.min(endLine, maxLine),
                        endCol > maxCol && endLine >= maxLine ? maxCol : endCol)
        };
        return List.of(visibleRanges);
    }

    @Data
    public static class ResolvedTextEditorConfiguration {
        private int tabSize;
        private int indentSize;
        private Object originalIndentSize;
        private boolean insertSpaces;
    }

    @Data
    public static class Range {
        private int startLineNumber;

        private int startColumn;

        private int endLineNumber;

        private int endColumn;

        public Range(int startLineNumber, int startColumn, int endLineNumber, int endColumn) {
            this.startLineNumber = startLineNumber;
            this.startColumn = startColumn;
            this.endLineNumber = endLineNumber;
            this.endColumn = endColumn;
        }

        public Range() {
        }
    }

    @Data
    public static class SelectionChangeEvent {
        private List<Selection> selections;

        private String source;
    }

    @Data
    public static class Selection {
        /**
         * The selectionStart fields hold the anchor and the position fields hold the active end;
         * ExtHostEditors fills them from the selection start and end.
         */
        private int selectionStartLineNumber;
        private int selectionStartColumn;
        private int positionLineNumber;
        private int positionColumn;

        public Selection(int selectionStartLineNumber, int selectionStartColumn, int positionLineNumber, int positionColumn) {
            this.selectionStartLineNumber = selectionStartLineNumber;
            this.selectionStartColumn = selectionStartColumn;
            this.positionLineNumber = positionLineNumber;
            this.positionColumn = positionColumn;
        }

        public Selection() {
        }
    }
}
