/*
 * Receives an extension-host "$registerExplorerMenus" request and turns its nested list payload
 * into ExplorerMenuContext objects. On the UI thread it places one popup group per context at the
 * top of the IDE's "ProjectViewPopupMenu", with one action per submenu. Group and action ids are
 * tracked per project in two static maps shared by every instance. Each id ends with the project's
 * location hash, so the same command in two open projects gets distinct ids. Registering again for
 * a project first removes that project's earlier groups, and closing a project unregisters both
 * its actions and its groups.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.explorer;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.action.base.BaseAnAction;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.UriComponents;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.context.contextexpression.ContextExpression;
import com.tencent.code.intel.apibridge.util.UriComponentConverter;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class MainThreadExplorerMenusService extends MainThreadBaseProxy {

    private static final String REGISTER_EXPLORER_MENUS = "$registerExplorerMenus";
    /**
     * Static and concurrent, so the ids recorded by one request stay visible to the close listener
     * and to later requests, whatever instance or thread handles them.
     */
    private static final Map<Project, Set<String>> PROJECT_ACTIONS = new ConcurrentHashMap<>();
    private static final Map<Project, Set<String>> PROJECT_MENU_GROUPS = new ConcurrentHashMap<>();
    private static final String GROUP_ID_PREFIX = "ExplorerMenu_";

    public MainThreadExplorerMenusService() {
        // Adds one listener for each constructed instance, so a project's ids are released when
        // that project closes.
        ProjectManager.getInstance().addProjectManagerListener(new ProjectManagerListener() {
            @Override
            public void projectClosed(@NotNull Project project) {
                cleanupProjectActions(project);
            }
        });
    }

    /**
     * Performs the same group teardown as re-registration, and also unregisters the project's
     * actions. Removing the map entry first means a second close of the same project finds nothing
     * to do.
     */
    private void cleanupProjectActions(Project project) {
        ActionManager actionManager = ActionManager.getInstance();
        DefaultActionGroup projectViewPopupMenu = (DefaultActionGroup) actionManager.getAction("ProjectViewPopupMenu");

        // 清理action
        Set<String> projectActions = PROJECT_ACTIONS.remove(project);
        if (projectActions != null) {
            for (String actionId : projectActions) {
                AnAction action = actionManager.getAction(actionId);
                if (action != null) {
                    actionManager.unregisterAction(actionId);
                }
            }
        }

        // 清理菜单组
        Set<String> projectMenuGroups = PROJECT_MENU_GROUPS.remove(project);
        if (projectMenuGroups != null) {
            for (String groupId : projectMenuGroups) {
                AnAction group = actionManager.getAction(groupId);
                // A group is taken out of the shared popup before it is unregistered, so the menu
                // keeps no reference to an action that is no longer registered.
                if (projectViewPopupMenu != null && group != null && projectViewPopupMenu.containsAction(group)) {
                    projectViewPopupMenu.remove(group);
                }
                if (group != null) {
                    actionManager.unregisterAction(groupId);
                }
            }
        }

        LogManager.info(MainThreadExplorerMenusService.class, "已清理项目 " + project.getName() + " 的所有 actions 和菜单");
    }

    private String getProjectGroupId(Project project, String baseGroupId) {
        // With base group "tools" and hash "ab12", the id is "ExplorerMenu_tools_ab12".
        return GROUP_ID_PREFIX + baseGroupId + "_" + project.getLocationHash();
    }

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        if (name.equals(REGISTER_EXPLORER_MENUS)) {
            registerExplorerMenus(project, args, complete);
        }
        // The base handler runs for every request name, including right after a registration.
        super.handleReq(project, name, args, complete);
    }

    private void registerExplorerMenus(Project project, List<Object> menus, Consumer<Object> complete) {
        try {
            // An empty or null payload reports false and leaves the project's existing menus as
            // they are.
            if (menus == null || menus.isEmpty()) {
                complete.accept(false);
                return;
            }

            // Each argument that is itself a list is flattened into menu entries, and any other
            // argument is skipped. For example, args [[m1, m2]] give two contexts. Args ["x"] give
            // none, and the UI step then still clears the old groups and reports true.
            List<ExplorerMenuContext> explorerMenusContext = menus.stream()
                    .filter(items -> items instanceof List)
                    .flatMap(items -> ((List<?>) items).stream())
                    .map(menu -> {
                        ExplorerMenuContext menuContext = JsonRpcUtils.toJavaObject(menu, ExplorerMenuContext.class);
                        menuContext.setProject(project);
                        return menuContext;
                    }).collect(Collectors.toList());

            ThreadManager.getInstance().runUiThread(() -> {
                ActionManager actionManager = ActionManager.getInstance();

                DefaultActionGroup projectViewPopupMenu = (DefaultActionGroup) actionManager.getAction("ProjectViewPopupMenu");

                // 清理当前项目的旧菜单组
                Set<String> oldGroups = PROJECT_MENU_GROUPS.remove(project);
                if (oldGroups != null) {
                    for (String groupId : oldGroups) {
                        AnAction group = actionManager.getAction(groupId);
                        if (projectViewPopupMenu != null && group != null && projectViewPopupMenu.containsAction(group)) {
                            projectViewPopupMenu.remove(group);
                        }
                        if (group != null) {
                            actionManager.unregisterAction(groupId);
                        }
                    }
                }

                Set<String> newGroups = new HashSet<>();
                // The empty set is stored before the loop so that each group id is recorded as
                // soon as it is registered.
                PROJECT_MENU_GROUPS.put(project, newGroups);

                for (ExplorerMenuContext explorerMenuContext : explorerMenusContext) {
                    // 创建项目特定的组ID
                    String baseGroupId = explorerMenuContext.getGroup();
                    String projectGroupId = getProjectGroupId(project, baseGroupId);

                    // The true flag makes the group a popup submenu instead of inlining its
                    // children into the parent menu.
                    DefaultActionGroup menuGroup = new DefaultActionGroup(explorerMenuContext.getTitle(), true) {
                        @Override
                        public void update(@NotNull AnActionEvent e) {
                            Project currentProject = e.getProject();
                            // The popup menu is global to the IDE, so every project view shows
                            // this group. It is hidden and disabled everywhere except the project
                            // it was created for.
                            if (currentProject == null || currentProject.isDisposed() || !currentProject.equals(project)) {
                                e.getPresentation().setEnabled(false);
                                e.getPresentation().setVisible(false);
                                return;
                            }
                            e.getPresentation().setText(explorerMenuContext.getTitle());
                            // The group's enabled state follows its context rule, while its
                            // visibility is left alone.
                            e.getPresentation().setEnabled(explorerMenuContext.getRealRule().evaluate());
                        }

                        @Override
                        public @NotNull ActionUpdateThread getActionUpdateThread() {
                            // Update runs on the event dispatch thread, so the rule evaluation
                            // happens there.
                            return ActionUpdateThread.EDT;
                        }
                    };

                    List<ExplorerMenuContext.ExplorerMenu> submenus = explorerMenuContext.getSubmenus();
                    for (ExplorerMenuContext.ExplorerMenu submenu : submenus) {
                        submenu.setProject(project);
                        BaseAnAction action = createMenuAction(project, submenu.getCommand(),
                                submenu.getTitle(), submenu.getRealRule());
                        if (action != null) {
                            menuGroup.add(action);
                        }
                    }

                    actionManager.registerAction(projectGroupId, menuGroup);
                    newGroups.add(projectGroupId);
                    if (projectViewPopupMenu != null) {
                        // Every group is inserted at the first position, so groups end up in
                        // reverse payload order: for contexts A then B, the menu shows B above A.
                        projectViewPopupMenu.add(menuGroup, Constraints.FIRST);
                    }
                }
                // Success is reported only after every group has been added.
                complete.accept(true);
            });
        } catch (Exception e) {
            LogManager.info(MainThreadExplorerMenusService.class, "register explorer menus failed" + e.getMessage());
            complete.accept(false);
        }
    }

    private BaseAnAction createMenuAction(Project project, String command, String title, ContextExpression rule) {
        // 为每个action生成唯一ID，包含项目信息
        String projectActionId = "explore." + command + "_" + project.getLocationHash();
        ActionManager actionManager = ActionManager.getInstance();
        // The rule is bound to this project before any evaluation in update.
        rule.setProject(project);

        // An earlier registration under the same id is removed so the new action can take its
        // place when menus are registered again.
        if (actionManager.getAction(projectActionId) != null) {
            actionManager.unregisterAction(projectActionId);
        }

        BaseAnAction projectAction = new BaseAnAction(title) {
            @Override
            public void update(@NotNull AnActionEvent e) {
                Project currentProject = e.getProject();
                // Unlike the group, the action is only disabled for other projects, not hidden.
                // Its parent group already hides itself there.
                if (currentProject == null || currentProject.isDisposed() || !currentProject.equals(project)) {
                    e.getPresentation().setEnabled(false);
                    return;
                }
                e.getPresentation().setEnabled(rule.evaluate());
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project currentProject = e.getProject();
                if (currentProject == null || currentProject.isDisposed() || !currentProject.equals(project)) {
                    return;
                }

                VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
                // Nothing is sent when no files are selected.
                if (files == null || files.length == 0) {
                    return;
                }
                List<UriComponents> uris = Arrays.stream(files)
                        .map(file -> UriComponentConverter.getUriComponents(file))
                        .collect(Collectors.toList());
                // The command receives two arguments: the first file's URI and the full list. For
                // files [a, b] the arguments are [uriA, [uriA, uriB]]. The command's result is
                // ignored.
                ExtHostCommands.executeCommand(currentProject, command, Arrays.asList(uris.get(0), uris), (res) -> {
                });
            }
        };

        actionManager.registerAction(projectActionId, projectAction);
        // The action id is added to the project's set so that closing the project unregisters it.
        PROJECT_ACTIONS.computeIfAbsent(project, k -> new HashSet<>())
                .add(projectActionId);

        return projectAction;
    }

    /**
     * Returns the first selected file from the event, or null when the event carries no selection.
     */
    private VirtualFile getSelectedFile(@NotNull AnActionEvent e) {
        VirtualFile[] fileList = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
        if (fileList == null || fileList.length == 0) {
            return null;
        }
        return fileList[0];
    }

}
