/*
 * Serves three document requests from the extension. It can create a new untitled file with given
 * content, open a file by URI (creating it if needed), and save a file's in-memory document.
 * handleReq runs each request on the UI thread, since all of them touch the VFS, editors or
 * documents. Creation picks a directory with getDir and a free name with getNewFileName, writes
 * the file inside a write command and opens it. Opening registers the document with NodeRunner's
 * documents-and-editors model through notifyAddDocument. Replies are false for missing arguments
 * or failed lookups, null for failures while creating or opening, and the file's URI or true on
 * success.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.documents;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.LanguageUtils;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.util.TextUtils;

public class MainThreadDocumentsService extends MainThreadBaseProxy {

    private static final String TRY_CREATE_DOCUMENT = "$tryCreateDocument";

    private static final String TRY_OPEN_DOCUMENT = "$tryOpenDocument";

    private static final String TRY_SAVE_DOCUMENT = "$trySaveDocument";

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch ( name ) {
            case TRY_CREATE_DOCUMENT -> ThreadManager.getInstance().runUiThread(() -> tryCreateDocument(project, args, complete));
            case TRY_OPEN_DOCUMENT -> ThreadManager.getInstance().runUiThread(() -> tryOpenDocument(project, args, complete));
            case TRY_SAVE_DOCUMENT -> ThreadManager.getInstance().runUiThread(() -> trySaveDocument(project, args, complete));
            default -> {
                // Unknown names are logged before the base proxy handles them.
                LogManager.warn(MainThreadDocumentsService.class, "req:" + name + " is not implemented");
                super.handleReq(project, name, args, complete);
            }
        }
    }

    /**
     * 1.在当前选中文件所在目录（或项目目录）中创建一个新的文件（如：untitled、untitled1、untitled2...）
     * 2.使用指定的内容将它保存到磁盘
     * 3.并在编辑器中打开它
     */
    private void tryCreateDocument(Project project, List<Object> args, Consumer<Object> complete) {
        // args[0] must hold a JSON payload with language and content fields.
        if ( args.isEmpty() ) {
            LogManager.warn(MainThreadDocumentsService.class, "tryCreateDocument: args size is less than 1");
            complete.accept(false);
            return;
        }
        if ( project == null ) {
            LogManager.warn(MainThreadDocumentsService.class, "tryCreateDocument: project is null");
            complete.accept(false);
            return;
        }
        try {
            // The payload is parsed from the argument's toString text, so a JSON string passes
            // through unchanged.
            JSONObject payload = JSONObject.parseObject(args.get(0).toString());
            String language = payload.getString("language");
            String content = payload.getString("content");
            // Creating the file and writing its bytes change the VFS, which needs write access.
            // The reply is sent from inside this action.
            WriteCommandAction.runWriteCommandAction(project, () -> {
                String basePath = project.getBasePath();
                VirtualFile baseDir = getDir(project);
                // getDir already returns null when there is no base path; both checks lead to the
                // same false reply.
                if ( basePath == null ||
                    baseDir == null ) {
                    LogManager.warn(MainThreadDocumentsService.class, "tryCreateDocument: baseDir is null");
                    complete.accept(false);
                    return;
                }
                // The name is chosen before creation, so it does not clash with any child of
                // baseDir that the VFS knows about.
                String filename = getNewFileName(language, baseDir);
                VirtualFile vf = createFile(project, content, filename, baseDir);
                if ( vf != null ) {
                    // Passing false opens the file without moving focus to its editor.
                    FileEditorManager.getInstance(project).openFile(vf, false);
                    // Success replies with the new file's URI string; a failed createFile replies
                    // null.
                    complete.accept(VirtualFileUriBean.from(vf).getUri());
                } else {
                    complete.accept(null);
                }
            });
        } catch ( Exception e ) {
            // Parse errors land here and are answered with null, unlike the false used for missing
            // input.
            LogManager.warn(MainThreadDocumentsService.class, "tryCreateDocument: error:" + e.getMessage());
            complete.accept(null);
        }
    }

    private void tryOpenDocument(Project project, List<Object> args, Consumer<Object> complete) {
        // At least two arguments are required, although only args[0] is read.
        if ( args.size() < 2 ) {
            LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: args size is less than 2");
            complete.accept(false);
            return;
        }
        try {
            JSONObject payload = JSONObject.parseObject(args.get(0).toString());
            String uriStr = payload.getString("external");
            Path path = null;
            // An untitled: name is resolved inside the project base path. With base "/p",
            // "untitled:a/b.txt" gives "/p/a/b.txt". "untitled:../x" normalizes to "/x", fails the
            // startsWith check and is answered with null.
            if ( uriStr.startsWith("untitled:") ) {
                String fileName = uriStr.substring("untitled:".length());
                String basePath = project.getBasePath();
                if ( basePath == null ) {
                    LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: project base path is null");
                    complete.accept(null);
                    return;
                }
                Path baseDir = Paths.get(basePath).toAbsolutePath().normalize();
                path = baseDir.resolve(fileName).normalize();
                if ( !path.startsWith(baseDir) ) {
                    LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: file is outside the project base path");
                    complete.accept(null);
                    return;
                }
            } else {
                // Other URIs need a scheme. Paths.get then needs a file system for that scheme,
                // such as file:, or it throws and the catch answers null.
                URI uri = URI.create(uriStr);
                if ( uri.getScheme() == null || uri.getScheme().isEmpty() ) {
                    LogManager.error(MainThreadDocumentsService.class, "tryOpenDocument: uri scheme is empty");
                    complete.accept(null);
                    return;
                }
                path = Paths.get(uri);
            }
            // A missing file is created empty. Files.createFile fails if the parent directory does
            // not exist or if the file appeared in the meantime.
            if ( !Files.exists(path) ) {
                try {
                    Files.createFile(path);
                } catch ( IOException e ) {
                    LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: create file failed:" + e.getMessage());
                    complete.accept(null);
                    return;
                }
            }
            // The reply echoes the original URI string, not the resolved path.
            notifyAddDocument(project, path);
            complete.accept(uriStr);
        } catch ( Exception e ) {
            LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: error:" + e.getMessage());
            complete.accept(null);
        }
    }

    private void trySaveDocument(Project project, List<Object> args, Consumer<Object> complete) {
        if ( args.isEmpty() ) {
            LogManager.warn(MainThreadDocumentsService.class, "trySaveDocument: args size is less than 1");
            complete.accept(false);
            return;
        }
        URI uri;
        try {
            JSONObject payload = JSONObject.parseObject(args.get(0).toString());
            // Only the path part of the external URI is used below, as a local file path.
            uri = URI.create(payload.getString("external"));
        } catch ( Exception e ) {
            LogManager.warn(MainThreadDocumentsService.class, "trySaveDocument: error:" + e.getMessage());
            complete.accept(false);
            return;
        }
        // Refreshing first lets a file written outside the IDE be found.
        VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(uri.getPath());
        if ( virtualFile == null ) {
            LogManager.warn(MainThreadDocumentsService.class, "trySaveDocument: virtual file not found");
            complete.accept(false);
            return;
        }
        // getDocument gives null when the file has no text document; that case is answered with
        // false.
        Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
        if ( document == null ) {
            LogManager.warn(MainThreadDocumentsService.class, "trySaveDocument: document not found");
            complete.accept(false);
            return;
        }
        // Writes the document's unsaved changes to disk.
        FileDocumentManager.getInstance().saveDocument(document);
        complete.accept(true);
    }

    private VirtualFile getDir(Project project) {
        VirtualFile baseDir;
        String basePath = project.getBasePath();
        if ( basePath == null ) {
            return null;
        }
        // The project directory must exist in the VFS, even when a selected editor file later
        // replaces it as the target.
        baseDir = LocalFileSystem.getInstance().findFileByNioFile(Paths.get(basePath));
        if ( baseDir == null ) {
            return null;
        }
        VirtualFile[] files = FileEditorManager.getInstance(project).getSelectedFiles();
        if ( files.length > 0 ) {
            // When a file is selected in an editor, new files go next to the first selected one.
            baseDir = files[0].getParent();
        }
        return baseDir;
    }

    private String getNewFileName(String language, VirtualFile baseDir) {
        String baseFilename = "untitled";
        String suffix = LanguageUtils.getGfSpLanguageSuffix(language);
        String extension = TextUtils.isEmpty(suffix) ? "" : "." + suffix;
        // The suffix comes from the language id. With suffix "py", names are tried as untitled.py,
        // untitled1.py, untitled2.py and so on until one is free. An empty suffix gives untitled,
        // untitled1 and so on. The loop ends at the first free name.
        int i = 0;
        while ( true ) {
            String filename = baseFilename + (i == 0 ? "" : i) + extension;
            if ( baseDir.findChild(filename) == null ) {
                return filename;
            }
            i++;
        }
    }

    private VirtualFile createFile(Project project, String text, String filename, VirtualFile baseDir) {
        try {
            // createChildData fails if the name is already taken, and a null text makes getBytes
            // throw. Either error is logged and null is returned, so tryCreateDocument replies
            // null.
            VirtualFile vf = baseDir.createChildData(project, filename);
            vf.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
            return vf;
        } catch ( Exception e ) {
            LogManager.error(MainThreadDocumentsService.class, "create file error" + e);
        }
        return null;
    }

    /**
     * Each lookup that comes back null ends the call silently, so the caller still replies with
     * the URI.
     */
    private void notifyAddDocument(Project project, Path path) {
        if ( path == null ) {
            return;
        }
        // The refresh makes a file just created by Files.createFile visible to the VFS.
        VirtualFile virtualFile = VirtualFileManager.getInstance().refreshAndFindFileByNioPath(path);
        if ( virtualFile == null ) {
            return;
        }
        Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
        if ( document == null ) {
            return;
        }
        // Adds the document to the documents-and-editors model kept by this project's NodeRunner.
        NodeRunner.getInstance(project).getDocumentsAndEditors().addDocument(document, project);
    }

}
