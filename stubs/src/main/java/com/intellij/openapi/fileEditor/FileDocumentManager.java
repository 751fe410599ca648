// Stand-in for the host API (com.intellij.openapi.fileEditor.FileDocumentManager): only what the plug-in uses.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps one document per text file, loaded from the file and saved back to it. */
public class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManager();
    private final Map<VirtualFile, Document> documents = new ConcurrentHashMap<>();
    private final Map<Document, VirtualFile> files = new ConcurrentHashMap<>();
    private final Set<Document> unsaved = ConcurrentHashMap.newKeySet();
    private boolean loading;

    private FileDocumentManager() {
        VirtualFileManager.getInstance().addVirtualFileListener(new VirtualFileListener() {
            @Override
            public void contentsChanged(VirtualFileEvent event) {
                Document document = documents.get(event.getFile());
                // A change on disk replaces the document's text without asking only while the
                // document has no unsaved edits; otherwise the disk change is ignored and the next
                // save overwrites it.
                if (document != null && !unsaved.contains(document)) {
                    reload(event.getFile(), document);
                }
            }
        });
    }

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    /** The file's document, loaded on first use; null for directories, missing files and files with NUL characters (binary). */
    public Document getDocument(VirtualFile file) {
        if (file == null) {
            return null;
        }
        Document known = documents.get(file);
        if (known != null || file.isDirectory() || !file.isValid()) {
            return known;
        }
        synchronized (this) {
            return documents.computeIfAbsent(file, f -> {
                String text = text(f);
                // Only a NUL character marks a file as binary here; IntelliJ decides by the file
                // type instead.
                if (text.indexOf('\0') >= 0) {
                    return null;
                }
                Document document = EditorFactory.getInstance().createDocument(text);
                document.setReadOnly(!f.isWritable());
                files.put(document, f);
                document.addDocumentListener(new DocumentListener() {
                    @Override
                    public void documentChanged(DocumentEvent event) {
                        if (!loading) {
                            unsaved.add(document);
                        }
                    }
                });
                return document;
            });
        }
    }

    public Document getCachedDocument(VirtualFile file) {
        return documents.get(file);
    }

    public VirtualFile getFile(Document document) {
        return document == null ? null : files.get(document);
    }

    public boolean isDocumentUnsaved(Document document) {
        return unsaved.contains(document);
    }

    public boolean isFileModified(VirtualFile file) {
        Document document = documents.get(file);
        return document != null && isDocumentUnsaved(document);
    }

    public Document[] getUnsavedDocuments() {
        return unsaved.toArray(new Document[0]);
    }

    public void saveDocument(Document document) {
        VirtualFile file = files.get(document);
        if (file == null || !unsaved.remove(document)) {
            return;
        }
        String separator = file.getDetectedLineSeparator();
        String text = separator == null ? document.getText() : document.getText().replace("\n", separator);
        try {
            file.setBinaryContent(text.getBytes(file.getCharset()));
        } catch (IOException e) {
            unsaved.add(document);
            // A failed write puts the document back among the unsaved ones and throws, rather than
            // reporting the error in the IDE.
            throw new UncheckedIOException(e);
        }
    }

    public void saveAllDocuments() {
        for (Document document : getUnsavedDocuments()) {
            saveDocument(document);
        }
    }

    private static String text(VirtualFile file) {
        try {
            return new String(file.contentsToByteArray(), file.getCharset());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void reload(VirtualFile file, Document document) {
        String text = text(file).replace("\r\n", "\n").replace('\r', '\n');
        if (!text.equals(document.getText())) {
            boolean readOnly = !document.isWritable();
            loading = true;
            try {
                document.setReadOnly(false);
                document.setText(text);
            } finally {
                document.setReadOnly(readOnly);
                loading = false;
            }
        }
    }
}
