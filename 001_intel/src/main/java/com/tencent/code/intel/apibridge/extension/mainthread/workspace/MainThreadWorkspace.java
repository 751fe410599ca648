/*
 * Serves $startFileSearch by walking the local file system under a root folder and filtering files
 * with glob patterns applied to their paths relative to that root. It answers with the
 * UriComponents of each match. handleStartFileSearch decodes the arguments and picks the root,
 * searchFiles does the walk, and matchers and matches build and apply the globs. A failure
 * anywhere in the handler is logged and answered with an empty list, so the request still
 * completes.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.UriComponents;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.util.UriComponentConverter;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * ExtHost and Main Thread: workspace
 *
 * $startFileSearch(includeFolder: UriComponents | null, options: SearchOption, token): UriComponents[]
 * 在 includeFolder(为空时为项目根目录)下查找相对路径匹配 includePattern 且不匹配任何 excludePattern 的文件
 */
public class MainThreadWorkspace extends MainThreadBaseProxy {

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch (name) {
            case "$startFileSearch" -> handleStartFileSearch(project, args, complete);
            default -> super.handleReq(project, name, args, complete);
        }
    }

    private void handleStartFileSearch(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            // Missing or null arguments fall back: with no folder the project base path is used,
            // and with no options an empty SearchOption is used, which has no patterns and matches
            // every file.
            UriComponents folder = args.isEmpty() || args.get(0) == null ? null : JsonRpcUtils.toJavaObject(args.get(0), UriComponents.class);
            SearchOption option = args.size() < 2 || args.get(1) == null ? new SearchOption() : JsonRpcUtils.toJavaObject(args.get(1), SearchOption.class);
            // fsPath is preferred over path; if no folder is given and the project has no base
            // path, the answer is an empty list.
            String root = folder == null ? project.getBasePath() : folder.getFsPath() != null ? folder.getFsPath() : folder.getPath();
            if (root == null) {
                complete.accept(List.of());
                return;
            }
            // Each path is looked up in the IDE's LocalFileSystem and converted; results that come
            // back null are dropped from the answer.
            complete.accept(searchFiles(Path.of(root), option).stream()
                    .map(path -> UriComponentConverter.getUriComponents(LocalFileSystem.getInstance().findFileByPath(path.toString())))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList()));
        } catch (Exception e) {
            LogManager.warn(MainThreadWorkspace.class, "handleStartFileSearch error: " + e);
            complete.accept(List.of());
        }
    }

    static List<Path> searchFiles(Path root, SearchOption option) throws IOException {
        // The include option is a single pattern while the exclude option is a list; a missing or
        // empty include pattern leaves includes empty, which lets every file through.
        List<PathMatcher> includes = option.getIncludePattern() == null || option.getIncludePattern().isEmpty()
                ? List.of() : matchers(List.of(option.getIncludePattern()));
        List<PathMatcher> excludes = option.getExcludePattern() == null ? List.of() : matchers(option.getExcludePattern());
        List<Path> result = new ArrayList<>();
        Files.walkFileTree(root, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                // An excluded directory is skipped whole, so no file under it is visited; the root
                // itself is never tested, since its relative path would be empty.
                return !dir.equals(root) && matches(excludes, root.relativize(dir)) ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                Path relative = root.relativize(file);
                // Files are tested on their path relative to root, e.g. root /p and file
                // /p/src/a.ts are tested as src/a.ts.
                if ((includes.isEmpty() || matches(includes, relative)) && !matches(excludes, relative)) {
                    result.add(file);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                // A file or folder that cannot be read is skipped rather than ending the whole
                // search.
                return FileVisitResult.CONTINUE;
            }
        });
        return result;
    }

    // glob 匹配相对路径; 以 **/ 开头的模式也匹配根目录下的文件
    private static List<PathMatcher> matchers(List<String> patterns) {
        List<PathMatcher> matchers = new ArrayList<>();
        for (String pattern : patterns) {
            matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern));
            if (pattern.startsWith("**/")) {
                matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern.substring(3)));
            }
        }
        return matchers;
    }

    private static boolean matches(List<PathMatcher> matchers, Path relative) {
        // True when any matcher matches; an empty list never matches, so an empty exclude list
        // excludes nothing.
        return matchers.stream().anyMatch(matcher -> matcher.matches(relative));
    }
}
