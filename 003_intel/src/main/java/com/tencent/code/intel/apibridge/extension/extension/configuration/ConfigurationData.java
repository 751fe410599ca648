/*
 * Carries a configuration snapshot as six ConfigurationModel layers plus folder and scope lists;
 * Lombok generates the accessors, and equality also compares BaseBean's state.
 */
package com.tencent.code.intel.apibridge.extension.extension.configuration;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class ConfigurationData extends BaseBean {
    /**
     * The six models start as empty models rather than null, while the two lists have no default
     * and stay null until set.
     */
    ConfigurationModel defaults = ConfigurationModel.emptyModel();
    ConfigurationModel policy = ConfigurationModel.emptyModel();
    ConfigurationModel application = ConfigurationModel.emptyModel();
    ConfigurationModel userLocal = ConfigurationModel.emptyModel();
    ConfigurationModel userRemote = ConfigurationModel.emptyModel();
    ConfigurationModel workspace = ConfigurationModel.emptyModel();
    List<List<Object>> folders;
    List<List<Object>> configurationScopes;
}
