/*
 * Handles extension-host file-system requests: refreshing IntelliJ's virtual file system and
 * writing a byte buffer to a file. A write request arrives as JSON and is decoded into a byte
 * array. The write then runs on the UI thread inside a write action, where FileUtils creates the
 * file and a strategy is picked by payload size and by whether an NIO path exists. I/O errors are
 * logged, rethrown unchecked and caught inside the write action, so a failed write is still
 * answered with null.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.filesystem;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.function.Consumer;

public class MainThreadFileSystem extends MainThreadBaseProxy {

    public final String ENSURE_ACTIVATION = "$ensureActivation";
    public final String WRITE_FILE = "$writeFile";

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch (name) {
            // complete is called outside the UI task, so the reply does not depend on the refresh
            // having finished.
            case ENSURE_ACTIVATION -> {
                ThreadManager.getInstance().runUiThread(() -> {
                    VirtualFileManager.getInstance().syncRefresh();
                    String basePath = project.getBasePath();
                    // A project without a base path gets only the global synchronous refresh.
                    if (basePath != null) {
                        LocalFileSystem.getInstance().refreshAndFindFileByPath(basePath);
                        VirtualFileManager.getInstance().refreshWithoutFileWatcher(true);
                    }
                });
                complete.accept(null);
            }
            case WRITE_FILE -> writeFile(project, args, complete);
            default -> super.handleReq(project, name, args, complete);
        }
    }

    private void writeFile(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            // Two args are expected: an object with fsPath, and an object whose buffer has type
            // "Buffer" and a data array of byte values. Any other count is answered with null.
            if (args.size() != 2) {
                complete.accept(null);
                return;
            }
            var path = ((JSONObject) args.get(0)).get("fsPath").toString();
            var contentType = ((JSONObject) ((JSONObject) args.get(1)).get("buffer")).get("type").toString();
            if (contentType.equals("Buffer") && (path != null)) {
                // byte array
                var content = (JSONArray) ((JSONObject) ((JSONObject) args.get(1)).get("buffer")).get("data");
                byte[] bytes = new byte[content.size()];
                for (int i = 0; i < content.size(); i++) {
                    int value = content.getIntValue(i);
                    // The cast keeps the low 8 bits, so 200 becomes -56 with the same bit pattern.
                    bytes[i] = (byte) value;
                }
                ThreadManager.getInstance().runUiThread(() -> {
                    // IntelliJ only allows VFS modifications inside a write action, which is why
                    // the write is nested in runWriteAction on the UI thread.
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        VirtualFile file = FileUtils.createNewFile(path);
                        try {
                            // A file that is not writable is left untouched, but the request still
                            // completes with null.
                            if (file.isWritable()) {
                                writeBytesOptimized(file, bytes);
                                LogManager.info(MainThreadFileSystem.class, "File write success:" + path);
                            }
                        }
                        catch (UncheckedIOException e) {
                            LogManager.warn(MainThreadFileSystem.class, "write file error:" + e.getMessage());
                        }
                        complete.accept(null);
                    });
                });
            }
            else {
                complete.accept(null);
            }
        }
        catch (Exception e) {
            complete.accept(null);
            LogManager.warn(MainThreadFileSystem.class, "write file error:" + e.getMessage());
        }
    }

    /**
     * The threshold is 10 * 1024 * 1024 = 10,485,760 bytes. A 20 MB payload goes to memory mapping
     * when a writable NIO path exists and to the chunked stream otherwise.
     */
    private static void writeBytesOptimized(VirtualFile vf, byte[] data) {
        if (data.length < 10 * 1024 * 1024) {
            writeWithBuffer(vf, data);
        }
        else {
            if (isMemoryMappingSupported(vf)) {
                writeWithMemoryMapping(vf, data);
            }
            else {
                writeWithOutputStream(vf, data);
            }
        }
    }

    private static void writeWithBuffer(VirtualFile vf, byte[] data) {
        try (BufferedOutputStream os = new BufferedOutputStream(vf.getOutputStream(null))) {
            os.write(data);
        }
        catch (IOException e) {
            handleException(e);
        }
    }

    private static void writeWithMemoryMapping(VirtualFile vf, byte[] data) {
        try {
            Path path = getPathFromVirtualFile(vf);
            if (path == null) {
                throw new IOException("NIO path not available");
            }
            // READ_WRITE mapping requires the channel to be opened for reading as well
            try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.CREATE)) {
                // Mapping 0..data.length with CREATE extends the file to the payload size. This
                // path writes through NIO rather than the VirtualFile stream, and force flushes
                // the mapped bytes to storage.
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, data.length);
                buffer.put(data);
                buffer.force();
            }
        }
        catch (IOException e) {
            handleException(e);
        }
    }

    private static void writeWithOutputStream(VirtualFile vf, byte[] data) {
        try (OutputStream os = vf.getOutputStream(null)) {
            int chunkSize = 65536; // 64KB 分块
            // With 64 KB chunks, 150,000 bytes go out as 65,536, 65,536 and 18,928.
            for (int offset = 0; offset < data.length; offset += chunkSize) {
                int length = Math.min(chunkSize, data.length - offset);
                os.write(data, offset, length);
            }
        }
        catch (IOException e) {
            handleException(e);
        }
    }

    /**
     * Returns true only when a Path resolves and Files reports it writable; any exception counts
     * as unsupported.
     */
    private static boolean isMemoryMappingSupported(VirtualFile vf) {
        try {
            Path path = getPathFromVirtualFile(vf);
            if (path == null) {
                return false;
            }
            return Files.isWritable(path);
        }
        catch (Exception e) {
            return false;
        }
    }

    private static Path getPathFromVirtualFile(VirtualFile vf) {
        try {
            // Files that are not VirtualFileWithId, and paths Path.of rejects, yield null.
            if (!(vf instanceof VirtualFileWithId)) {
                return null;
            }
            return Path.of(vf.getPath());
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Rethrowing unchecked lets the static writers keep plain signatures, and the write action in
     * writeFile catches the result.
     */
    private static void handleException(IOException e) {
        LogManager.warn(MainThreadFileSystem.class, "文件写入错误: " + e.getMessage());
        throw new UncheckedIOException(e);
    }
}
