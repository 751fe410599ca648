// Stand-in for the host API (com.intellij.diff.DiffContentFactory): only what the plug-in uses.
package com.intellij.diff;

import com.intellij.diff.contents.DocumentContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class DiffContentFactory {
    private static final DiffContentFactory INSTANCE = new DiffContentFactory();

    public static DiffContentFactory getInstance() {
        return INSTANCE;
    }

    public DocumentContent create(Project project, String text) {
        return create(project, text, (FileType) null);
    }

    public DocumentContent create(Project project, String text, FileType type) {
        Document document = EditorFactory.getInstance().createDocument(text);
        document.setReadOnly(true);
        return content(document, null, type);
    }

    /** The file's own document, or its text when it has none. */
    public DocumentContent create(Project project, VirtualFile file) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        // A file with no document comes back as an empty read-only text here, where the host's
        // factory gives file or binary content instead.
        return document != null ? content(document, file, file.getFileType()) : create(project, "", file.getFileType());
    }

    private static DocumentContent content(Document document, VirtualFile file, FileType type) {
        return new DocumentContent() {
            @Override
            public Document getDocument() {
                return document;
            }

            @Override
            public VirtualFile getHighlightFile() {
                return file;
            }

            @Override
            public FileType getContentType() {
                return type;
            }
        };
    }
}
