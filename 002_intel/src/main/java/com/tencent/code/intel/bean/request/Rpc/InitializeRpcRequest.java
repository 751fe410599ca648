/*
 * Builds the JSON-RPC initialize request that opens a session with the language server. The static
 * factory is the entry point. It fills an InitializeBean with client and IDE identity,
 * capabilities, proxy settings, the custom endpoint, the plugin path, the process id and the root
 * folders of every open project, then attaches it to a new request. The constructor passes null
 * and the project to BaseRequest, and getMethod names the Initialize method from LspMethods.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.tencent.code.intel.bean.item.Experimental;
import com.tencent.code.intel.bean.item.InitializeBean;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.proxy.ProxyConfiguration;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.JsonRpcUtils;
import com.tencent.code.intel.util.NetworkUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.ProcessUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.http.util.TextUtils;

@Data
@EqualsAndHashCode(callSuper = true)
public class InitializeRpcRequest extends BaseRequest {

    private InitializeBean params;


    /**
     * The caller's timeoutMil becomes the request timeout, and each call draws a fresh id from
     * JsonRpcUtils, so two built requests never share an id.
     */
    public static InitializeRpcRequest getInitializeRpcRequest(int timeoutMil, Project project) {
        String pluginVersion = PluginUtils.getPluginVersion();
        String ideName = ApplicationInfo.getInstance().getVersionName();
        String ideVersion = ApplicationInfo.getInstance().getApiVersion();
        InitializeRpcRequest initializeRpcRequest = new InitializeRpcRequest(project);
        initializeRpcRequest.setTimeout(timeoutMil);
        initializeRpcRequest.setId(JsonRpcUtils.getUniqueId());
        //初始化参数
        InitializeBean params = new InitializeBean();
        // Falls back to an empty string when PluginUtils.path() returns null, so the options
        // always carry a non-null path.
        String pluginPath = Optional.ofNullable(PluginUtils.path()).map(path -> path.toFile().getAbsolutePath()).orElse("");
        // The gateway-client flag placed in the experimental capability is the same check that
        // later skips collecting workspace folders.
        params.setCapabilities(new InitializeBean.ClientCapabilities(new InitializeBean.Workspace(true), new InitializeBean.CapExperimental(PluginUtils.isGatewayClient())));
        params.setExperimental(new Experimental());
        params.setClientInfo(new InitializeBean.ClientInfo(ideName, ideVersion));
        ProxyConfiguration proxy = NetworkUtils.getProxyConfiguration();
        // Stays null when NetworkUtils reports no proxy configuration, and the initialization
        // options then carry a null proxy.
        InitializeBean.ProxyConfiguration rpcProxyConfiguration = null;
        if (proxy != null) {
            rpcProxyConfiguration = new InitializeBean.ProxyConfiguration(proxy.getMode().getValue(), proxy.getSystemProxyURL(), proxy.getCustomerProxyURL());
        }
        String customEndpoint = CopilotSettingsService.getInstance().getCustomEndpoint();
        // The first option is always passed as an empty string here.
        params.setInitializationOptions(new InitializeBean.InitializationOptions("", pluginVersion, rpcProxyConfiguration, customEndpoint, pluginPath, PluginUtils.getAllSamePlugins()));
        params.setProcessId(ProcessUtils.getCurrentProcessId());
        // For a gateway client no workspace folders are set at all.
        if (!PluginUtils.isGatewayClient()) {
            try {
                VirtualFileSystem vfs = VirtualFileManager.getInstance().getFileSystem("file");
                Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
                // Folders come from every open project, not only the project passed in.
                List<InitializeBean.WorkspaceFolder> workspaceFolders = new ArrayList<>();
                for (Project openProject : openProjects) {
                    // Projects whose base path is null or empty are skipped, because
                    // TextUtils.isEmpty treats both the same way.
                    if (!TextUtils.isEmpty(openProject.getBasePath())) {
                        VirtualFile projectRoot = vfs.findFileByPath(openProject.getBasePath());
                        // A base path the local file system cannot resolve is skipped, so the list
                        // may end up empty.
                        if (projectRoot != null) {
                            String name = projectRoot.getName();
                            String uri = VirtualFileUriBean.from(projectRoot).getUri();
                            workspaceFolders.add(new InitializeBean.WorkspaceFolder(uri, name));
                        }
                    }
                }
                params.setWorkspaceFolders(workspaceFolders);
            } catch (Exception e) {
                LogManager.info(InitializeRpcRequest.class, "获取根目录uri失败：" + e.toString());
            }
        }
        initializeRpcRequest.setParams(params);
        return initializeRpcRequest;
    }

    public InitializeRpcRequest(Project project) {
        super(null, project);
    }

    @Override
    public String getMethod() {
        return LspMethods.Initialize.toString();
    }
}
