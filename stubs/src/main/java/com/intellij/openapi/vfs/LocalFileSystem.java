// Stand-in for the host API (com.intellij.openapi.vfs.LocalFileSystem): only what the plug-in uses.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/** The files on this machine's disk; one VirtualFile instance per path. */
public class LocalFileSystem extends VirtualFileSystem {
    public static final String PROTOCOL = "file";
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();
    private static final AtomicInteger IDS = new AtomicInteger();
    private final Map<Path, LocalFile> files = new ConcurrentHashMap<>();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public String getProtocol() {
        return PROTOCOL;
    }

    @Override
    public VirtualFile findFileByPath(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            return findFileByNioFile(Paths.get(path));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public VirtualFile findFileByIoFile(File file) {
        return findFileByNioFile(file.toPath());
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        VirtualFile found = findFileByIoFile(file);
        if (found != null) {
            found.refresh(false, false);
        }
        return found;
    }

    @Override
    public VirtualFile refreshAndFindFileByPath(String path) {
        VirtualFile found = findFileByPath(path);
        if (found != null) {
            found.refresh(false, false);
        }
        return found;
    }

    /** Looks at every file known so far for changes made on disk by others. */
    void refreshAll() {
        files.values().forEach(file -> file.refresh(false, false));
    }

    public VirtualFile findFileByNioFile(Path path) {
        Path normalized = path.toAbsolutePath().normalize();
        return Files.exists(normalized) ? file(normalized) : null;
    }

    private LocalFile file(Path path) {
        return files.computeIfAbsent(path, LocalFile::new);
    }

    private interface IoAction {
        void run() throws IOException;
    }

    /** Applies a change on disk with the VFS events told around it. */
    private static void change(VFileEvent event, IoAction action) throws IOException {
        try {
            VirtualFileManager.getInstance().fireChange(List.of(event), () -> {
                try {
                    action.run();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    private class LocalFile extends VirtualFile implements VirtualFileWithId {
        private final Path path;
        private final int id = IDS.incrementAndGet();
        private long stamp;

        LocalFile(Path path) {
            this.path = path;
            this.stamp = modified();
        }

        private long modified() {
            try {
                return Files.getLastModifiedTime(path).toMillis();
            } catch (IOException e) {
                return -1;
            }
        }

        /** Tells the listeners when the file was changed or deleted on disk since it was last seen. */
        @Override
        public void refresh(boolean asynchronous, boolean recursive) {
            long now = modified();
            if (now != stamp) {
                long old = stamp;
                stamp = now;
                try {
                    // Refresh events carry a null requestor and are marked as coming from a
                    // refresh. Writes made through this class pass false instead.
                    change(now < 0 ? new VFileDeleteEvent(null, this, true) : old < 0 ? new VFileCreateEvent(null, getParent(), getName(), true)
                            : new VFileContentChangeEvent(null, this, true), () -> { });
                } catch (IOException e) {
                    // nothing is written on a refresh
                }
            }
            if (recursive && isDirectory()) {
                for (VirtualFile child : getChildren()) {
                    child.refresh(asynchronous, true);
                }
            }
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return path.getFileName() == null ? path.toString() : path.getFileName().toString();
        }

        @Override
        public String getPath() {
            return path.toString().replace(File.separatorChar, '/');
        }

        @Override
        public VirtualFileSystem getFileSystem() {
            return LocalFileSystem.this;
        }

        @Override
        public boolean isDirectory() {
            return Files.isDirectory(path);
        }

        /**
         * Reads the disk on every call, unlike the host, where a file stays valid until a refresh
         * or a VFS operation sees it deleted.
         */
        @Override
        public boolean isValid() {
            return Files.exists(path);
        }

        @Override
        public boolean isWritable() {
            return Files.isWritable(path);
        }

        @Override
        public void setWritable(boolean writable) throws IOException {
            boolean old = isWritable();
            if (old != writable) {
                change(new VFilePropertyChangeEvent(this, this, "writable", old, writable), () -> path.toFile().setWritable(writable));
            }
        }

        @Override
        public VirtualFile getParent() {
            Path parent = path.getParent();
            return parent == null ? null : file(parent);
        }

        @Override
        public VirtualFile[] getChildren() {
            if (!isDirectory()) {
                return EMPTY_ARRAY;
            }
            try (Stream<Path> children = Files.list(path)) {
                // Children are listed straight from disk and sorted by path, not taken from a
                // cache of children the host loaded earlier.
                return children.sorted().map(LocalFileSystem.this::file).toArray(VirtualFile[]::new);
            } catch (IOException e) {
                return EMPTY_ARRAY;
            }
        }

        @Override
        public VirtualFile findChild(String name) {
            Path child = path.resolve(name);
            return Files.exists(child) ? file(child.normalize()) : null;
        }

        @Override
        public long getLength() {
            try {
                return Files.size(path);
            } catch (IOException e) {
                return 0;
            }
        }

        @Override
        public byte[] contentsToByteArray() throws IOException {
            return Files.readAllBytes(path);
        }

        @Override
        public OutputStream getOutputStream(Object requestor) {
            return new ByteArrayOutputStream() {
                @Override
                public void close() throws IOException {
                    byte[] content = toByteArray();
                    change(new VFileContentChangeEvent(requestor, LocalFile.this, false), () -> {
                        Files.write(path, content);
                        stamp = modified();
                    });
                }
            };
        }

        @Override
        public VirtualFile createChildData(Object requestor, String name) throws IOException {
            Path child = path.resolve(name).normalize();
            if (Files.exists(child)) {
                throw new IOException("File already exists: " + child);
            }
            change(new VFileCreateEvent(requestor, this, name, false), () -> Files.createFile(child));
            return file(child);
        }

        @Override
        public void delete(Object requestor) throws IOException {
            if (!isValid()) {
                throw new IOException("File does not exist: " + path);
            }
            change(new VFileDeleteEvent(requestor, this, false), () -> {
                try (Stream<Path> walk = Files.walk(path)) {
                    for (Path p : walk.sorted((a, b) -> b.getNameCount() - a.getNameCount()).toList()) {
                        Files.delete(p);
                    }
                }
                stamp = -1;
            });
        }
    }
}
