/*
 * Handles extension-host requests to register per-project keyboard shortcuts, a submenu in the
 * editor's right-click menu, and a publisher value, and turns the first two into IntelliJ actions.
 * handleReq dispatches by request name. The two list requests flatten nested JSON lists into rule
 * objects, do the registration inside a ThreadManager UI callback, and report back through
 * complete. Every registered id carries the project's location hash. The static maps record those
 * action ids, menu ids and Tab-key disposables per project, so the project-closed listener can
 * unregister them and strip their keymap shortcuts. A repeated id is unregistered before it is
 * registered again, so repeated requests replace entries rather than duplicate them.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.keybinding;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.EmptyAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.KeymapManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.action.base.BaseAnAction;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.extension.editortabs.data.UriComponents;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.util.FusionActionUtils;
import com.tencent.code.intel.apibridge.util.UriComponentConverter;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.listener.CopilotLookupManagerListener;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.CollectionUtils;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

public class KeyBindingService extends MainThreadBaseProxy {

    /**
     * Action ids registered for each project, from both key-binding rules and menu items. Cleanup
     * unregisters each one and removes its shortcuts from the active keymap. Entries are dropped
     * only in cleanupProjectActions.
     */
    private static final Map<Project, Set<String>> PROJECT_ACTIONS = new ConcurrentHashMap<>();
    /**
     * Submenu ids registered per project. In practice this holds the single id from
     * getProjectMenuId, and because it is a set, re-registering adds no duplicate.
     */
    private static final Map<Project, Set<String>> PROJECT_MENU_GROUPS = new ConcurrentHashMap<>();
    /**
     * Holds the current Tab-binding disposable per project. Disposing it also removes the
     * editor-factory listener and the editor-level shortcuts registered under it.
     */
    private static final Map<Project, Disposable> TAB_KEY_DISPOSABLES = new ConcurrentHashMap<>();
    /**
     * Prefix for the submenu's action id. The project's location hash is appended so each open
     * project gets its own id.
     */
    private static final String CODE_BUDDY_MENU_ID_PREFIX = "CodeBuddyEditorMenu_";
    /**
     * Resolved once, when the class is initialised, so a later locale change does not update the
     * submenu title.
     */
    private static final String CODE_BUDDY_MENU_TITLE = LocaleManager.get("plugin.copilot.name");

    /**
     * The listener is added to the application-level ProjectManager, so it fires for every project
     * that closes, including ones this service never touched. Cleanup then finds no entries and
     * only logs.
     */
    public KeyBindingService() {
        // init监听项目关闭事件
        ProjectManager.getInstance().addProjectManagerListener(new ProjectManagerListener() {
            @Override
            public void projectClosed(@NotNull Project project) {
                // 项目关闭时清理该项目的actions和menus
                cleanupProjectActions(project);
            }
        });
    }

    // 清理项目相关的actions和menus
    private void cleanupProjectActions(Project project) {
        ActionManager actionManager = ActionManager.getInstance();
        // The cast assumes the platform's EditorPopupMenu is a DefaultActionGroup. A null result
        // is allowed and only skips the popup removal below.
        DefaultActionGroup editorPopupMenu = (DefaultActionGroup) actionManager.getAction("EditorPopupMenu");
        // The Tab disposable is removed and disposed first, which detaches the editor listener and
        // the editor-bound Tab shortcuts tied to it.
        Disposable tabDisposable = TAB_KEY_DISPOSABLES.remove(project);
        if (tabDisposable != null) {
            Disposer.dispose(tabDisposable);
        }

        // 清理项目注册的actions
        Set<String> projectActions = PROJECT_ACTIONS.remove(project);
        if (projectActions != null) {
            for (String actionId : projectActions) {
                AnAction action = actionManager.getAction(actionId);
                // An id whose action is already gone from the manager is skipped entirely,
                // including its keymap cleanup.
                if (action != null) {
                    actionManager.unregisterAction(actionId);
                    // 清理快捷键
                    Keymap keymap = KeymapManager.getInstance().getActiveKeymap();
                    Shortcut[] shortcuts = keymap.getShortcuts(actionId);
                    for (Shortcut shortcut : shortcuts) {
                        keymap.removeShortcut(actionId, shortcut);
                    }
                }
            }
        }

        // 清理项目注册的menu groups
        Set<String> projectMenuGroups = PROJECT_MENU_GROUPS.remove(project);
        if (projectMenuGroups != null) {
            for (String groupId : projectMenuGroups) {
                AnAction group = actionManager.getAction(groupId);
                // 从EditorPopupMenu移除
                if (editorPopupMenu != null && group != null && editorPopupMenu.containsAction(group)) {
                    editorPopupMenu.remove(group);
                }
                // 注销group
                if (group != null) {
                    actionManager.unregisterAction(groupId);
                }
            }
        }

        LogManager.info(KeyBindingService.class, "已清理项目 " + project.getName() + " 的所有 actions 和菜单");
    }

    // 获取项目专属的菜单ID
    private String getProjectMenuId(Project project) {
        // Example: a project with location hash "abc123" gets the prefix followed by "abc123". Two
        // open projects therefore never share a submenu id.
        return CODE_BUDDY_MENU_ID_PREFIX + project.getLocationHash();
    }

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        // Request names not handled here fall through to the base proxy's handler, which then owns
        // the complete callback.
        switch (name) {
            case "$updateKeyBindings" -> {
                this.registerKeyBindingActions(project, args, complete);
            }
            case "$updateMenu" -> {
                this.registerRightMenuActions(project, args, complete);
            }
            case "$updatePackageInfo" -> {
                this.registerPackageInfo(project, args, complete);
            }
            default -> super.handleReq(project, name, args, complete);
        }
    }

    private void registerPackageInfo(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            // args[0] must be a JSON object with a "publisher" string. Empty or null args answer
            // false. A missing key gives null from getString, and that null is passed on to
            // setPublisher.
            if (args == null || args.isEmpty()) {
                complete.accept(false);
                return;
            }
            // A first element that is not a JSONObject throws ClassCastException, which the catch
            // turns into a false reply.
            String publisher = ((JSONObject) args.get(0)).getString("publisher");
            FusionActionUtils.setPublisher(publisher);
            complete.accept(true);
        } catch (Exception e) {
            LogManager.info(KeyBindingService.class, "register publisher failed: " + e.getMessage());
            complete.accept(false);
        }
    }

    /**
     * Each element of menus must itself be a list of menu-rule JSON objects. Other elements are
     * dropped silently, so [[a, b], [c]] becomes the flat list a, b, c.
     */
    private void registerRightMenuActions(Project project, List<Object> menus, Consumer<Object> complete) {
        try {
            if (menus == null || menus.isEmpty()) {
                complete.accept(false);
                return;
            }
            // If every element is dropped, menuRules is empty but processing continues: an empty
            // submenu is registered and true is returned.
            List<MenuRule> menuRules = menus.stream()
                    .filter(menu -> menu instanceof List<?>)
                    .flatMap(menu -> ((List<?>) menu).stream())
                    .map(menu -> JSONObject.from(menu).toJavaObject(MenuRule.class)
                    )
                    .collect(Collectors.toList());
            menuRules.forEach(menu -> menu.setProject(project));
            // The submenu is built, registered and recorded inside this callback, and
            // complete(true) is called only there, after registration.
            ThreadManager.getInstance().runUiThreadSave(() -> {
                //1.遍历ruleList,生成新的Menu数据 渲染rightmenu
                ActionManager actionManager = ActionManager.getInstance();

                DefaultActionGroup editorPopupMenu =
                        (DefaultActionGroup) actionManager.getAction("EditorPopupMenu");

                // 使用项目专属的菜单ID
                String projectMenuId = getProjectMenuId(project);

                // EditorPopupMenu is shared by all open projects, so the submenu hides itself in
                // any window whose project is not the one it was built for.
                DefaultActionGroup codeBuddyMenu = new DefaultActionGroup(CODE_BUDDY_MENU_TITLE, true) {

                    @Override
                    public void update(@NotNull AnActionEvent e) {
                        // 只在对应项目中显示
                        Project currentProject = e.getProject();
                        if (currentProject == null || currentProject.isDisposed() || !currentProject.equals(project)) {
                            e.getPresentation().setEnabled(false);
                            e.getPresentation().setVisible(false);
                            return;
                        }

                        e.getPresentation().setEnabled(true);
                        e.getPresentation().setText(CODE_BUDDY_MENU_TITLE);
                        return;
                    }

                    @Override
                    public @NotNull ActionUpdateThread getActionUpdateThread() {
                        // Returning EDT makes the platform call update on the event dispatch
                        // thread.
                        return ActionUpdateThread.EDT;
                    }
                };
                //2.生成菜单项
                menuRules.sort((menu1, menu2) -> {
                    // The sort orders groups as descending strings and, within a group, puts
                    // higher priority first. Example: items a/1, b/0, a/5 sort to b/0, a/5, a/1.
                    // getRealGroup must be non-null, since equals and compareTo are called on it
                    // directly.
                    if (menu1.getRealGroup().equals(menu2.getRealGroup())) {
                        return Integer.compare(menu2.getPriority(), menu1.getPriority());
                    } else {
                        return menu2.getRealGroup().compareTo(menu1.getRealGroup());
                    }
                });
                // group holds the previous item's group. Starting it at the first rule's group
                // avoids a separator before the first item. The AtomicReference serves only as a
                // mutable holder.
                AtomicReference<String> group = new AtomicReference<>(menuRules.isEmpty() ? null : menuRules.get(0).getRealGroup());
                for (MenuRule menuRule : menuRules) {
                    // Example: sorted groups b, b, a produce one separator, between the second b
                    // and the a.
                    if (group.get() != null && !menuRule.getRealGroup().equals(group.get())) {
                        codeBuddyMenu.add(Separator.create());
                    }
                    group.set(menuRule.getRealGroup());
                    // createMenuAction also registers each item under its own id and records it in
                    // PROJECT_ACTIONS for cleanup.
                    AnAction action = createMenuAction(project, menuRule);

                    codeBuddyMenu.add(action);
                }
                codeBuddyMenu.getTemplatePresentation().setText(CODE_BUDDY_MENU_TITLE);
                // With popup set to true, the group renders as one nested submenu under the title
                // instead of inlining its items.
                codeBuddyMenu.setPopup(true);

                // 检查是否已经注册过，如果有则先移除
                AnAction existingMenu = actionManager.getAction(projectMenuId);
                // This project's earlier submenu is detached and unregistered first, so its id is
                // free for registerAction and the popup does not show two copies.
                if (existingMenu != null) {
                    if (editorPopupMenu != null && editorPopupMenu.containsAction(existingMenu)) {
                        editorPopupMenu.remove(existingMenu);
                    }
                    actionManager.unregisterAction(projectMenuId);
                }

                // 注册新的菜单
                actionManager.registerAction(projectMenuId, codeBuddyMenu);

                if (editorPopupMenu != null) {
                    // Constraints.FIRST places the submenu at the top of the editor right-click
                    // menu.
                    editorPopupMenu.add(codeBuddyMenu, Constraints.FIRST);
                }
                // 记录该项目的菜单
                PROJECT_MENU_GROUPS.computeIfAbsent(project, k -> new HashSet<>()).add(projectMenuId);
                complete.accept(true);
            });
        } catch (Exception e) {
            // A rule object that fails conversion to MenuRule ends up here and answers false, with
            // nothing registered.
            LogManager.info(KeyBindingService.class, "register menu rule failed" + e.getMessage());
            complete.accept(false);
        }

    }

    /**
     * Takes the same input shape as menus: a list of lists of key-binding JSON objects, flattened,
     * with non-list elements dropped.
     */
    public void registerKeyBindingActions(Project project, List<Object> keybindings, Consumer<Object> complete) {
        try {
            if (keybindings == null || keybindings.isEmpty()) {
                complete.accept(false);
                return;
            }
            List<KeyBindingRule> rules = keybindings.stream()
                    .filter(keybinding -> keybinding instanceof List<?>)
                    .flatMap(keybinding -> ((List<?>) keybinding).stream())
                    .map(keybinding -> JSONObject.from(keybinding).toJavaObject(KeyBindingRule.class))
                    .collect(Collectors.toList());

            rules.forEach(rule -> rule.setProject(project));
            ThreadManager.getInstance().runUiThreadSave(() -> {
                // Rules are registered in list order. If two rules share an id, the later one
                // replaces the earlier, because registerKeyBindingRule unregisters an existing id
                // first.
                rules.forEach(rule -> registerKeyBindingRule(project, rule));
                complete.accept(true);
            });
        } catch (Exception e) {
            LogManager.info(KeyBindingService.class, "register rule failed" + e.getMessage());
            complete.accept(false);
        }

    }

    private void registerKeyBindingRule(Project project, KeyBindingRule rule) {
        // Re-registering a rule replaces its action and first strips its old shortcuts from the
        // active keymap, so shortcuts do not pile up across repeated requests.
        ActionManager actionManager = ActionManager.getInstance();
        // 使用"${rule.getId()}_${project.getLocationHash()}"作为项目维度唯一的actionId
        String projectActionId = rule.getId() + "_" + project.getLocationHash();
        // 检查是否已经注册过
        if (actionManager.getAction(projectActionId) != null) {
            // 如果存在，先取消注册
            actionManager.unregisterAction(projectActionId);

            // 清理快捷键
            Keymap keymap = KeymapManager.getInstance().getActiveKeymap();
            Shortcut[] oldShortcuts = keymap.getShortcuts(projectActionId);
            for (Shortcut s : oldShortcuts) {
                keymap.removeShortcut(projectActionId, s);
            }
        }

        // command is compared with acceptAllCommand twice: once to choose the enablement logic in
        // update, and once to choose the Tab binding path below.
        String command = rule.getCommand();

        // 在创建Action之前先获取acceptAllCommand
        final String acceptAllCommand = FusionActionUtils.getInternalCommandId("codingcopilot.completions.accept.all");

        AnAction action = new BaseAnAction(rule.getTitle()) {

            @Override
            public void update(@NotNull AnActionEvent e) {

                // 仅在匹配的项目窗口中生效
                Project currentProject = e.getProject();
                // In another project's window the action stays disabled, so its shortcut does
                // nothing there. Unlike menu items, it is not hidden.
                if (currentProject == null || currentProject.isDisposed() || !currentProject.equals(project)) {
                    e.getPresentation().setEnabled(false);
                    return;
                }

                // For the accept-all command, ruleEnabled only gates entry into the special
                // branch. Once inside, the inlay state decides.
                boolean ruleEnabled = rule.getRealRule().evaluate();

                // 接受全部补全的命令：有inlay时可用，与lookup同时存在时按设置决定
                if (acceptAllCommand.equals(command) && ruleEnabled) {
                    Editor editor = e.getData(CommonDataKeys.EDITOR);
                    // hasInlay looks at every inlay InlayService tracks, not only those in this
                    // editor.
                    boolean hasInlay = !CollectionUtils.isEmpty(InlayService.getInstance().getAllInlays());
                    boolean isSideBySide = CopilotSettingsService.getInstance().isSideBySideEnable();
                    // Resulting cases: with an inlay, side-by-side on and a lookup open in this
                    // editor, the prefer-inline setting decides. With an inlay otherwise, the
                    // action is enabled. With no inlay, it is disabled.
                    if (hasInlay && isSideBySide && editor != null && CopilotLookupManagerListener.hasLookUp(editor)) {
                        boolean preferInlineCompletionEnable = CopilotSettingsService.getInstance().isPreferInlineCompletionEnable();
                        e.getPresentation().setEnabled(preferInlineCompletionEnable);
                    } else {
                        e.getPresentation().setEnabled(hasInlay);
                    }
                } else {
                    e.getPresentation().setEnabled(ruleEnabled);
                }
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project currentProject = e.getProject();
                if (currentProject == null || currentProject.isDisposed() || !currentProject.equals(project)) {
                    return;
                }

                // When getArgs is null, the command receives an empty argument list.
                List<Object> args = rule.getArgs() == null
                        ? Collections.emptyList()
                        : List.of(rule.getArgs());
                // The reply callback ignores its result, so a failing command is not reported
                // here.
                ExtHostCommands.executeCommand(currentProject, rule.getCommand(), args,
                        jsonObject -> {});
            }
        };

        // 注册action
        actionManager.registerAction(projectActionId, action);
        // 记录该项目注册的action
        PROJECT_ACTIONS.computeIfAbsent(project, k -> new HashSet<>()).add(projectActionId);

        // 处理快捷键绑定
        KeyStroke keyStroke = rule.getKeyStroke();
        // A rule without a key stroke still gets a registered action that has no shortcut.
        if (keyStroke != null) {
            // Tab for accept-all is bound on each editor component of this project rather than in
            // the keymap, so it fires only while such an editor has focus.
            if (acceptAllCommand.equals(command) && keyStroke.getKeyCode() == KeyEvent.VK_TAB) {
                // 特殊处理Tab键
                bindTabKeyForAction(project, action, keyStroke);
            } else {
                // 普通快捷键绑定
                KeyboardShortcut shortcut = new KeyboardShortcut(keyStroke, null);
                Keymap keymap = KeymapManager.getInstance().getActiveKeymap();
                // The shortcut goes into the active keymap, the same keymap that re-registration
                // and cleanup strip.
                keymap.addShortcut(projectActionId, shortcut);
            }
        }
    }

    // 特殊处理Tab键：直接在编辑器组件上注册快捷键
    private void bindTabKeyForAction(Project project, AnAction action, KeyStroke keyStroke) {
        // Each call replaces the project's Tab disposable and disposes the previous one. That
        // removes the earlier listener and editor bindings before new ones are made, so repeated
        // updates leave one binding per editor.
        ShortcutSet shortcutSet = new CustomShortcutSet(keyStroke);
        Disposable tabDisposable = Disposer.newDisposable();
        // Parenting to the project means the disposable is also disposed when the project itself
        // is disposed.
        Disposer.register(project, tabDisposable);
        Disposable previous = TAB_KEY_DISPOSABLES.put(project, tabDisposable);
        if (previous != null) {
            Disposer.dispose(previous);
        }

        // 为现有的编辑器绑定
        bindToExistingEditors(project, action, shortcutSet);

        // 监听新创建的编辑器
        EditorFactory.getInstance().addEditorFactoryListener(new EditorFactoryListener() {
            @Override
            public void editorCreated(@NotNull EditorFactoryEvent event) {
                // Editors opened later in this project get the binding too. The listener lives
                // until tabDisposable is disposed.
                Editor editor = event.getEditor();
                Project editorProject = editor.getProject();

                // 只处理匹配项目的编辑器
                if (editorProject != null && editorProject.equals(project)) {
                    bindShortcutToEditor(action, shortcutSet, editor);
                }
            }
        }, tabDisposable);
    }

    private void bindToExistingEditors(Project project, AnAction action, ShortcutSet shortcutSet) {
        Editor[] editors = EditorFactory.getInstance().getAllEditors();
        for (Editor editor : editors) {
            // Editors of other projects, and editors with no project, are skipped.
            if (editor.getProject() != null && editor.getProject().equals(project)) {
                bindShortcutToEditor(action, shortcutSet, editor);
            }
        }
    }

    /**
     * EmptyAction.wrap gives a shell that delegates to the original action, so the custom shortcut
     * is registered on the shell and not on the original.
     */
    private void bindShortcutToEditor(AnAction action, ShortcutSet shortcutSet, Editor editor) {
        try {
            JComponent editorComponent = editor.getContentComponent();

            // 使用EmptyAction来包装
            AnAction wrappedAction = EmptyAction.wrap(action);
            // Bindings are parented to the project's current Tab disposable, so a later
            // bindTabKeyForAction or cleanup removes them. If no disposable exists, they fall back
            // to the project.
            Disposable parent = TAB_KEY_DISPOSABLES.get(editor.getProject());
            wrappedAction.registerCustomShortcutSet(shortcutSet, editorComponent, parent != null ? parent : editor.getProject());
        } catch (Exception e) {
            // 记录错误但不中断执行
            LogManager.error(KeyBindingService.class, "Failed to bind shortcut to editor: " + e.getMessage());
        }
    }


    private AnAction createMenuAction(Project project, MenuRule rule) {
        // 使用project和rule.getCommand()组合作为唯一ID
        String projectActionId = "menuAction." + rule.getCommand() + "_" + project.getLocationHash();
        ActionManager actionManager = ActionManager.getInstance();
        // 检查是否已经存在，如果存在先注销
        if (actionManager.getAction(projectActionId) != null) {
            actionManager.unregisterAction(projectActionId);
        }
        AnAction projectAction = new BaseAnAction(rule.getTitle()) {
            @Override
            public void update(@NotNull AnActionEvent e) {
                // 仅在匹配的项目窗口中显示
                Project currentProject = e.getProject();
                if (currentProject == null || currentProject.isDisposed() || !currentProject.equals(project)) {
                    e.getPresentation().setEnabled(false);
                    e.getPresentation().setVisible(false);
                    return;
                }
                // Inside the owning project, the rule's condition decides whether the item is
                // enabled.
                e.getPresentation().setEnabled(rule.getRealRule().evaluate());
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project currentProject = e.getProject();
                if (currentProject == null || currentProject.isDisposed() || !currentProject.equals(project)) {
                    return;
                }
                // 执行项目专属的命令
                VirtualFile file = getSelectedFile(e);
                // Only the first selected file is used. No selection, or a directory, makes the
                // action do nothing.
                if (file == null) {
                    return;
                }
                if (file.isDirectory()) {
                    return;
                }
                UriComponents uri = UriComponentConverter.getUriComponents(file);

                // Default arguments are the uri plus a list containing it, for example (u, [u]).
                // The add-to-chat command instead gets (u, []). A null uri gives no arguments.
                List<Object> args = uri != null ? List.of(uri, List.of(uri)) : Collections.emptyList();
                if ("codingcopilot.addToChat".equals(rule.getCommand())) {
                    args = uri != null ? List.of(uri, List.of()) : Collections.emptyList();
                }

                ExtHostCommands.executeCommand(currentProject, rule.getCommand(), args,
                        jsonObject -> {});
            }
        };
        // 注册项目专属的action
        actionManager.registerAction(projectActionId, projectAction);
        // 记录该项目注册的action
        PROJECT_ACTIONS.computeIfAbsent(project, k -> new HashSet<>()).add(projectActionId);
        return projectAction;
    }

    /**
     * Returns the first entry of the selected-files array, or null when the array is missing or
     * empty.
     */
    private VirtualFile getSelectedFile(@NotNull AnActionEvent e) {
        VirtualFile[] fileList = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
        if (fileList != null && fileList.length != 0) {
            return fileList[0];
        }
        return null;
    }

}
