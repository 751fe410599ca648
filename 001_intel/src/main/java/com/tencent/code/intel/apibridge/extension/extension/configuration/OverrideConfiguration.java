/*
 * Settings that apply under a list of override identifiers: contents holds the overriding values
 * as a raw JSON object, and keys lists the setting keys it sets.
 */
package com.tencent.code.intel.apibridge.extension.extension.configuration;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 对应extension的OverrideConfiguration
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OverrideConfiguration extends BaseBean {
    private List<String> identifiers;
    private JSONObject contents;
    private List<String> keys;
}
