/*
 * Bundles an editor's id, document URI, resolved options, selections, visible ranges and position
 * string. The outer fields are mutable through Lombok setters. The nested beans hold only final
 * fields set in explicit constructors, so they are built whole and then only read. Every class
 * here sets callSuper = true, so its equals and hashCode also compare BaseBean's state.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data;

import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.Range;
import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TextEditorAddData extends BaseBean {


    private String id;

    private String documentUri;
    private ResolvedTextEditorConfiguration options;
    /**
     * Lombok's getter and setter pass this array reference through unchanged, so edits to its
     * elements show through the bean.
     */
    private Selection[] selections;
    private Range[] visibleRanges;
    private String editorPosition;

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Position extends BaseBean {
        /**
         * Primitive ints here mean a Position can never hold null, unlike the boxed Number fields
         * in Selection.
         */
        private final int line;
        private final int column;

        public Position(int line, int column) {
            this.line = line;
            this.column = column;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Selection extends BaseBean {

        /**
         * The constructor does no checks, so any boxed numeric type or null is stored as given.
         */
        private final Number selectionStartLineNumber;
        private final Number selectionStartColumn;
        private final Number positionLineNumber;
        private final Number positionColumn;


        public Selection(Number selectionStartLineNumber, Number selectionStartColumn, Number positionLineNumber, Number positionColumn) {
            this.selectionStartLineNumber = selectionStartLineNumber;
            this.selectionStartColumn = selectionStartColumn;
            this.positionLineNumber = positionLineNumber;
            this.positionColumn = positionColumn;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class ResolvedTextEditorConfiguration extends BaseBean {

        private final Integer tabSize;
        private final Number indentSize;
        private final Number originalIndentSize;
        private final Boolean insertSpaces;
        private final Number cursorStyle;
        private final Boolean lineNumbers;

        /**
         * Each argument is stored unchecked, so any option may be null.
         */
        public ResolvedTextEditorConfiguration(Integer tabSize,
                Number indentSize,
                Number originalIndentSize,
                Boolean insertSpaces,
                Number cursorStyle,
                Boolean lineNumbers) {
            this.tabSize = tabSize;
            this.indentSize = indentSize;
            this.originalIndentSize = originalIndentSize;
            this.insertSpaces = insertSpaces;
            this.cursorStyle = cursorStyle;
            this.lineNumbers = lineNumbers;
        }
    }
}
