// Stand-in for the host API (com.intellij.ui.content.ContentManager): only what the plug-in uses.
package com.intellij.ui.content;

import java.util.ArrayList;
import java.util.List;

/** The ordered tabs of a tool window, one of them selected; listeners hear of additions, removals and switches. */
public class ContentManager {
    private final List<Content> contents = new ArrayList<>();
    private final List<ContentManagerListener> listeners = new ArrayList<>();
    private Content selected;

    public void addContent(Content content) {
        addContent(content, contents.size());
    }

    public void addContent(Content content, int order) {
        if (contents.contains(content)) {
            return;
        }
        int index = order < 0 || order > contents.size() ? contents.size() : order;
        contents.add(index, content);
        content.manager = this;
        ContentManagerEvent event = new ContentManagerEvent(this, content, ContentManagerEvent.ContentOperation.add);
        for (ContentManagerListener listener : new ArrayList<>(listeners)) {
            listener.contentAdded(event);
        }
        if (selected == null) {
            setSelectedContent(content);
        }
    }

    /**
     * Removal is private here and takes no dispose flag, while the host manager offers a public
     * removeContent(content, dispose).
     */
    private boolean removeContent(Content content) {
        int index = contents.indexOf(content);
        if (index < 0) {
            return false;
        }
        boolean wasSelected = selected == content;
        contents.remove(index);
        if (wasSelected) {
            selected = null;
            fireSelection(content, ContentManagerEvent.ContentOperation.remove);
        }
        content.manager = null;
        ContentManagerEvent event = new ContentManagerEvent(this, content, ContentManagerEvent.ContentOperation.remove);
        for (ContentManagerListener listener : new ArrayList<>(listeners)) {
            listener.contentRemoved(event);
        }
        if (wasSelected && !contents.isEmpty()) {
            setSelectedContent(contents.get(Math.min(index, contents.size() - 1)));
        }
        return true;
    }

    /**
     * The dispose flag is ignored: contents are only detached, whereas the host manager also
     * disposes each removed content when the flag is true.
     */
    public void removeAllContents(boolean dispose) {
        for (Content content : getContents()) {
            removeContent(content);
        }
    }

    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    public int getContentCount() {
        return contents.size();
    }

    public Content findContent(String displayName) {
        for (Content content : contents) {
            if (content.getDisplayName().equals(displayName)) {
                return content;
            }
        }
        return null;
    }

    public Content getSelectedContent() {
        return selected;
    }

    public void setSelectedContent(Content content) {
        setSelectedContent(content, false);
    }

    public void setSelectedContent(Content content, boolean requestFocus) {
        if (content == null || content == selected || !contents.contains(content)) {
            return;
        }
        Content old = selected;
        selected = content;
        if (old != null) {
            fireSelection(old, ContentManagerEvent.ContentOperation.remove);
        }
        fireSelection(content, ContentManagerEvent.ContentOperation.add);
        if (requestFocus && content.getComponent() != null) {
            content.getComponent().requestFocusInWindow();
        }
    }

    private void fireSelection(Content content, ContentManagerEvent.ContentOperation operation) {
        ContentManagerEvent event = new ContentManagerEvent(this, content, operation);
        for (ContentManagerListener listener : new ArrayList<>(listeners)) {
            listener.selectionChanged(event);
        }
    }

    public void addContentManagerListener(ContentManagerListener listener) {
        listeners.add(listener);
    }

    public void removeContentManagerListener(ContentManagerListener listener) {
        listeners.remove(listener);
    }

}
