/*
 * Snapshot of an editor's file and selection, taken when the object is built. The constructor
 * copies the document text and turns the selection's start and end offsets into line numbers, an
 * offset range and line/column positions in the Range format. It also records the caret offset and
 * picks a content type. With no editor, every position falls back to zero. Afterwards only the
 * selected line range can change, through updateSelectedRange.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.util.TextRange;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.util.DocumentUtils;

import lombok.Getter;

@Getter
public class EditorFileInfo {
    private final FileContentType fileContentType;  // 片段还是文件内容
    private final Editor editor;
    private final Document document;
    private final String selected;
    private final String fileName;          // 文件名
    private final String filePath;          // 相对路径
    private final String fullPath;          // 绝对路径
    private final String language;
    private TextRange selectedRange;        // 选中的行区间
    @Getter
    private TextRange selectedOffsetRange;  // 选中的偏移量区间
    private Range selectedReferRange;       // 选中的引用范围，格式与引用范围保持一致
    private final TextRange documentRange;  // 文档的行区间
    private final String documentText;      // 文档的全部内容
    private final int offset;               // 光标偏移量
    private final boolean isAutoAdded;      // 是否是自动添加的上下文

    /**
     * Delegates with isAutoAdded set to false.
     */
    public EditorFileInfo(Editor editor,
                          Document document,
                          String selected,  // 用户选中的内容
                          String fileName,
                          String filePath,
                          String language,
                          String fullPath,
                          FileContentType fileContentType) {
        this(editor, document, selected, fileName, filePath, language, fullPath, fileContentType, false);
    }

    public EditorFileInfo(Editor editor,
                          Document document,
                          String selected,  // 用户选中的内容
                          String fileName,
                          String filePath,
                          String language,
                          String fullPath,
                          FileContentType fileContentType,
                          boolean isAutoAdded) {
        this.editor = editor;
        this.document = document;
        this.selected = selected;
        this.fileName = fileName;
        this.filePath = filePath;
        this.language = language;
        this.fullPath = fullPath;

        this.isAutoAdded = isAutoAdded;

        // document must be non-null, since its text and line count are read in every case; the
        // text is copied now, so later edits to the document do not show here.
        this.documentText = document.getText();

        if (editor != null) {
            // When nothing is selected, start and end both equal the caret offset, giving an empty
            // range at the caret.
            int startOffset = editor.getSelectionModel().getSelectionStart();
            int endOffset = editor.getSelectionModel().getSelectionEnd();

            this.selectedRange = new TextRange(DocumentUtils.getLineNumber(startOffset, document),
                                               DocumentUtils.getLineNumber(endOffset, document));
            this.selectedOffsetRange = new TextRange(startOffset, endOffset);

            this.offset = editor.getCaretModel().getOffset();

            // Logical positions give zero-based line and column, without the effect of soft wraps
            // or folding.
            LogicalPosition startLogicPosition = editor.offsetToLogicalPosition(startOffset);
            LogicalPosition endLogicPosition = editor.offsetToLogicalPosition(endOffset);
            // 构造 selectedReferRange，格式与 Range 一致
            this.selectedReferRange = new Range(
                    new Position(startLogicPosition.line, startLogicPosition.column),
                    new Position(endLogicPosition.line, endLogicPosition.column)
            );
        } else {
            this.selectedRange = new TextRange(0, 0);
            this.selectedOffsetRange = new TextRange(0, 0);
            this.offset = 0;
            this.selectedReferRange = new Range(
                    new Position(0, 0),
                    new Position(0, 0)
            );
        }

        // Spans from 0 to the line count, e.g. (0, 120) for a 120-line document.
        this.documentRange = new TextRange(0, document.getLineCount());

        // An explicit type always wins; otherwise a real selection means CODE_BLOCK, and no
        // selection or no editor means FULL_FILE.
        if (fileContentType != null) {
            this.fileContentType = fileContentType;
        } else {
            if (editor != null && editor.getSelectionModel().hasSelection()) {
                this.fileContentType = FileContentType.CODE_BLOCK;
            } else {
                this.fileContentType = FileContentType.FULL_FILE;
            }
        }
    }

    /**
     * Replaces only the line range; selectedOffsetRange and selectedReferRange keep their values
     * from construction.
     */
    public void updateSelectedRange(TextRange selectedRange) {
        this.selectedRange = selectedRange;
    }
}
