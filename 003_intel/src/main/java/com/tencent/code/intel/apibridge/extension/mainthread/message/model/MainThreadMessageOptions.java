package com.tencent.code.intel.apibridge.extension.mainthread.message.model;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MainThreadMessageOptions extends BaseBean {
  // Message options
  Boolean modal; // Indicates whether this message should be modal.

  String detail; // human-readable detail message

  Boolean useCustom;
}
