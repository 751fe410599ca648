// Stand-in for the host API (com.intellij.psi.search.FilenameIndex): only what the plug-in uses.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.util.Processor;
import com.intellij.util.indexing.IdFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Finds files of a scope by name, reading the folders each time (there is no index kept here). */
public class FilenameIndex {
    /**
     * Only these fixed names are skipped, and nothing below a skipped folder is visited. The
     * platform instead follows the IDE's ignored-files setting and the project's excluded folders.
     */
    private static final Set<String> IGNORED = Set.of(".git", ".hg", ".svn", "__pycache__", ".DS_Store");

    static List<VirtualFile> files(GlobalSearchScope scope) {
        List<VirtualFile> files = new ArrayList<>();
        VirtualFile root = scope.getRoot();
        if (root != null) {
            VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Void>() {
                @Override
                public boolean visitFile(VirtualFile file) {
                    if (IGNORED.contains(file.getName())) {
                        return false;
                    }
                    if (!file.isDirectory()) {
                        files.add(file);
                    }
                    return true;
                }
            });
        }
        return files;
    }

    public static Collection<VirtualFile> getAllFilesByExt(Project project, String extension) {
        return getAllFilesByExt(project, extension, GlobalSearchScope.projectScope(project));
    }

    public static Collection<VirtualFile> getAllFilesByExt(Project project, String extension, GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        for (VirtualFile file : files(scope)) {
            if (extension.equals(file.getExtension())) {
                result.add(file);
            }
        }
        return result;
    }

    public static String[] getAllFilenames(Project project) {
        Set<String> names = new TreeSet<>();
        for (VirtualFile file : files(GlobalSearchScope.projectScope(project))) {
            names.add(file.getName());
        }
        return names.toArray(new String[0]);
    }

    public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        processFilesByNames(Set.of(name), true, scope, null, result::add);
        return result;
    }

    /**
     * The IdFilter is ignored here; in the platform it limits which files count. Names come sorted
     * and without duplicates.
     */
    public static boolean processAllFileNames(Processor<? super String> processor, GlobalSearchScope scope, IdFilter filter) {
        Set<String> names = new TreeSet<>();
        for (VirtualFile file : files(scope)) {
            names.add(file.getName());
        }
        for (String name : names) {
            if (!processor.process(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The IdFilter is ignored here, unlike the platform, which uses it to limit the files
     * searched.
     */
    public static boolean processFilesByNames(Set<String> names, boolean caseSensitively, GlobalSearchScope scope,
                                              IdFilter filter, Processor<? super VirtualFile> processor) {
        for (VirtualFile file : files(scope)) {
            boolean match = caseSensitively ? names.contains(file.getName())
                    : names.stream().anyMatch(name -> name.equalsIgnoreCase(file.getName()));
            if (match && !processor.process(file)) {
                return false;
            }
        }
        return true;
    }
}
