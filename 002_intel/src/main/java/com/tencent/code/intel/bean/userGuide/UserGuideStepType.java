/*
 * Lists the four user guide step kinds in a fixed order.
 */
package com.tencent.code.intel.bean.userGuide;

public enum UserGuideStepType {
    LOGIN,
    COMPLETION,
    CHAT,
    SETTING;
}
