/*
 * Hands the version control framework a fresh AiCommitCheckinHandler for each commit panel, so
 * every post-commit report uses that panel's project and message.
 */
package com.tencent.code.intel.action.commit;

import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vcs.checkin.CheckinHandler;
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory;

import org.jetbrains.annotations.NotNull;

public class AiCommitCheckinHandlerFactory extends CheckinHandlerFactory {
    @NotNull
    @Override
    public CheckinHandler createHandler(@NotNull CheckinProjectPanel panel, @NotNull CommitContext commitContext) {
        return new AiCommitCheckinHandler(panel);
    }
}
