/*
 * The keys of the settings that changed, plus overrides given as untyped lists; the fields are
 * package-private, but @Data still gives them getters and setters.
 */
package com.tencent.code.intel.apibridge.extension.extension.configuration;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 对应extension的ConfigurationChange
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ConfigurationChange extends BaseBean {
    List<String> keys;
    List<List<Object>> overrides;
}
