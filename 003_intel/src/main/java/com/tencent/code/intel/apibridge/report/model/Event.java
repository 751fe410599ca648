/*
 * Report event bean carrying a timestamp, trace id, version and environment names plus an event
 * code; its Lombok equality ignores BaseBean state.
 */
package com.tencent.code.intel.apibridge.report.model;

import com.alibaba.fastjson2.annotation.JSONField;
import com.tencent.code.intel.bean.BaseBean;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class Event extends BaseBean {
    private Number timestamp;
    private String traceId;
    private String extVersion;
    private String ideVersion;
    private String ideName;
    private String osName;
    private String eventCode;
    /**
     * Unwrapped by fastjson2, so each entry is written as a top-level property beside the fixed
     * fields; it starts as an empty map so callers can put entries straight away.
     */
    @JSONField(unwrapped = true)
    private Map<String, Object> extraFields = new HashMap<>();
}
