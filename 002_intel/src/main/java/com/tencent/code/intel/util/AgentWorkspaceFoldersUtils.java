/*
 * Turns IntelliJ projects and modules into workspace-folder records, each holding a URI and a
 * display name, and wraps them in change events that list the folders as either added or removed,
 * with the other side left empty. A project maps to at most one folder: the directory the platform
 * guesses for it. A module maps to one folder per content root, and all of them share the module
 * name. Disposed projects and modules are dropped before conversion, so an event built for them
 * carries an empty list instead of failing.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.bean.item.InitializeBean;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.item.WorkspaceFoldersChangeEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class AgentWorkspaceFoldersUtils {


    /**
     * The event is built from the project's directory as it resolves now. Nothing is remembered
     * between the added and removed calls, so the folder reported as removed is whatever the
     * project resolves to at that moment.
     */
    public static WorkspaceFoldersChangeEvent projectAddedNotification(Project project) {
        return folderAddedNotification(asWorkspaceFolders(project));

    }

    public static WorkspaceFoldersChangeEvent projectRemovedNotification(Project project) {
        return folderRemovedNotification(asWorkspaceFolders(project));
    }

    public static WorkspaceFoldersChangeEvent moduleAddedNotification(Module module) {
        return folderAddedNotification(asWorkspaceFolders(module));

    }

    public static WorkspaceFoldersChangeEvent moduleRemovedNotification(Module module) {
        return folderRemovedNotification(asWorkspaceFolders(module));
    }

    /**
     * Each project yields zero or one folder. Disposed projects are filtered out first, and a
     * project with no guessable directory maps to null and is filtered out after mapping. Calling
     * this with no arguments gives an empty list.
     */
    public static List<InitializeBean.WorkspaceFolder> asWorkspaceFolders(Project... project) {
        return Arrays.stream(project)
                .filter(Predicate.not(ComponentManager::isDisposed))
                .map(AgentWorkspaceFoldersUtils::asWorkspaceFolder)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }


    /**
     * Unlike the project variant, flatMap expands each module into all of its content roots. A
     * module with three roots therefore adds three entries with the same name.
     */
    public static List<InitializeBean.WorkspaceFolder> asWorkspaceFolders(Module... modules) {
        return Arrays.stream(modules)
                .filter(Predicate.not(Module::isDisposed))
                .flatMap(AgentWorkspaceFoldersUtils::asWorkspaceFolder)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private static WorkspaceFoldersChangeEvent folderRemovedNotification(List<InitializeBean.WorkspaceFolder> workspaceFolders) {
        return new WorkspaceFoldersChangeEvent(Collections.emptyList(), workspaceFolders);
    }

    private static WorkspaceFoldersChangeEvent folderAddedNotification(List<InitializeBean.WorkspaceFolder> workspaceFolders) {
        return new WorkspaceFoldersChangeEvent(workspaceFolders, Collections.emptyList());
    }

    @Nullable
    public static InitializeBean.WorkspaceFolder asWorkspaceFolder(Project project) {
        final VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        return projectDir != null ? asWorkspaceFolder(project.getName(), projectDir) : null;
    }

    private static Stream<InitializeBean.WorkspaceFolder> asWorkspaceFolder(Module module) {
        final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
        return Arrays.stream(contentRoots)
                .map(file -> asWorkspaceFolder(module.getName(), file));
    }

    private static InitializeBean.WorkspaceFolder asWorkspaceFolder(String name, VirtualFile virtualFile) {
        return new InitializeBean.WorkspaceFolder(VirtualFileUriBean.from(virtualFile).getUri(), name);
    }

}
