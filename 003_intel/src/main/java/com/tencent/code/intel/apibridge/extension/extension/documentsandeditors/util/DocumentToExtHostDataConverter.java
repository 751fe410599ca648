/*
 * Builds the data objects sent to the extension host from IDE documents, editors and document
 * events. The first convert turns a document into a ModelAddedData snapshot of its lines, URI,
 * modification stamp, language id, unsaved flag and encoding. The second turns a file editor into
 * TextEditorAddData with options, selection and visible range. The third turns a DocumentEvent
 * into a ModelChangedEvent holding one content change. Each resolves the backing VirtualFile and
 * returns null when it is missing or invalid, and each logs and returns null on any exception
 * instead of throwing.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.ModelAddedData;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.ModelChangedEvent;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.ModelContentChange;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.TextEditorAddData;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.model.Range;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.DocumentUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.nio.charset.Charset;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class DocumentToExtHostDataConverter {

    /**
     * 转换文档为 ModelAddedData
     */
    public static ModelAddedData convert(Project project, Document document) {
        if (document == null) {
            return null;
        }
        try {
            VirtualFile file = FileDocumentManager.getInstance().getFile(document);
            // Without a valid backing file there is no URI to report, so no model is produced.
            if (file == null || !file.isValid()) {
                LogManager.warn(DocumentToExtHostDataConverter.class, "convert document, virtualFile is null or invalid");
                return null;
            }
            // The -1 limit keeps trailing empty strings, so text ending in a newline keeps its
            // final empty line: "a\nb\n" gives ["a", "b", ""]; only \n is split on, matching the
            // fixed EOL.
            var lines = document.getText().split("\n", -1);
            var EOL = "\n";
            var uri = VirtualFileUriBean.from(file).getUri();
            // The modification stamp changes with every edit, so it serves as the model version.
            var versionId = document.getModificationStamp();
            // The name-based id is only a fallback, and it is null for file types not tied to a
            // language; a PSI file, when found, supplies the id instead.
            var languageId = LanguageIdUtil.getLanguageId(file.getName());
            var psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile != null) {
                languageId = DocumentUtils.findLanguageId(psiFile);
            }
            // Dirty means the document holds edits not yet written to its file.
            var isDirty = FileDocumentManager.getInstance().isDocumentUnsaved(document);

            var charset = file.getCharset();
            // UTF-8 is used when the file reports no charset.
            var encoding = charset != null ? charset.name() : "UTF-8";
            return new ModelAddedData(uri, versionId, lines, EOL, languageId, isDirty, encoding);
        } catch (Exception e) {
            LogManager.error(DocumentToExtHostDataConverter.class, "convert document error:" + e.toString());
        }
        return null;
    }


    /**
     * 转换编辑器为 TextEditorAddData
     */
    public static TextEditorAddData convert(FileEditor fileEditor, Document document) {
        if (fileEditor == null || document == null) {
            return null;
        }
        try {
            var editorData = new TextEditorAddData();

            // The id depends only on the document, so all editors showing one document share an
            // id.
            var id = getEditorId(fileEditor, document);
            editorData.setId(id);

            var virtualFile = FileDocumentManager.getInstance().getFile(document);
            if (virtualFile == null || !virtualFile.isValid()) {
                LogManager.warn(DocumentToExtHostDataConverter.class, "convert editor, virtualFile is null or invalid");
                return null;
            }
            var uri = VirtualFileUriBean.from(virtualFile).getUri();
            editorData.setDocumentUri(uri);

            // Only text editors have caret, selection and scrolling models; other file editors
            // take the fixed values in the else branch.
            if (fileEditor instanceof TextEditor textEditor) {
                var editor = textEditor.getEditor();
                var settings = editor.getSettings();
                // Indent size and tab size both take the project tab size, and spaces are inserted
                // exactly when tab characters are not used.
                var indentSize = settings.getTabSize(editor.getProject());
                var tabSize = indentSize;
                var isLineNumbersShown = settings.isLineNumbersShown();
                var insertSpaces = !settings.isUseTabCharacter(editor.getProject());
                var options = new TextEditorAddData.ResolvedTextEditorConfiguration(
                        tabSize, indentSize, tabSize, insertSpaces, 1, isLineNumbersShown
                );
                editorData.setOptions(options);

                // 获取选区
                var caretModel = editor.getCaretModel();
                var caretPos = caretModel.getLogicalPosition();
                var cursorLine = caretPos.line + 1;
                var cursorColumn = caretPos.column + 1;

                var selectionModel = editor.getSelectionModel();
                var selectionStart = selectionModel.getSelectionStart();
                // The single selection is anchored at the selection start offset and ends at the
                // caret position.
                var startPos = editor.offsetToLogicalPosition(selectionStart);
                var startLine = startPos.line + 1;
                var startColumn = startPos.column + 1;
                var selections = new TextEditorAddData.Selection[]{
                        new TextEditorAddData.Selection(startLine, startColumn, cursorLine, cursorColumn)
                };
                editorData.setSelections(selections);

                // 获取可见范围
                var scrollingModel = editor.getScrollingModel();
                var visibleArea = scrollingModel.getVisibleArea();

                // 计算文档的行列边界
                var minLine = 1;
                var minColumn = 1;
                // maxLine is at least 1, so an empty document still has a first line to clamp
                // against.
                var maxLine = Math.max(document.getLineCount(), minLine);
                var maxColumn = 0;
                if (document.getLineCount() > 0) {
                    // maxColumn is one past the last line's length: a last line "abc" spans 3
                    // offsets, giving 4.
                    maxColumn = document.getLineEndOffset(maxLine - 1) - document.getLineStartOffset(maxLine - 1) + 1;
                } else {
                    maxColumn = minColumn;
                }

                // 使用 xyToLogicalPosition 方法准确获取可见区域的逻辑位置
                var startLogicalPos = editor.xyToLogicalPosition(new Point(visibleArea.x, visibleArea.y));
                var endLogicalPos = editor.xyToLogicalPosition(new Point(visibleArea.x + visibleArea.width, visibleArea.y + visibleArea.height));

                // 转换为1-based坐标
                var visibleStartLine = startLogicalPos.line + 1;
                var visibleStartColumn = startLogicalPos.column + 1;
                var visibleEndLine = endLogicalPos.line + 1;
                var visibleEndColumn = endLogicalPos.column + 1;

                var visibleRanges = new Range[]{
                        new Range(Math.max(visibleStartLine, minLine), Math.max(visibleStartColumn, minColumn),
                                Math.min(visibleEndLine, maxLine), (visibleEndColumn > maxColumn && visibleEndLine >= maxLine) ? maxColumn : visibleEndColumn)
                };
                editorData.setVisibleRanges(visibleRanges);
            } else {
                // Non-text editors get fixed options with tab and indent of 4 and empty selection
                // and visible-range arrays, so the host still receives a complete record.
                var options = new TextEditorAddData.ResolvedTextEditorConfiguration(
                        4, 4, 4, false, 1, true
                );
                editorData.setOptions(options);
                editorData.setSelections(new TextEditorAddData.Selection[0]);
                editorData.setVisibleRanges(new Range[0]);
            }
            // Every editor is reported at the fixed position "left".
            var editorPosition = "left";
            editorData.setEditorPosition(editorPosition);
            return editorData;
        } catch (Exception e) {
            LogManager.error(DocumentToExtHostDataConverter.class, "convert editor error:" + e.toString());
        }
        return null;
    }


    /**
     * 获取编辑器ID（基于文档的 hashCode）
     */
    public static String getEditorId(FileEditor editor, Document document) {
        // An empty string, not null, is returned when either argument is null; otherwise the
        // editor is ignored and the id comes from the document's hashCode alone.
        if (editor == null || document == null) {
            return "";
        }
        return "document_" + document.hashCode();
    }


    /**
     * 转换 DocumentEvent 为 ExtHost 的 ModelChangedEvent
     */
    public static ModelChangedEvent convert(@NotNull DocumentEvent event) {
        try {
            var document = event.getDocument();
            if (document == null) {
                LogManager.error(DocumentToExtHostDataConverter.class, "convert document error, document is null");
                return null;
            }
            var virtualFile = FileDocumentManager.getInstance().getFile(document);
            if (virtualFile == null || !virtualFile.isValid()) {
                LogManager.error(DocumentToExtHostDataConverter.class, "convert document event, virtualFile is null or invalid: " + event.getDocument());
                return null;
            }
            // 获取变更信息
            var offset = event.getOffset();
            // Start is the change offset and end is offset plus the replaced length, each turned
            // into a [line, column] pair read at indexes 0 and 1; a pure insertion has old length
            // 0, so start and end are equal.
            var startPos = DocumentsEditorsUtils.offsetToLineAndColumn(document, offset);
            var endPos = DocumentsEditorsUtils.offsetToLineAndColumn(document, offset + event.getOldLength());
            var range = new Range(startPos[0], startPos[1], endPos[0], endPos[1]);

            // 创建内容变更
            var change = new ModelContentChange(range, event.getNewFragment().toString(), offset, event.getOldLength());

            // Every event is reported as one change with a fixed \n line ending and the
            // modification stamp as version.
            return new ModelChangedEvent(
                    Collections.singletonList(change),
                    "\n",
                    document.getModificationStamp(),
                    false,
                    false);
        } catch (Exception e) {
            LogManager.warn(DocumentToExtHostDataConverter.class, "convert document event error:" + e.toString());
        }
        return null;
    }
}
