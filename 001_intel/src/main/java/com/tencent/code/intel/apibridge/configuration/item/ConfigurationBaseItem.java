package com.tencent.code.intel.apibridge.configuration.item;

import com.alibaba.fastjson2.annotation.JSONField;
import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One setting the extension contributes: its key and its default value
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ConfigurationBaseItem extends BaseBean {
    private String settingKey;
    @JSONField(name = "default")
    private Object defaultValue;
}
