// Stand-in for the host API (com.intellij.openapi.fileEditor.impl.HTMLEditorProvider): only what the plug-in uses.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import java.beans.PropertyChangeListener;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens HTML in an editor tab. The page is shown by a Swing HTML view; a URL is shown as a link
 * and not fetched, since this stand-in has no browser.
 */
public class HTMLEditorProvider implements FileEditorProvider {
    public static void openEditor(Project project, String title, String html) {
        FileEditorManager.getInstance(project).openFile(new HtmlFile(title, html), true);
    }

    /**
     * The timeoutHtml argument is ignored here, whereas the real provider shows that HTML when the
     * URL does not load in time.
     */
    public static void openEditor(Project project, String title, String url, String timeoutHtml) {
        String escaped = url.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        openEditor(project, title, "<html><body><a href=\"" + escaped + "\">" + escaped + "</a></body></html>");
    }

    @Override
    public boolean accept(Project project, VirtualFile file) {
        return file instanceof HtmlFile;
    }

    @Override
    public FileEditor createEditor(Project project, VirtualFile file) {
        return new HtmlEditor((HtmlFile) file);
    }

    @Override
    public String getEditorTypeId() {
        return "html-editor";
    }

    @Override
    public FileEditorPolicy getPolicy() {
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }

    private static class HtmlFile extends VirtualFile {
        private static final VirtualFileSystem HTML_FILES = new VirtualFileSystem() {
            @Override
            public String getProtocol() {
                return "html";
            }

            @Override
            public VirtualFile findFileByPath(String path) {
                return null;
            }
        };
        private final String name;
        private final String html;

        HtmlFile(String name, String html) {
            this.name = name;
            this.html = html;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getPath() {
            return name;
        }

        @Override
        public VirtualFileSystem getFileSystem() {
            return HTML_FILES;
        }

        @Override
        public boolean isDirectory() {
            return false;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean isWritable() {
            return false;
        }

        @Override
        public VirtualFile getParent() {
            return null;
        }

        @Override
        public VirtualFile[] getChildren() {
            return EMPTY_ARRAY;
        }

        @Override
        public byte[] contentsToByteArray() {
            return html.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public OutputStream getOutputStream(Object requestor) throws java.io.IOException {
            throw new java.io.IOException("An HTML page cannot be written: " + name);
        }
    }

    private static class HtmlEditor extends UserDataHolderBase implements FileEditor {
        private final HtmlFile file;
        private final JScrollPane component;

        HtmlEditor(HtmlFile file) {
            this.file = file;
            JEditorPane pane = new JEditorPane("text/html", file.html);
            pane.setEditable(false);
            this.component = new JScrollPane(pane);
        }

        @Override
        public JComponent getComponent() {
            return component;
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
            return component;
        }

        @Override
        public String getName() {
            return "HTML";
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
            return false;
        }

        @Override
        public boolean isValid() {
            return true;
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
        }
    }
}
