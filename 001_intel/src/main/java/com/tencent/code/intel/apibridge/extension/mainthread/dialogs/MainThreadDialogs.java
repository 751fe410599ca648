/*
 * Shows the IDE's save dialog for the extension's $showSaveDialog request and reports the chosen
 * file. handleReq moves the work onto the UI thread. showSaveDialog reads the options map for file
 * filters, a default location and a button label, then builds a FileSaverDescriptor. It opens the
 * dialog at that location and replies through complete. Any other request name goes to the base
 * proxy.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.dialogs;

import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.ThreadManager;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 处理 $showSaveDialog 请求
 * options 中的 defaultUri 可以是带 path 字段的对象，也可以是字符串；
 * 选择文件后返回 {fsPath}，取消时返回 null，出错时返回 {error}
 */
public class MainThreadDialogs extends MainThreadBaseProxy {

    private static final String SHOW_SAVE_DIALOG = "$showSaveDialog";

    @Override
    public void handleReq(final Project project, String name, List<Object> args, Consumer<Object> complete) {
        if (name.equals(SHOW_SAVE_DIALOG)) {
            // The dialog is modal UI, so it has to be created and shown on the UI thread. The RPC
            // caller gets its answer later through complete.
            ThreadManager.getInstance().runUiThread(() -> showSaveDialog(project, args, complete));
        } else {
            super.handleReq(project, name, args, complete);
        }
    }

    private void showSaveDialog(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            // A missing or non-map options argument is turned into the {error} reply by the catch
            // block below.
            if (args.isEmpty() || !(args.get(0) instanceof Map)) {
                throw new IllegalArgumentException("Expected options object as first argument");
            }

            // 解析选项参数
            Map<String, Object> options = (Map<String, Object>) args.get(0);
            // filters maps a label to its extensions. All groups are flattened into one list and
            // leading dots are removed, so {"Images": [".png", "jpg"]} yields ["png", "jpg"].
            // Without filters the array is empty.
            Map<String, List<String>> filters = (Map<String, List<String>>) options.getOrDefault("filters", new HashMap<>());

            // 转换过滤器扩展名
            String[] extensions = filters.values().stream()
                    .flatMap(Collection::stream)
                    .map(ext -> ext.startsWith(".") ? ext.substring(1) : ext)
                    .toArray(String[]::new);
            // 设置默认路径
            String defaultUri = "untitled";
            // Without a defaultUri, the dialog suggests "untitled" and gets no starting directory.
            String defaultFileName = "untitled";
            String initialDirPath = null;

            Object uriObj = options.get("defaultUri");
            if (uriObj != null) {
                if (uriObj instanceof Map) {
                    // 如果defaultUri是对象形式
                    Map<String, Object> uriMap = (Map<String, Object>) uriObj;
                    // For a path like "/home/u/a.txt", the suggested name becomes "a.txt" and the
                    // starting directory "/home/u". A bare name such as "a.txt" has no parent, so
                    // the directory stays null. An empty or missing path keeps the defaults.
                    String path = (String) uriMap.get("path");
                    if (path != null && !path.isEmpty()) {
                        defaultUri = path;
                        Path filePath = Paths.get(path);
                        defaultFileName = filePath.getFileName().toString();
                        initialDirPath = filePath.getParent() != null ? filePath.getParent().toString() : null;
                    }
                } else {
                    // 如果defaultUri是字符串对象
                    defaultUri = uriObj.toString();
                    Path path = Paths.get(defaultUri);
                    defaultFileName = path.getFileName().toString();
                    initialDirPath = path.getParent() != null ? path.getParent().toString() : null;
                }
            }

            // 获取保存按钮文本
            String saveLabel = (String) options.getOrDefault("saveLabel", "Save");
            // saveLabel becomes the dialog title, and the extensions limit which file types the
            // dialog offers.
            FileSaverDescriptor descriptor = new FileSaverDescriptor(
                    saveLabel,
                    "选择保存位置",
                    extensions
            );

            FileSaverDialog dialog = FileChooserFactory.getInstance()
                    .createSaveFileDialog(descriptor, project);

            // 设置初始目录
            VirtualFile initialDir = null;
            if (initialDirPath != null && !initialDirPath.isEmpty()) {
                // findFileByPath gives null for a directory the VFS cannot find; in that case save
                // gets a null start directory.
                initialDir = LocalFileSystem.getInstance().findFileByPath(initialDirPath);
            }

            // Blocks until the user confirms or cancels; a null result means the dialog was
            // cancelled.
            VirtualFileWrapper result = dialog.save(initialDir, defaultFileName);

            if (result != null) {
                // 转换为Uri格式
                File file = result.getFile();
                Map<String, String> resultMap = new HashMap<>();
                // Only the absolute local path is sent back, under the key fsPath.
                resultMap.put("fsPath", file.getAbsolutePath());
                complete.accept(resultMap);
            } else {
                // 取消返回undefined
                complete.accept(null);
            }

        } catch (Exception e) {
            // Any failure, including bad casts from unexpected option types, becomes {error:
            // message}; the message may be null.
            Map<String, String> errorMap = new HashMap<>();
            errorMap.put("error", e.getMessage());
            complete.accept(errorMap);
        }
    }
}
