// Stand-in for the host API (com.intellij.openapi.editor.EditorFactory): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import standin.PluginXmlLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorFactory {
    private static final EditorFactory INSTANCE = new EditorFactory();
    private final List<Editor> editors = new CopyOnWriteArrayList<>();
    private final List<EditorFactoryListener> listeners = new CopyOnWriteArrayList<>();

    public static EditorFactory getInstance() {
        return INSTANCE;
    }

    public Document createDocument(CharSequence text) {
        return new DocumentImpl(text);
    }

    public Editor createEditor(Document document, Project project) {
        return createEditor(document, project, EditorKind.UNTYPED);
    }

    public Editor createEditor(Document document, Project project, EditorKind kind) {
        EditorImpl editor = new EditorImpl(document, project, kind);
        editors.add(editor);
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        listeners().forEach(l -> l.editorCreated(event));
        return editor;
    }

    public void releaseEditor(Editor editor) {
        // An editor not made here, or released twice, is ignored without a word in this stub,
        // while the host reports a double release as an error.
        if (!editors.remove(editor)) {
            return;
        }
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        listeners().forEach(l -> l.editorReleased(event));
        ((EditorImpl) editor).release();
    }

    /** The plug-in's editorFactoryListener extensions, then the listeners added in code. */
    private List<EditorFactoryListener> listeners() {
        List<EditorFactoryListener> all = new ArrayList<>(PluginXmlLoader.instances("editorFactoryListener", EditorFactoryListener.class));
        all.addAll(listeners);
        return all;
    }

    public Editor[] getAllEditors() {
        return editors.toArray(new Editor[0]);
    }

    public Editor[] getEditors(Document document, Project project) {
        List<Editor> result = new ArrayList<>();
        for (Editor editor : editors) {
            if (editor.getDocument() == document && (project == null || editor.getProject() == null || editor.getProject() == project)) {
                result.add(editor);
            }
        }
        return result.toArray(new Editor[0]);
    }

    public void addEditorFactoryListener(EditorFactoryListener listener, Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }
}
