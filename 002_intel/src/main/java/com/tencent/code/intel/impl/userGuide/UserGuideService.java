/*
 * Keeps the user-guide progress (a list of per-step done flags plus a show-apply-to-guide flag)
 * and lets the platform persist it to an XML storage file through the PersistentStateComponent
 * contract. The platform either hands in saved state through loadState or calls noStateLoaded when
 * nothing was saved. Every accessor except getShowApplyToGuideStatus reads the held state object
 * directly, so one of those two calls must come first.
 */
package com.tencent.code.intel.impl.userGuide;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.tencent.code.intel.bean.userGuide.UserGuideState;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Service
@State(name = "CopilotUserGuideState", storages = {
        @Storage("CopilotUserGuideState.xml")
})
public final class UserGuideService implements PersistentStateComponent<UserGuideState> {
    // Replaced wholesale by loadState or noStateLoaded, and getState hands this same instance out
    // for saving, so changes made through the setters are what gets written.
    private UserGuideState userGuideState;

    public void noStateLoaded() {
        this.userGuideState = new UserGuideState();
    }

    @Override
    public synchronized UserGuideState getState() {
        return this.userGuideState;
    }

    @Override
    public synchronized void loadState(@NotNull UserGuideState state) {
        this.userGuideState = state;
    }

    // Updates only an existing step list, and step must be a valid index into it: with three
    // steps, step 3 is outside the range List.set accepts. Passing the held object back to
    // loadState stores the same instance again.
    public synchronized void setUserGuideStepStatus(boolean status, int step) {
        List<Boolean> stepStatus = this.userGuideState.getStepStatus();
        if (stepStatus != null) {
            stepStatus.set(step, status);
            this.loadState(this.userGuideState);
        }
    }

    public List<Boolean> getUserGuideStepsStatus() {
        return this.userGuideState.getStepStatus();
    }

    public boolean isAllDone() {
        return this.userGuideState.getStepStatus().stream().allMatch(Boolean::booleanValue);
    }

    public synchronized void setShowApplyToGuideStatus(boolean status) {
        this.userGuideState.setShowApplyToGuide(status);
    }

    public synchronized boolean getShowApplyToGuideStatus() {
        // Returns false instead of reading when no state object is held yet.
        return this.userGuideState != null && this.userGuideState.isShowApplyToGuide();
    }

}
