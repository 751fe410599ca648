package com.tencent.code.intel;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.tencent.code.intel.action.CopilotLoginAction;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.callback.InterceptorCallback;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatInputPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Test support for the language-server generation: the one program of the test JVM (started by BridgeProgram as the
 * launcher starts it, with the stand-in language server), signed in where a job needs it, a source file of its own
 * (Calc.java) and the chat tool window.
 */
public final class LspJobs {
    public static final String CALC = "public class Calc {\n    public int add(int a, int b) {\n        return a + b;\n    }\n\n"
            + "    public int sub(int a, int b) {\n        // TODO: check for overflow\n        return a - b;\n    }\n}\n";
    public static final String CHAT = "com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory";

    private LspJobs() {
    }

    /** The program, once the language server answered initialize and the product config it serves is loaded. */
    public static Project project() {
        Project project = BridgeProgram.project();
        BridgeProgram.await("the language server and its product config", 30_000,
                () -> LspService.getInstance().isLanguageServerAlive() && ProductService.getInstance().isGFAuth());
        return project;
    }

    /** Signs in through the login action when not signed in. */
    public static void signIn() {
        project();
        if (!GFCopilotService.getInstance().getCopilotLoginState().get()) {
            BridgeProgram.command("action " + CopilotLoginAction.ACTION_ID);
            BridgeProgram.await("signed in", 10_000, () -> GFCopilotService.getInstance().getCopilotLoginState().get()
                    && !StatusBarService.getInstance().isLoading(project()));
            // the chat tool window builds its pages anew 100 ms after the sign-in (onPluginStatusChange, on the same scheduler)
            try {
                ThreadManager.getInstance().executeDelay(100, () -> null).get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            onEdt(() -> { });
        }
    }

    /** Keeps every request of the given type that the plug-in sends from now on; LspService.removeInterceptor ends it. */
    public static <T extends BaseRequest> InterceptorCallback record(Class<T> type, List<T> into) {
        InterceptorCallback recorder = new InterceptorCallback() {
            @Override
            public void request(BaseRequest request) {
                if (type.isInstance(request)) {
                    into.add(type.cast(request));
                }
            }
        };
        LspService.getInstance().addInterceptor(recorder);
        return recorder;
    }

    /** Opens Calc.java with the text {@link #CALC} and no selection; returns its editor. */
    public static Editor openCalc() throws IOException {
        signIn();
        if (!Files.exists(BridgeProgram.folder().resolve("Calc.java"))) {
            Files.writeString(BridgeProgram.folder().resolve("Calc.java"), CALC);
        }
        BridgeProgram.command("open Calc.java");
        Editor editor = BridgeProgram.editor();
        onEdt(() -> CommandProcessor.getInstance().executeCommand(project(), () -> ApplicationManager.getApplication().runWriteAction(() -> {
            if (!editor.getDocument().getText().equals(CALC)) {
                editor.getDocument().setText(CALC);
            }
            editor.getSelectionModel().removeSelection();
            editor.getCaretModel().moveToOffset(0);
        }), "reset", null));
        return editor;
    }

    /** Leaves Main.java selected again, as the other tests of the program expect. */
    public static void openMain() {
        BridgeProgram.command("open Main.java");
    }

    /** Selects the text of Calc.java from the first occurrence of one piece to the end of another. */
    public static void select(Editor editor, String from, String to) {
        String text = editor.getDocument().getText();
        int start = text.indexOf(from);
        BridgeProgram.command("select " + start + " " + (text.indexOf(to, start) + to.length()));
    }

    /** What the chat tool window shows. */
    public static String chat() {
        String[] text = new String[1];
        onEdt(() -> text[0] = ToolWindowManager.getInstance(project()).getToolWindow(CHAT).getText());
        return text[0];
    }

    /** Waits until the chat shows the text; fails when it does not in time. */
    public static String awaitChat(String text) {
        String[] shown = new String[1];
        BridgeProgram.await("the chat to show \"" + text + "\"", 15_000, () -> (shown[0] = chat()).contains(text));
        return shown[0];
    }

    /**
     * Clicks the chat's send/stop button when the last answer is still marked running, so the next question can be sent.
     * A finished answer marks the chat not running 500 ms after its end (AnswerComponent), so that is waited for first:
     * a question sent before would be stopped by it.
     */
    public static void stopChat() {
        project();
        try {
            BridgeProgram.await("the last answer to settle", 1_000, () -> CopilotToolWindowFactory.getConversation(project()) == null
                    || !CopilotToolWindowFactory.getConversation(project()).isRunning());
        } catch (AssertionError stillRunning) {
            // an answer still streaming: stopped below
        }
        if (CopilotToolWindowFactory.getConversation(project()) != null && CopilotToolWindowFactory.getConversation(project()).isRunning()) {
            JLabel stop = find(chatComponent(), c -> c instanceof JLabel label && "stop".equals(label.getClientProperty("status")));
            click(stop.getParent());
        }
    }

    /** Opens the chat tool window at its chat page (after a sign-in the window builds its pages anew, later). */
    public static void openChat() {
        BridgeProgram.await("the chat page", 10_000, () -> {
            BridgeProgram.command("action com.tencent.code.intel.action.OpenChatAction");
            return CopilotToolWindowFactory.getConversation(project()) != null && find(chatComponent(), c -> c instanceof ChatInputPanel) != null;
        });
    }

    public static JComponent chatComponent() {
        JComponent[] component = new JComponent[1];
        onEdt(() -> {
            ToolWindowManager.getInstance(project()).getToolWindow(CHAT).show();
            component[0] = ToolWindowManager.getInstance(project()).getToolWindow(CHAT).getComponent();
        });
        return component[0];
    }

    /** The first component under the root that matches, depth first. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Component root, Predicate<Component> test) {
        if (test.test(root)) {
            return (T) root;
        }
        if (root instanceof Container container) {
            for (Component child : container.getComponents()) {
                T found = find(child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(Component component) {
        onEdt(() -> {
            MouseEvent click = new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false);
            for (MouseListener listener : component.getMouseListeners()) {
                listener.mouseClicked(click);
            }
        });
    }

    public static void onEdt(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
