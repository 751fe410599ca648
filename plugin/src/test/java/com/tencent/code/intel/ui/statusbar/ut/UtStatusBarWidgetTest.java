/*
 * Sets the project's unit-test status counts to zero to adopt and two failed, and asks the service
 * to update. It waits for the bridge's status bar listing to show the fail count, then puts the
 * earlier counts back and updates again.
 */
package com.tencent.code.intel.ui.statusbar.ut;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.api.IUtStatusBarService;
import com.tencent.code.intel.impl.UtStatusBarService;
import org.junit.jupiter.api.Test;

class UtStatusBarWidgetTest {

    /** With failed tests and none to adopt, the status bar shows the fail count alone, not a count of 0 beside it. */
    @Test
    void showsOnlyTheCountsThatAreNotZero() {
        Project project = LspJobs.project();
        IUtStatusBarService service = UtStatusBarService.getInstance();
        int toAdopt = service.tobeAdoptedCount(project);
        int failed = service.failCount(project);
        try {
            service.setTobeAdoptedCount(project, 0);
            service.setFailCount(project, 2);
            service.updateState();
            // The listing must read ": 2 [" right after the widget id, so a count of 0 shown in
            // front of the fail count would not match.
            BridgeProgram.await("the fail count alone", 5_000,
                    () -> BridgeProgram.command("statusbar").contains("com.tencent.code.copilotWidget.ut: 2 ["));
        } finally {
            service.setTobeAdoptedCount(project, toAdopt);
            service.setFailCount(project, failed);
            service.updateState();
        }
    }
}
