// Stand-in for the IDE's start: opens a project folder and files, loads the plug-in from plugin.xml and shows one window; typed commands stand for mouse and keyboard.
package standin;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.codeInsight.intention.AbstractIntentionAction;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidgetFactory;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.vcs.commit.CommitToolWindowFactory;
import org.jetbrains.plugins.terminal.TerminalToolWindowFactory;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a small host around one project folder, driven by typed commands. It loads the plug-in's
 * plugin.xml, installs its editor action handlers and opens the project on the main thread. On the
 * Swing thread it then opens the named files, registers the tool windows and status bar widgets,
 * and shows the frame when a screen is present. The startup activities run next, and then the loop
 * reads standard input, running each command on the Swing thread and waiting until it and any
 * events it queued are done. Static fields hold the state the commands share: the project, the
 * editor tabs and the tool windows. The editor tabs follow FileEditorManager events. The tool
 * window last looked at keeps the focus until a command such as open, caret, type or key clears
 * it.
 */
public final class Launcher {
    private static final Map<Integer, String> EDITOR_KEYS = Map.of(KeyEvent.VK_TAB, "EditorTab", KeyEvent.VK_ESCAPE, "EditorEscape",
            KeyEvent.VK_ENTER, "EditorEnter", KeyEvent.VK_LEFT, "EditorLeft", KeyEvent.VK_RIGHT, "EditorRight", KeyEvent.VK_UP, "EditorUp",
            KeyEvent.VK_DOWN, "EditorDown", KeyEvent.VK_BACK_SPACE, "EditorBackSpace", KeyEvent.VK_DELETE, "EditorDelete");
    /** The clipboard keys, which run the editor's own copy, cut and paste (and with them the plug-in's copy-paste pre-processors). */
    private static final Map<KeyStroke, String> CLIPBOARD_KEYS = Map.of(KeyStroke.getKeyStroke("control C"), "EditorCopy",
            KeyStroke.getKeyStroke("control X"), "EditorCut", KeyStroke.getKeyStroke("control V"), "EditorPaste");
    private static volatile Project project;
    private static final Map<String, ToolWindow> TOOL_WINDOWS = new LinkedHashMap<>();
    private static final JPanel ROOT = new JPanel(new BorderLayout());
    private static final JTabbedPane EDITORS = new JTabbedPane();
    private static Component focusInToolWindow;

    static {
        // choosing a tab selects its file's editor
        EDITORS.addChangeListener(e -> {
            int index = EDITORS.getSelectedIndex();
            VirtualFile file = index < 0 ? null : LocalFileSystem.getInstance().findFileByPath(EDITORS.getTitleAt(index));
            VirtualFile[] selected = FileEditorManager.getInstance(project).getSelectedFiles();
            if (file != null && (selected.length == 0 || !file.equals(selected[0]))) {
                FileEditorManager.getInstance(project).openFile(file, true);
            }
        });
    }

    /** The editor tabs follow the files the project opens, closes and selects. */
    private static void followEditors(Project project) {
        project.getMessageBus().connect().subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
            @Override
            public void fileOpened(FileEditorManager source, VirtualFile file) {
                FileEditor fileEditor = source.getSelectedEditor(file);
                if (fileEditor == null || EDITORS.indexOfTab(file.getPath()) >= 0) {
                    return;
                }
                EDITORS.addTab(file.getPath(), fileEditor.getComponent());
                if (fileEditor instanceof TextEditor textEditor) {
                    textEditor.getEditor().getContentComponent().addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent e) {
                            if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                                Actions.popupMenu((ActionGroup) ActionManager.getInstance().getAction("EditorPopupMenu"),
                                        ActionPlaces.EDITOR_POPUP, dataContext()).show(e.getComponent(), e.getX(), e.getY());
                            }
                        }
                    });
                }
            }

            @Override
            public void fileClosed(FileEditorManager source, VirtualFile file) {
                if (EDITORS.indexOfTab(file.getPath()) >= 0) {
                    EDITORS.removeTabAt(EDITORS.indexOfTab(file.getPath()));
                }
            }

            @Override
            public void selectionChanged(FileEditorManagerEvent event) {
                VirtualFile file = event.getNewFile();
                if (file != null && EDITORS.indexOfTab(file.getPath()) >= 0) {
                    EDITORS.setSelectedIndex(EDITORS.indexOfTab(file.getPath()));
                }
            }
        });
    }

    private Launcher() {
    }

    /** Usage: Launcher <project folder> [file to open ...] */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: java -cp <class path> standin.Launcher <project folder> [file ...]");
            return;
        }
        System.setProperty("standin.plugin.home", pluginHome());
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            // with no screen, the focus is where the last command pointed: the selected editor or the tool window looked at
            KeyboardFocusManager.setCurrentKeyboardFocusManager(new java.awt.DefaultKeyboardFocusManager() {
                @Override
                public Component getFocusOwner() {
                    Editor editor = editor();
                    return focusInToolWindow != null ? focusInToolWindow : editor != null ? editor.getContentComponent() : null;
                }
            });
        }
        PluginXmlLoader.load();
        installEditorActionHandlers();
        ProjectImpl opened = ProjectManagerImpl.INSTANCE.openProject(args[0]);
        project = opened;
        followEditors(opened);
        onEdt(() -> {
            for (int i = 1; i < args.length; i++) {
                open(new File(args[0], args[i]).isFile() ? new File(args[0], args[i]).getPath() : args[i]);
            }
            createToolWindows();
            createStatusBar();
            if (!java.awt.GraphicsEnvironment.isHeadless()) {
                showFrame();
            }
        });
        // Every startup activity runs here, one after another on the main thread, after the window
        // has been built. A failure is printed and the next one still runs. The IDE does not run
        // backgroundPostStartupActivity extensions in line like this; it runs them later, off the
        // UI thread.
        for (Object activity : instances("postStartupActivity", "backgroundPostStartupActivity", "startupActivity")) {
            try {
                ((StartupActivity) activity).runActivity(opened);
                System.out.println("[startup] ran " + activity.getClass().getName());
            } catch (Throwable e) {
                System.out.println("[startup] " + activity.getClass().getName() + " failed: " + e);
                e.printStackTrace(System.out);
            }
        }
        opened.initialized();
        commandLoop();
    }

    /** The plug-in's install folder: the property standin.plugin.home, else stubs/plugin-home found from the working directory up. */
    private static String pluginHome() {
        String home = System.getProperty("standin.plugin.home");
        if (home != null) {
            return new File(home).getAbsolutePath();
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/plugin-home");
            if (candidate.isDirectory()) {
                return candidate.getAbsolutePath();
            }
        }
        return new File("stubs/plugin-home").getAbsolutePath();
    }

    private static List<Object> instances(String... names) {
        List<Object> result = new java.util.ArrayList<>();
        for (String name : names) {
            for (PluginXmlLoader.Extension extension : PluginXmlLoader.extensions(name)) {
                try {
                    result.add(extension.instance());
                } catch (RuntimeException | LinkageError e) {
                    System.out.println("[loader] skipped " + extension.className() + ": " + e);
                }
            }
        }
        return result;
    }

    /** Each editorActionHandler wraps the handler that was there before it, as its constructor asks. */
    private static void installEditorActionHandlers() {
        EditorActionManager manager = EditorActionManager.getInstance();
        for (PluginXmlLoader.Extension extension : PluginXmlLoader.extensions("editorActionHandler")) {
            String actionId = extension.attributes.get("action");
            try {
                Class<?> type = Class.forName(extension.className());
                EditorActionHandler original = manager.getActionHandler(actionId);
                EditorActionHandler handler;
                try {
                    handler = (EditorActionHandler) type.getConstructor(EditorActionHandler.class).newInstance(original);
                } catch (NoSuchMethodException e) {
                    handler = (EditorActionHandler) ComponentHost.instantiate(type, null);
                }
                manager.setActionHandler(actionId, handler);
            } catch (ReflectiveOperationException | LinkageError e) {
                System.out.println("[loader] skipped " + extension.className() + ": " + e);
            }
        }
    }

    private static void createToolWindows() {
        for (PluginXmlLoader.Extension extension : PluginXmlLoader.extensions("toolWindow")) {
            String id = extension.attributes.get("id");
            try {
                TOOL_WINDOWS.put(id, ToolWindowManager.getInstance(project).registerToolWindow(id, (ToolWindowFactory) extension.instance()));
                System.out.println("[toolwindow] registered " + id);
            } catch (Throwable e) {
                System.out.println("[toolwindow] " + id + " failed: " + e);
                e.printStackTrace(System.out);
            }
        }
        // the host's own tool windows that the plug-in looks up by id
        TOOL_WINDOWS.put(TerminalToolWindowFactory.TOOL_WINDOW_ID, ToolWindowManager.getInstance(project)
                .registerToolWindow(TerminalToolWindowFactory.TOOL_WINDOW_ID, new TerminalToolWindowFactory()));
        TOOL_WINDOWS.put(CommitToolWindowFactory.TOOL_WINDOW_ID, ToolWindowManager.getInstance(project)
                .registerToolWindow(CommitToolWindowFactory.TOOL_WINDOW_ID, new CommitToolWindowFactory()));
    }

    private static void createStatusBar() {
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
        for (PluginXmlLoader.Extension extension : PluginXmlLoader.extensions("statusBarWidgetFactory")) {
            try {
                StatusBarWidgetFactory factory = (StatusBarWidgetFactory) extension.instance();
                statusBar.addWidget(factory.createWidget(project), project);
                System.out.println("[statusbar] added " + factory.getId());
            } catch (Throwable e) {
                System.out.println("[statusbar] " + extension.className() + " failed: " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    private static void open(String path) {
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(new File(path).getAbsolutePath());
        if (file == null) {
            System.out.println("no such file: " + path);
            return;
        }
        FileEditorManager.getInstance(project).openFile(file, true);
        System.out.println("[open] " + file.getPath());
    }

    private static Editor editor() {
        return project == null ? null : FileEditorManager.getInstance(project).getSelectedTextEditor();
    }

    /** What the window gives actions: the project, the selected editor and its file. */
    public static DataContext dataContext() {
        return Launcher::getData;
    }

    /** The data of the main window, the last place a component's data context looks. */
    public static Object getData(String dataId) {
        Editor editor = editor();
        VirtualFile file = editor == null ? null : FileDocumentManager.getInstance().getFile(editor.getDocument());
        if (CommonDataKeys.PROJECT.getName().equals(dataId)) {
            return project;
        } else if (CommonDataKeys.EDITOR.getName().equals(dataId)) {
            return editor;
        } else if (CommonDataKeys.VIRTUAL_FILE.getName().equals(dataId)) {
            return file;
        } else if (CommonDataKeys.VIRTUAL_FILE_ARRAY.getName().equals(dataId)) {
            return file == null ? null : new VirtualFile[]{file};
        } else if (CommonDataKeys.PSI_FILE.getName().equals(dataId)) {
            return editor == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
        }
        return null;
    }

    private static void showFrame() {
        JFrame frame = WindowManager.getInstance().getFrame(project);
        fillRoot();
        frame.getContentPane().add(ROOT, BorderLayout.CENTER);
        TOOL_WINDOWS.values().stream().findFirst().ifPresent(ToolWindow::show);
        JMenuBar menuBar = new JMenuBar();
        for (AnAction child : ((DefaultActionGroup) ActionManager.getInstance().getAction("MainMenu")).getChildActionsOrStubs()) {
            if (child instanceof ActionGroup group) {
                menuBar.add(Actions.menu(group, ActionPlaces.MAIN_MENU, Launcher::dataContext));
            }
        }
        frame.setJMenuBar(menuBar);
        frame.setSize(new Dimension(1280, 800));
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                exit();
            }
        });
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
            // only the editor's own content component types and takes the bindings; a box embedded in it (the inline chat's) keeps its keys
            Editor editor = editor();
            if (editor == null || e.getComponent() != editor.getContentComponent()) {
                return false;
            }
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                return key(KeyStroke.getKeyStrokeForEvent(e), e);
            }
            if (e.getID() == KeyEvent.KEY_TYPED && !Character.isISOControl(e.getKeyChar())
                    && (e.getModifiersEx() & ~java.awt.event.InputEvent.SHIFT_DOWN_MASK) == 0) {
                type(editor, e.getKeyChar());
                return true;
            }
            return e.getID() == KeyEvent.KEY_TYPED;
        });
        frame.setVisible(true);
    }

    /** A key press: the actions bound to it first, then the editor's own action for the key. */
    private static boolean key(KeyStroke key, KeyEvent event) {
        Editor editor = editor();
        Component focus = editor != null ? editor.getContentComponent() : ROOT;
        DataContext context = DataManager.getInstance().getDataContext(focus);
        if (Actions.dispatchKey(key, focus, context, event)) {
            return true;
        }
        if (editor != null && key.equals(KeyStroke.getKeyStroke("alt ENTER"))) {
            showIntentions(editor);
            return true;
        }
        String editorAction = key.getModifiers() == 0 ? EDITOR_KEYS.get(key.getKeyCode()) : CLIPBOARD_KEYS.get(key);
        if (editorAction == null || editor == null) {
            return false;
        }
        // The editor's handler for the key runs directly, with the data context of the editor's
        // content component. Only the keys in EDITOR_KEYS (with no modifiers) and the three
        // clipboard strokes reach a handler here. Any other key the bound actions did not take
        // returns false.
        EditorActionManager.getInstance().getActionHandler(editorAction).execute(editor, editor.getCaretModel().getCurrentCaret(), context);
        return true;
    }

    /**
     * Alt+Enter: a list of the intentions available at the caret, high priority first, then the quick fixes of the
     * inspections' problems at the caret; choosing one runs it.
     */
    private static void showIntentions(Editor editor) {
        Project p = editor.getProject() != null ? editor.getProject() : project;
        PsiFile file = PsiDocumentManager.getInstance(p).getPsiFile(editor.getDocument());
        List<AbstractIntentionAction> available = new java.util.ArrayList<>();
        for (AbstractIntentionAction intention : PluginXmlLoader.instances("intentionAction", AbstractIntentionAction.class)) {
            if (intention.isAvailable(p, editor, file)) {
                available.add(intention);
            }
        }
        available.sort(java.util.Comparator.comparing(intention -> !(intention instanceof HighPriorityAction)));
        Map<String, Runnable> choices = new LinkedHashMap<>();
        available.forEach(intention -> choices.put(intention.getText(), () -> intention.invoke(p, editor, file)));
        int caret = editor.getCaretModel().getOffset();
        for (com.intellij.codeInspection.LocalInspectionTool tool : PluginXmlLoader.instances("localInspection", com.intellij.codeInspection.LocalInspectionTool.class)) {
            com.intellij.codeInspection.ProblemsHolder holder = new com.intellij.codeInspection.ProblemsHolder(new com.intellij.codeInspection.InspectionManager(p), file, true);
            tool.buildVisitor(holder, true).visitFile(file);
            for (com.intellij.codeInspection.ProblemDescriptor problem : holder.getResults()) {
                if (problem.getTextRange().getStartOffset() <= caret && caret <= problem.getTextRange().getEndOffset() && problem.getFixes() != null) {
                    for (com.intellij.codeInspection.LocalQuickFix fix : problem.getFixes()) {
                        choices.put(fix.getName(), () -> fix.applyFix(p, problem));
                    }
                }
            }
        }
        if (choices.isEmpty()) {
            System.out.println("no intentions here");
            return;
        }
        ListPopup popup = JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<>("Intentions", List.copyOf(choices.keySet())) {
            @Override
            public PopupStep<?> onChosen(String value, boolean finalChoice) {
                choices.get(value).run();
                return FINAL_CHOICE;
            }
        });
        popup.showInBestPositionFor(editor);
        printPopup(popup);
    }

    private static void printPopup(JBPopup popup) {
        System.out.println("[popup] " + (popup.getTitle() != null ? popup.getTitle() : popup.getContent().getClass().getSimpleName()));
        if (popup instanceof ListPopup list) {
            List<String> items = list.getItemTexts();
            for (int i = 0; i < items.size(); i++) {
                System.out.println("    " + i + ": " + items.get(i));
            }
        }
    }

    /** A typed character: the typed handlers may stop it before it goes in; after it is in the document they hear of it. */
    private static void type(Editor editor, char c) {
        Project p = editor.getProject() != null ? editor.getProject() : project;
        PsiFile file = PsiDocumentManager.getInstance(p).getPsiFile(editor.getDocument());
        FileType fileType = FileDocumentManager.getInstance().getFile(editor.getDocument()).getFileType();
        List<TypedHandlerDelegate> delegates = PluginXmlLoader.instances("typedHandler", TypedHandlerDelegate.class);
        for (TypedHandlerDelegate delegate : delegates) {
            if (delegate.beforeCharTyped(c, p, editor, file, fileType) == TypedHandlerDelegate.Result.STOP) {
                return;
            }
        }
        CommandProcessor.getInstance().executeCommand(p, () -> {
            Caret caret = editor.getCaretModel().getCurrentCaret();
            int start = caret.hasSelection() ? caret.getSelectionStart() : caret.getOffset();
            int end = caret.hasSelection() ? caret.getSelectionEnd() : caret.getOffset();
            editor.getDocument().replaceString(start, end, String.valueOf(c));
            caret.moveToOffset(start + 1);
            caret.removeSelection();
        }, "Typing", null);
        for (TypedHandlerDelegate delegate : delegates) {
            if (delegate.charTyped(c, p, editor, file) == TypedHandlerDelegate.Result.STOP) {
                return;
            }
        }
    }

    private static void commandLoop() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("ready: type help");
        for (String line; ; ) {
            line = in.readLine();
            if (line == null && !java.awt.GraphicsEnvironment.isHeadless()) {
                return; // no more commands: the window stays until it is closed
            }
            // At the end of input with no screen, this line becomes quit, so the loop ends and the
            // host exits. With a screen, the method returns earlier and the window stays open.
            String[] words = line == null ? new String[]{"quit"} : line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            if (words[0].equals("quit")) {
                break;
            }
            if (words[0].equals("wait")) {
                Thread.sleep(Long.parseLong(arg.isEmpty() ? "1000" : arg));
                continue;
            }
            onEdt(() -> {
                try {
                    command(words[0], arg);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                    e.printStackTrace(System.out);
                }
            });
            // This empty task makes the loop wait until the events queued by the command have run,
            // so their output is printed before the next line is read.
            onEdt(() -> {
            });
            System.out.flush();
        }
        onEdt(Launcher::exit);
    }

    /** Closes the application as the IDE does: it tells the listeners, closes the project and disposes the services. */
    private static void exit() {
        AppLifecycleListener lifecycle = ApplicationManager.getApplication().getMessageBus().syncPublisher(AppLifecycleListener.TOPIC);
        lifecycle.appClosing();
        ProjectManagerImpl.INSTANCE.closeProject(project);
        lifecycle.appWillBeClosed(false);
        Disposer.dispose(ApplicationImpl.getInstance());
        System.exit(0);
    }

    private static void command(String name, String arg) {
        Editor editor = editor();
        // This is the editor of the tool window last shown, as the terminal's, taken from the
        // first DataProvider inside that tool window. It is null when no tool window holds the
        // focus. Only select and action use it.
        Editor toolWindowEditor = focusInToolWindow != null && dataProviderIn(focusInToolWindow) instanceof com.intellij.openapi.actionSystem.DataProvider provider
                ? (Editor) provider.getData(CommonDataKeys.EDITOR.getName()) : null;
        if (name.equals("select") && toolWindowEditor != null) { // a tool window with an editor of its own, as the terminal
            editor = toolWindowEditor;
        } else if (List.of("open", "caret", "select", "type", "key").contains(name)) {
            focusInToolWindow = null;
        }
        if (editor == null && List.of("caret", "select", "type", "doc", "inlays").contains(name)) {
            System.out.println("no text editor is selected: open a file");
            return;
        }
        switch (name) {
            case "" -> {
            }
            case "help" -> System.out.println("""
                    open <file> | caret <offset> | select <start> <end> | type <text>
                    key <name, e.g. Tab, Escape, ctrl alt Right, alt ], alt Enter, ctrl C, ctrl V>
                    action <id> | actions | toolwindows | toolwindow <id> | statusbar | widget <id> (clicks a status bar widget)
                    commit (presses the Commit tool window's Commit button) | notifications | notification <n> <action>
                    popup [<item>] (the popups shown, as by a group's action or alt Enter's intentions; or choose an item of the last)
                    doc | inlays
                    pagesend <message> (the web view page sends it, e.g. {"type":"ask","text":"where is main"}) | pagescripts [<n>] (the last scripts run in the page)
                    screenshot <png> | wait <ms> | quit""");
            case "open" -> open(new File(arg).isAbsolute() ? arg : new File(project.getBasePath(), arg).getPath());
            case "caret" -> { // as a click: the caret moves and the selection goes
                editor.getSelectionModel().removeSelection();
                editor.getCaretModel().moveToOffset(Integer.parseInt(arg.trim()));
            }
            case "select" -> {
                String[] range = arg.trim().split("\\s+");
                editor.getSelectionModel().setSelection(Integer.parseInt(range[0]), Integer.parseInt(range[1]));
            }
            case "type" -> {
                for (char c : arg.replace("\\n", "\n").toCharArray()) {
                    if (c == '\n') {
                        key(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), null);
                    } else {
                        type(editor(), c);
                    }
                }
            }
            case "key" -> {
                String[] parts = arg.trim().replace('+', ' ').split("\\s+");
                StringBuilder stroke = new StringBuilder();
                for (int i = 0; i < parts.length - 1; i++) {
                    stroke.append(parts[i].toLowerCase().replace("ctrl", "control")).append(' ');
                }
                String last = parts[parts.length - 1].toUpperCase();
                stroke.append(switch (last) {
                    case "ESC" -> "ESCAPE";
                    case "BACKSPACE" -> "BACK_SPACE";
                    case "]" -> "CLOSE_BRACKET";
                    case "[" -> "OPEN_BRACKET";
                    case "\\" -> "BACK_SLASH";
                    default -> last;
                });
                KeyStroke key = KeyStroke.getKeyStroke(stroke.toString());
                if (key == null) {
                    System.out.println("unknown key: " + arg);
                } else if (!key(key, null)) {
                    System.out.println("nothing handled " + arg);
                }
            }
            case "action" -> {
                AnAction action = ActionManager.getInstance().getAction(arg.trim());
                if (action == null) {
                    System.out.println("no action " + arg);
                } else {
                    DataContext context = DataManager.getInstance().getDataContext(toolWindowEditor != null ? dataProviderIn(focusInToolWindow)
                            : editor != null ? editor.getContentComponent() : ROOT);
                    // Every action run by name gets the MAIN_MENU place, even an editor or
                    // tool-window action. So code that checks ActionEvent.getPlace always sees the
                    // main menu here, wherever the action would be invoked from in the IDE.
                    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, ActionPlaces.MAIN_MENU, context);
                    action.update(event);
                    // When the action is disabled in the editor's context and a tool window was
                    // looked at last, it is updated once more with the context of that tool
                    // window's first data provider. The second result decides whether the action
                    // runs.
                    if (!event.getPresentation().isEnabled() && focusInToolWindow != null) {
                        // after "toolwindow <id>", an action that needs the tool window runs on its first part that gives data
                        context = DataManager.getInstance().getDataContext(dataProviderIn(focusInToolWindow));
                        event = AnActionEvent.createFromAnAction(action, null, ActionPlaces.MAIN_MENU, context);
                        action.update(event);
                    }
                    if (action instanceof ActionGroup group && event.getPresentation().isEnabled() && event.getPresentation().isVisible()) {
                        // a group opens as a list of its actions, as its menu would
                        ListPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(event.getPresentation().getText(), group, context, null, false);
                        popup.showInBestPositionFor(context);
                        printPopup(popup);
                    } else {
                        System.out.println(Actions.perform(action, context, ActionPlaces.MAIN_MENU, null) ? "ran " + arg : "disabled: " + arg);
                    }
                }
            }
            case "actions" -> {
                for (String id : ActionManager.getInstance().getActionIdList("")) {
                    AnAction action = ActionManager.getInstance().getAction(id);
                    StringBuilder out = new StringBuilder(id);
                    if (action instanceof DefaultActionGroup group) {
                        out.append(" [group]");
                        for (AnAction child : group.getChildActionsOrStubs()) {
                            String childId = ActionManager.getInstance().getId(child);
                            out.append("\n    ").append(childId != null ? childId
                                    : child instanceof com.intellij.openapi.actionSystem.Separator ? "-----" : child.getClass().getName());
                        }
                    }
                    System.out.println(out);
                }
            }
            case "toolwindows" -> TOOL_WINDOWS.forEach((id, toolWindow) -> System.out.println(id + (toolWindow.isVisible() ? " (visible)" : "")));
            case "toolwindow" -> {
                ToolWindow toolWindow = TOOL_WINDOWS.get(arg.trim());
                if (toolWindow == null) {
                    System.out.println("no tool window " + arg);
                } else {
                    toolWindow.show();
                    focusInToolWindow = toolWindow.getComponent();
                    System.out.println(toolWindow.getText());
                }
            }
            case "statusbar" -> {
                StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
                statusBar.getWidgetIds().forEach(id -> System.out.println(id + ": " + statusBar.getWidgetText(id)));
            }
            case "widget" -> {
                StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
                List<JBPopup> before = JBPopup.getShownPopups();
                if (!statusBar.getWidgetIds().contains(arg.trim())) {
                    System.out.println("no widget " + arg + " (see statusbar)");
                }
                // The click is made even when the id is not a widget, after the message. Only
                // popups that were not shown before the click are printed.
                statusBar.clickWidget(arg.trim());
                JBPopup.getShownPopups().stream().filter(popup -> !before.contains(popup)).forEach(Launcher::printPopup);
            }
            case "commit" -> {
                ToolWindow commitWindow = TOOL_WINDOWS.get(CommitToolWindowFactory.TOOL_WINDOW_ID);
                commitWindow.show();
                Component commit = firstIn(commitWindow.getComponent(), c -> c instanceof JButton button && "Commit".equals(button.getText()));
                if (commit == null) {
                    System.out.println("no Commit button");
                } else {
                    ((JButton) commit).doClick();
                }
            }
            case "notifications" -> {
                List<Notification> all = Notifications.Bus.getAll();
                for (int i = 0; i < all.size(); i++) {
                    Notification n = all.get(i);
                    NotificationType type = n.getType() == NotificationType.IDE_UPDATE ? NotificationType.INFORMATION : n.getType();
                    StringBuilder out = new StringBuilder(i + ": [" + type + (n.isExpired() ? ", expired" : "") + "] "
                            + n.getTitle() + ": " + n.getContent());
                    for (int k = 0; k < n.getActions().size(); k++) {
                        AnAction action = n.getActions().get(k);
                        out.append("\n    action ").append(k).append(": ")
                                .append(action.getTemplateText() != null ? action.getTemplateText() : action.getClass().getSimpleName());
                    }
                    System.out.println(out);
                }
            }
            case "notification" -> {
                String[] indexes = arg.trim().split("\\s+");
                List<Notification> all = Notifications.Bus.getAll();
                int index = indexes[0].matches("\\d+") ? Integer.parseInt(indexes[0]) : -1;
                if (index < 0 || index >= all.size() || indexes.length < 2 || !indexes[1].matches("\\d+")) {
                    System.out.println("usage: notification <n> <action>, n from the list of notifications (" + all.size() + " now)");
                } else {
                    System.out.println(all.get(index).runAction(Integer.parseInt(indexes[1])) ? "ran" : "no such action");
                }
            }
            case "popup" -> {
                List<JBPopup> shown = JBPopup.getShownPopups();
                if (arg.isBlank()) {
                    shown.forEach(Launcher::printPopup);
                } else if (!shown.isEmpty() && shown.get(shown.size() - 1) instanceof ListPopup list && arg.trim().matches("\\d+")) {
                    list.select(Integer.parseInt(arg.trim()));
                } else {
                    System.out.println("no list popup is shown, or no such item: " + arg);
                }
            }
            case "doc" -> System.out.println(editor.getDocument().getText());
            case "inlays" -> {
                int length = editor.getDocument().getTextLength();
                for (Inlay<?> inlay : editor.getInlayModel().getInlineElementsInRange(0, length)) {
                    System.out.println("inline " + inlay.getOffset() + ": " + inlay.getRenderer());
                }
                for (Inlay<?> inlay : editor.getInlayModel().getBlockElementsInRange(0, length)) {
                    System.out.println("block " + inlay.getOffset() + ": " + inlay.getRenderer());
                }
                for (Inlay<?> inlay : editor.getInlayModel().getAfterLineEndElementsInRange(0, length)) {
                    System.out.println("after line end " + inlay.getOffset() + ": " + inlay.getRenderer());
                }
            }
            case "pagesend" -> System.out.println(com.intellij.ui.jcef.JBCefBrowserBase.sendFromPage(arg.trim()));
            case "pagescripts" -> com.intellij.ui.jcef.JBCefBrowserBase.scriptsRunInPage(arg.isBlank() ? 3 : Integer.parseInt(arg.trim())).forEach(System.out::println);
            case "screenshot" -> screenshot(arg.trim());
            default -> System.out.println("unknown command: " + name + " (type help)");
        }
    }

    /** Paints the window with its menu (laid out off screen when there is none, with the status bar below) into a PNG file. */
    private static void screenshot(String path) {
        JFrame frame = WindowManager.getInstance().getFrame(project);
        // With a frame, the whole root pane is painted at its present size. Without one, ROOT is
        // filled once, gets the status bar at the bottom and is set to 1280 by 800 before it is
        // laid out.
        Container window = frame != null ? frame.getRootPane() : ROOT;
        if (frame == null && ROOT.getComponentCount() == 0) {
            fillRoot();
            ROOT.add(WindowManager.getInstance().getStatusBar(project).getComponent(), BorderLayout.SOUTH);
            ROOT.setSize(1280, 800);
        }
        layout(window);
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
        window.printAll(image.getGraphics());
        try {
            ImageIO.write(image, "png", new File(path));
            System.out.println("[screenshot] " + new File(path).getAbsolutePath());
        } catch (java.io.IOException e) {
            System.out.println("screenshot failed: " + e);
        }
    }

    /** The editors in the centre, the tool windows at the side (a tab shows its tool window), the status bar at the bottom. */
    private static void fillRoot() {
        JTabbedPane tools = new JTabbedPane();
        List<ToolWindow> windows = new java.util.ArrayList<>(TOOL_WINDOWS.values());
        // A tab's title is the part of the tool window's id after its last dot. An id with no dot
        // keeps its whole text.
        windows.forEach(toolWindow -> tools.addTab(toolWindow.getId().substring(toolWindow.getId().lastIndexOf('.') + 1), toolWindow.getComponent()));
        // the windows share one side, as those of one side in the host: the selected one is shown, the others hidden
        tools.addChangeListener(e -> {
            if (tools.getSelectedIndex() >= 0) {
                ToolWindow selected = windows.get(tools.getSelectedIndex());
                windows.stream().filter(toolWindow -> toolWindow != selected).forEach(ToolWindow::hide);
                selected.show();
            }
        });
        // a tool window that is shown or activated comes to the front
        Map<ToolWindow, String> states = new java.util.HashMap<>();
        windows.forEach(toolWindow -> states.put(toolWindow, toolWindow.isVisible() + "/" + toolWindow.isActive()));
        project.getMessageBus().connect().subscribe(ToolWindowManagerListener.TOPIC, new ToolWindowManagerListener() {
            @Override
            public void stateChanged(ToolWindowManager manager) {
                for (ToolWindow toolWindow : windows) {
                    String state = toolWindow.isVisible() + "/" + toolWindow.isActive();
                    // A tool window counts as changed when its visible and active pair differs
                    // from the one recorded before. A change that leaves it visible selects its
                    // tab later, on the Swing thread.
                    if (!state.equals(states.put(toolWindow, state)) && toolWindow.isVisible()) {
                        SwingUtilities.invokeLater(() -> tools.setSelectedIndex(windows.indexOf(toolWindow)));
                    }
                }
            }
        });
        ROOT.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, EDITORS, tools), BorderLayout.CENTER);
    }

    private static Component dataProviderIn(Component component) {
        Component provider = firstIn(component, next -> next instanceof com.intellij.openapi.actionSystem.DataProvider);
        return provider != null ? provider : component;
    }

    /** The first of the component and those inside it, nearest first, that passes the test; null when none does. */
    private static Component firstIn(Component component, java.util.function.Predicate<Component> test) {
        // The search is breadth first, so a component nearer the top wins over one nested more
        // deeply.
        java.util.ArrayDeque<Component> queue = new java.util.ArrayDeque<>(List.of(component));
        while (!queue.isEmpty()) {
            Component next = queue.poll();
            if (test.test(next)) {
                return next;
            }
            if (next instanceof Container container) {
                queue.addAll(List.of(container.getComponents()));
            }
        }
        return null;
    }

    private static void layout(Component component) {
        component.doLayout();
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                layout(child);
            }
        }
    }

    private static void onEdt(Runnable runnable) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        // A failure inside the task is printed here and not rethrown. So the command loop goes on
        // after a command fails.
        if (failure.get() != null) {
            System.out.println("error: " + failure.get());
            failure.get().printStackTrace(System.out);
        }
    }
}
