/*
 * Connects extension-side SCM requests to the IDE commit dialog. Once the project has an active
 * VCS, $registerSCM publishes the repositories and stores the lowercased VCS name as the
 * scmProvider context key. It also turns the menu descriptions into per-project actions in the
 * Vcs.MessageActionGroup toolbar; without a VCS it waits on Git changes and retries. Clicking an
 * action records its commit-message control, saves or restores the field text around the generate
 * and cancel commands, and forwards the command. $setInputBoxValue writes text back into that
 * field. Per-project state lives in static maps cleared on project close.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.scm;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.ui.CommitMessage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBusConnection;
import com.tencent.code.intel.action.base.BaseAnAction;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.extension.configuration.ExtHostConfiguration;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.apibridge.extension.mainthread.context.contextexpression.ContextExpression;
import com.tencent.code.intel.apibridge.extension.mainthread.toolwindow.MainThreadToolWindow;
import com.tencent.code.intel.apibridge.util.FusionActionUtils;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.JsonRpcUtils;

import git4idea.GitUtil;
import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryChangeListener;
import git4idea.repo.GitRepositoryManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * SCM主线程代理
 *
 */
public class MainThreadSCM extends MainThreadBaseProxy {

    /**
     * Request paths this proxy acts on before it delegates every request, these included, to the
     * base class.
     */
    private static final String REGISTER_SCM = "$registerSCM";
    private static final String SET_INPUT_BOX_VALUE = "$setInputBoxValue";

    /**
     * 设置SCM提供者
     */
    public final String SET_SCM_PROVIDER = "$setScmProvider";
    /**
     * Static state shared by every instance and keyed by Project: registered action ids, menu
     * descriptions, the last click event, its commit-message control and the text to restore.
     * cleanupProjectActions clears each entry when a project closes.
     */
    private static final Map<Project, Set<String>> PROJECT_ACTIONS = new ConcurrentHashMap<>();
    private static final Map<Project, List<SCMMenuContext>> PROJECT_SCM_CONTEXTS = new ConcurrentHashMap<>();
    private static final Map<Project, AnActionEvent> PROJECT_ACTION_EVENTS = new ConcurrentHashMap<>();
    // 点击时的提交信息控件，事件失效后仍可重置
    private static final Map<Project, CommitMessage> PROJECT_COMMIT_MESSAGES = new ConcurrentHashMap<>();
    /**
     * Text to put back in the commit field: the user's own text saved before generation, or a
     * value pushed by $setInputBoxValue.
     */
    private static final Map<Project, String> PROJECT_CACHE_MESSAGES = new ConcurrentHashMap<>();
    // 标记项目是否已经设置了listener
    private static final Map<Project, Boolean> PROJECT_LISTENERS_SETUP = new ConcurrentHashMap<>();

    /**
     * 构造函数，为 ProjectManager 添加项目管理监听器。
     */
    public MainThreadSCM() {
        // Each instance registers its own listener, so cleanup runs once per live instance when a
        // project closes; repeats do no harm because every removal finds nothing the second time.
        ProjectManager.getInstance().addProjectManagerListener(new ProjectManagerListener() {
            @Override
            public void projectClosed(@NotNull Project project) {
                cleanupProjectActions(project);
            }
        });
    }

    /**
     * 清理指定项目的动作
     *
     * @param project 指定项目
     */
    private void cleanupProjectActions(Project project) {
        ActionManager actionManager = ActionManager.getInstance();
        // May be null if the group is absent; both uses below check for that before touching it.
        DefaultActionGroup vcsMessageActionGroup = (DefaultActionGroup) actionManager.getAction("Vcs.MessageActionGroup");
        // 移除动作并取消注册
        Set<String> projectActions = PROJECT_ACTIONS.remove(project);
        if (projectActions != null) {
            for (String actionId : projectActions) {
                AnAction action = actionManager.getAction(actionId);
                if (action != null) {
                    // An action is dropped from the group before its id is unregistered, so the
                    // group does not keep an instance whose id is gone.
                    if (vcsMessageActionGroup != null && vcsMessageActionGroup.containsAction(action)) {
                        vcsMessageActionGroup.remove(action);
                    }
                    actionManager.unregisterAction(actionId);
                }
            }
        }
        // 清理项目的 SCM 上下文数据
        PROJECT_SCM_CONTEXTS.remove(project);
        PROJECT_ACTION_EVENTS.remove(project);
        PROJECT_COMMIT_MESSAGES.remove(project);
        PROJECT_CACHE_MESSAGES.remove(project);
        // Clearing the listener flag here means the cleanup run from registerSCM also resets it,
        // so a later request that finds no VCS can subscribe again.
        PROJECT_LISTENERS_SETUP.remove(project);
        LogManager.info(MainThreadSCM.class, "已清理项目 " + project.getName() + " 的所有 SCM actions 和数据");
    }

    /**
     * 处理事件
     *
     * @param project  项目
     * @param funcPath 事件路径
     * @param list     请求列表
     * @param consumer 响应函数
     */
    @Override
    public void handleReq(Project project, String funcPath, List<Object> list, Consumer<Object> consumer) {
        switch (funcPath) {
            // 注册SCM
            case REGISTER_SCM:
                initScmContext(project, list, consumer);
                break;
            // 处理设置输入框值事件
            case SET_INPUT_BOX_VALUE:
                // 设置提交信息
                String commitMessageText = list.get(0).toString();
                // Element 0 is taken as the new commit text via toString; an empty list would
                // throw here.
                setInputBoxValue(project, commitMessageText);
                break;
            default:
                break;
        }
        // Runs for every path after the switch, including both cases handled above.
        super.handleReq(project, funcPath, list, consumer);
    }

    /**
     * 初始化上下文
     *
     * @param project  当前项目
     * @param list     请求列表
     * @param consumer 响应函数
     */
    public void initScmContext(Project project, List<Object> list, Consumer<Object> consumer) {
        // Registration needs an active VCS. Without one the request is parked on a Git change
        // listener, and the consumer is not answered until a later change finds a VCS.
        AbstractVcs vcs = getProjectVcs(project);
        if (vcs != null) {
            // 此步表示仓库已初始化
            ExtHostConfiguration.setRepositories(project);
            // 如果存在VCS，则设置项目的VCS
            setVcsProvider(project, vcs);
            // 注册SCM
            registerSCM(project, list, consumer);
            // 移除listener标记
            PROJECT_LISTENERS_SETUP.remove(project);
        } else {
            // 每个项目只添加一次listener
            if (!PROJECT_LISTENERS_SETUP.containsKey(project)) {
                // The flag keeps repeated requests, and retries coming from the listener itself,
                // from subscribing more than once while no VCS is active.
                LogManager.info(MainThreadSCM.class, "首次为项目 " + project.getName() + " 设置 VCS 事件监听器");
                setupVcsEventListeners(project, list, consumer);
                PROJECT_LISTENERS_SETUP.put(project, true);
                LogManager.info(MainThreadSCM.class, "未找到项目 " + project.getName() + " 的VCS");
            }
        }
    }

    /**
     * 为指定项目设置版本控制系统事件监听器
     *
     * @param project  指定项目
     * @param list     包含参数的列表
     * @param consumer 消费者函数
     */
    private void setupVcsEventListeners(Project project, List<Object> list, Consumer<Object> consumer) {
        LogManager.info(MainThreadSCM.class, "为项目 " + project.getName() + " 设置 VCS 事件监听器");
        // 使用项目的消息总线订阅 Git 仓库改变事件，并提供一个匿名的事件监听器实现类
        MessageBusConnection connection = project.getMessageBus().connect(project);
        // The connection takes the project as its parent disposable, so it ends with the project
        // even if no VCS ever appears.
        connection.subscribe(GitRepository.GIT_REPO_CHANGE, new GitRepositoryChangeListener() {
                    /**
                     * 当仓库发生改变时，尝试初始化SCM菜单
                     */
                    @Override
                    public void repositoryChanged(@NotNull GitRepository repository) {
                        LogManager.info(MainThreadSCM.class, "检测到项目 " + project.getName() + " 的 Git 仓库状态变化，尝试初始化 SCM 菜单");
                        ExtHostConfiguration.setRepositories(project);
                        // Once a VCS is active the subscription is dropped and the retry below
                        // takes the registration branch. If there is still none, the retry finds
                        // the flag set and does nothing, leaving this listener to try again on the
                        // next change.
                        if (getProjectVcs(project) != null) {
                            connection.disconnect();
                        }
                        initScmContext(project, list, consumer);
                    }
                });
    }


    /**
     * 设置VCS提供者
     *
     * @param project 当前项目
     * @param vcs     版本控制系统抽象类
     */
    public void setVcsProvider(Project project, AbstractVcs vcs) {
        // For example, a VCS named "Git" is stored as "git" under the scmProvider context key.
        String vcsName = vcs.getName().toLowerCase();
        MainThreadContext.getInstance(project).getContext().put("scmProvider", vcsName);
        LogManager.info(MainThreadSCM.class, "已设置项目的SCM提供者为 " + vcsName);
    }

    /**
     * 获取项目的VCS
     *
     * @param project 当前项目
     * @return VCS
     */
    public AbstractVcs getProjectVcs(Project project) {
        // Takes the first active VCS in the order the manager reports them; in a project with
        // several, the others are ignored.
        ProjectLevelVcsManager vcsManager = ProjectLevelVcsManager.getInstance(project);
        // 获取所有激活的VCS
        AbstractVcs[] activeVcses = vcsManager.getAllActiveVcss();
        // 如果存在激活的VCS，则返回第一个VCS，否则返回null
        return activeVcses.length > 0 ? activeVcses[0] : null;
    }

    /**
     * 更新SCM菜单
     *
     * @param project 当前项目
     */
    public void updateScmMenu(Project project) {
        // 在UI线程中执行
        ThreadManager.getInstance().runUiThread(() -> {
            ActionManager actionManager = ActionManager.getInstance();
            DefaultActionGroup vcsMessageActionGroup = (DefaultActionGroup) actionManager.getAction("Vcs.MessageActionGroup");

            // Nothing to show until registerSCM has stored contexts for this project.
            List<SCMMenuContext> scmMenuContexts = PROJECT_SCM_CONTEXTS.get(project);
            if (scmMenuContexts == null) {
                return;
            }
            for (SCMMenuContext scmMenuContext : scmMenuContexts) {
                // createMenuAction unregisters any action already under this id and registers the
                // new one, so the lookup below returns the fresh instance.
                AnAction action = createMenuAction(project, scmMenuContext.getCommand(), scmMenuContext.getTitle(), scmMenuContext.getRealRule(), scmMenuContext.getIcon());
                if (action == null) {
                    continue;
                }
                String projectActionId = getProjectActionId(project, scmMenuContext.getCommand());
                AnAction existingAction = actionManager.getAction(projectActionId);
                // Adds the new action to the commit message toolbar group when that group exists
                // and does not already contain this instance.
                if (vcsMessageActionGroup != null && existingAction != null && !vcsMessageActionGroup.containsAction(existingAction)) {
                    vcsMessageActionGroup.add(action);
                }
            }
        });
    }

    /**
     * 获取指定项目中的操作ID
     *
     * @param project 指定项目
     * @param command 命令
     * @return 操作ID
     */
    private String getProjectActionId(Project project, String command) {
        // Example: command "ext.gen" in a project with location hash "ab12" gives
        // "menuAction.ext.gen_ab12", so the same command in two open projects gets two separate
        // ids.
        return "menuAction." + command + "_" + project.getLocationHash();
    }

    /**
     * 注册SCM提供者
     *
     * @param project  当前项目
     * @param menus    菜单列表
     * @param consumer 响应函数
     */
    private void registerSCM(Project project, List<Object> menus, Consumer<Object> consumer) {
        try {
            // A null or empty request answers false without touching existing state.
            if (menus == null || menus.isEmpty()) {
                consumer.accept(false);
                return;
            }

            // 检查是否已经注册过菜单
            List<SCMMenuContext> existingContexts = PROJECT_SCM_CONTEXTS.get(project);
            // A second registration for the same project answers true and keeps the menus already
            // stored, so a new menu list is ignored until the project closes.
            if (existingContexts != null && !existingContexts.isEmpty()) {
                LogManager.info(MainThreadSCM.class, "项目 " + project.getName() + " 的 SCM 菜单已存在，跳过重复注册");
                consumer.accept(true);
                return;
            }

            // 在重新注册之前，先清理该项目相关的旧注册
            cleanupProjectActions(project);

            // Each request element that is itself a list contributes its entries, and other
            // elements are skipped. Example: [[a, b], "x", [c]] yields three contexts a, b and c,
            // each bound to this project. A conversion failure lands in the catch and answers
            // false.
            List<SCMMenuContext> scmMenuContexts = menus.stream()
                    .filter(items -> items instanceof List)
                    .flatMap(items -> ((List<?>) items).stream())
                    .map(menu -> {
                        SCMMenuContext menuContext = JsonRpcUtils.toJavaObject(menu, SCMMenuContext.class);
                        menuContext.setProject(project);
                        return menuContext;
                    })
                    .collect(Collectors.toList());
            // Stored before updateScmMenu, which reads it on the UI thread; the consumer is
            // answered true without waiting for that UI work.
            PROJECT_SCM_CONTEXTS.put(project, scmMenuContexts);
            updateScmMenu(project);
            consumer.accept(true);
        } catch (Exception e) {
            LogManager.info(MainThreadSCM.class, "register scm menus failed"
                    + e.getMessage());
            consumer.accept(false);
        }
    }

    /**
     * 创建菜单动作
     *
     * @param project 当前项目
     * @param command 命令
     * @param title   标题
     * @param rule    上下文表达式
     * @param icon    SdkIcons中的图标字段名
     * @return 菜单动作
     */
    private AnAction createMenuAction(Project project, String command, String title, ContextExpression rule, String icon) {
        // 检查是否已经存在相同的 action，如果存在则先取消注册
        String projectActionId = getProjectActionId(project, command);
        ActionManager actionManager = ActionManager.getInstance();
        // Registering an id that is still present would clash, so any earlier action under this id
        // is removed first.
        if (actionManager.getAction(projectActionId) != null) {
            actionManager.unregisterAction(projectActionId);
        }
        Icon iconObj = null;
        if (icon != null) {
            try {
                // The icon string names a public field of SdkIcons, which is read reflectively; an
                // unknown name logs a warning and leaves the action without an icon.
                Field field = SdkIcons.class.getField(icon);
                iconObj = (Icon) field.get(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                LogManager.warn(MainThreadToolWindow.class, "Failed to get icon: " + icon);
            }
        }

        AnAction action = new BaseAnAction(title, "", iconObj) {
            @Override
            public void update(@NotNull AnActionEvent e) {
                Project currentProject = e.getProject();
                // Actions are registered application-wide, so the check against the captured
                // project hides the entry in other projects' windows and in disposed ones.
                if (currentProject != null && !currentProject.isDisposed() && currentProject.equals(project)) {
                    // The rule is evaluated on every update, and the same result drives both
                    // enabled and visible.
                    boolean shouldShow = rule.evaluate();
                    e.getPresentation().setEnabled(shouldShow);
                    e.getPresentation().setVisible(shouldShow);
                } else {
                    // hide other project action
                    e.getPresentation().setEnabled(false);
                    e.getPresentation().setVisible(false);
                }
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project currentProject = e.getProject();
                if (currentProject != null && !currentProject.isDisposed() && currentProject.equals(project)) {
                    List<Object> args = null;

                    // The event and its commit-message control are kept so that $setInputBoxValue
                    // can later write into the same field. Without a control the click does
                    // nothing, and the command is not run.
                    PROJECT_ACTION_EVENTS.put(project, e);
                    CommitMessage commitMessage = getCommitMessage(e);
                    if (commitMessage == null) {
                        return;
                    }
                    PROJECT_COMMIT_MESSAGES.put(project, commitMessage);
                    // 生成commit信息的FusionID
                    String commitMessageGenActionId = FusionActionUtils.getInternalCommandId("codingcopilot.commit.message.generate");
                    // 取消生成commit信息的FusionID
                    String commitMessageCancelActionId = FusionActionUtils.getInternalCommandId("codingcopilot.commit.message.cancel");
                    // The generate command saves the current text for later restoration, locks the
                    // field behind a placeholder and passes the first Git root. The cancel command
                    // restores the saved text. Other commands run with null arguments.
                    if (command.equals(commitMessageGenActionId)) {
                        String cacheMessage = commitMessage.getEditorField().getText();
                        PROJECT_CACHE_MESSAGES.put(project, cacheMessage);
                        commitMessage.getEditorField().setEnabled(false);
                        commitMessage.getEditorField().setText(LocaleManager.get("ui.commit.message.suggestion.generating"));
                        String gitRepoUrl = getGitRepositoryUrl(currentProject);
                        Map<String, Object> rootUriMap = new HashMap<>();
                        rootUriMap.put("fsPath", gitRepoUrl);
                        Map<String, Object> argsMap = new HashMap<>();
                        argsMap.put("rootUri", rootUriMap);
                        // Example: a root at /work/repo gives args [{rootUri: {fsPath:
                        // "/work/repo"}}]; with no Git repository the command gets an empty list.
                        args = gitRepoUrl != null ? List.of(argsMap) : Collections.emptyList();
                        LogManager.info(MainThreadSCM.class, "git repo url: " + gitRepoUrl);
                        // 设置button为false，禁用commit按钮
                        MainThreadContext.getInstance(currentProject).getContext().put("codingcopilot.commitMessageAvailable", "false");
                    } else if (command.equals(commitMessageCancelActionId)) {
                        reset(project, commitMessage);
                        // 设置button为true，启用commit按钮
                        MainThreadContext.getInstance(currentProject).getContext().put("codingcopilot.commitMessageAvailable", "true");
                    }
                    // The command result is ignored; after a generate, the field stays disabled
                    // until $setInputBoxValue or the cancel command calls reset.
                    ExtHostCommands.executeCommand(currentProject, command, args, result -> {
                    });
                }
            }
        };
        // The id is recorded so that cleanupProjectActions can remove and unregister it when the
        // project closes.
        actionManager.registerAction(projectActionId, action);
        PROJECT_ACTIONS.computeIfAbsent(project, k -> new HashSet<>()).add(projectActionId);
        return action;
    }

    /**
     * 设置Commit控制栏的值并启用提交按钮
     *
     * @param project 当前项目
     * @param value   输入框的值
     */
    private void setInputBoxValue(Project project, String value) {
        // Caching first is what makes reset write this value, since reset reads the map rather
        // than taking the text as an argument.
        PROJECT_CACHE_MESSAGES.put(project, value);
        AnActionEvent actionEvent = PROJECT_ACTION_EVENTS.get(project);
        // The control from the last click event is preferred; the stored control covers an event
        // whose data no longer yields one.
        CommitMessage commitMessage = actionEvent == null ? null : getCommitMessage(actionEvent);
        if (commitMessage == null) {
            commitMessage = PROJECT_COMMIT_MESSAGES.get(project);
        }
        // With no known control the value is only cached.
        if (commitMessage != null) {
            reset(project, commitMessage);
        }
    }

    /**
     * 获取提交信息
     *
     * @param e 触发事件
     * @return 提交信息
     */
    private CommitMessage getCommitMessage(@NotNull AnActionEvent e) {
        // Returns null when the event carries no commit-message control.
        return (CommitMessage) e.getData(VcsDataKeys.COMMIT_MESSAGE_CONTROL);
    }

    /**
     * 重置面板。
     * <p>
     * 这个函数使用ThreadManager的runUiThread方法在UI线程上执行重置操作。
     *
     * @param project       当前项目
     * @param commitMessage 提交信息
     */
    private void reset(Project project, CommitMessage commitMessage) {
        // 在UI线程中执行
        ThreadManager.getInstance().runUiThread(() -> {
            // A null cache leaves the current text in place, but the field is re-enabled either
            // way.
            String cacheMessage = PROJECT_CACHE_MESSAGES.get(project);
            if (cacheMessage != null) {
                commitMessage.getEditorField().setText(cacheMessage);
            }
            commitMessage.getEditorField().setEnabled(true);
        });
    }

    /**
     * 获取当前Git仓库的根目录路径。
     *
     * @param project 当前的Project对象。
     * @return 如果获取成功，返回第一个Git仓库的根目录路径（Windows下使用反斜杠且盘符小写）；
     * 如果获取失败或没有找到Git仓库，返回null。
     */
    private String getGitRepositoryUrl(Project project) {
        try {
            // 获取Git仓库管理器
            GitRepositoryManager gitManager = GitUtil.getRepositoryManager(project);
            if (gitManager == null) {
                return null;
            }

            // 获取所有Git仓库
            List<GitRepository> repositories = gitManager.getRepositories();

            // Only the first repository reported is used, so a multi-root project passes that root
            // alone.
            if (repositories.isEmpty()) {
                return null;
            }

            // 获取第一个仓库
            GitRepository repository = repositories.get(0);

            VirtualFile root = repository.getRoot();
            String path = root.getPath();
            // Windows下转换路径格式
            if (System.getProperty("os.name").toLowerCase().contains("windows")) {
                // On Windows the path is converted to backslashes and a drive letter is lowered:
                // "C:/work/repo" becomes "c:\work\repo".
                path = path.replace('/', '\\');
                if (path.length() > 1 && path.charAt(1) == ':') {
                    path = Character.toLowerCase(path.charAt(0)) + path.substring(1);
                }
            }
            return path;
        } catch (Exception e) {
            // Any exception ends in null, and the generate command then sends an empty argument
            // list.
            LogManager.warn(MainThreadSCM.class, "获取Git仓库URL失败: " + e.getMessage());
            return null;
        }
    }

}
