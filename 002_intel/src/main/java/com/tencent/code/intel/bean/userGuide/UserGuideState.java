/*
 * Holds user guide progress: four step flags starting false, and a showApplyToGuide flag starting
 * true.
 */
package com.tencent.code.intel.bean.userGuide;

import java.util.Arrays;
import java.util.List;

public class UserGuideState {

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    private List<Boolean> stepStatus = Arrays.asList(false, false, false, false);
    private boolean showApplyToGuide = true;

    public List<Boolean> getStepStatus() {
        return stepStatus;
    }

    public void setStepStatus(List<Boolean> stepStatus) {
        this.stepStatus = stepStatus;
    }


    public boolean isShowApplyToGuide() {
        return showApplyToGuide;
    }

    public void setShowApplyToGuide(boolean showApplyToGuide) {
        this.showApplyToGuide = showApplyToGuide;
    }
}
