/*
 * Tracks the focused document and file editor and reports each addition or removal to the
 * extension host as its own DocumentsAndEditorsDelta through "$acceptDocumentsAndEditorsDelta".
 * updateFocusedDocument and updateEditor compare the new value with the stored one, send a removal
 * for the old item the caller names, store the new value and send an addition. hasLoadDocuments
 * stops one document from being added twice. forceUpdateEditorAndDocument clears the stored state
 * so the same document and editor are sent again.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.DocumentsAndEditorsDelta;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.ModelAddedData;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.TextEditorAddData;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util.DocumentToExtHostDataConverter;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ExtHostDocumentsAndEditors {
    private final RPCProtocol rpcChannel;
    /**
     * Documents already reported as added; contains and remove use equals with a linear scan.
     */
    private final List<Document> hasLoadDocuments = new ArrayList<>();

    /**
     * Last values stored by the update methods; null means nothing is focused.
     */
    private Document focusedDocument = null;
    private FileEditor fileEditor = null;
    private VirtualFile file = null;

    public ExtHostDocumentsAndEditors(RPCProtocol rpcChannel) {
        this.rpcChannel = rpcChannel;
    }

    /**
     * The document is marked loaded before conversion, so one that converts to null still counts
     * as sent. Its delta goes out with an empty addedDocuments list.
     */
    public void addDocument(Document document, Project project) {
        if (document == null) {
            return;
        }

        if (hasLoadDocuments.contains(document)) {
            return;
        }

        hasLoadDocuments.add(document);

        ModelAddedData documentData = DocumentToExtHostDataConverter.convert(project, document);

        List<ModelAddedData> documentDataList = new ArrayList<>();

        if (documentData != null) {
            documentDataList.add(documentData);
        }

        DocumentsAndEditorsDelta delta = new DocumentsAndEditorsDelta();
        delta.setAddedDocuments(documentDataList);

        acceptDocumentsAndEditorsDelta(delta);
    }

    /**
     * The removal uses the caller's oldDocument, not the stored field. Example: stored A, new
     * null, oldDocument A sends a removal of A, stores null, and addDocument(null) sends nothing.
     */
    public void updateFocusedDocument(@Nullable Document focusedDocument, Project project, Document oldDocument) {
        if (this.focusedDocument == null && focusedDocument == null) {
            return;
        }

        if (focusedDocument != null && focusedDocument.equals(this.focusedDocument)) {
            return;
        }

        removeDocument(oldDocument, project);

        this.focusedDocument = focusedDocument;

        addDocument(this.focusedDocument, project);
    }

    /**
     * Same pattern for editors. The file is stored with the editor, and addEditor sends nothing
     * when either is null.
     */
    public void updateEditor(@Nullable FileEditor fileEditor, VirtualFile file, Project project, FileEditor oldEditor, VirtualFile oldFile) {
        if (this.fileEditor == null && fileEditor == null) {
            return;
        }

        if (fileEditor != null && fileEditor.equals(this.fileEditor)) {
            return;
        }

        removeEditor(oldEditor, oldFile, project);

        this.fileEditor = fileEditor;
        this.file = file;

        addEditor(this.fileEditor, file, project);
    }

    /**
     * Clearing the stored focus and the loaded entry lets both the equality check and the
     * duplicate check pass, so the document is re-sent. Null old values mean no removal is sent.
     * Each half runs only when its argument is non-null.
     */
    public void forceUpdateEditorAndDocument(Project project, FileEditor fileEditor, Document document, VirtualFile file) {
        if (document != null) {
            this.focusedDocument = null;

            hasLoadDocuments.remove(document);

            updateFocusedDocument(document, project, null);
        }

        if (fileEditor != null) {
            this.fileEditor = null;
            this.file = null;

            updateEditor(fileEditor, file, project, null, null);
        }
    }

    /**
     * newActiveEditor is set only when conversion succeeds; otherwise a delta with an empty
     * addedEditors list is still sent.
     */
    private void addEditor(FileEditor fileEditor, VirtualFile file, Project project) {
        if (fileEditor == null || file == null) {
            return;
        }

        Document document = FileDocumentManager.getInstance().getDocument(file);
        TextEditorAddData textEditorAddData = DocumentToExtHostDataConverter.convert(fileEditor, document);

        List<TextEditorAddData> textEditorAddDataList = new ArrayList<>();
        DocumentsAndEditorsDelta delta = new DocumentsAndEditorsDelta();

        if (textEditorAddData != null) {
            textEditorAddDataList.add(textEditorAddData);

            delta.setNewActiveEditor(textEditorAddData.getId());
        }

        delta.setAddedEditors(textEditorAddDataList);

        acceptDocumentsAndEditorsDelta(delta);
    }

    public void removeEditor(FileEditor fileEditor, VirtualFile file, Project project) {
        if (fileEditor == null || file == null) {
            return;
        }

        Document document = FileDocumentManager.getInstance().getDocument(file);

        String editorId = DocumentToExtHostDataConverter.getEditorId(fileEditor, document);

        List<String> removeEditorList = new ArrayList<>();

        // An empty id leaves the removal list empty, but the delta is still sent.
        if (!editorId.isEmpty()) {
            removeEditorList.add(editorId);
        }

        DocumentsAndEditorsDelta delta = new DocumentsAndEditorsDelta();
        delta.setRemovedEditors(removeEditorList);

        acceptDocumentsAndEditorsDelta(delta);
    }

    public void removeDocument(Document document, Project project) {
        if (document == null) {
            return;
        }

        hasLoadDocuments.remove(document);

        List<String> removeDocumentList = new ArrayList<>();
        DocumentsAndEditorsDelta delta = new DocumentsAndEditorsDelta();
        // The delta holds this same list reference, so the URI added below is still included.
        delta.setRemovedDocuments(removeDocumentList);

        // A document without a file produces a delta with an empty removal list.
        VirtualFile file = FileDocumentManager.getInstance().getFile(document);
        if (file != null) {
            String uri = VirtualFileUriBean.from(file).getUri();

            removeDocumentList.add(uri);
        }

        acceptDocumentsAndEditorsDelta(delta);
    }

    private void acceptDocumentsAndEditorsDelta(DocumentsAndEditorsDelta delta) {
        rpcChannel.sendReq(ExtHostDocumentsAndEditors.class.getSimpleName(), "$acceptDocumentsAndEditorsDelta", List.of(delta), object -> {
        });
    }

    public Document getFocusedDocument() {
        return focusedDocument;
    }

    public FileEditor getFileEditor() {
        return fileEditor;
    }
}
