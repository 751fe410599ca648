// Stand-in for the host API (com.intellij.openapi.vfs.VirtualFileManager): only what the plug-in uses.
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.util.messages.Topic;
import standin.PluginXmlLoader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VirtualFileManager {
    public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>("NewVirtualFileSystem changes", BulkFileListener.class);
    private static final VirtualFileManager INSTANCE = new VirtualFileManager();
    private final List<VirtualFileListener> listeners = new CopyOnWriteArrayList<>();

    public static VirtualFileManager getInstance() {
        return INSTANCE;
    }

    public VirtualFileSystem getFileSystem(String protocol) {
        // Only the local file protocol is known here, so any other protocol gives null, while
        // IntelliJ also returns its other registered file systems, such as the jar one.
        return LocalFileSystem.PROTOCOL.equals(protocol) ? LocalFileSystem.getInstance() : null;
    }

    /** Finds a file by a URL such as {@code file:///dir/a.txt}; null for other protocols or missing files. */
    public VirtualFile findFileByUrl(String url) {
        int separator = url.indexOf("://");
        if (separator < 0) {
            return null;
        }
        VirtualFileSystem fileSystem = getFileSystem(url.substring(0, separator));
        return fileSystem == null ? null : fileSystem.findFileByPath(url.substring(separator + 3));
    }

    public VirtualFile findFileByNioPath(Path path) {
        return LocalFileSystem.getInstance().findFileByNioFile(path);
    }

    public VirtualFile refreshAndFindFileByNioPath(Path path) {
        return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(path.toFile());
    }

    /** Tells the listeners about the changes made on disk by others to the files known so far. */
    public void syncRefresh() {
        LocalFileSystem.getInstance().refreshAll();
    }

    public void refreshWithoutFileWatcher(boolean asynchronous) {
        // The asynchronous flag is ignored here: the refresh always runs at once on the calling
        // thread, while IntelliJ can schedule it in the background when the flag is true.
        syncRefresh();
    }

    public void addVirtualFileListener(VirtualFileListener listener) {
        listeners.add(listener);
    }

    public void addVirtualFileListener(VirtualFileListener listener, Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    public void removeVirtualFileListener(VirtualFileListener listener) {
        listeners.remove(listener);
    }

    /** Tells the asynchronous listeners, the VFS_CHANGES subscribers and the file listeners about a change made by {@code apply}. */
    void fireChange(List<VFileEvent> events, Runnable apply) {
        List<AsyncFileListener.ChangeApplier> appliers = new ArrayList<>();
        for (AsyncFileListener listener : PluginXmlLoader.instances("vfs.asyncListener", AsyncFileListener.class)) {
            AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
            if (applier != null) {
                appliers.add(applier);
            }
        }
        appliers.forEach(AsyncFileListener.ChangeApplier::beforeVfsChange);
        BulkFileListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(VFS_CHANGES);
        publisher.before(events);
        apply.run();
        publisher.after(events);
        appliers.forEach(AsyncFileListener.ChangeApplier::afterVfsChange);
        for (VFileEvent event : events) {
            // No event here is mapped to fileCopied, so this stub never calls it, unlike IntelliJ,
            // which reports copies through it.
            for (VirtualFileListener listener : listeners) {
                if (event instanceof VFileContentChangeEvent) {
                    listener.contentsChanged(new VirtualFileEvent(event.getRequestor(), event.getFile(), event.getFile().getParent()));
                } else if (event instanceof VFileCreateEvent create && create.getFile() != null) {
                    listener.fileCreated(new VirtualFileEvent(event.getRequestor(), create.getFile(), create.getParent()));
                } else if (event instanceof VFileDeleteEvent) {
                    listener.fileDeleted(new VirtualFileEvent(event.getRequestor(), event.getFile(), event.getFile().getParent()));
                } else if (event instanceof VFileMoveEvent move) {
                    listener.fileMoved(new VirtualFileMoveEvent(event.getRequestor(), move.getFile(), move.getOldParent(), move.getNewParent()));
                } else if (event instanceof VFilePropertyChangeEvent property) {
                    listener.propertyChanged(new VirtualFilePropertyEvent(event.getRequestor(), property.getFile(),
                            property.getPropertyName(), property.getOldValue(), property.getNewValue()));
                }
            }
        }
    }
}
