/*
 * Checks, through the running program, that the by-file unit-test action stays off by default and,
 * once the product code is GO, writes and adopts a Go test for each function of a small Go file.
 * The test fetches the generate_ut tool, runs the action, waits for the generated entry, and
 * compares it with the status widget's count. It then adopts the test through the panel and
 * watches the report requests for the accept event. The finally block clears the product code,
 * removes the generated entries and rebuilds the tool window, so no state carries into later
 * tests. The generated and hasUnitTestTab helpers read that state back.
 */
package com.tencent.code.intel.action.ut;

import com.intellij.openapi.wm.ToolWindowManager;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.request.Rpc.ut.UnitTestReportRpcRequest;
import com.tencent.code.intel.callback.InterceptorCallback;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.impl.UtStatusBarService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.ut.UintTestPanel;
import com.tencent.code.intel.ui.sidebar.ut.UnitTestService;
import com.tencent.code.intel.ui.sidebar.ut.beans.UTStatus;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GenerateUintTestByFileActionTest {
    private static final String ACTION = GenerateUintTestByFileAction.class.getName();
    /**
     * Two functions, Add and Max, so exactly two test cases are expected.
     */
    private static final String CALC_GO = "package calc\n\nfunc Add(a, b int) int {\n\treturn a + b\n}\n\n"
            + "func Max(a, b int) int {\n\tif a > b {\n\t\treturn a\n\t}\n\treturn b\n}\n";

    /**
     * By file, as on GoLand: the unit-test tab fetches the generate_ut tool from the address unitTest/config gives, the
     * file action runs it on the open Go file, and a test of each function waits for adoption in the panel, counted by
     * the status widget. On IDEA the action stays off.
     */
    @Test
    void goFileGetsATestForEachFunction() throws Exception {
        LspJobs.signIn();
        Path dir = BridgeProgram.folder().resolve("ut");
        Path calc = Files.createDirectories(dir).resolve("calc.go");
        Files.writeString(calc, CALC_GO);
        BridgeProgram.command("open " + calc);
        // Before the product code is set, the launcher's reply to the action names it as disabled.
        assertTrue(BridgeProgram.command("action " + ACTION).contains("disabled"), "off on IDEA");

        // Output length before the switch, so the wait below only sees a grant message printed
        // after this point, not one from an earlier run.
        int mark = BridgeProgram.output().length();
        // Read while the tabs are rebuilt and the action is checked. It is cleared in the finally
        // block so it does not reach later tests.
        System.setProperty("standin.product.code", "GO");
        try {
            File tool = new File(UnitTestService.getCopilotBasePath(), "generate_ut");
            Files.deleteIfExists(tool.toPath());   // as for a new user: fetched anew
            LspJobs.chatComponent();   // the tool window with its tabs, built anew as after a sign-in
            // Rebuilds the tabs with the product code now set, which starts fetching the tool. The
            // same call in the finally block rebuilds them without it.
            CopilotToolWindowFactory.onPluginStatusChange(LspJobs.project(), true, false, true);
            BridgeProgram.await("the generate_ut tool", 20_000, () -> BridgeProgram.output().substring(mark).contains("grant permission succeed"));
            // The fetched tool's version must be eight digits, a dot, then six digits.
            assertTrue(UnitTestService.getGenerateVersion().matches("\\d{8}\\.\\d{6}"));

            // "ran " in the printed reply means the action was enabled and run, unlike the
            // "disabled" reply above.
            assertTrue(BridgeProgram.command("action " + ACTION).contains("ran "));
            // All three must hold at once: an entry for calc.go, the status widget no longer
            // loading, and the chat naming calc_test.go. Reading the entry earlier could see it
            // before the widget settles.
            BridgeProgram.await("the generated tests", 20_000, () -> generated(calc) != null
                    && !UtStatusBarService.getInstance().isLoading(LspJobs.project())
                    && LspJobs.chat().contains("calc_test.go"));
            UTStatus.Info item = generated(calc);
            String test = Files.readString(Path.of(item.getGenerated_file()));
            assertTrue(test.contains("func TestAdd(t *testing.T)") && test.contains("func TestMax(t *testing.T)"), test);
            // One case per function in CALC_GO.
            assertEquals(2, item.getCoverage_data().getTotal_case_num());
            // The widget's count of tests waiting for adoption must match the number of entries
            // the service keeps.
            BridgeProgram.await("the status widget's count", 5_000, () -> UtStatusBarService.getInstance().tobeAdoptedCount(LspJobs.project())
                    == UnitTestService.getFileGeneratedFile().getCount());

            // adopted with the panel's select-all box and batch button: the test is written and reported as added
            List<UnitTestReportRpcRequest> reports = new CopyOnWriteArrayList<>();
            // Collects every report request of this type into a copy-on-write list, so the wait
            // below can stream it while the recorder appends.
            InterceptorCallback recorder = LspJobs.record(UnitTestReportRpcRequest.class, reports);
            try {
                JComponent panel = UintTestPanel.getInstance().getContainerPanel();
                // The Swing clicks run on the event dispatch thread. Select-all comes first so the
                // batch button adopts every test, not none.
                LspJobs.onEdt(() -> {
                    LspJobs.<JCheckBox>find(panel, c -> c instanceof JCheckBox box && "全选".equals(box.getText())).doClick();
                    LspJobs.<JButton>find(panel, c -> c instanceof JButton button && "一键采纳".equals(button.getText())).doClick();
                });
                // Adoption writes the generated text unchanged next to the source file.
                assertEquals(test, Files.readString(calc.resolveSibling("calc_test.go")));
                // Only an accept event whose payload has generateType "add" counts; reports
                // without a payload are skipped.
                BridgeProgram.await("the accept report", 5_000, () -> reports.stream().anyMatch(r -> r.getParams().getPayload() != null
                        && "gf_copilot_unit_test_accept".equals(r.getParams().getEventType())
                        && "add".equals(r.getParams().getPayload().get("generateType"))));
            } finally {
                // Removed even on failure, so later tests' requests are not recorded here.
                LspService.getInstance().removeInterceptor(recorder);
            }
        } finally {
            System.clearProperty("standin.product.code");
            // Clears the project folder's by-file entries, so the next line can wait for calc.go's
            // entry to vanish.
            UnitTestService.batchRemoveUt(BridgeProgram.folder().toString(), "file", "finish");
            BridgeProgram.await("the tests removed", 10_000, () -> generated(calc) == null);
            // Rebuilt after the product code is cleared, so the unit-test tab goes away again.
            CopilotToolWindowFactory.onPluginStatusChange(LspJobs.project(), true, false, true);
            BridgeProgram.await("the tool window without the unit-test tab", 10_000, () -> !hasUnitTestTab());
            BridgeProgram.delete(dir);
            LspJobs.openMain();
        }
    }

    /**
     * The first entry whose source path equals the file's path as a string, or null when none
     * does. Paths must therefore be in the same form to match.
     */
    private static UTStatus.Info generated(Path source) {
        return UnitTestService.getFileGeneratedFile().getList().stream().filter(i -> source.toString().equals(i.getSrc_file())).findFirst().orElse(null);
    }

    private static boolean hasUnitTestTab() {
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] found = new boolean[1];
        // Compares each tab's display name with the localized "unit_test" label.
        LspJobs.onEdt(() -> found[0] = Arrays.stream(ToolWindowManager.getInstance(LspJobs.project()).getToolWindow(LspJobs.CHAT)
                .getContentManager().getContents()).anyMatch(c -> LocaleManager.get("unit_test").equals(c.getDisplayName())));
        return found[0];
    }
}
