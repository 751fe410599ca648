package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util;

import com.intellij.openapi.editor.Document;

public class DocumentsEditorsUtils {
    public static int getDocumentOffset(Document document,Number lineNumber,Number columnNumber){
        int line = lineNumber.intValue() -1;
        if(line > document.getLineCount()-1){
            line = Math.max(document.getLineCount()-1,0);
        }
        int lineOffset = document.getLineStartOffset(line);
        int offset = lineOffset + columnNumber.intValue() -1;

        if(offset > document.getLineEndOffset(line)){
            offset = Math.max(document.getLineEndOffset(line),0);
        }
        return offset;
    }

    /**
     * A negative offset is treated as 0. Offset 4 in "ab\ncd" falls on line index 1, starting at
     * 3, so the result is [2, 2].
     */
    public static int[] offsetToLineAndColumn(Document document, int offset) {
        if (offset < 0) {
            offset = 0;
        }
        int lineNumber = document.getLineNumber(offset);
        // get column
        int lineStartOffset = document.getLineStartOffset(lineNumber);
        int column = offset - lineStartOffset;
        return new int[]{lineNumber + 1, column + 1};
    }
}
