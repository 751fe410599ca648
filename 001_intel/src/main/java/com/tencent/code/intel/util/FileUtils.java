package com.tencent.code.intel.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.io.URLUtil;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.filter.GitIgnoreFileFilter;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The FileUtils class provides utility methods for file operations.
 */
public class FileUtils {
    private static final Pattern FileUrlPattern = Pattern.compile("^file://(.+/)");

    /**
     * Matched against a child's simple name at every depth of the structure listing, for files as
     * well as directories.
     */
    private static final List<String> INVALID_INDEX_DIR = Arrays.asList(
            ".git",
            ".idea",
            ".m2",
            "node_modules"
    );
    /**
     * Checked the same way as the list above: by simple name, at every recursion depth rather than
     * only under the root, and for files too.
     */
    private static final List<String> INVALID_INDEX_ROOT_DIR = Arrays.asList(
            "target",
            "build",
            "dist",
            "out",
            "bin",
            "lib",
            "libs",
            "lib_ext"
    );

    private static final String FILE_PATH_PREFIX = "file:///";
    private static final String CWM_FILE_PATH_PREFIX = "cwm:///";

    /**
     * The name resolves relative to this class's package unless it starts with '/'; a missing
     * resource becomes a NullPointerException from requireNonNull, which the IOException handler
     * does not catch.
     */
    public static String getResource(String name) {
        try (InputStream stream = Objects.requireNonNull(FileUtils.class.getResourceAsStream(name))) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Unable to read resource", e);
        }
    }

    /**
     * Load content from .gitignore file in workspace root directory
     *
     * @param baseDir Workspace root directory
     * @return Content of the .gitignore file, or an empty string if it is missing or unreadable
     */
    public static String loadGitignoreContent(VirtualFile baseDir) {
        // Find .gitignore file in workspace root
        VirtualFile gitignoreFile = baseDir.findChild(".gitignore");

        // If file exists and is readable, load its content
        try {
            // Bytes are decoded with the platform default charset, not UTF-8 as in getResource.
            if (gitignoreFile != null && gitignoreFile.exists()) {
                return new String(gitignoreFile.contentsToByteArray());
            }

            // If no .gitignore, return empty string
            return "";
        } catch (IOException e) {
            // Log error, return empty string
            LogManager.warn(FileUtils.class,
                "Failed to load .gitignore file: " + e.getMessage());
            // Read failures are treated like a missing file, so the caller builds a filter from
            // empty text and nothing is ignored.
            return "";
        }
    }

    /**
     * Get the relative path of a VirtualFile with respect to a base directory.
     * Uses '/' as the path separator for consistency in .gitignore matching.
     *
     * @param file The file to get the relative path for
     * @param baseDir The base directory to calculate relative path from
     * @return The relative path using '/' as separator
     */
    private static String getRelativePath(VirtualFile file, VirtualFile baseDir) {
        // Precondition: file lies strictly below baseDir; the extra +1 skips the separator, e.g.
        // base "/p" and file "/p/src/A.java" give "src/A.java".
        return file.getPath().substring(baseDir.getPath().length() + 1).replace("\\", "/");
    }

    /**
     * Get partial workspace paths that do not include .gitignore path.
     *
     * @param baseDir The root directory of the workspace.
     * @return A list of partial workspace paths.
     */
    public static List<String> getPartialWorkspacePaths(VirtualFile baseDir, int fileCount) {
        // Check if path exists and is a directory
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            // A missing path or a plain file yields an empty, mutable list rather than null.
            return new ArrayList<>();
        }

        // Load .gitignore content from workspace
        String gitignoreContent = loadGitignoreContent(baseDir);

        // Create filter with git ignore patterns
        GitIgnoreFileFilter gitIgnoreFileFilter = new GitIgnoreFileFilter(gitignoreContent);

        // Breadth-first walk: queue holds the level being read and nextQueue collects directories
        // for the level below, so results come out ordered by depth.
        List<String> result = new ArrayList<>();
        Queue<VirtualFile> queue = new LinkedList<>();
        Queue<VirtualFile> nextQueue = new LinkedList<>();
        queue.add(baseDir);

        while (!queue.isEmpty()) {
            VirtualFile currentFile = queue.poll();
            VirtualFile[] children;

            try {
                // getChildren may throw for an unreadable directory; that directory is logged and
                // skipped while the walk continues with the rest.
                children = currentFile.getChildren();
            } catch (Exception e) {
                LogManager.warn(FileUtils.class,
                    "Error accessing children of" + currentFile.getPath() + e.getMessage());
                continue;
            }

            if (children != null) {
                for (VirtualFile child : children) {
                    String relativePath = getRelativePath(child, baseDir);

                    // Apply filter - skip if not accepted
                    if (!gitIgnoreFileFilter.accept(relativePath)) {
                        // Ignored entries are neither listed nor descended into, and they do not
                        // count toward fileCount.
                        continue;
                    }

                    // An accepted directory is both queued for the next level and, below, added to
                    // the result itself.
                    if (child.isDirectory()) {
                        nextQueue.add(child);
                    }

                    // The cap is checked before adding, so at most fileCount paths are returned;
                    // with fileCount 0 the first accepted child ends the walk with an empty list.
                    if (result.size() >= fileCount) {
                        return result;
                    }

                    result.add(child.getPath());
                }
            }

            // Swap levels only once the current one is drained; e.g. all children of the base are
            // listed before any grandchild.
            if (queue.isEmpty()) {
                queue.addAll(nextQueue);
                nextQueue.clear();
            }
        }

        return result;
    }


    /**
     * 获取指定 VirtualFile 下的工程文件结构
     *
     * @param baseDir 需要进行文件结构的根目录
     * @return 返回结构化字符串列表
     */
    public static List<String> getPartialWorkspaceStructureRecursive(VirtualFile baseDir, List<String> paths, int depth) {
        // Check if path exists and is a directory
        boolean isPathIncluded = paths.stream().anyMatch(p -> p.startsWith(baseDir.getPath()));
        // paths must hold absolute VirtualFile paths in the form getPath returns; a directory is
        // explored only if some entry starts with its path.
        if (!isPathIncluded || !baseDir.exists() || !baseDir.isDirectory()) {
            return new ArrayList<>();
        }

        List<String> result = new ArrayList<>();
        VirtualFile[] files;
        try {
            files = baseDir.getChildren();
        } catch (Exception e) {
            LogManager.warn(FileUtils.class,
                "Error accessing children of" + baseDir.getPath() + e.getMessage());
            return result;
        }

        if (files == null) {
            return result;
        }

        // Children, unlike baseDir, must appear in paths exactly; names in either exclusion list
        // are dropped regardless.
        for (VirtualFile child : files) {
            if (!paths.contains(child.getPath())
                || INVALID_INDEX_DIR.contains(child.getName())
                || INVALID_INDEX_ROOT_DIR.contains(child.getName())) {
                continue;
            }

            if (child.isDirectory()) {
                // Each level adds one tab, and directories get a trailing slash, e.g. depth 0
                // gives "src/" followed by "\tMain.java" from the recursive call.
                result.add("\t".repeat(depth) + child.getName() + "/");
                result.addAll(getPartialWorkspaceStructureRecursive(child, paths, depth + 1));
            } else {
                result.add("\t".repeat(depth) + child.getName());
            }
        }
        return result;
    }
    // Each project's own files; a closed project's entry goes with it.
    static Map<Project, List<VirtualFile>> cacheFileLists = new WeakHashMap<>();

    /**
     * Returns at once; the lookup runs on the UI thread and the future always completes normally,
     * with an empty list if anything throws.
     */
    public static CompletableFuture<List<VirtualFile>> findRelatedFilesFast(Project project, int maxCount) {
        CompletableFuture<List<VirtualFile>> future = new CompletableFuture<>();
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                // With no cache entry the immutable empty list has size 0, so the index is
                // searched unless maxCount is 0 or less.
                List<VirtualFile> cacheFileList = cacheFileLists.getOrDefault(project, List.of());
                if (cacheFileList.size() >= maxCount) {
                    future.complete(cacheFileList.stream().limit(maxCount).collect(Collectors.toList()));
                    return;
                }
                // Built from empty ignore text; what its two-argument accept checks for a project
                // file is decided inside GitIgnoreFileFilter.
                GitIgnoreFileFilter gitIgnoreFileFilter = new GitIgnoreFileFilter("");
                GlobalSearchScope scope = ProjectScope.getContentScope(project);
                // First pass: index files whose extension is the one LanguageUtils picks for the
                // running product, keeping only valid non-directory files.
                List<VirtualFile> allFiles = FilenameIndex.getAllFilesByExt(project,
                                LanguageUtils.getGfSpLanguageSuffix(LanguageUtils.getLanguageByProduct())).stream()
                        .filter(virtualFile -> gitIgnoreFileFilter.accept(project, virtualFile))
                        .filter(virtualFile -> !virtualFile.isDirectory())
                        .filter(VirtualFile::isValid)
                        .collect(Collectors.toList());
                // Top up with any indexed file names, e.g. maxCount 20 and 12 first-pass files
                // give newCnt 8; candidates are capped at 200 before filtering and at 8 after.
                if (allFiles.size() < maxCount) {
                    int newCnt = maxCount - allFiles.size();
                    allFiles.addAll(Arrays.stream(FilenameIndex.getAllFilenames(project))
                            .filter(name -> !findFilesByName(name, scope).isEmpty())
                            .map(name -> findFilesByName(name, scope)).flatMap(Collection::stream).limit(maxCount * 10L)
                            .filter(virtualFile -> gitIgnoreFileFilter.accept(project, virtualFile))
                            .limit(newCnt)
                            .collect(Collectors.toList()));
                    // The top-up can return files already found by extension, so entries are
                    // de-duplicated by path, keeping the first occurrence and the original order;
                    // the list can end up shorter than maxCount.
                    allFiles = new ArrayList<>(allFiles.stream()
                            .collect(Collectors.toMap(VirtualFile::getPath, Function.identity(),
                                    (existing, replacement) -> existing,
                                    LinkedHashMap::new))
                            .values());
                }
                // The cache keeps the whole list, which may exceed maxCount when the first pass
                // alone does; only the returned copy is trimmed. This replaces anything
                // findWorkSpaceFile stored.
                cacheFileLists.put(project, allFiles);

                future.complete(allFiles.stream().limit(maxCount).collect(Collectors.toList()));
            } catch (Exception e) {
                LogManager.warn(FileUtils.class, "findRelatedFilesFast error: " + e.getMessage());
                future.complete(Collections.emptyList());
            }
        });
        return future;
    }

    /**
     * A blocking wrapper: the empty query matches every name because contains("") is true, and
     * interruption or any failure yields an empty list.
     */
    public static List<VirtualFile> findWorkSpaceFile(Project project, int fileCount) {
        try {
            CompletableFuture<List<VirtualFile>> future = findWorkSpaceFile(project, "", fileCount);
            return future.get();
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    public static CompletableFuture<List<VirtualFile>> findWorkSpaceFile(Project project, String query, int fileCount) {
        CompletableFuture<List<VirtualFile>> future = new CompletableFuture<>();
        // Lowercased here and compared with lowercased names, so matching ignores case; null is
        // treated as an empty query.
        String finalQuery = query == null ? "" : query.toLowerCase();
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                GlobalSearchScope scope = ProjectScope.getContentScope(project);
                // Keeps names that have at least one non-directory file in the content scope and
                // contain the query, e.g. "util" matches "FileUtils.java".
                List<String> names = Arrays.stream(FilenameIndex.getAllFilenames(project)).filter(name -> !findFilesByName(name, scope).isEmpty())
                        .filter(name -> name.toLowerCase().contains(finalQuery)).collect(Collectors.toList());

                GitIgnoreFileFilter gitIgnoreFileFilter = new GitIgnoreFileFilter("");
                List<VirtualFile> allFiles = names.stream()
                        .map(name -> findFilesByName(name, scope)).flatMap(Collection::stream)
                        .filter(file -> gitIgnoreFileFilter.accept(project, file))
                        .limit(fileCount)
                        .collect(Collectors.toList());
                // Creates a mutable list the first time a project is seen.
                List<VirtualFile> cacheFileList = cacheFileLists.computeIfAbsent(project, key -> new ArrayList<>());
                // Inserting each hit at index 0 reverses the batch and puts it ahead of older
                // entries, e.g. cached [x] plus hits [a, b] gives [b, a, x].
                allFiles.forEach(file -> cacheFileList.add(0, file));
                // Keeps the 100 most recent entries; duplicates are not removed here.
                cacheFileLists.put(project, cacheFileList.stream().limit(100L).collect(Collectors.toList()));
                future.complete(allFiles);
            } catch (Exception e) {
                future.complete(Collections.emptyList());
                LogManager.warn(FileUtils.class, "findWorkSpaceFile error: " + e.getMessage());
            }
        });
        return future;
    }

    /**
     * Directories sharing the name are dropped, so callers only ever receive files.
     */
    private static List<VirtualFile> findFilesByName(String name, GlobalSearchScope scope) {
        return FilenameIndex.getVirtualFilesByName(name, scope)
                .stream().filter(virtualFile -> !virtualFile.isDirectory())
                .collect(Collectors.toList());
    }

    /**
     * Depth-first scan that tests each file's simple name against every pattern with whole-string
     * matches(); the cap is checked on entry and after each add made at this level.
     */
    private static void findFilesRecursively(VirtualFile dir, List<Pattern> patterns, List<VirtualFile> result, int maxResult) {
        if (result.size() >= maxResult) {
            return;
        }


        for (VirtualFile file : dir.getChildren()) {
            if (file.isDirectory()) {
                findFilesRecursively(file, patterns, result, maxResult);
            } else {
                String fileName = file.getName();
                if (patterns.stream().anyMatch(pattern -> pattern.matcher(fileName).matches())) {
                    result.add(file);
                    if (result.size() >= maxResult) {
                        return;
                    }
                }
            }
        }
    }


    public static List<VirtualFile> findFilesByPatterns(Project project, List<String> patterns, int maxResult) {
        // 1. 预处理模式，提取扩展名以优化搜索
        Set<String> extensions = patterns.stream()
                .map(pattern -> {
                    // The extension is the text after the last dot, e.g. "*.java" gives "java";
                    // patterns without a dot give "" and are dropped by the filter below.
                    int lastDotIndex = pattern.lastIndexOf(".");
                    return lastDotIndex == -1 ? "" : pattern.substring(lastDotIndex + 1);
                })
                .filter(ext -> !ext.isEmpty())
                .collect(Collectors.toSet());

        // 2. 编译所有通配符模式为正则表达式
        List<Pattern> regexPatterns = patterns.stream()
                .map(pattern -> Pattern.compile(pattern
                        .replace(".", "\\.")
                        .replace("*", ".*")
                        .replace("?", ".")))
                .collect(Collectors.toList());

        // 3. 准备结果集合
        List<VirtualFile> result = new ArrayList<>();
        String basePath = project.getBasePath();
        // A project without a base path, such as the default project, yields an empty list.
        if (basePath == null) return result;

        // 4. 获取项目根目录
        VirtualFile baseDir = VirtualFileManager.getInstance().findFileByUrl("file://" + basePath);
        if (baseDir == null) return result;

        // 5. 根据IDE版本选择搜索方法
        try {
            // 检查是否支持按扩展名搜索的API
            FilenameIndex.class.getMethod("getAllFilesByExt", Project.class, String.class, GlobalSearchScope.class);
        } catch (NoSuchMethodException e) {
            // 不支持FilenameIndex，则回退到递归扫描
            findFilesRecursively(baseDir, regexPatterns, result, maxResult * 5);
            // This fallback, and the one below, may collect up to five times maxResult, while the
            // index branch stops at maxResult.
            return result;
        }
        // A pattern with no dot has no extension to query the index by, e.g. "Makefile", so the
        // whole tree is scanned instead.
        if (patterns.stream().anyMatch(pattern -> !pattern.contains("."))) {
            findFilesRecursively(baseDir, regexPatterns, result, maxResult * 5);
            return result;
        }
        // Each file is tested against all patterns, not only the one that supplied this extension;
        // the limit shrinks as result fills and reaches 0 once maxResult files are in.
        for (String extension : extensions) {
            FilenameIndex.getAllFilesByExt(project, extension, GlobalSearchScope.projectScope(project)).stream()
                    .filter(file -> regexPatterns.stream()
                            .anyMatch(pattern -> pattern.matcher(file.getName()).matches()))
                    .limit(maxResult - result.size())
                    .forEach(result::add);
        }
        return result;
    }


    /**
     * Extract the file name from the given file path.
     *
     * @param filePath The file path to extract the file name from.
     * @return The extracted file name.
     */
    public static String extractFileName(String filePath) {
        // Only '/' counts as a separator, e.g. "a/b/c.java:3-5" gives "c.java:3-5"; a path without
        // '/' comes back whole.
        int lastSlashIndex = filePath.lastIndexOf('/');
        return (lastSlashIndex == -1) ? filePath : filePath.substring(lastSlashIndex + 1);
    }

    public static String extractFileAbsoluteDir(String filePath) {
        Matcher matcher = FileUrlPattern.matcher(filePath);
        if (matcher.find()) {
            String path = matcher.group(1);
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            return path;

        }
        return filePath;
    }

    public static String extractRelativeDir(String baseDir, String filePath) {
        String absoluteDir = extractFileAbsoluteDir(filePath);
        return absoluteDir.replace(baseDir, "");
    }

    /**
     * Get the range of a file by its file path.
     *
     * @param filePath The file path of the file.
     * @return The Range object representing the range of the file.
     */
    public static Range getRangeByFilePath(String filePath) {
        try {
            String[] range = filePath.substring(filePath.lastIndexOf(":") + 1).split("-");
            return new Range(new Position(Integer.parseInt(range[0]), 0), new Position(Integer.parseInt(range[1]), 0));
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Error FilePath: " + filePath);
            // A missing colon, missing '-' or non-numeric part lands here, so callers must handle
            // null.
            return null;
        }
    }

    /**
     * Upsets the file range name by incrementing the starting and ending line numbers.
     *
     * @param fileName the file name with range
     * @return the updated file name
     */
    public static String upsetFileRangeName(String fileName) {
        try {
            if (!fileName.contains(":")) {
                return fileName;
            }

            // Splits at the first colon, unlike getRangeByFilePath, and adds one to both ends,
            // e.g. "a.java:3-7" gives "a.java:4-8".
            int index = fileName.indexOf(":");
            String[] range = fileName.substring(index + 1).split("-");
            return fileName.substring(0, index + 1) + (Integer.parseInt(range[0]) + 1) + "-" + (Integer.parseInt(range[1]) + 1);
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Error fileName: " + fileName);
            return null;
        }
    }

    public static boolean checkFilePathHasDriveLetter(String path) {
        // True for a letter then a colon at the very start, e.g. "C:/x"; "/C:/x" is false.
        return path.matches("^[a-zA-Z]:.*");
    }

    public static String normalizeFilePath(String originFilePath) {
        try {
            String filePath = normalizeFilePathByDecode(originFilePath);
            String fileName = extractFileName(filePath);
            if (fileName.contains(":")) {
                filePath = filePath.substring(0, filePath.lastIndexOf(":"));
            }
            return filePath;
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Failed to normalize file path: " + originFilePath + " " + e);
            return originFilePath;
        }
    }

    public static String normalizeFilePathByDecode(String originFilePath) {
        try {
            // Null or empty input is returned as is rather than prefixed.
            if (originFilePath == null || originFilePath.isEmpty()) {
                return originFilePath;
            }
            String filePath = originFilePath;
            // Decode URL-encoded characters (like %20 for space)
            if (filePath.contains("%")) {
                try {
                    filePath = URLDecoder.decode(filePath, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    LogManager.warn(FileUtils.class, "Failed to decode file path: " + filePath);
                }
            }

            // Unifies separators first so the prefix checks work, e.g. "C:\a\b" becomes "C:/a/b".
            filePath = filePath.replace('\\', '/');

            // Already-prefixed paths are kept, whichever of the two prefixes they carry.
            if (filePath.startsWith(FILE_PATH_PREFIX) || filePath.startsWith(CWM_FILE_PATH_PREFIX)) {
                return filePath;
            }

            if (filePath.startsWith(FILE_PATH_PREFIX.substring(0, FILE_PATH_PREFIX.length() - 1))) {
                filePath = filePath.substring(FILE_PATH_PREFIX.length() - 1);
            }

            if (filePath.startsWith(CWM_FILE_PATH_PREFIX.substring(0, CWM_FILE_PATH_PREFIX.length() - 1))) {
                filePath = filePath.substring(CWM_FILE_PATH_PREFIX.length() - 1);
            }
            if (filePath.startsWith("/")) {
                filePath = filePath.substring(1);
            }

            // The prefix follows the client mode reported by PluginUtils.isGatewayClient.
            return PluginUtils.isGatewayClient()
                ? CWM_FILE_PATH_PREFIX + filePath
                : FILE_PATH_PREFIX + filePath;
        } catch (Exception e) {
            LogManager.warn(FileUtils.class,
                    "Failed to normalize file path: " + originFilePath + " " + e);
            return originFilePath;
        }
    }

    public static VirtualFile findFileByPath(String originFilePath) {
        try {
            String originFileName = extractFileName(originFilePath);
            String filePath;
            // The range is cut only if the colon is in the file name, keeping a drive-letter
            // colon; normalizeFilePath then applies the same check again.
            if (originFileName.contains(":")) {
                filePath = originFilePath.substring(0, originFilePath.lastIndexOf(":"));
            } else {
                filePath = originFilePath;
            }

            filePath = normalizeFilePath(filePath);
            // URL lookup first; if that finds nothing, the URL is turned into a java.io.File and
            // looked up by NIO path.
            VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(filePath);
            if (virtualFile == null) {
                File file = URLUtil.urlToFile(new URL(filePath));
                virtualFile = VirtualFileManager.getInstance().findFileByNioPath(file.toPath());
            }
            return virtualFile;
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Can not find file by path: " + originFilePath);
            // Malformed URLs and lookup errors all end here as null.
            return null;
        }
    }

    public static VirtualFile findFileByPath(Project project, String originFilePath) {
        try {
            String path = normalizeFilePath(originFilePath);
            VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(path);
            if (virtualFile == null) {
                File localFile = URLUtil.urlToFile(new URL(path));
                virtualFile = VirtualFileManager.getInstance().findFileByNioPath(localFile.toPath());
            }

            if (virtualFile == null) {
                if (path.startsWith(FILE_PATH_PREFIX)) {
                    path = path.replace(FILE_PATH_PREFIX, FILE_PATH_PREFIX + project.getBasePath() + "/");
                } else {
                    path = path.replace(CWM_FILE_PATH_PREFIX, FILE_PATH_PREFIX + project.getBasePath() + "/");
                }
                virtualFile = VirtualFileManager.getInstance().findFileByUrl(path);
            }
            return virtualFile;
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Can not find file by path: " + originFilePath + " " + e.getMessage());
            return null;
        }
    }

    public static List<VirtualFile> findFilesByWildcard(Project project, String include, String exclude, Integer maxCount) {
        if (maxCount == null) {
            // Null maxCount defaults to 20.
            maxCount = 20;
        }

        if (project == null) {
            // A null project gives an immutable empty list, the other early exit a mutable one.
            return Collections.emptyList();
        }

        final List<VirtualFile> matchedFiles = new ArrayList<>();
        final VirtualFile baseDir = project.getBaseDir();

        if (baseDir == null) {
            return matchedFiles;
        }

        // A null or empty include becomes the "$^" pattern, which matches no non-empty path, so no
        // files are returned; a null or empty exclude is bypassed by the check in visitFile.
        final Pattern includePattern = regexFromWildCard(include);
        final Pattern excludePattern = regexFromWildCard(exclude);

        VfsUtilCore.visitChildrenRecursively(baseDir, new VirtualFileVisitor<Void>() {
            @Override
            public boolean visitFile(@NotNull VirtualFile file) {
                String relativePath = VfsUtilCore.getRelativePath(file, baseDir, '/');
                // Files outside baseDir have no relative path and are not descended into.
                if (relativePath == null) {
                    return false;
                }

                // 检查排除条件
                if (exclude != null && !exclude.isEmpty()
                        && FileUtils.shouldExclude(relativePath, excludePattern, file.isDirectory())) {
                    // 如果文件匹配排除模式，跳过它但继续处理其他文件
                    // 对于目录，返回 false 可以避免遍历其子目录以提高效率
                    return !file.isDirectory();
                }

                // Directories are never collected; returning true descends into them.
                if (file.isDirectory()) {
                    return true;
                }

                if (includePattern.matcher(relativePath).matches()) {
                    matchedFiles.add(file);
                }

                // 继续处理
                return true;
            }
        });

        return matchedFiles;
    }

    /**
     * 检查路径是否应该被排除为递归模式设计了特殊处理。 当模式如".git/**"指定某些文件夹应被排除但不应匹配文件夹本身。 但递归父目录如果没有特别要求的话不应该
     *
     * @param relativePath 文件或文件夹的相对路径
     * @param excludePattern 要匹配的排除模式
     * @param isDirectory 当前路径是否为目录
     * @return 是否应排除此路径
     */
    private static boolean shouldExclude(String relativePath, Pattern excludePattern, boolean isDirectory) {
        // 直接排除匹配
        boolean result = false;
        // Full match against the relative path as given.
        if (excludePattern.matcher(relativePath).matches()) {
            result = true;
            LogManager.info(FileUtils.class, "Path excluded (direct match): " + relativePath);
        }

        // 对于目录，检查它们是否应该通过末尾添加斜杠来包含在排除中。
        // 这处理了像".git/"这样的情况，应该排除.git目录。
        if (!result && isDirectory) {
            // A directory is also tried with a trailing slash so patterns written as "dir/" can
            // match it.
            String dirPath = relativePath + "/";
            if (excludePattern.matcher(dirPath).matches()) {
                result = true;
                LogManager.info(FileUtils.class, "Directory excluded (with slash): " + relativePath);
            }
        }

        // 对于文件和目录，检查它们的路径是否匹配父模式
        // 例如，'.git/**'应排除'.git/config'
        if (!result) {
            // Tests each cumulative prefix, e.g. ".git", ".git/objects", ".git/objects/ab", both
            // bare and with a trailing slash, so an exclude naming a parent excludes everything
            // below it.
            String[] pathParts = relativePath.split("/");
            StringBuilder currentPath = new StringBuilder();

            for (int i = 0; i < pathParts.length; i++) {
                if (i > 0) {
                    currentPath.append("/");
                }
                currentPath.append(pathParts[i]);

                // 检查当前部分是否应被排除
                if (excludePattern.matcher(currentPath.toString()).matches()) {
                    result = true;
                    LogManager.info(FileUtils.class, "Path excluded (parent match): " + relativePath + " (matched: " + currentPath.toString() + ")");
                    break;
                }

                String dirPattern = currentPath.toString() + "/";
                if (excludePattern.matcher(dirPattern).matches()) {
                    result = true;
                    LogManager.info(FileUtils.class, "Path excluded (parent dir match): " + relativePath + " (matched: " + dirPattern + ")");
                    break;
                }
            }
        }

        return result;
    }

    private static Pattern regexFromWildCard(String wildcard) {
        if (wildcard == null || wildcard.isEmpty()) {
            // "$^" needs the end before the start, so it can only match an empty string.
            return Pattern.compile("$^");
        }
        // Brace patterns are translated by hand; all others go to the Ant conversion further down.
        if (wildcard.contains("{") && wildcard.contains("}")) {
            String pattern = wildcard;

            pattern = pattern.replace("\\", "/");

            // Dots are escaped before any regex text is added, so later dots from ".{0,}" stay
            // unescaped.
            pattern = pattern.replace(".", "\\.");

            // Braces become non-capturing groups and then every comma becomes '|', e.g. "{ts,tsx}"
            // gives "(?:ts|tsx)".
            pattern = pattern.replaceAll("\\{([^}]+)\\}", "(?:$1)");
            pattern = pattern.replace(",", "|");
            pattern = pattern.replace("**/", "(?:.{0,}[/])?");
            pattern = pattern.replace("/**", "(?:[/].{0,})?");
            pattern = pattern.replace("**", ".{0,}");
            pattern = pattern.replace("*", "[^/]*");
            if (!pattern.startsWith("^")) {
                pattern = "^" + pattern;
            }
            if (!pattern.endsWith("$")) {
                pattern = pattern + "$";
            }
            return Pattern.compile(pattern);
        }

        // Separators are made '/' first so the Ant-to-regex conversion sees the same form as the
        // relative paths it is matched against.
        String antPattern = FileUtil.toSystemIndependentName(wildcard);
        String regex = FileUtil.convertAntToRegexp(antPattern);

        return Pattern.compile(regex);
    }

    public static List<VirtualFile> findFilesByPath(Project project, List<String> filePaths) {
        List<VirtualFile> result = new ArrayList<>();
        // Paths that do not resolve are skipped, so positions in the result need not line up with
        // the input list.
        for (String filePath : filePaths) {
            VirtualFile file = findFileByPath(project, filePath);
            if (file != null) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * 读取文件内容
     *
     * @param file 要读取的文件
     * @return 文件内容，如果文件为空或读取失败则返回空字符串
     */
    public static String readFileContent(VirtualFile file) {
        // Reads through the document, so unsaved editor changes are included; files the platform
        // does not load as text yield no document and give "".
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (document == null) {
            return "";
        }
        return document.getText();
    }

    public static String getFileNameFromFileUri(String fileUri) {
        if (fileUri == null) {
            return "";
        }
        String fileName = "";
        try {
            // normalizeFilePath already drops a range in the last segment; the cut below handles a
            // colon still left in the name.
            String fileNameWithRange = extractFileName(normalizeFilePath(fileUri));
            // 去掉冒号后面的范围部分 (如果存在)
            int rangeIndex = fileNameWithRange.lastIndexOf(':');
            if (rangeIndex != -1) {
                fileName = fileNameWithRange.substring(0, rangeIndex);
            } else {
                fileName = fileNameWithRange;
            }
        } catch (Exception e) {
            LogManager.error(FileUtils.class, "Can not find file by uri: " + fileUri);
        }
        // On failure the error is logged and "" is returned.
        return fileName;
    }

    /**
     * 创建新文件，如果文件已存在则返回该文件
     *
     * @param filePath 文件路径
     * @return 创建或找到的文件，如果创建失败则返回null
     */
    public static VirtualFile createNewFile(String filePath) {
        try {
            if (filePath.startsWith("file://")) {
                filePath = filePath.substring("file://".length());
            } else if (filePath.startsWith("cwm://")) {
                filePath = filePath.substring("cwm://".length());
            }

            File file = new File(filePath);

            if (file.exists()) {
                // 如果文件已存在，直接返回
                return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
            }

            // 确保父目录存在
            File parentDir = file.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                // All missing parent directories are created first, since createNewFile cannot
                // make them.
                if (!parentDir.mkdirs()) {
                    LogManager.warn(FileUtils.class, "Failed to create parent directories for: " + filePath);
                    return null;
                }
            }

            // 创建新文件
            if (file.createNewFile()) {
                // 刷新文件系统以获取新创建的文件
                VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
                if (virtualFile != null) {
                    return virtualFile;
                } else {
                    LogManager.warn(FileUtils.class, "Failed to find virtual file after creation: " + filePath);
                    return null;
                }
            } else {
                // 创建文件失败
                LogManager.warn(FileUtils.class, "Failed to create new file: " + filePath);
                // createNewFile returns false when the file appeared between the exists check and
                // this call.
                return null;
            }
        } catch (IOException e) {
            LogManager.warn(FileUtils.class, "Error creating new file: " + filePath + ", error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 计算内容的行数
     *
     * @param content 文件内容
     * @return 行数
     */
    public static int getLineCount(String content) {
        if (content == null || content.isEmpty()) {
            return 0;
        }

        // 统一换行符为\n，避免不同操作系统下的换行符差异
        content = content.replace("\r\n", "\n");

        // String.lines() does not count a trailing line break, e.g. "a\r\nb\n" gives 2.
        return (int) content.lines().count();
    }

    /**
     * 删除指定路径的文件
     *
     * @param project  当前项目
     * @param filePath 文件路径
     * @return 删除成功返回true，失败返回false
     */
    public static boolean deleteFile(Project project, String filePath) {
        try {
            if (project == null || project.isDisposed()) {
                LogManager.warn(FileUtils.class, "Delete file error, project null or disposed");
                return false;
            }

            // Resolved with the project overload, so relative paths are tried under the base path.
            VirtualFile virtualFile = findFileByPath(project, filePath);
            if (virtualFile == null) {
                LogManager.warn(FileUtils.class, "File not found: " + filePath);
                return false;
            }

            // 首先关闭文件
            ApplicationManager.getApplication().invokeAndWait(() -> {
                try {
                    FileEditorManager.getInstance(project).closeFile(virtualFile);
                } catch (Exception e) {
                    LogManager.warn(FileUtils.class, "Failed to close file before deleting: " + filePath + ", error: " + e);
                }
            });

            // 然后删除文件
            ApplicationManager.getApplication().runWriteAction((Runnable) () -> {
                try {
                    if (virtualFile.exists()) {
                        virtualFile.delete(FileUtils.class);
                    }
                } catch (IOException e) {
                    LogManager.warn(FileUtils.class, "Failed to delete file: " + filePath + ", error: " + e);
                    throw new RuntimeException(e);
                }
            });

            // Also true when the file vanished between lookup and the write action.
            return true;
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Error deleting file: " + filePath + ", error: " + e);
            return false;
        }
    }


    /**
     * 使用纯文件系统路径删除文件
     *
     * @param project 当前项目（用于可能的文件操作上下文）
     * @param filePath 要删除的文件系统路径
     * @return true 如果文件删除成功或已不存在，false 如果删除失败
     */
    public static boolean deleteFileByPath(Project project, String filePath) {
        // Takes a plain filesystem path, not a URL; a path the VFS cannot find counts as already
        // deleted.
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
        if (virtualFile == null) {
            return true;
        }

        try {
            // The project is passed as the requestor of the delete; only IOException is caught, so
            // other failures reach the caller.
            return ApplicationManager.getApplication().runWriteAction((ThrowableComputable<Boolean, IOException>) () -> {
                virtualFile.delete(project);
                return true;
            });
        } catch (IOException e) {
            LogManager.error(FileUtils.class, "Failed to delete file: " + e);
            return false;
        }
    }

    /**
     * 打开文件并跳转到指定位置
     *
     * @param project 项目
     * @param uri 文件URI
     * @param start 起始位置
     * @param end 结束位置
     */
    public static void openFile(Project project,
        String uri,
        Position start,
        Position end) {
        // An unresolved uri does nothing and logs nothing.
        VirtualFile vf = findFileByPath(project, uri);
        if (vf != null) {
            FileEditorManager manager = FileEditorManager.getInstance(project);
            // start's line is passed on unchanged to OpenFileDescriptor, which counts lines from
            // 0.
            OpenFileDescriptor descriptor = new OpenFileDescriptor(project, vf, start.getLine());
            // The editor opens later on the UI thread, so the method returns before navigation
            // happens.
            ThreadManager.getInstance().runUiThread(() -> {
                try {
                    Editor editor = manager.openTextEditor(descriptor, true);
                    // Puts the caret at the start of the start line; a line past the document end
                    // throws and is logged below.
                    editor.getCaretModel().moveToOffset(editor.getDocument().getLineStartOffset(start.getLine()));
                    editor.getScrollingModel().scrollToCaret(ScrollType.CENTER_UP);
                } catch (Exception e) {
                    LogManager.error(FileUtils.class, "Failed to open file: " + uri + ", error: " + e);
                }
            });
        }
    }

    public static Editor getEditor(Project project, String uri) {
        VirtualFile file = FileUtils.findFileByPath(project, uri);
        if (file != null) {
            // Returns only the selected editor of an already open file, and only if it is a text
            // editor; otherwise null.
            FileEditor textEditor = FileEditorManager.getInstance(project).getSelectedEditor(file);
            if (textEditor instanceof TextEditor) {
                return ((TextEditor) textEditor).getEditor();
            }
        }

        return null;
    }

    /**
     * 根据文件名获取文件类型
     *
     * @param name 文件名（如 "test.java"）
     * @return 对应的 IntelliJ FileType（如 JavaFileType），找不到时返回 UnknownFileType
     */
    public static FileType getFileTypeByName(String name) {
        // Matches on the name alone; the file content is not examined.
        return FileTypeManager.getInstance().getFileTypeByFileName(name);
    }
}
