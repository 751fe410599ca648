/*
 * Builds the request that sends chat model settings to the server as a list of ConfigInfo entries.
 * One factory wraps a single entry made from explicit values. The other converts each Model, in
 * order, through convertToConfigInfo. Both assign a unique id and set no timeout, and getMethod
 * names the GFSetCurrentChatModel method.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.apache.http.util.TextUtils;

@Data
@EqualsAndHashCode(callSuper = true)
public class SetCurrentChatModelRpcRequest extends BaseRequest {
    private Params params;

    public SetCurrentChatModelRpcRequest(Project project) {
        super(null, project);
    }

    public static SetCurrentChatModelRpcRequest create(Project project, String name, String apiProvider, String baseURL, String apiKey, String modelId) {
        SetCurrentChatModelRpcRequest request = new SetCurrentChatModelRpcRequest(project);
        Params params = new Params();
        ConfigInfo configInfo = new ConfigInfo();
        configInfo.setName(name);
        configInfo.setApiProvider(apiProvider);
        configInfo.setBaseURL(baseURL);
        configInfo.setApiKey(apiKey);
        configInfo.setModelId(modelId);
        // List.of gives an unmodifiable list, so it is copied into an ArrayList that later code
        // can still change.
        params.setConfigInfos(new ArrayList<>(List.of(configInfo)));
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    public static SetCurrentChatModelRpcRequest create(Project project, List<Model> models) {
        SetCurrentChatModelRpcRequest request = new SetCurrentChatModelRpcRequest(project);
        Params params = new Params();
        // Gives one entry per model in list order, and an empty model list yields an empty
        // configInfos list.
        List<ConfigInfo> collect = models.stream().map(SetCurrentChatModelRpcRequest::convertToConfigInfo).collect(Collectors.toList());
        params.setConfigInfos(collect);
        request.setParams(params);
        request.setId(JsonRpcUtils.getUniqueId());
        return request;
    }

    private static ConfigInfo convertToConfigInfo(Model model) {
        ConfigInfo configInfo = new ConfigInfo();
        configInfo.setName(model.getName());
        configInfo.setApiProvider(model.getApiProvider());
        // The model's request path is sent as the base URL.
        configInfo.setBaseURL(model.getRequestPath());
        String authorization = model.getRequestHeader().getAuthorization();
        // Takes the second space-separated token of the Authorization header, so "Bearer abc123"
        // gives "abc123". A header with no space is used whole as the key. A null or empty header
        // gives an empty key.
        String apiKey = TextUtils.isEmpty(authorization) ? "" : authorization.indexOf(' ') < 0 ? authorization : authorization.split(" ")[1];
        // The model id is read from the model field of the request body, not from the model's
        // name.
        String modelId = model.getRequestBody().getModel();
        configInfo.setApiKey(apiKey);
        configInfo.setModelId(modelId);
        return configInfo;
    }


    @Override
    public String getMethod() {
        return LspMethods.GFSetCurrentChatModel.toString();
    }


    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ConfigInfo {
        private String name;
        private String apiProvider;
        private String baseURL;
        private String apiKey;
        private String modelId;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Params {
        private List<ConfigInfo> configInfos;
    }
}
