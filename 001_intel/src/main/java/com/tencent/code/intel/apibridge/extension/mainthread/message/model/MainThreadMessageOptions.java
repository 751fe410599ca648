package com.tencent.code.intel.apibridge.extension.mainthread.message.model;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Options of showMessage; modal selects a dialog instead of a notification.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MainThreadMessageOptions extends BaseBean {
    Boolean modal;
    String detail;
    Boolean useCustom;
}
