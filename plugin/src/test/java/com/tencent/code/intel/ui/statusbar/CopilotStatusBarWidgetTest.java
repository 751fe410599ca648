package com.tencent.code.intel.ui.statusbar;

import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.action.ActivateCopilotAction;
import com.tencent.code.intel.action.DeactivateCopilotAction;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.dialog.CopilotLogoutDialog;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CopilotStatusBarWidgetTest {

    @AfterAll
    static void restore() {
        BridgeProgram.command("action " + ActivateCopilotAction.class.getName());
    }

    /**
     * The widget's state for the language-server generation (the one the widget shows while the extension host sets no
     * title of its own): not signed in after logout, activated once signed in, closed after the deactivate action,
     * activated again after activate.
     */
    @Test
    void showsTheSignedInAndActivatedState() {
        LspJobs.signIn();
        CopilotStatusBarWidget widget = new CopilotStatusBarWidget(LspJobs.project());
        BridgeProgram.command("action " + ActivateCopilotAction.class.getName());
        LspJobs.onEdt(() -> CopilotLogoutDialog.logout(LspJobs.project(), false));
        assertEquals(LocaleManager.get("not_logged_in"), widget.getWidgetState(null).getToolTip());
        LspJobs.signIn();
        assertEquals(LocaleManager.get("activated"), widget.getWidgetState(null).getToolTip());
        BridgeProgram.command("action " + DeactivateCopilotAction.class.getName());
        assertEquals(LocaleManager.get("closed"), widget.getWidgetState(null).getToolTip());
        BridgeProgram.command("action " + ActivateCopilotAction.class.getName());
        assertEquals(LocaleManager.get("activated"), widget.getWidgetState(null).getToolTip());
    }
}
