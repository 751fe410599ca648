/*
 * Opens IntelliJ diff editors at the extension host's request. handleReq runs "$openDiffEditor"
 * (one left/right pair) and "$openChangesView" (a navigable chain with one pair per file) on the
 * UI thread through ThreadManager. Both handlers read each side through getContentFromUri and
 * reply true once an editor is opened, or false on too few arguments or no usable entries. The
 * single-diff editor is tagged with the three keys so other code can map it back to its local file
 * and source URIs; an open diff with the same title is closed first.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.command;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.UriComponents;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

/**
 * ExtHost and Main Thread: Command mechanism
 */
public class MainThreadCommandImplementService extends MainThreadBaseProxy {
    /**
     * User-data keys set on the single-diff editor file: the local file behind the modified side,
     * and both side URIs converted to UriComponents.
     */
    public static final Key<VirtualFile> DIFF_VIRTUAL_FILE_KEY = Key.create("diffVirtualFile");
    public static final Key<UriComponents> DIFF_ORIGINAL_URI_KEY = Key.create("diffOriginalUri");
    public static final Key<UriComponents> DIFF_MODIFIED_URI_KEY = Key.create("diffModifiedUri");

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch (name){
            // Both handlers create and open editors, so they run inside runUiThread tasks, and
            // complete is called from within those tasks.
            case "$openDiffEditor" -> ThreadManager.getInstance().runUiThread(() -> handleOpenDiffEditor(project, args, complete));
            case "$openChangesView" -> ThreadManager.getInstance().runUiThread(() -> handleOpenChangesView(project, args, complete));
            default -> super.handleReq(project, name, args, complete);
        }
    }

    /**
     * Gets content from UriComponents JSONObject
     */
    private String getContentFromUri(Project project, JSONObject uriObj) {
        // Lookup order: for the "file" scheme (case-insensitive), the text of the loaded document
        // at path, which includes unsaved edits. If that yields nothing, the "query" field is
        // decoded as Base64 UTF-8. If decoding fails, the result is "".
        if ("file".equalsIgnoreCase(uriObj.getString("scheme"))) {
            String path = uriObj.getString("path");
            VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(path);
            if (virtualFile != null) {
                Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
                if (document != null) {
                    return document.getText();
                }
            }
        }
        try {
            // Worked example: a query of "aGk=" decodes to "hi". The basic decoder throws on
            // URL-safe characters or line breaks, and on a missing query it throws
            // NullPointerException; both fall through to "".
            byte[] bytes = Base64.getDecoder().decode(uriObj.getString("query"));
            return new String(bytes, StandardCharsets.UTF_8);
        }catch (Exception e) {
            // If parsing fails, return an empty string
        }
        return "";
    }
    /**
     * Handles $openDiffEditor command from ExtHost
     */
    private void handleOpenDiffEditor(Project project, List<Object> args, Consumer<Object> complete) {
        // At least two arguments are required, and args[0] must be JSON array text.
        if (args.size() < 2) {
            LogManager.warn(MainThreadCommandImplementService.class, "handleOpenDiffEditor args less than 2");
            complete.accept(false);
            return;
        }

        // args[0] is converted to a string and parsed again, so it may arrive either as JSON text
        // or as an object whose toString yields JSON.
        JSONArray jsonArray = JSONArray.parse(args.get(0).toString());
        // Expected layout is [originalUri, modifiedUri, title]. Any entries after the third are
        // ignored.
        if (jsonArray.size() < 3) {
            LogManager.warn(MainThreadCommandImplementService.class, "handleOpenDiffEditor jsonArray size less than 3");
            complete.accept(false);
            return;
        }

        // Parse left and right content as UriComponents objects
        JSONObject originalUri = jsonArray.getJSONObject(0);
        JSONObject modifiedUri = jsonArray.getJSONObject(1);
        // Get actual content from URIs
        String origContent = getContentFromUri(project, originalUri);
        String rightContent = getContentFromUri(project, modifiedUri);

        DiffContentFactory contentFactory = DiffContentFactory.getInstance();
        DocumentContent leftContent = contentFactory.create(project, origContent);
        DocumentContent rightDiffContent = contentFactory.create(project, rightContent);

        // jsonArray[2] is used as the request title and, below, as the editor file's name. The
        // close-existing loop matches on that name.
        SimpleDiffRequest request = new SimpleDiffRequest(
                jsonArray.get(2).toString(),
                leftContent,
                rightDiffContent,
                "left",
                "right"
        );

        SimpleDiffRequestChain chain = new SimpleDiffRequestChain(request);

        // The modified side's path selects the local VirtualFile stored under
        // DIFF_VIRTUAL_FILE_KEY. It is null when no file exists at that path, for example for a
        // content-only URI.
        String path = modifiedUri.getString("path");
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(path);

        ChainDiffVirtualFile file = new ChainDiffVirtualFile(chain, jsonArray.get(2).toString());
        file.putUserData(DIFF_VIRTUAL_FILE_KEY, virtualFile);
        // Serializing to JSON and parsing back converts each fastjson object into a UriComponents
        // bean.
        file.putUserData(DIFF_ORIGINAL_URI_KEY, JSONObject.parseObject(originalUri.toJSONString(), UriComponents.class));
        file.putUserData(DIFF_MODIFIED_URI_KEY, JSONObject.parseObject(modifiedUri.toJSONString(), UriComponents.class));

        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        String diffTitle = jsonArray.get(2).toString();

        // The first open chain diff whose name equals diffTitle is closed before opening, so a
        // repeated request replaces that tab instead of adding a second one. The break limits this
        // to one tab.
        VirtualFile[] openFiles = fileEditorManager.getOpenFiles();
        for (VirtualFile openFile : openFiles) {
            if (openFile instanceof ChainDiffVirtualFile && diffTitle.equals(openFile.getName())) {
                fileEditorManager.closeFile(openFile);
                break;
            }
        }

        // openFile is passed false, so the diff opens without taking keyboard focus.
        fileEditorManager.openFile(file, false);
        complete.accept(true);
    }
    /**
     * Handles $openChangesView command from ExtHost
     */
    private void handleOpenChangesView(Project project, List<Object> args, Consumer<Object> complete) {
        // At least two arguments are required: args[0] is the JSON array of per-file entries, and
        // args[1] is the view title.
        if (args.size() < 2) {
            LogManager.warn(MainThreadCommandImplementService.class, "handleOpenChangesView args less than 2");
            complete.accept(false);
            return;
        }

        // 参数1: 多文件 diff 资源（JSONArray）
        JSONArray resourcesArray = JSONArray.parse(args.get(0).toString());
        // 参数2: 视图标题
        String title = args.get(1).toString();

        DiffContentFactory contentFactory = DiffContentFactory.getInstance();

        // 构建多个 SimpleDiffRequest，每个文件一个 diff
        List<SimpleDiffRequest> requests = new ArrayList<>();

        for (int i = 0; i < resourcesArray.size(); i++) {
            JSONArray item = resourcesArray.getJSONArray(i);
            // An entry with fewer than three elements is skipped, so one malformed file drops out
            // instead of failing the whole view.
            if (item.size() < 3) {
                continue;
            }

            // item[0] = label URI, item[1] = original URI, item[2] = modified URI
            // 提取文件名作为 diff 标题
            String labelPath = ((JSONObject) item.get(0)).getString("path");
            // Worked example: "/src/a/Foo.java" gives "Foo.java"; a path with no '/' is used
            // whole; a null or empty path gives "".
            String label = labelPath != null && !labelPath.isEmpty()
                    ? (labelPath.lastIndexOf('/') >= 0
                    ? labelPath.substring(labelPath.lastIndexOf('/') + 1)
                    : labelPath)
                    : "";
            JSONObject originalUri = item.getJSONObject(1);
            JSONObject modifiedUri = item.getJSONObject(2);

            String leftContent = getContentFromUri(project, originalUri);
            String rightContent = getContentFromUri(project, modifiedUri);

            DocumentContent left = contentFactory.create(project, leftContent);
            DocumentContent right = contentFactory.create(project, rightContent);

            SimpleDiffRequest request = new SimpleDiffRequest(label, left, right, "left", "right");
            requests.add(request);
        }

        // When the resource array was empty or every entry was skipped, nothing is opened and the
        // reply is false.
        if (requests.isEmpty()) {
            LogManager.warn(MainThreadCommandImplementService.class, "handleOpenChangesView no valid diff requests");
            complete.accept(false);
            return;
        }

        // 使用 ChainDiffVirtualFile 支持多文件导航
        SimpleDiffRequestChain chain = new SimpleDiffRequestChain(requests);
        // Counts only the kept entries: title "Changes" with three valid entries out of four gives
        // "Changes (3 files)".
        String displayTitle = String.format("%s (%d files)", title, requests.size());
        ChainDiffVirtualFile file = new ChainDiffVirtualFile(chain, displayTitle);

        // Unlike the single diff, this editor gets no user-data keys, and no open tab with the
        // same title is closed first.
        FileEditorManager.getInstance(project).openFile(file, false);
        complete.accept(true);
    }
}
