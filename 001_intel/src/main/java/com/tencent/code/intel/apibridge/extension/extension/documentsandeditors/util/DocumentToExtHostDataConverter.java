/*
 * Turns platform documents, editors and document edits into the data objects sent to the extension
 * host: a model snapshot, a text-editor description and a single-change event. Positions it emits
 * are 1-based lines and columns, shifted from the platform's 0-based ones. The edit conversion
 * uses DocumentsEditorsUtils for offset-to-position math. Each convert overload catches any
 * exception, logs it and returns null, so callers must handle a null result.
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
     * Builds the full-text snapshot of a document: its URI, lines, EOL, version, language, dirty
     * flag and encoding. A null document yields null without logging.
     */
    public static ModelAddedData convert(Project project, Document document){
        if(document == null){
            return null;
        }
        try {
            VirtualFile file = FileDocumentManager.getInstance().getFile(document);
            String fullText = document.getText();
            // A limit of -1 keeps trailing empty strings, so "a\n" gives ["a", ""] and the line
            // count matches the document's.
            String[] lines = fullText.split("\n",-1);
            String EOL = "\n";
            String uri = VirtualFileUriBean.from(file).getUri();
            // The document's modification stamp serves as the version id, the same value later
            // reported with each change event.
            Number versionId = document.getModificationStamp();
            // The file-name guess is only a fallback; when a PSI file exists, its language
            // replaces it.
            String languageId = LanguageIdUtil.getLanguageId(file.getName());
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if(psiFile!=null){
                languageId = DocumentUtils.findLanguageId(psiFile);
            }
            Boolean isDirty = FileDocumentManager.getInstance().isDocumentUnsaved(document);
            Charset charset = file.getCharset();
            // Falls back to "UTF-8" when the file reports no charset.
            String encoding = charset!=null?charset.name():"UTF-8";
            return new ModelAddedData(uri, versionId, lines, EOL, languageId, isDirty, encoding);
        }catch (Exception e){
            LogManager.error(DocumentToExtHostDataConverter.class,"convert document error:"+e.toString());
        }
        return null;
    }

    /**
     * Describes an editor showing the document: id, document URI, options, selection and visible
     * range. Only TextEditor instances expose these; other editors get fixed defaults.
     */
    public static TextEditorAddData convert(FileEditor fileEditor, Document document){
        if(fileEditor == null || document ==null){
            return null;
        }
        try {
            TextEditorAddData editorData = new TextEditorAddData();
            // The id comes from the document alone, so getEditorId must be called the same way
            // wherever this editor is looked up later.
            String id = getEditorId(fileEditor, document);
            editorData.setId(id);
            VirtualFile file = FileDocumentManager.getInstance().getFile(document);
            String uri = VirtualFileUriBean.from(file).getUri();
            editorData.setDocumentUri(uri);
            if (fileEditor instanceof TextEditor) {
                Editor editor = ((TextEditor) fileEditor).getEditor();
                EditorSettings settings = editor.getSettings();
                int tabSize = settings.getTabSize(editor.getProject());
                // Indent size is not read separately; it mirrors the tab size.
                int indentSize = tabSize;
                boolean isLineNumbersShown = settings.isLineNumbersShown();
                boolean insertSpaces = !settings.isUseTabCharacter(editor.getProject());
                TextEditorAddData.ResolvedTextEditorConfiguration options = new TextEditorAddData.ResolvedTextEditorConfiguration(tabSize,indentSize,indentSize, insertSpaces, 1, isLineNumbersShown);
                editorData.setOptions(options);
                CaretModel caretModel = editor.getCaretModel();
                LogicalPosition caretPos = caretModel.getLogicalPosition();
                // Logical positions are 0-based, so one is added to both line and column.
                int caretLine = caretPos.line+1;
                int caretCol = caretPos.column+1;
                SelectionModel selectionModel = editor.getSelectionModel();
                // Chooses the selection end that is not the caret as the anchor. With no
                // selection, start, end and caret offset are equal, so the anchor is the caret and
                // the selection is empty.
                int selectionStartOffset = selectionModel.getSelectionStart() == caretModel.getOffset() ? selectionModel.getSelectionEnd() : selectionModel.getSelectionStart();
                LogicalPosition selectionStartPos = editor.offsetToLogicalPosition(selectionStartOffset);
                int selectionStartLine = selectionStartPos.line+1;
                int selectionStartCol = selectionStartPos.column+1;
                TextEditorAddData.Selection[] selections = {new TextEditorAddData.Selection(selectionStartLine,selectionStartCol,caretLine,caretCol)};
                editorData.setSelections(selections);

                ScrollingModel scrollingModel = editor.getScrollingModel();
                Rectangle visibleArea = scrollingModel.getVisibleArea();
                int minLine = 1;
                int minCol = 1;
                // maxLine is at least 1 even for an empty document, and maxCol is the last line's
                // length plus one, e.g. a last line "abc" gives maxCol 4.
                int maxLine = Math.max(document.getLineCount(),minLine );
                int maxCol = document.getLineCount()>0?document.getLineEndOffset(maxLine - 1) - document.getLineStartOffset(maxLine - 1) + 1:minCol;
                // Maps the top-left and bottom-right pixels of the visible area to logical
                // positions, giving the first and last visible cells.
                LogicalPosition startLogicalPos = editor.xyToLogicalPosition(new Point(visibleArea.x, visibleArea.y));
                LogicalPosition endLogicalPos = editor.xyToLogicalPosition(new Point(visibleArea.x + visibleArea.width, visibleArea.y + visibleArea.height));
                int startLine = startLogicalPos.line+1;
                int startCol = startLogicalPos.column+1;
                int endLine = endLogicalPos.line+1;
                int endCol = endLogicalPos.column+1;
                Range[] visibleRanges = {new Range(Math.max(startLine,minLine),Math.max(startCol, minCol),Math.min(endLine, maxLine),endCol>maxCol&&endLine>=maxLine? maxCol:endCol)};
                editorData.setVisibleRanges(visibleRanges);
            }else{
                // Non-text editors report tab size 4, no space insertion, line numbers shown, no
                // selections and no visible ranges.
                TextEditorAddData.ResolvedTextEditorConfiguration options = new TextEditorAddData.ResolvedTextEditorConfiguration(4,4, 4,false, 1, true);
                editorData.setOptions(options);
                editorData.setSelections(new TextEditorAddData.Selection[0]);
                editorData.setVisibleRanges(new Range[0]);
            }
            editorData.setEditorPosition("left");
            return editorData;
        }catch (Exception e){
            LogManager.error(DocumentToExtHostDataConverter.class,"convert editor error:"+e.toString());
        }
        return null;
    }

    /**
     * Returns an empty string when either argument is null; otherwise "document_" plus the
     * document's hash code, independent of the editor.
     */
    public static String getEditorId(FileEditor editor, Document document) {
        if(editor == null || document ==null){
            return "";
        }
        return "document_" + document.hashCode();
    }

    /**
     * Converts one document edit into an event with a single change. Returns null, with a log
     * entry, when the document or its file is missing or when conversion throws.
     */
    public static ModelChangedEvent convert(@NotNull DocumentEvent event) {
        try {
            Document document = event.getDocument();
            if(document == null){
                LogManager.error(DocumentToExtHostDataConverter.class,"convert document error, document is null");
                return null;
            }
            VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(document);
            if(virtualFile == null){
                LogManager.error(DocumentToExtHostDataConverter.class,"convert document event, virtualFile is null"+event.getDocument());
                return null;
            }
            int offset = event.getOffset();
            int[] startLineAndColumn = DocumentsEditorsUtils.offsetToLineAndColumn(document, offset);
            // The range covers the replaced text, from the edit offset to offset plus old length;
            // the new fragment replaces it.
            int[] endLineAndColumn = DocumentsEditorsUtils.offsetToLineAndColumn(document, offset + event.getOldLength());
            Range range = new Range(startLineAndColumn[0], startLineAndColumn[1], endLineAndColumn[0], endLineAndColumn[1]);
            ModelContentChange change = new ModelContentChange(range, event.getNewFragment().toString(), offset, event.getOldLength());
            String eol = "\n";
            // Undo and redo are always reported as false here.
            Boolean isUndoing = false;
            Boolean isRedoing = false;
            return new ModelChangedEvent(Collections.singletonList(change), eol, document.getModificationStamp(), isUndoing, isRedoing);
        } catch (Exception e) {
            LogManager.warn(DocumentToExtHostDataConverter.class,"convert document event error:"+e.toString());
        }
        return null;
    }
}
