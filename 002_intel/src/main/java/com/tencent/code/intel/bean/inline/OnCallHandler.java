/*
 * A no-argument callback that InlineStreamCallBack invokes at stream events.
 */
package com.tencent.code.intel.bean.inline;

public interface OnCallHandler {

    void Handle();
}
