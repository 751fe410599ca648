package com.tencent.code.intel.apibridge.extension.mainthread.dialogs;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Handles file dialog operations (open/save)
 */
public class MainThreadDialogs extends MainThreadBaseProxy {
    private static final String SHOW_SAVE_DIALOG = "$showSaveDialog";
    private static final String SHOW_OPEN_DIALOG = "$showOpenDialog";

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch (name) {
            case SHOW_OPEN_DIALOG -> {
                // The dialog runs inside the UI task, and complete is called from there once the
                // dialog returns.
                ThreadManager.getInstance().runUiThread(() -> {
                    showOpenDialog(project, args, complete);
                });
            }
            case SHOW_SAVE_DIALOG -> {
                ThreadManager.getInstance().runUiThread(() -> {
                    showSaveDialog(project, args, complete);
                });
            }
            default -> super.handleReq(project, name, args, complete);
        }
    }

    private void showOpenDialog(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            // A missing or non-map first argument is only logged here; execution carries on, and
            // any exception from the casts below is caught at the end, which answers null.
            if (args.isEmpty() || !(args.get(0) instanceof Map)) {
                String errorMsg = "Expected options object as first argument";
                LogManager.error(MainThreadDialogs.class, errorMsg);

            }

            Map<String, Object> options = (Map<String, Object>) args.get(0);

            // The defaults are files selectable, folders not, and a single selection. The values
            // must be Booleans for these casts.
            boolean canSelectFiles = (boolean) options.getOrDefault("canSelectFiles", true);
            boolean canSelectFolders = (boolean) options.getOrDefault("canSelectFolders", false);
            boolean canSelectMany = (boolean) options.getOrDefault("canSelectMany", false);
            Map<String, List<String>> filters = (Map<String, List<String>>) options.getOrDefault("filters", new HashMap<>());

            // 收集所有允许的扩展（统一小写，不带点）
            Set<String> allowedExts = new HashSet<>();
            for (List<String> exts : filters.values()) {
                for (String ext : exts) {
                    if (ext == null) continue;
                    // 去掉前导点并转小写
                    String e = ext.startsWith(".") ? ext.substring(1) : ext;
                    if (!e.isEmpty()) {
                        allowedExts.add(e.toLowerCase());
                    }
                }
            }

            // 解析 defaultUri（一次性解析为目录路径）
            String initialDirPath = null;
            Object uriObj = options.get("defaultUri");
            if (uriObj != null) {
                // defaultUri may be a map with a "path" key or any other object, whose toString is
                // used as the path.
                if (uriObj instanceof Map) {
                    Map<?, ?> uriMap = (Map<?, ?>) uriObj;
                    String path = (String) uriMap.get("path");
                    if (path != null && !path.isEmpty()) {
                        path = normalizePath(path);
                        Path p = Paths.get(path);
                        // An existing directory is used as it is; anything else, including a path
                        // that does not exist, falls back to its parent. For example,
                        // "/home/u/a.txt" gives "/home/u". A bare name such as "a.txt" has no
                        // parent and leaves no start directory.
                        if (p.toFile().isDirectory()) {
                            // 已经是一个目录，直接用
                            initialDirPath = p.toString();
                        } else if (p.getParent() != null) {
                            // 不是目录，则取其父目录作为默认打开目录
                            initialDirPath = p.getParent().toString();
                        }
                    }
                } else {
                    String path = normalizePath(uriObj.toString());
                    Path p = Paths.get(path);
                    if (p.toFile().isDirectory()) {
                        initialDirPath = p.toString();
                    } else if (p.getParent() != null) {
                        initialDirPath = p.getParent().toString();
                    }
                }
            }

            // 从options取对话框标题，默认"Open"
            String openLabel = (String) options.getOrDefault("openLabel", "Open");


            // 创建 FileChooserDescriptor（不传 pre-filter）
            FileChooserDescriptor descriptor = new FileChooserDescriptor(
                    canSelectFiles,
                    canSelectFolders,
                    false, // chooseJars
                    false, // chooseJarsAsFiles
                    false, // chooseJarContents
                    canSelectMany
            );
            descriptor.setTitle(openLabel);
            // The filter is set only when extensions were given; with none, the descriptor has no
            // file filter.
            if(!allowedExts.isEmpty()) {
                // 在 Descriptor 上设置文件过滤
                descriptor = descriptor.withFileFilter(vf -> {
                    // Directories pass only when folders are selectable. Files pass when their
                    // lowercased extension is allowed, so files without an extension are rejected.
                    if (vf.isDirectory()) {
                        // 目录是否通过过滤由 canSelectFolders 控制
                        return canSelectFolders;
                    }
                    String ext = vf.getExtension();
                    return ext != null && allowedExts.contains(ext.toLowerCase());
                });
            }
            // 获取初始目录（如果提供）
            VirtualFile initialDir = null;
            if (initialDirPath != null && !initialDirPath.isEmpty()) {
                // This yields null when the path is not in the local file system, and null is then
                // passed to the chooser as the start point.
                initialDir = LocalFileSystem.getInstance().findFileByPath(initialDirPath);
            }


            VirtualFile[] chosen = FileChooser.chooseFiles(descriptor, project, initialDir);
            if (chosen != null && chosen.length > 0) {
                List<Map<String, String>> result = new ArrayList<>(chosen.length);
                for (VirtualFile vf : chosen) {
                    String path = vf.getPath();
                    File file = new File(path);
                    String fileUri = normalizeFileUri(file.toURI().toString());

                    Map<String, String> item = new HashMap<>();
                    // fsPath and path both hold the same absolute path.
                    item.put("fsPath", file.getAbsolutePath());
                    item.put("external", fileUri);
                    item.put("path", file.getAbsolutePath());
                    item.put("scheme", "file");
                    result.add(item);
                }
                complete.accept(result);
            } else {
                // A cancelled or empty selection answers null.
                complete.accept(null);
            }
        } catch (Exception e) {
            LogManager.error(MainThreadDialogs.class, e.getMessage());
            complete.accept(null);
        }
    }
    private void showSaveDialog(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            if (args.isEmpty() || !(args.get(0) instanceof Map)) {
                // Unlike the open dialog, a bad first argument here throws, and the catch at the
                // end answers an error map.
                throw new IllegalArgumentException("Expected options object as first argument");
            }

            Map<String, Object> options = (Map<String, Object>) args.get(0);

            Map<String, List<String>> filters = (Map<String, List<String>>) options.getOrDefault("filters", new HashMap<>());
            // Leading dots are stripped, but unlike the open path the extensions keep their case
            // and empty or duplicate entries stay.
            String[] extensions = filters.values().stream()
                    .flatMap(Collection::stream)
                    .map(ext -> ext.startsWith(".") ? ext.substring(1) : ext)
                    .toArray(String[]::new);

            // 处理默认目录和文件名
            String defaultFileName = "untitled";
            String initialDirPath = null;

            Object uriObj = options.get("defaultUri");
            if (uriObj != null) {
                if (uriObj instanceof Map) {
                    // 处理对象形式的 defaultUri
                    Map<?, ?> uriMap = (Map<?, ?>) uriObj;
                    String path = (String) uriMap.get("path");
                    if (path != null && !path.isEmpty()) {
                        path = normalizePath(path);
                        Path filePath = Paths.get(path);
                        // Example: "/tmp/out/report.csv" gives the name "report.csv" and the
                        // directory "/tmp/out". The file need not exist, because the path is only
                        // split.
                        defaultFileName = filePath.getFileName().toString();
                        initialDirPath = filePath.getParent() != null ? filePath.getParent().toString() : null;
                    }
                } else {
                    // 处理字符串形式的 defaultUri
                    String path = normalizePath(uriObj.toString());
                    Path filePath = Paths.get(path);
                    defaultFileName = filePath.getFileName().toString();
                    initialDirPath = filePath.getParent() != null ? filePath.getParent().toString() : null;
                }
            }

            // 从options取对话框标题，默认"Save"
            String saveLabel = (String) options.getOrDefault("saveLabel", "Save");

            // 创建保存描述符
            FileSaverDescriptor descriptor = new FileSaverDescriptor(saveLabel, "选择保存位置", extensions);

            FileSaverDialog dialog = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project);

            // 获取初始目录
            VirtualFile initialDir = null;
            if (initialDirPath != null && !initialDirPath.isEmpty()) {
                initialDir = LocalFileSystem.getInstance().findFileByPath(initialDirPath);
            }

            // A null result means nothing was chosen and is answered with null.
            VirtualFileWrapper result = dialog.save(initialDir, defaultFileName);

            if (result != null) {
                File file = result.getFile();
                String fileUri = normalizeFileUri(file.toURI().toString());
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("fsPath", file.getAbsolutePath());
                resultMap.put("external", fileUri);
                resultMap.put("path", file.getAbsolutePath());
                resultMap.put("scheme", "file");
                complete.accept(resultMap);
            } else {
                complete.accept(null);
            }
        } catch (Exception e) {
            // Failures are reported as {"error": message} rather than null, so callers of save can
            // tell an error from a cancel.
            Map<String, String> errorMap = new HashMap<>();
            errorMap.put("error", e.getMessage());
            complete.accept(errorMap);
        }
    }

    /**
     * 规范化路径格式（处理Windows和Unix路径差异）
     */
    private String normalizePath(String path) {
        // null and empty input are returned unchanged.
        if (path == null || path.isEmpty()) {
            return path;
        }

        // 处理文件URI格式
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }

        // 处理Windows路径格式（去掉 /C: 前的斜杠）
        if (path.startsWith("/") && path.length() > 3 && path.charAt(2) == ':') {
            path = path.substring(1);
        }

        // Windows 下统一使用反斜杠分隔符
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            path = path.replace('/', '\\');
        }

        return path;
    }

    private String normalizeFileUri(String uri) {
        if (uri == null || uri.isEmpty()) {
            return uri;
        }

        if (uri.startsWith("file:/") && !uri.startsWith("file:///")) {
            if (uri.startsWith("file://")) {
                uri = "file:///" + uri.substring("file://".length());
            } else {
                uri = "file:///" + uri.substring("file:/".length());
            }
        }

        return uri;
    }
}
