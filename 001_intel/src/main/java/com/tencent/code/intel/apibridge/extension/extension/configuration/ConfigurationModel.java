/*
 * A single configuration layer: a JSON contents object, a list of keys and a list of overrides,
 * with accessors, equals and hashCode. emptyModel() is the factory ConfigurationData uses for each
 * of its six layers. Despite its name, it fills contents from SettingService's current setting
 * content, and gives keys and overrides immutable empty lists.
 */
package com.tencent.code.intel.apibridge.extension.extension.configuration;

import com.alibaba.fastjson2.JSONObject;
import com.tencent.code.intel.apibridge.configuration.SettingService;
import com.tencent.code.intel.bean.BaseBean;

import java.util.Collections;
import java.util.List;

/**
 * 对应extension的ConfigurationModel
 */
public class ConfigurationModel extends BaseBean {

    /**
     * Filled from SettingService by emptyModel(), so it is not empty even in an "empty" model. It
     * stays null only when the model is built with the no-arg constructor and never set.
     */
    private JSONObject contents;
    private List<String> keys;
    private List<OverrideConfiguration> overrides;


    /**
     * Calls SettingService.getInstance() each time, so building one ConfigurationData triggers six
     * calls. keys and overrides are Collections.emptyList(), and adding to them throws
     * UnsupportedOperationException. Replace them through setKeys or setOverrides instead.
     */
    public static ConfigurationModel emptyModel() {
        ConfigurationModel model = new ConfigurationModel();
        model.contents = SettingService.getInstance().getSettingContent();
        model.keys = Collections.emptyList();
        model.overrides = Collections.emptyList();
        return model;
    }

    public JSONObject getContents() {
        return this.contents;
    }

    public List<String> getKeys() {
        return this.keys;
    }

    public List<OverrideConfiguration> getOverrides() {
        return this.overrides;
    }

    public void setContents(final JSONObject contents) {
        this.contents = contents;
    }

    public void setKeys(final List<String> keys) {
        this.keys = keys;
    }

    public void setOverrides(final List<OverrideConfiguration> overrides) {
        this.overrides = overrides;
    }

    @Override
    public String toString() {
        return "ConfigurationModel(contents=" + this.getContents() + ", keys=" + this.getKeys() + ", overrides=" + this.getOverrides() + ")";
    }

    /**
     * Same pattern as ConfigurationData: a canEqual symmetry check, then super.equals, then
     * contents, keys and overrides. Null matches only null. contents is compared with JSONObject's
     * own equals, so two models built from the same settings compare by their JSON content.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ConfigurationModel)) {
            return false;
        } else {
            ConfigurationModel other = (ConfigurationModel)o;
            if (!other.canEqual(this)) {
                return false;
            } else if (!super.equals(o)) {
                return false;
            } else {
                label59: {
                    Object this$contents = this.getContents();
                    Object other$contents = other.getContents();
                    if (this$contents == null) {
                        if (other$contents == null) {
                            break label59;
                        }
                    } else if (this$contents.equals(other$contents)) {
                        break label59;
                    }

                    return false;
                }

                Object this$keys = this.getKeys();
                Object other$keys = other.getKeys();
                if (this$keys == null) {
                    if (other$keys != null) {
                        return false;
                    }
                } else if (!this$keys.equals(other$keys)) {
                    return false;
                }

                Object this$overrides = this.getOverrides();
                Object other$overrides = other.getOverrides();
                if (this$overrides == null) {
                    if (other$overrides != null) {
                        return false;
                    }
                } else if (!this$overrides.equals(other$overrides)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ConfigurationModel;
    }

    /**
     * Mirrors equals. It starts from the super hash, then for contents, keys and overrides in turn
     * multiplies by 59 and adds the field hash, or 43 for null.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        Object $contents = this.getContents();
        result = result * 59 + ($contents == null ? 43 : $contents.hashCode());
        Object $keys = this.getKeys();
        result = result * 59 + ($keys == null ? 43 : $keys.hashCode());
        Object $overrides = this.getOverrides();
        result = result * 59 + ($overrides == null ? 43 : $overrides.hashCode());
        return result;
    }
}
