/*
 * Workspace file helpers. They read classpath resources and a root .gitignore, list workspace
 * entries breadth-first through a gitignore filter, render a chosen set of paths as a tab-indented
 * tree, and find files whose names match simple glob patterns. They also convert between path
 * strings, file URIs, ":start-end" line-range suffixes and VirtualFiles. getPartialWorkspacePaths
 * yields absolute paths, and getPartialWorkspaceStructureRecursive uses such a list as a whitelist
 * of what to print. findFileByPath removes a range suffix and runs normalizeFilePath before the
 * lookup. The static fields are constant name lists and one pattern.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.io.URLUtil;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.filter.GitIgnoreFileFilter;
import com.tencent.code.intel.manager.LogManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class FileUtils {
    private static final Pattern FileUrlPattern = Pattern.compile("^file://(.+/)");

    /**
     * The names in this list and in the next one are checked against each entry's name at every
     * depth in getPartialWorkspaceStructureRecursive, and matching entries are left out together
     * with their subtrees.
     */
    private static final List<String> INVALID_INDEX_DIR = Arrays.asList(".git", ".idea", ".m2", "node_modules");

    private static final List<String> INVALID_INDEX_ROOT_DIR = Arrays.asList("target", "build", "dist", "out", "bin", "lib", "libs", "lib_ext");

    public static String getResource(String resourcePath) {
        // A missing resource makes requireNonNull throw NullPointerException, which is not
        // wrapped. Only read failures become a RuntimeException.
        try (InputStream inputStream = Objects.requireNonNull(FileUtils.class.getResourceAsStream(resourcePath))) {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Unable to read resource", e);
        }
    }

    /**
     * Only reads the .gitignore directly inside baseDir; nested ones are ignored. Returns "" when
     * the file is absent or cannot be read, and the bytes are decoded with the platform default
     * charset.
     */
    public static String loadGitignoreContent(VirtualFile baseDir) {
        VirtualFile gitignoreFile = baseDir.findChild(".gitignore");
        try {
            if (gitignoreFile == null || !gitignoreFile.exists()) {
                return "";
            }
            return new String(gitignoreFile.contentsToByteArray());
        } catch (IOException e) {
            LogManager.warn(FileUtils.class, "Failed to load .gitignore file: " + e.getMessage());
        }
        return "";
    }

    private static String getRelativePath(VirtualFile file, VirtualFile baseDir) {
        // Assumes file lies under baseDir. It cuts baseDir's path plus one separator character;
        // for example, base "/p" and file "/p/src/A.java" give "src/A.java".
        return file.getPath().substring(baseDir.getPath().length() + 1).replace("\\", "/");
    }

    /**
     * Breadth-first walk, one directory level at a time. It returns absolute paths of the entries
     * the gitignore filter accepts, never more than fileCount of them. A rejected entry's subtree
     * is never visited. A missing or non-directory baseDir gives an empty list.
     */
    public static List<String> getPartialWorkspacePaths(VirtualFile baseDir, int fileCount) {
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            return new ArrayList<>();
        }
        String gitignoreContent = loadGitignoreContent(baseDir);
        GitIgnoreFileFilter gitIgnoreFileFilter = new GitIgnoreFileFilter(gitignoreContent);

        List<String> result = new ArrayList<>();
        Queue<VirtualFile> queue = new LinkedList<>();
        // queue holds the current level and levelQueue collects accepted directories for the next
        // level. Swapping them only when queue drains keeps entries in shallow-to-deep order.
        Queue<VirtualFile> levelQueue = new LinkedList<>();
        queue.add(baseDir);

        while (!queue.isEmpty()) {
            VirtualFile current = queue.poll();
            VirtualFile[] files;
            try {
                files = current.getChildren();
            } catch (Exception e) {
                // A directory whose children cannot be read is logged and skipped, and the walk
                // carries on.
                LogManager.warn(FileUtils.class, "Error accessing children of" + current.getPath() + e.getMessage());
                continue;
            }
            if (files != null) {
                for (VirtualFile file : files) {
                    String relativePath = getRelativePath(file, baseDir);
                    if (gitIgnoreFileFilter.accept(relativePath)) {
                        if (file.isDirectory()) {
                            levelQueue.add(file);
                        }
                        // The limit is checked before adding, so the result stops at exactly
                        // fileCount entries; a fileCount of 0 returns an empty list at the first
                        // accepted entry.
                        if (result.size() >= fileCount) {
                            return result;
                        }
                        result.add(file.getPath());
                    }
                }
            }
            if (queue.isEmpty()) {
                queue.addAll(levelQueue);
                levelQueue.clear();
            }
        }
        return result;
    }

    /**
     * Renders the entries under baseDir that appear in paths as lines, with one tab per level and
     * "/" after directory names. For example, at level 0 with baseDir "/p" and paths containing
     * "/p/src" and "/p/src/A.java", the result is ["src/", "\tA.java"].
     */
    public static List<String> getPartialWorkspaceStructureRecursive(VirtualFile baseDir, List<String> paths, int level) {
        // baseDir is only expanded when some listed path starts with its path, which cuts off
        // unrelated subtrees early.
        boolean isPathIncluded = paths.stream().anyMatch(p -> p.startsWith(baseDir.getPath()));
        if (!isPathIncluded || !baseDir.exists() || !baseDir.isDirectory()) {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>();
        VirtualFile[] files;
        try {
            files = baseDir.getChildren();
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Error accessing children of" + baseDir.getPath() + e.getMessage());
            return result;
        }
        if (files != null) {
            for (VirtualFile file : files) {
                // A child is shown only if its exact absolute path is in paths, so a parent
                // directory missing from the list hides everything below it.
                if (!paths.contains(file.getPath())) {
                    continue;
                }
                if (INVALID_INDEX_DIR.contains(file.getName()) || INVALID_INDEX_ROOT_DIR.contains(file.getName())) {
                    continue;
                }
                if (file.isDirectory()) {
                    result.add("\t".repeat(level) + file.getName() + "/");
                    result.addAll(getPartialWorkspaceStructureRecursive(file, paths, level + 1));
                } else {
                    result.add("\t".repeat(level) + file.getName());
                }
            }
        }
        return result;
    }

    /**
     * Depth-first search that adds files whose whole name matches any pattern. The size check at
     * entry and after each add keeps result at or below maxResult.
     */
    private static void findFilesRecursively(VirtualFile directory, List<Pattern> patterns, List<VirtualFile> result, int maxResult) {
        if (result.size() >= maxResult) {
            return;
        }
        for (VirtualFile file : directory.getChildren()) {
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
        // Extract the file extensions from the patterns
        Set<String> extensions = patterns.stream()
                .map(pattern -> {
                    int index = pattern.lastIndexOf(".");
                    return index == -1 ? "" : pattern.substring(index + 1);
                })
                .filter(ext -> !ext.isEmpty())
                .collect(Collectors.toSet());

        // Convert the patterns to regular expressions for file name matching
        List<Pattern> regexPatterns = patterns.stream()
                .map(pattern -> Pattern.compile(
                        pattern.replace(".", "\\.")
                                .replace("*", ".*")
                                .replace("?", ".")
                ))
                .collect(Collectors.toList());

        List<VirtualFile> result = new ArrayList<>();

        String basePath = project.getBasePath();
        if (basePath == null) {
            return result;
        }

        VirtualFile baseDir = VirtualFileManager
                .getInstance()
                .findFileByUrl("file://" + basePath);
        if (baseDir == null) {
            return result;
        }

        try {
            // Checks by reflection whether the running platform's FilenameIndex has
            // getAllFilesByExt(Project, String, GlobalSearchScope). If it does not, the method
            // walks the directory tree from the project base instead.
            FilenameIndex.class.getMethod("getAllFilesByExt", Project.class, String.class, GlobalSearchScope.class);
        } catch (NoSuchMethodException ignore) {
            findFilesRecursively(baseDir, regexPatterns, result, maxResult);
            return result;
        }
        if (patterns.stream().anyMatch(pattern -> pattern.lastIndexOf(".") == -1 || pattern.endsWith("."))) {
            findFilesRecursively(baseDir, regexPatterns, result, maxResult);
            return result;
        }

        for (String extension : extensions) {
            // Looks up project-scoped files per extension and keeps those whose name matches a
            // pattern. The limit counts the files already collected for earlier extensions.
            FilenameIndex.getAllFilesByExt(project, extension, GlobalSearchScope.projectScope(project))
                    .stream()
                    .filter(file -> regexPatterns.stream().anyMatch(pattern -> pattern.matcher(file.getName()).matches()))
                    .limit(maxResult - result.size())
                    .forEach(result::add);
        }

        return result;
    }

    /**
     * Only '/' counts as a separator. A path without one, or one using backslashes, comes back
     * whole.
     */
    public static String extractFileName(String filePath) {
        int lastSlashIndex = filePath.lastIndexOf('/');
        return lastSlashIndex == -1 ? filePath : filePath.substring(lastSlashIndex + 1);
    }

    public static String extractFileAbsoluteDir(String filePath) {
        Matcher matcher = FileUrlPattern.matcher(filePath);
        if (matcher.find()) {
            // Get the directory path part of the matched content
            String path = matcher.group(1);
            if (path.endsWith("/")) {
                return path.substring(0, path.length() - 1);
            } else {
                return path;
            }
        }
        return filePath;
    }

    public static String extractRelativeDir(String filePath, String absoluteProjectDir) {
        return extractFileAbsoluteDir(filePath).replace(absoluteProjectDir, "");
    }

    /**
     * Reads the "start-end" part after the last ':' as a Range with column 0; for example,
     * "/a/B.java:3-7" gives (3,0) to (7,0). Without a ':' the whole string is parsed, which fails,
     * so the result is logged and null.
     */
    public static Range getRangeByFilePath(String filePath) {
        try {
            String[] rangeStr = filePath
                    .substring(filePath.lastIndexOf(":") + 1)
                    .split("-");
            return new Range(
                    new Position(Integer.parseInt(rangeStr[0]), 0),
                    new Position(Integer.parseInt(rangeStr[1]), 0)
            );
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Error FilePath: " + filePath);
            return null;
        }
    }

    /**
     * Adds one to both numbers after the first ':'; for example, "A.java:0-4" becomes
     * "A.java:1-5". A name without ':' is returned unchanged, and unparsable numbers give null.
     */
    public static String upsetFileRangeName(String fileName) {
        try {
            if (!fileName.contains(":")) {
                return fileName;
            }
            int index = fileName.indexOf(":");
            String[] rangeStr = fileName.substring(index + 1).split("-");
            return fileName.substring(0, index + 1) + (Integer.parseInt(rangeStr[0]) + 1) + "-" + (Integer.parseInt(rangeStr[1]) + 1);
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Error fileName: " + fileName);
            return null;
        }
    }

    public static boolean checkFilePathHasDriveLetter(String path) {
        // True only for a letter followed by ':' at the very start: "C:/x" matches, "/C:/x" does
        // not.
        return path.matches("^[a-zA-Z]:.*");
    }

    /**
     *
     * @param filePath File path, possibly lacking the file:/// prefix, including Unix and Windows file paths
     * @return Standard file URI result
     */
    public static String normalizeFilePath(String filePath) {
        String urlFilePrefix = "file:///";
        String pathWithoutUrlPrefix = filePath;
        if (filePath.startsWith(urlFilePrefix)) {
            pathWithoutUrlPrefix = filePath.replaceFirst("^file:///", "");
        }

        // When PluginUtils.isMac() is true or the platform uses '/' as separator, the prefix is
        // simply put back in front of the path.
        boolean isMac = PluginUtils.isMac();
        // Process Unix paths
        if (isMac || File.separatorChar == '/') {
            return urlFilePrefix + pathWithoutUrlPrefix;
        }

        // Remove preceding "/"
        if (pathWithoutUrlPrefix.startsWith("/")) {
            pathWithoutUrlPrefix = pathWithoutUrlPrefix.substring(1);
        }

        // Process Windows paths
        boolean hasRoot = checkFilePathHasDriveLetter(pathWithoutUrlPrefix);

        // If the Windows path does not have a disk symbol (such as "C" or "D"), add the C: disk symbol
        if (hasRoot) {
            return urlFilePrefix + pathWithoutUrlPrefix;
        }
        return urlFilePrefix + "C:" + pathWithoutUrlPrefix;
    }

    public static VirtualFile findFileByPath(String originFilePath) {
        try {
            String originFileName = extractFileName(originFilePath);
            String filePath;
            // The range suffix is cut only when the ':' is in the file-name part, so a drive colon
            // survives. For example, "C:/p/A.java:3-7" becomes "C:/p/A.java".
            if (originFileName.contains(":")) {
                filePath = originFilePath.substring(0, originFilePath.lastIndexOf(":"));
            } else {
                filePath = originFilePath;
            }

            filePath = normalizeFilePath(filePath);
            VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(filePath);
            if (virtualFile == null) {
                // When the URL lookup finds nothing, the same URL is turned into a java.io.File
                // and looked up as an NIO path. Any failure is logged and gives null.
                File file = URLUtil.urlToFile(new URL(filePath));
                virtualFile = VirtualFileManager.getInstance().findFileByNioPath(file.toPath());
            }
            return virtualFile;
        } catch (Exception e) {
            LogManager.warn(FileUtils.class, "Can not find file by path: " + originFilePath);
            return null;
        }
    }
}
