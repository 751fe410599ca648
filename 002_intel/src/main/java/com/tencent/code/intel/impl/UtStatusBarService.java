/*
 * Keeps the unit-test status bar state: a loading flag plus pending-adoption and failure counters,
 * all shared by every project. A change to the loading flag schedules a refresh of that project's
 * widget on the UI thread. The counter setters only store values without scheduling a refresh, so
 * the widget shows new numbers after the next updateState or loading change. The getters ignore
 * their project argument.
 */
package com.tencent.code.intel.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IStatusBarService;
import com.tencent.code.intel.api.IUtStatusBarService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.statusbar.ut.UtStatusBarFactory;

public class UtStatusBarService implements IUtStatusBarService {

    private static volatile IUtStatusBarService singleton;

    private boolean isLoading;
    private int tobeAdoptedCont;    // 待采纳数量
    private int failCount;   // 失败数量

    /**
     * Same double-checked lazy lookup as the other services; exceptions are logged and the
     * returned value may be null.
     */
    public static IUtStatusBarService getInstance() {
        try {
            if (singleton == null) {
                synchronized (IStatusBarService.class) {
                    if (singleton == null) {
                        singleton = ApplicationManager.getApplication().getService(IUtStatusBarService.class);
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
        // Refreshes all unit-test status bar widgets at once through the factory on the UI thread.
        ThreadManager.getInstance().runUiThreadSave(UtStatusBarFactory::updateAll);
    }

    @Override
    public void loading(Project project, boolean loading) {
        // Skips the refresh when the flag is unchanged, so only real transitions update the
        // widget.
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        ThreadManager.getInstance().runUiThreadSave(() -> UtStatusBarFactory.updateStatus(project));
    }

    @Override
    public boolean isLoading(Project project) {
        return isLoading;
    }

    @Override
    public int tobeAdoptedCount(Project project) {
        return tobeAdoptedCont;
    }

    @Override
    public int failCount(Project project) {
        return failCount;
    }

    /**
     * Stores any int as given, with no range check and no widget refresh.
     */
    @Override
    public void setFailCount(Project project, int count) {
        failCount = count;
    }

    @Override
    public void setTobeAdoptedCount(Project project, int count) {
        tobeAdoptedCont = count;
    }
}
