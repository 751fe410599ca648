/*
 * Keeps application-wide status bar flags for loading and no-completion, and pushes widget
 * refreshes to the UI thread through ThreadManager.runUiThreadSave. Each setter compares the new
 * value with the stored one and returns early when nothing changed, so repeated calls cause no
 * extra refresh. The getters ignore their project argument because one state is shared by all
 * projects.
 */
package com.tencent.code.intel.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IStatusBarService;
import com.tencent.code.intel.apibridge.util.FusionStatusBarFactory;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

public class StatusBarService implements IStatusBarService {
    private static volatile IStatusBarService singleton;

    private boolean isLoading;

    private boolean noCompletion;

    /**
     * Double-checked lookup of the application service; failures are logged at error level and the
     * current, possibly null, value is returned.
     */
    public static IStatusBarService getInstance() {
        try {
            if (singleton == null) {
                synchronized (IStatusBarService.class) {
                    if (singleton == null) {
                        singleton = ApplicationManager.getApplication().getService(IStatusBarService.class);
                    }
                }
            }
        } catch (Exception e) {
            LogManager.error(IStatusBarService.class, e.toString());
        }
        return singleton;
    }

    @Override
    public void updateState() {
        // Refreshes every status bar widget the factory manages, not just one project's.
        ThreadManager.getInstance().runUiThreadSave(FusionStatusBarFactory::updateAll);
    }

    @Override
    public void loading(Project project, boolean loading) {
        // Unchanged value: no refresh is scheduled, so toggling true twice refreshes only once.
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        ThreadManager.getInstance().runUiThreadSave(() -> FusionStatusBarFactory.updateStatus(project));
    }

    @Override
    public void noCompletion(Project project, boolean hasCompletion) {
        // The argument is stored as given and returned unchanged by isNoCompletion; a refresh
        // happens only when it differs from the stored value.
        if (noCompletion == hasCompletion) {
            return;
        }
        this.noCompletion = hasCompletion;
        ThreadManager.getInstance().runUiThreadSave(() -> FusionStatusBarFactory.updateStatus(project));
    }

    @Override
    public boolean isNoCompletion(Project project) {
        // The project is ignored; every project sees the same flag.
        return noCompletion;
    }

    @Override
    public boolean isLoading(Project project) {
        return isLoading;
    }
}
