/*
 * Holds the layered configuration payload sent to the node side: six ConfigurationModel layers
 * plus folder and scope lists, with accessors, equals and hashCode. Each layer starts from
 * ConfigurationModel.emptyModel(), so a new instance already carries the current setting content
 * in every layer. folders and configurationScopes start null until a caller assigns them.
 * ExtHostConfiguration fills only the two lists before sending, so the layers go out exactly as
 * constructed.
 */
package com.tencent.code.intel.apibridge.extension.extension.configuration;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

/**
 * 对应extension的ConfigurationData
 */
public class ConfigurationData extends BaseBean {

    /**
     * Each emptyModel() call builds a separate ConfigurationModel, so the six layers are distinct
     * objects. Each one reads its contents from SettingService when this object is created, not
     * when it is sent.
     */
    ConfigurationModel defaults = ConfigurationModel.emptyModel();
    ConfigurationModel policy = ConfigurationModel.emptyModel();
    ConfigurationModel application = ConfigurationModel.emptyModel();
    ConfigurationModel userLocal = ConfigurationModel.emptyModel();
    ConfigurationModel userRemote = ConfigurationModel.emptyModel();
    ConfigurationModel workspace = ConfigurationModel.emptyModel();
    /**
     * Unlike the layers, this field and configurationScopes default to null. ExtHostConfiguration
     * sets both to empty lists before sending, so they serialize as empty rather than null. The
     * inner List<Object> entries are never interpreted in this class.
     */
    List<List<Object>> folders;
    List<List<Object>> configurationScopes;

    public ConfigurationModel getDefaults() {
        return this.defaults;
    }

    public ConfigurationModel getPolicy() {
        return this.policy;
    }

    public ConfigurationModel getApplication() {
        return this.application;
    }

    public ConfigurationModel getUserLocal() {
        return this.userLocal;
    }

    public ConfigurationModel getUserRemote() {
        return this.userRemote;
    }

    public ConfigurationModel getWorkspace() {
        return this.workspace;
    }

    public List<List<Object>> getFolders() {
        return this.folders;
    }

    public List<List<Object>> getConfigurationScopes() {
        return this.configurationScopes;
    }

    public void setDefaults(final ConfigurationModel defaults) {
        this.defaults = defaults;
    }

    public void setPolicy(final ConfigurationModel policy) {
        this.policy = policy;
    }

    public void setApplication(final ConfigurationModel application) {
        this.application = application;
    }

    public void setUserLocal(final ConfigurationModel userLocal) {
        this.userLocal = userLocal;
    }

    public void setUserRemote(final ConfigurationModel userRemote) {
        this.userRemote = userRemote;
    }

    public void setWorkspace(final ConfigurationModel workspace) {
        this.workspace = workspace;
    }

    public void setFolders(List<List<Object>> folders) {
        this.folders = folders;
    }

    public void setConfigurationScopes(List<List<Object>> configurationScopes) {
        this.configurationScopes = configurationScopes;
    }

    /**
     * Prints each field through its getter, so every nested layer prints its own contents and the
     * output can repeat the full settings six times.
     */
    @Override
    public String toString() {
        return "ConfigurationData(defaults=" + this.getDefaults() + ", policy=" + this.getPolicy() + ", application=" + this.getApplication() + ", userLocal=" + this.getUserLocal() + ", userRemote=" + this.getUserRemote() + ", workspace=" + this.getWorkspace() + ", folders=" + this.getFolders() + ", configurationScopes=" + this.getConfigurationScopes() + ")";
    }

    /**
     * Field-by-field equality in the same order as hashCode. Null equals only null, and every
     * non-null field is compared with its own equals. If a field is added or removed, change this
     * method and hashCode together so that equal objects keep equal hashes.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ConfigurationData)) {
            return false;
        } else {
            ConfigurationData other = (ConfigurationData)o;
            // Asking the other object whether it accepts this one keeps equals symmetric when a
            // subclass overrides canEqual to refuse plain ConfigurationData instances.
            if (!other.canEqual(this)) {
                return false;
            } else if (!super.equals(o)) {
                return false;
            } else {
                // Each labeled block breaks out when the pair matches (both null, or equals
                // returns true) and falls through to return false otherwise. The unlabeled blocks
                // express the same test with the condition inverted.
                label125: {
                    Object this$defaults = this.getDefaults();
                    Object other$defaults = other.getDefaults();
                    if (this$defaults == null) {
                        if (other$defaults == null) {
                            break label125;
                        }
                    } else if (this$defaults.equals(other$defaults)) {
                        break label125;
                    }

                    return false;
                }

                Object this$policy = this.getPolicy();
                Object other$policy = other.getPolicy();
                if (this$policy == null) {
                    if (other$policy != null) {
                        return false;
                    }
                } else if (!this$policy.equals(other$policy)) {
                    return false;
                }

                label111: {
                    Object this$application = this.getApplication();
                    Object other$application = other.getApplication();
                    if (this$application == null) {
                        if (other$application == null) {
                            break label111;
                        }
                    } else if (this$application.equals(other$application)) {
                        break label111;
                    }

                    return false;
                }

                Object this$userLocal = this.getUserLocal();
                Object other$userLocal = other.getUserLocal();
                if (this$userLocal == null) {
                    if (other$userLocal != null) {
                        return false;
                    }
                } else if (!this$userLocal.equals(other$userLocal)) {
                    return false;
                }

                label97: {
                    Object this$userRemote = this.getUserRemote();
                    Object other$userRemote = other.getUserRemote();
                    if (this$userRemote == null) {
                        if (other$userRemote == null) {
                            break label97;
                        }
                    } else if (this$userRemote.equals(other$userRemote)) {
                        break label97;
                    }

                    return false;
                }

                Object this$workspace = this.getWorkspace();
                Object other$workspace = other.getWorkspace();
                if (this$workspace == null) {
                    if (other$workspace != null) {
                        return false;
                    }
                } else if (!this$workspace.equals(other$workspace)) {
                    return false;
                }

                label83: {
                    Object this$folders = this.getFolders();
                    Object other$folders = other.getFolders();
                    if (this$folders == null) {
                        if (other$folders == null) {
                            break label83;
                        }
                    } else if (this$folders.equals(other$folders)) {
                        break label83;
                    }

                    return false;
                }

                Object this$configurationScopes = this.getConfigurationScopes();
                Object other$configurationScopes = other.getConfigurationScopes();
                if (this$configurationScopes == null) {
                    if (other$configurationScopes != null) {
                        return false;
                    }
                } else if (!this$configurationScopes.equals(other$configurationScopes)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Overridden by subclasses that add state, so that a parent instance cannot claim equality
     * with them.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ConfigurationData;
    }

    /**
     * Starts from super.hashCode(). For each field in equals order, it multiplies by 59 and adds
     * the field's hash, or 43 for null. For example, with a super hash h and only the defaults
     * layer null, the first step gives h·59+43. Int arithmetic wraps silently on overflow.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        Object $defaults = this.getDefaults();
        result = result * 59 + ($defaults == null ? 43 : $defaults.hashCode());
        Object $policy = this.getPolicy();
        result = result * 59 + ($policy == null ? 43 : $policy.hashCode());
        Object $application = this.getApplication();
        result = result * 59 + ($application == null ? 43 : $application.hashCode());
        Object $userLocal = this.getUserLocal();
        result = result * 59 + ($userLocal == null ? 43 : $userLocal.hashCode());
        Object $userRemote = this.getUserRemote();
        result = result * 59 + ($userRemote == null ? 43 : $userRemote.hashCode());
        Object $workspace = this.getWorkspace();
        result = result * 59 + ($workspace == null ? 43 : $workspace.hashCode());
        Object $folders = this.getFolders();
        result = result * 59 + ($folders == null ? 43 : $folders.hashCode());
        Object $configurationScopes = this.getConfigurationScopes();
        result = result * 59 + ($configurationScopes == null ? 43 : $configurationScopes.hashCode());
        return result;
    }
}
