/*
 * Gives the IDE's plugin updater the repository URL to check. In GF-auth mode it returns a fixed
 * localized URL. Otherwise the product endpoint is put into a URL template, and with no endpoint
 * no repository is returned.
 */
package com.tencent.code.intel.providers;

import com.intellij.openapi.updateSettings.impl.UpdateSettingsProvider;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CopilotUpdateSettingsProvider implements UpdateSettingsProvider {
    @Override
    public @NotNull List<String> getPluginRepositories() {
        List<String> repositories;
        // The GF-auth check comes first, so that URL wins even when an endpoint is also set.
        if (ProductService.getInstance().isGFAuth()) {
            LogManager.info(NotificationService.class, "getPluginRepositories");
            repositories = List.of(
                    LocaleManager.get("plugin_update_latest_url"));
            return repositories;
        }
        String endPoint = ProductService.getInstance().getEndPoint();
        if (!TextUtils.isEmpty(endPoint)) {
            String url = LocaleManager.get("plugin_update_url");
            // String.replace swaps every "{endpoint}" in the template for the endpoint text as it
            // is.
            url = url.replace("{endpoint}", endPoint);
            repositories = List.of(
                    url);
            return repositories;
        }
        // A null or empty endpoint gives an empty list, so no custom repository is checked.
        return new ArrayList<>();
    }
}
