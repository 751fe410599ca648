// Stand-in for the host API (com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl): the open files of a project in one tab group.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.diff.editor.DiffEditorProvider;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import standin.PluginXmlLoader;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileEditorManagerImpl extends FileEditorManagerEx {
    private final Project project;
    /**
     * Only this one tab group exists, so split windows are never modelled and getWindows always
     * returns one window.
     */
    private final EditorWindow window = new EditorWindow(this);
    private final Map<FileEditor, FileEditorProvider> providers = new ConcurrentHashMap<>();

    public FileEditorManagerImpl(Project project) {
        this.project = project;
        // the daemon analyses the files of the editors opened from here on
        DaemonCodeAnalyzer.getInstance(project);
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public EditorWindow getCurrentWindow() {
        return window;
    }

    @Override
    public EditorWindow[] getWindows() {
        return new EditorWindow[]{window};
    }

    @Override
    public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
        // focusEditor is ignored, since this stub has no focus handling.
        return open(file, false).toArray(new FileEditor[0]);
    }

    @Override
    public FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
        // searchForOpen is ignored; an open file is always reused from the single window.
        return openFile(file, focusEditor);
    }

    @Override
    public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        for (FileEditor editor : openEditor(descriptor, focusEditor)) {
            if (editor instanceof TextEditor text) {
                return text.getEditor();
            }
        }
        return null;
    }

    @Override
    public List<FileEditor> openEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        List<FileEditor> editors = open(descriptor.getFile(), descriptor.isUsePreviewTab());
        for (FileEditor fileEditor : editors) {
            if (fileEditor instanceof TextEditor text) {
                Editor editor = text.getEditor();
                if (descriptor.getOffset() >= 0) {
                    editor.getCaretModel().moveToOffset(descriptor.getOffset());
                } else if (descriptor.getLine() >= 0) {
                    editor.getCaretModel().moveToLogicalPosition(new LogicalPosition(descriptor.getLine(), Math.max(0, descriptor.getColumn())));
                }
                editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
            }
        }
        return editors;
    }

    /** Opens the file, or selects it when it is open already; tells the listeners. */
    private List<FileEditor> open(VirtualFile file, boolean preview) {
        if (file == null || !file.isValid()) {
            return List.of();
        }
        EditorComposite composite;
        boolean opened = false;
        VirtualFile old;
        synchronized (window) {
            old = window.selected;
            composite = window.composites.get(file);
            if (composite == null) {
                composite = new EditorComposite(file, createEditors(file), preview);
                window.composites.put(file, composite);
                opened = true;
            }
            window.selected = file;
        }
        if (opened) {
            project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file);
        }
        if (old != file) {
            project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
                    .selectionChanged(new FileEditorManagerEvent(this, old, file));
        }
        return composite.getAllEditors();
    }

    private List<FileEditor> createEditors(VirtualFile file) {
        List<FileEditor> editors = new ArrayList<>();
        boolean hideDefault = false;
        // The built-in providers and those registered in plugin XML are read again and new
        // provider objects made on each opening, not once as extension points are in IntelliJ.
        List<FileEditorProvider> all = new ArrayList<>(List.of(new HTMLEditorProvider(), new DiffEditorProvider()));
        all.addAll(PluginXmlLoader.instances("fileEditorProvider", FileEditorProvider.class));
        for (FileEditorProvider provider : all) {
            if (provider.accept(project, file)) {
                FileEditor editor = provider.createEditor(project, file);
                editors.add(editor);
                providers.put(editor, provider);
                hideDefault |= provider.getPolicy() == FileEditorPolicy.HIDE_DEFAULT_EDITOR;
            }
        }
        Document document = hideDefault ? null : FileDocumentManager.getInstance().getDocument(file);
        if (document != null) {
            // The text editor is put at index 0, ahead of provider editors, unless any accepting
            // provider asks to hide the default editor.
            editors.add(0, new TextEditorImpl(file, EditorFactory.getInstance().createEditor(document, project, EditorKind.MAIN_EDITOR)));
        }
        return editors;
    }

    @Override
    public void closeFile(VirtualFile file) {
        EditorComposite composite;
        VirtualFile newSelection;
        synchronized (window) {
            composite = window.composites.get(file);
            if (composite == null) {
                return;
            }
        }
        project.getMessageBus().syncPublisher(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER).beforeFileClosed(this, file);
        synchronized (window) {
            window.composites.remove(file);
            if (window.selected == file) {
                VirtualFile[] files = window.getFiles();
                // When the selected file closes, the last remaining tab in order becomes selected.
                window.selected = files.length == 0 ? null : files[files.length - 1];
            }
            newSelection = window.selected;
        }
        for (FileEditor editor : composite.getAllEditors()) {
            FileEditorProvider provider = providers.remove(editor);
            if (provider != null) {
                provider.disposeEditor(editor);
            } else {
                Disposer.dispose(editor);
            }
        }
        project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file);
        if (newSelection != file) {
            project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
                    .selectionChanged(new FileEditorManagerEvent(this, file, newSelection));
        }
    }

    @Override
    public VirtualFile[] getOpenFiles() {
        return window.getFiles();
    }

    @Override
    public VirtualFile[] getSelectedFiles() {
        VirtualFile selected = window.selected;
        return selected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{selected};
    }

    @Override
    public Editor getSelectedTextEditor() {
        FileEditor editor = getSelectedEditor();
        return editor instanceof TextEditor text ? text.getEditor() : null;
    }

    @Override
    public FileEditor getSelectedEditor() {
        VirtualFile selected = window.selected;
        return selected == null ? null : getSelectedEditor(selected);
    }

    @Override
    public FileEditor getSelectedEditor(VirtualFile file) {
        FileEditor[] editors = getEditors(file);
        // The first editor of the file counts as selected, whatever tab was last shown within its
        // composite.
        return editors.length == 0 ? null : editors[0];
    }

    @Override
    public FileEditor[] getSelectedEditors() {
        FileEditor editor = getSelectedEditor();
        return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
    }

    @Override
    public FileEditor[] getEditors(VirtualFile file) {
        EditorComposite composite = window.getComposite(file);
        return composite == null ? new FileEditor[0] : composite.getAllEditors().toArray(new FileEditor[0]);
    }

    @Override
    public FileEditor[] getAllEditors() {
        List<FileEditor> all = new ArrayList<>();
        for (EditorComposite composite : window.getAllComposites()) {
            all.addAll(composite.getAllEditors());
        }
        return all.toArray(new FileEditor[0]);
    }

    @Override
    public FileEditor[] getAllEditors(VirtualFile file) {
        return getEditors(file);
    }

    /** The text editor of a file: the editor's component, released when the editor is disposed. */
    private static class TextEditorImpl extends UserDataHolderBase implements TextEditor {
        private final VirtualFile file;
        private final Editor editor;

        TextEditorImpl(VirtualFile file, Editor editor) {
            this.file = file;
            this.editor = editor;
        }

        @Override
        public Editor getEditor() {
            return editor;
        }

        @Override
        public JComponent getComponent() {
            return editor.getComponent();
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
            return editor.getContentComponent();
        }

        @Override
        public String getName() {
            return "Text";
        }

        @Override
        public VirtualFile getFile() {
            return file;
        }

        @Override
        public void setState(FileEditorState state) {
        }

        @Override
        public boolean isModified() {
            return FileDocumentManager.getInstance().isDocumentUnsaved(editor.getDocument());
        }

        @Override
        public boolean isValid() {
            return !editor.isDisposed() && file.isValid();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public FileEditorLocation getCurrentLocation() {
            return null;
        }

        @Override
        public void dispose() {
            EditorFactory.getInstance().releaseEditor(editor);
        }
    }
}
