/*
 * Turns IntelliJ virtual file events into RPC notifications about file operations. Each handler
 * builds one SourceTargetPair of URIs and sends $onWillRunFileOperation and then
 * $onDidRunFileOperation with the same operation kind and a one-element list. Replies are passed
 * to empty callbacks. A rename is reported as a move from the old URI to the new one, followed by
 * a delete of the old URI.
 */
package com.tencent.code.intel.apibridge.extension.extension.filesystem;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;

import java.nio.file.Path;
import java.util.List;

public class ExtHostFileSystemEventService {
    /**
     * Every request goes through this channel, addressed to the simple class name
     * "ExtHostFileSystemEventService".
     */
    private final RPCProtocol rpcChannel;

    public ExtHostFileSystemEventService(RPCProtocol rpcChannel) {
        this.rpcChannel = rpcChannel;
    }

    /**
     * Create and delete fill only the target; the source stays unset.
     */
    public void createFile(VirtualFileEvent event) {
        VirtualFile file = event.getFile();
        SourceTargetPair sourceTargetPair = new SourceTargetPair();
        sourceTargetPair.setTarget(VirtualFileUriBean.from(file).getUri());
        onWillRunFileOperation(FileOperation.CREATE, List.of(sourceTargetPair));
        onDidRunFileOperation(FileOperation.CREATE, List.of(sourceTargetPair));
    }

    public void deleteFile(VirtualFileEvent event) {
        VirtualFile file = event.getFile();
        SourceTargetPair sourceTargetPair = new SourceTargetPair();
        sourceTargetPair.setTarget(VirtualFileUriBean.from(file).getUri());
        onWillRunFileOperation(FileOperation.DELETE, List.of(sourceTargetPair));
        onDidRunFileOperation(FileOperation.DELETE, List.of(sourceTargetPair));
    }

    /**
     * The event's file already sits at its new place, so it gives the target, while the old URI is
     * rebuilt from a path string through LocalFileSystem.
     */
    public void moveFile(VirtualFileMoveEvent event) {
        VirtualFile newFile = event.getFile();
        // the file's old location is its old parent plus its name
        String oldFileStr = VirtualFileUriBean.from(LocalFileSystem.getInstance(),
                Path.of(event.getOldParent().getPath()).resolve(newFile.getName()).toString()).getUri();
        SourceTargetPair sourceTargetPair = new SourceTargetPair();
        sourceTargetPair.setTarget(VirtualFileUriBean.from(newFile).getUri());
        sourceTargetPair.setSource(oldFileStr);
        onWillRunFileOperation(FileOperation.MOVE, List.of(sourceTargetPair));
        onDidRunFileOperation(FileOperation.MOVE, List.of(sourceTargetPair));
    }

    /**
     * For a copy, the source is the original file and the target is the newly created file.
     */
    public void copyFile(VirtualFileCopyEvent event) {
        VirtualFile originalFile = event.getOriginalFile();
        VirtualFile createdFile = event.getFile();
        SourceTargetPair sourceTargetPair = new SourceTargetPair();
        sourceTargetPair.setTarget(VirtualFileUriBean.from(createdFile).getUri());
        sourceTargetPair.setSource(VirtualFileUriBean.from(originalFile).getUri());
        onWillRunFileOperation(FileOperation.COPY, List.of(sourceTargetPair));
        onDidRunFileOperation(FileOperation.COPY, List.of(sourceTargetPair));
    }

    public void renameFile(VirtualFilePropertyEvent event) {
        // rename等同于move+delete
        Path parentPath = Path.of(event.getFile().getParent().getPath());
        // rename时oldValue是fileName，newValue是newName
        String oldFileStr = (String) event.getOldValue();
        String newFileStr = (String) event.getNewValue();

        // Both names are resolved against the file's current parent, which a rename keeps. For
        // example, parent /p, old "a.txt" and new "b.txt" give a move from /p/a.txt to /p/b.txt.
        oldFileStr = VirtualFileUriBean.from(LocalFileSystem.getInstance(), parentPath.resolve(oldFileStr).toString()).getUri();
        newFileStr = VirtualFileUriBean.from(LocalFileSystem.getInstance(), parentPath.resolve(newFileStr).toString()).getUri();

        SourceTargetPair moveSoureTargetPair = new SourceTargetPair();
        moveSoureTargetPair.setTarget(newFileStr);
        moveSoureTargetPair.setSource(oldFileStr);
        onWillRunFileOperation(FileOperation.MOVE, List.of(moveSoureTargetPair));
        onDidRunFileOperation(FileOperation.MOVE, List.of(moveSoureTargetPair));

        // The delete reuses the old URI from the move pair as its only target.
        SourceTargetPair deleteSoureTargetPair = new SourceTargetPair();
        deleteSoureTargetPair.setTarget(oldFileStr);
        onWillRunFileOperation(FileOperation.DELETE, List.of(deleteSoureTargetPair));
        onDidRunFileOperation(FileOperation.DELETE, List.of(deleteSoureTargetPair));

    }

    /**
     * The argument list is action, files, then a 60,000 timeout; the callback ignores whatever
     * comes back.
     */
    private void onWillRunFileOperation(FileOperation action, List<SourceTargetPair> files) {
        Number timout = 60_000; // 60s
        rpcChannel.sendReq(ExtHostFileSystemEventService.class.getSimpleName(), "$onWillRunFileOperation",
                List.of(action, files, timout), it -> {
                });
    }

    /**
     * Same call shape as the will-notification, but with only the action and files.
     */
    private void onDidRunFileOperation(FileOperation action, List<SourceTargetPair> files) {
        rpcChannel.sendReq(ExtHostFileSystemEventService.class.getSimpleName(), "$onDidRunFileOperation",
                List.of(action, files), it -> {
                });

    }


}
