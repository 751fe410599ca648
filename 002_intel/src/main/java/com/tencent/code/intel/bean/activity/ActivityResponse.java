/*
 * Answer of the activity service: its code (0 on success) and message.
 */
package com.tencent.code.intel.bean.activity;

import lombok.Data;

@Data
public class ActivityResponse {
    private int code;
    private String msg;
}
