/*
 * Params of the initialize request: the IDE process, client name and version, capabilities, plugin
 * options (version, proxy, endpoint, install path, other installed copies) and the workspace
 * folders of the open projects.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Unlike its nested classes it has no all-args constructor, so callers fill it through the
 * setters.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Data
public class InitializeBean extends BaseBean {
    private long processId;
    private ClientInfo clientInfo;
    private ClientCapabilities capabilities;
    private Experimental experimental;
    private InitializationOptions initializationOptions;
    private List<WorkspaceFolder> workspaceFolders;

    /**
     * The nested classes are plain Lombok beans, not BaseBeans, so they compare by their own
     * fields and print with Lombok's toString.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class ClientInfo {
        private String name;
        private String version;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class ClientCapabilities {
        /**
         * Both start as null when built with the no-args constructor; the server sees them only
         * once set.
         */
        private Workspace workspace;
        private CapExperimental experimental;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Workspace {
        /**
         * A primitive boolean, so it reads false until set; the same holds for gatewayClient
         * below.
         */
        private boolean workspaceFolders;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class CapExperimental {
        private boolean gatewayClient;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class InitializationOptions {
        private String token;
        private String pluginVersion;
        private ProxyConfiguration proxy;
        private String customEndpoint;
        private String pluginPath;
        /**
         * samePlugins is a single string, not a list, even though it may name more than one
         * installed copy.
         */
        private String samePlugins;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class ProxyConfiguration {
        private String mode;
        private String systemProxyURL;
        private String customerProxyURL;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class WorkspaceFolder {
        private String uri;
        private String name;
    }
}
