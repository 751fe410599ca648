/*
 * Bridges extension-host text content providers into the IDE editor. Extension-host requests
 * register or unregister a scheme-to-handle mapping, or push new text into in-memory files that
 * are already cached. openVirtualDocument first reuses a cached file for the URI string. Otherwise
 * it finds the handle for the URI's scheme, asks the extension host for the text over RPC, builds
 * a read-only LightVirtualFile, announces it to the extension host as an added document and opens
 * it in an editor. Both concurrent maps are shared between RPC handler threads and UI-thread
 * callbacks, and results go back through the complete callback, with null on failure.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.documentcontent;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.DocumentsAndEditorsDelta;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.ModelAddedData;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util.DocumentToExtHostDataConverter;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * 类似 vscode 主线程文档内容提供器
 */
public class MainThreadDocumentContentProviders extends MainThreadBaseProxy {
    /**
     * handleReq matches these method names by exact string equality, so they must equal the names
     * the extension host sends, character for character.
     */
    private static final String REGISTER_TEXT_CONTENT_PROVIDER = "$registerTextContentProvider";
    private static final String UNREGISTER_TEXT_CONTENT_PROVIDER = "$unregisterTextContentProvider";
    private static final String ON_VIRTUAL_DOCUMENT_CHANGE = "$onVirtualDocumentChange";

    // scheme -> handle 映射
    private final Map<String, Integer> schemeToHandle = new ConcurrentHashMap<>();

    // 已打开的虚拟文件 URI -> VirtualFile 缓存
    private final Map<String, LightVirtualFile> virtualFileCache = new ConcurrentHashMap<>();

    /**
     * Register and unregister run on the calling thread, content changes hop to the UI thread, and
     * unknown names fall through to the base proxy.
     */
    @Override
    public void handleReq(Project project, String methodName, List<Object> args, Consumer<Object> complete) {
        switch (methodName) {
            case REGISTER_TEXT_CONTENT_PROVIDER -> {
                handleRegisterTextContentProvider(args, complete);
            }
            case UNREGISTER_TEXT_CONTENT_PROVIDER -> {
                handleUnregisterTextContentProvider(args, complete);
            }
            case ON_VIRTUAL_DOCUMENT_CHANGE -> {
                // Handled on the UI thread because the handler updates the file inside an IntelliJ
                // write action.
                ThreadManager.getInstance().runUiThread(() -> handleOnVirtualDocumentChange(args, complete));
            }
            default -> super.handleReq(project, methodName, args, complete);
        }
    }

    /**
     * $registerTextContentProvider(handle: number, scheme: string): void
     */
    private void handleRegisterTextContentProvider(List<Object> args, Consumer<Object> complete) {
        // A short argument list is still acknowledged with null, and the map is left untouched.
        if (args.size() < 2) {
            complete.accept(null);
            return;
        }
        try {
            // The handle arrives as a JSON number of unknown boxed type, so it is read through
            // Number. A non-number throws, is logged below, and the request is still completed.
            // Registering the same scheme twice keeps only the latest handle: "git" registered
            // with 3 and then with 5 maps to 5.
            int handle = ((Number) args.get(0)).intValue();
            String scheme = args.get(1).toString();
            schemeToHandle.put(scheme, handle);
            LogManager.info(MainThreadDocumentContentProviders.class,
                    "Registered content provider: scheme=" + scheme + ", handle=" + handle);
        } catch (Exception e) {
            LogManager.warn(MainThreadDocumentContentProviders.class, "registerTextContentProvider error: " + e.getMessage());
        }
        // Sits after the try block so that a failed registration is still acknowledged.
        complete.accept(null);
    }

    /**
     * $unregisterTextContentProvider(handle: number): void
     */
    private void handleUnregisterTextContentProvider(List<Object> args, Consumer<Object> complete) {
        if (args.isEmpty()) {
            complete.accept(null);
            return;
        }
        try {
            int handle = ((Number) args.get(0)).intValue();
            // Removes every scheme bound to this handle, because one handle can be registered
            // under several schemes. An unknown handle changes nothing, and files already in
            // virtualFileCache stay cached.
            schemeToHandle.values().removeIf(h -> h.equals(handle));
        } catch (Exception e) {
            LogManager.warn(MainThreadDocumentContentProviders.class, "unregisterTextContentProvider error: " + e.getMessage());
        }
        complete.accept(null);
    }

    /**
     * $onVirtualDocumentChange(uri: UriComponents, value: string): void
     */
    private void handleOnVirtualDocumentChange(List<Object> args, Consumer<Object> complete) {
        if (args.size() < 2) {
            complete.accept(null);
            return;
        }
        try {
            // 解析 URI
            String uriString = parseUriString(JSONObject.parseObject(args.get(0).toString()));
            String newContent = args.get(1).toString();

            // 更新已打开的虚拟文件内容
            LightVirtualFile virtualFile = virtualFileCache.get(uriString);
            // Only files opened earlier and still valid are updated. A change for any other URI is
            // ignored and creates no file.
            if (virtualFile != null && virtualFile.isValid()) {
                ApplicationManager.getApplication().runWriteAction(() -> {
                    // Replaces the whole text of the file at once, with the trailing flag
                    // requesting change events so that open editors show the new text.
                    virtualFile.setContent(null, newContent, true);
                });
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadDocumentContentProviders.class, "onVirtualDocumentChange error: " + e.getMessage());
        }
        complete.accept(null);
    }

    /**
     * 打开虚拟文档（从扩展宿主获取内容并显示在编辑器中）
     */
    public void openVirtualDocument(Project project, String uriString, Consumer<Object> complete) {
        try {
            // A malformed string makes URI.create throw, and the catch completes with null. A URI
            // without a scheme also ends there, because ConcurrentHashMap.get rejects a null key.
            URI uri = URI.create(uriString);
            String scheme = uri.getScheme();

            // 检查缓存
            LightVirtualFile cachedFile = virtualFileCache.get(uriString);
            // On a cache hit the RPC round trip is skipped. The text may still be current because
            // $onVirtualDocumentChange writes into this same object.
            if (cachedFile != null && cachedFile.isValid()) {
                openFileInEditor(project, cachedFile, complete);
                return;
            }

            // 清除无效缓存
            if (cachedFile != null) {
                // An invalid entry is dropped so that a newly fetched file takes its place.
                virtualFileCache.remove(uriString);
            }

            // 查找对应的提供器
            Integer handle = schemeToHandle.get(scheme);
            // Without a provider for the scheme there is nothing to ask, so the request completes
            // with null.
            if (handle == null) {
                LogManager.warn(MainThreadDocumentContentProviders.class,
                        "No content provider for scheme: " + scheme);
                complete.accept(null);
                return;
            }

            // 从扩展宿主获取内容
            fetchContentAndOpen(project, uriString, uri, handle, complete);

        } catch (Exception e) {
            LogManager.warn(MainThreadDocumentContentProviders.class, "openVirtualDocument error: " + e.getMessage());
            complete.accept(null);
        }
    }

    /**
     * 从扩展宿主获取内容并打开
     */
    private void fetchContentAndOpen(Project project, String uriString, URI uri, Integer handle, Consumer<Object> complete) {
        // 构建 UriComponents
        JSONObject uriComponents = new JSONObject();
        // Rebuilds UriComponents-style fields from java.net.URI, with absent parts sent as empty
        // strings. The original string goes in "external", so parseUriString on a returning object
        // yields exactly this cache key.
        uriComponents.put("scheme", uri.getScheme());
        uriComponents.put("authority", uri.getAuthority() != null ? uri.getAuthority() : "");
        uriComponents.put("path", uri.getPath() != null ? uri.getPath() : "");
        uriComponents.put("query", uri.getQuery() != null ? uri.getQuery() : "");
        uriComponents.put("fragment", uri.getFragment() != null ? uri.getFragment() : "");
        uriComponents.put("external", uriString);

        // 通过 ExtHost 获取文档内容
        RPCProtocol rpcProtocol = NodeRunner.getInstance(project).getRpcChannel();
        // The request is asynchronous. Its callback moves to the UI thread before any file or
        // editor work is done.
        rpcProtocol.sendReqRaw(
                "ExtHostDocumentContentProviders",
                "$provideTextDocumentContent",
                Arrays.asList(handle, uriComponents),
                result -> {
                    ThreadManager.getInstance().runUiThread(() -> {
                        // A null result becomes null content, which createAndOpenVirtualFile
                        // treats as "nothing returned".
                        String content = result != null ? result.toString() : null;
                        createAndOpenVirtualFile(project, uriString, uri, content, complete);
                    });
                }
        );
    }

    /**
     * 创建虚拟文件并打开编辑器
     */
    private void createAndOpenVirtualFile(Project project, String uriString, URI uri, String content, Consumer<Object> complete) {
        // Empty text counts as missing, so no file is created and no editor is opened.
        if (content == null || content.isEmpty()) {
            LogManager.warn(MainThreadDocumentContentProviders.class,
                    "No content returned for: " + uriString);
            complete.accept(null);
            return;
        }

        try {
            // 提取文件名
            String path = uri.getPath();
            // The name is the last path segment: "/a/b/Foo.java" gives "Foo.java", and "/" gives
            // an empty name. A path without a slash is used whole, and an opaque URI with no path
            // gives "untitled".
            String fileName = path != null && path.contains("/")
                    ? path.substring(path.lastIndexOf('/') + 1)
                    : (path != null ? path : "untitled");

            // 根据文件名确定文件类型
            FileType fileType = FileTypeManager.getInstance().getFileTypeByFileName(fileName);

            // 创建 LightVirtualFile
            LightVirtualFile virtualFile = new LightVirtualFile(fileName, fileType, content);
            // The editor shows the file read-only. Its text changes only through setContent in
            // handleOnVirtualDocumentChange.
            virtualFile.setWritable(false);  // 保持只读
            // The file is cached before the notify and open steps, so later change events and
            // reopen calls find it under the exact input string.
            virtualFileCache.put(uriString, virtualFile);

            // 通知扩展宿主文档已打开（使用 $acceptDocumentsAndEditorsDelta）
            notifyDocumentAdded(project, uriString, content, fileName);

            // 打开编辑器
            openFileInEditor(project, virtualFile, complete);
        } catch (Exception e) {
            LogManager.warn(MainThreadDocumentContentProviders.class, "createAndOpenVirtualFile error: " + e.getMessage());
            complete.accept(null);
        }
    }

    /**
     * 打开文件到编辑器
     */
    private void openFileInEditor(Project project, LightVirtualFile virtualFile, Consumer<Object> complete) {
        // The selection is captured before openFile changes it, and is passed on as oldFile when
        // the focus is updated.
        VirtualFile[] selectedBefore = FileEditorManager.getInstance(project).getSelectedFiles();
        VirtualFile oldFile = selectedBefore.length > 0 ? selectedBefore[0] : null;
        FileEditor[] editors = FileEditorManager.getInstance(project).openFile(virtualFile, true);

        // openFile can return no editors, in which case there is no editor id to report.
        if (editors.length == 0) {
            complete.accept(null);
            return;
        }

        FileEditor editor = editors[0];
        Document document = null;
        // Focus tracking and the VFS refresh apply only to text editors. Other editors still
        // complete, through getEditorId with a null document.
        if (editor instanceof TextEditor textEditor) {
            document = textEditor.getEditor().getDocument();
            // 更新当前聚焦的编辑器和文档
            NodeRunner.getInstance(project).updateFocusEditorAndDocument(editor,
                    document,
                    virtualFile,
                    project,
                    oldFile);
            // 刷新虚拟文件
            VfsUtil.markDirtyAndRefresh(true, false, false, virtualFile);
        }

        // Completes the request with the id built from the editor and its document.
        complete.accept(DocumentToExtHostDataConverter.getEditorId(editor, document));
    }

    /**
     * 通知扩展宿主文档已添加
     */
    private void notifyDocumentAdded(Project project, String uriString, String content, String fileName) {
        try {
            // The -1 limit keeps trailing empty strings, so "a\nb\n" becomes ["a","b",""] and the
            // final newline survives. Any "\r" stays at the end of each line, even though the EOL
            // sent is "\n".
            String[] lines = content.split("\n", -1);
            String languageId = getLanguageId(fileName);

            // 使用 ModelAddedData 构造函数
            ModelAddedData documentData = new ModelAddedData(
                    uriString,           // uriString
                    1,                   // versionId
                    lines,               // lines
                    "\n",               // EOL string
                    languageId,          // mode
                    false,               // isDirty
                    "UTF-8"              // encoding
            );

            List<ModelAddedData> addedDocuments = new ArrayList<>();
            addedDocuments.add(documentData);

            DocumentsAndEditorsDelta delta = new DocumentsAndEditorsDelta();
            delta.setAddedDocuments(addedDocuments);

            // 发送消息到扩展宿主
            RPCProtocol rpcProtocol = NodeRunner.getInstance(project).getRpcChannel();
            // Sent without waiting for a result: the reply is ignored, and only exceptions thrown
            // while building or sending the request are logged.
            rpcProtocol.sendReq(
                    "ExtHostDocumentsAndEditors",
                    "$acceptDocumentsAndEditorsDelta",
                    List.of(delta),
                    result -> {}
            );
        } catch (Exception e) {
            LogManager.warn(MainThreadDocumentContentProviders.class, "notifyDocumentAdded error: " + e.getMessage());
        }
    }

    /**
     * 解析 URI 组件为字符串
     */
    private String parseUriString(JSONObject uriObj) {
        // A non-empty external string is returned verbatim. Otherwise the string is assembled from
        // its parts.
        String external = uriObj.getString("external");
        if (external != null && !external.isEmpty()) {
            return external;
        }

        // 手动构建 URI 字符串
        StringBuilder sb = new StringBuilder();
        // Example: scheme "foo", empty authority, path "/x", query "a=1" and no fragment give
        // "foo:/x?a=1". The "//" appears only when an authority is present.
        String scheme = uriObj.getString("scheme");
        if (scheme != null) {
            sb.append(scheme).append(":");
        }

        String authority = uriObj.getString("authority");
        if (authority != null && !authority.isEmpty()) {
            sb.append("//").append(authority);
        }

        String path = uriObj.getString("path");
        if (path != null) {
            sb.append(path);
        }

        String query = uriObj.getString("query");
        if (query != null && !query.isEmpty()) {
            sb.append("?").append(query);
        }

        String fragment = uriObj.getString("fragment");
        if (fragment != null && !fragment.isEmpty()) {
            sb.append("#").append(fragment);
        }

        return sb.toString();
    }

    /**
     * 根据文件名获取语言 ID
     */
    private String getLanguageId(String fileName) {
        // Matching is by suffix and ignores case, so "README.MD" gives "markdown". Any suffix not
        // listed, such as ".tsx", falls back to "plaintext".
        if (fileName == null) return "plaintext";
        String name = fileName.toLowerCase();
        if (name.endsWith(".json")) return "json";
        if (name.endsWith(".js")) return "javascript";
        if (name.endsWith(".ts")) return "typescript";
        if (name.endsWith(".java")) return "java";
        if (name.endsWith(".py")) return "python";
        if (name.endsWith(".md")) return "markdown";
        if (name.endsWith(".xml")) return "xml";
        if (name.endsWith(".html")) return "html";
        if (name.endsWith(".css")) return "css";
        return "plaintext";
    }
}
