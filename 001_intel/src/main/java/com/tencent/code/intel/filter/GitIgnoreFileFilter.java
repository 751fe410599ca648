/*
 * Decides whether a file path should be indexed. The constructor turns gitignore-style text into
 * two regex lists: one for exclude rules and one for "!" re-include rules. accept(String) first
 * rejects paths that contain a blocked directory name or whose first segment is a blocked
 * build-output directory. It then lets re-include rules win before exclude rules are tried.
 * accept(Project, VirtualFile) runs the same directory checks on the project-relative path, but
 * asks the IDE's VCS file status instead of the parsed patterns.
 */
package com.tencent.code.intel.filter;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class GitIgnoreFileFilter {
    private static final String GLOB_PATTERN = "glob:";
    private static final String NEGATIVE_PATTERN = "!";
    private static final String COMMENT = "#";
    private static final String EMPTY = "";

    private final List<Pattern> patterns = new ArrayList<>();
    private final List<Pattern> negativePatterns = new ArrayList<>();

    private final List<String> INVALID_INDEX_DIR = Arrays.asList(".git", ".idea", ".m2", "node_modules", ".svn", "venv", ".venv", ".virtualenvs");
    private final List<String> INVALID_INDEX_ROOT_DIR = Arrays.asList("target", "build", "dist", "out", "bin", "lib", "libs", "lib_ext");

    public GitIgnoreFileFilter(String content) {
        // Splits on "\n" only; the trim below removes a trailing "\r" from CRLF text and
        // surrounding blanks.
        String[] lines = content.split("\n");
        for (String line : lines) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith(COMMENT)) {
                // A leading "!" marks a re-include rule, and only the text after it is compiled.
                if (line.startsWith(NEGATIVE_PATTERN)) {
                    String pattern = line.substring(1);
                    negativePatterns.add(compilePattern(pattern));
                } else {
                    patterns.add(compilePattern(line));
                }
            }
        }
    }

    public boolean accept(String path) {
        if (isInInvalidDir(path)) {
            return false;
        }
        if (isUnderInvalidRootDir(path)) {
            return false;
        }
        // Re-include rules are checked before exclude rules, so "!keep.log" beats "*.log" whatever
        // their order in the text. Each pattern must match the whole path, because matches() is
        // used.
        for (Pattern pattern : negativePatterns) {
            if (pattern.matcher(path).matches()) {
                return true;
            }
        }
        for (Pattern pattern : patterns) {
            if (pattern.matcher(path).matches()) {
                return false;
            }
        }
        return true;
    }

    public boolean accept(Project project, VirtualFile file) {
        String path = file.getPath();
        if (isInInvalidDir(path)) {
            return false;
        }
        String basePath = project.getBasePath();
        // The base path is stripped only when the file lies under base + "/", and the leading "/"
        // is kept. For example, base "/p" and path "/p/build/x" give "/build/x", whose first
        // segment "build" is rejected below.
        String relativePath = basePath != null && path.startsWith(basePath + "/") ? path.substring(basePath.length()) : path;
        if (isUnderInvalidRootDir(relativePath)) {
            return false;
        }
        return !isIgnoredByGit(project, file);
    }

    private boolean isInInvalidDir(String path) {
        // Splits on both "/" and "\". Any segment exactly equal to a listed name rejects the path,
        // e.g. "a/node_modules/b.js", but "my_node_modules" passes.
        return Arrays.stream(path.split("[/\\\\]")).anyMatch(INVALID_INDEX_DIR::contains);
    }

    private boolean isUnderInvalidRootDir(String relativePath) {
        // Only the first segment is checked, so "build/x" is rejected while "src/build/x" is not.
        String trimmed = relativePath.startsWith("/") ? relativePath.substring(1) : relativePath;
        int slash = trimmed.indexOf('/');
        String first = slash < 0 ? trimmed : trimmed.substring(0, slash);
        return INVALID_INDEX_ROOT_DIR.contains(first);
    }

    private boolean isIgnoredByGit(Project project, VirtualFile file) {
        FileStatusManager statusManager = FileStatusManager.getInstance(project);
        // Only the IGNORED status counts as excluded; unversioned or unknown files are accepted.
        return statusManager.getStatus(file) == FileStatus.IGNORED;
    }

    // 将 gitignore 规则转换为正则表达式
    private Pattern compilePattern(String pattern) {
        // Escaping "/" and "." happens before "*" becomes ".*", so the dots that expansion adds
        // stay wildcards. For example, "*.log" becomes ".*\.log" and then, with the prefix,
        // ".*.*\.log".
        pattern = pattern.replace("/", "\\/");
        pattern = pattern.replace(".", "\\.")
                .replace("*", ".*")
                .replace("?", ".");
        // A rule starting with "/" is anchored at the path start; any other rule may match after
        // any prefix.
        if (pattern.startsWith("\\/")) {
            pattern = "^" + pattern;
        } else {
            pattern = ".*" + pattern;
        }

        // A trailing "/" matches everything beneath it, e.g. "/build/" becomes "^\/build\/.*".
        if (pattern.endsWith("\\/")) {
            pattern = pattern + ".*";
        }
        return Pattern.compile(pattern);
    }
}
