package com.tencent.code.intel.apibridge.extension.mainthread.message.model;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A button of showMessage; the handle of the chosen one is the answer.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MainThreadMessageCommand extends BaseBean {
    String title;
    Integer handle;
}
