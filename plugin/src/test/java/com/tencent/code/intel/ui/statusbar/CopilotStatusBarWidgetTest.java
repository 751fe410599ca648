package com.tencent.code.intel.ui.statusbar;

import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.action.ActivateCopilotAction;
import com.tencent.code.intel.action.DeactivateCopilotAction;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.dialog.CopilotLogoutDialog;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class CopilotStatusBarWidgetTest {

    @AfterAll
    static void restore() {
        BridgeProgram.command("action " + ActivateCopilotAction.class.getName());
    }

    /**
     * The widget's state for the language-server generation (the one the widget shows while the extension host sets no
     * title of its own): not signed in after logout, activated once signed in, closed after the deactivate action,
     * activated again after activate; the deactivate action reaches the extension host.
     */
    @Test
    void showsTheSignedInAndActivatedState() {
        LspJobs.signIn();
        CopilotStatusBarWidget widget = new CopilotStatusBarWidget(LspJobs.project());
        BridgeProgram.command("action " + ActivateCopilotAction.class.getName());
        LspJobs.onEdt(() -> CopilotLogoutDialog.logout(LspJobs.project(), false));
        awaitState(widget, "not_logged_in");
        LspJobs.signIn();
        awaitState(widget, "activated");
        int from = BridgeProgram.output().length();
        BridgeProgram.command("action " + DeactivateCopilotAction.class.getName());
        awaitState(widget, "closed");
        // the extension host's completion is switched off too, through the bridge's configuration
        BridgeProgram.await("the extension host's completion off", 10_000, () -> BridgeProgram.output().indexOf("inline completions off", from) >= 0);
        BridgeProgram.command("action " + ActivateCopilotAction.class.getName());
        awaitState(widget, "activated");
    }

    /** The sign-in and the actions end on other threads; the widget shows their state once the status bar's loading ends. */
    private static void awaitState(CopilotStatusBarWidget widget, String key) {
        String expected = LocaleManager.get(key);
        BridgeProgram.await("the widget to show " + expected, 10_000, () -> expected.equals(widget.getWidgetState(null).getToolTip()));
    }
}
