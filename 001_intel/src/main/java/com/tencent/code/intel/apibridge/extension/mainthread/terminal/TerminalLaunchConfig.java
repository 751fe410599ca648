package com.tencent.code.intel.apibridge.extension.mainthread.terminal;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * How a terminal is started: its name, shell and working folder
 */
@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class TerminalLaunchConfig extends BaseBean {
    private String name;
    private String shellPath;
    private String cwd;
}
