/*
 * Builds a two-commit-free git repository in the bridge folder: it commits Greeter.java and
 * NOTES.md, then edits both. It records outgoing ChatRpcRequests through an interceptor and runs
 * the commit message action from the Commit tool window. The first request's diff must equal the
 * exact unified diff of both files, with no file or hunk dropped. The test then waits for the
 * commit message box to be usable and filled. The finally block removes the interceptor, the .git
 * folder and both files, so later tests see the folder as before.
 */
package com.tencent.code.intel.action.commit;

import com.intellij.openapi.vcs.ui.CommitMessage;
import com.intellij.openapi.wm.ToolWindowManager;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.item.ReviewCommitRequestExtras;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.callback.InterceptorCallback;
import com.tencent.code.intel.impl.LspService;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CommitMessageSuggestionActionTest {

    /** Commit message: the generate action of the Commit tool window sends the diff of the changed files, whole. */
    @Test
    void generateSendsTheDiffOfTheChanges() throws Exception {
        LspJobs.signIn();
        Path folder = BridgeProgram.folder();
        // A CopyOnWriteArrayList because the interceptor appends from the sending thread while the
        // test thread polls and reads.
        List<ChatRpcRequest> sent = new CopyOnWriteArrayList<>();
        // The recording interceptor stays registered until removed, which the finally block
        // guarantees even on failure.
        InterceptorCallback chats = LspJobs.record(ChatRpcRequest.class, sent);
        try {
            Files.writeString(folder.resolve("Greeter.java"), "class Greeter {\n    String greet() {\n        return \"hi\";\n    }\n}\n");
            Files.writeString(folder.resolve("NOTES.md"), "# Notes\n");
            git("init", "-q");
            git("add", "Greeter.java", "NOTES.md");
            // User name and email are passed per command, so the commit succeeds on a machine
            // without a global git identity.
            git("-c", "user.name=t", "-c", "user.email=t@localhost", "commit", "-q", "-m", "first");
            // Both files change after the commit, so the working tree has two modified files for
            // the action to diff.
            Files.writeString(folder.resolve("Greeter.java"), "class Greeter {\n    String greet(String name) {\n        return \"hi \" + name;\n    }\n}\n");
            Files.writeString(folder.resolve("NOTES.md"), "# Notes\n\nGreets by name.\n");

            BridgeProgram.command("toolwindow Commit");
            BridgeProgram.command("action " + CommitMessageSuggestionAction.class.getName());
            BridgeProgram.await("the commit message request", 10_000, () -> !sent.isEmpty());
            // Only the first recorded request is inspected; its extra is expected to carry the
            // commit-review payload with the diff.
            String diff = ((ReviewCommitRequestExtras) sent.get(0).getParams().getExtra()).getDiffContent();
            // Two files, each with its own Index header and hunk, show the diff is sent whole; the
            // NOTES.md hunk grows from 1 to 3 lines.
            assertEquals("""
                    Index: Greeter.java
                    ===================================================================
                    --- Greeter.java
                    +++ Greeter.java
                    @@ -1,5 +1,5 @@
                     class Greeter {
                    -    String greet() {
                    -        return "hi";
                    +    String greet(String name) {
                    +        return "hi " + name;
                         }
                     }
                    Index: NOTES.md
                    ===================================================================
                    --- NOTES.md
                    +++ NOTES.md
                    @@ -1,1 +1,3 @@
                     # Notes
                    +
                    +Greets by name.""", diff);
            // the generation ends with the message box usable again
            CommitMessage box = LspJobs.find(ToolWindowManager.getInstance(LspJobs.project()).getToolWindow("Commit").getComponent(),
                    c -> c instanceof CommitMessage);
            // The generation counts as ended once the editor field is enabled again and holds a
            // non-empty message.
            BridgeProgram.await("the generation to end", 10_000, () -> box.getEditorField().isEnabled() && !box.getComment().isEmpty());
        } finally {
            LspService.getInstance().removeInterceptor(chats);
            // The repository is removed before the files so the folder stops being a git working
            // tree for later tests.
            BridgeProgram.delete(folder.resolve(".git"));
            Files.deleteIfExists(folder.resolve("Greeter.java"));
            Files.deleteIfExists(folder.resolve("NOTES.md"));
            LspJobs.openMain();
        }
    }

    /**
     * Runs git in the bridge folder and fails the test with git's output when the exit code is not
     * 0.
     */
    private static void git(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(List.of(args));
        // Merging stderr into stdout lets one read collect all output, including error text for
        // the assertion message.
        Process git = new ProcessBuilder(command).directory(BridgeProgram.folder().toFile()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so a full pipe cannot block git from exiting.
        String out = new String(git.getInputStream().readAllBytes());
        assertEquals(0, git.waitFor(), out);
    }
}
