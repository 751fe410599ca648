/*
 * Loads a bundled JSON resource once into a constant and exposes the IDE's name and API version
 * from ApplicationInfo.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.application.ApplicationInfo;
import com.tencent.code.intel.manager.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class FusionEnvUtils {
    /**
     * Read once during class initialization; it holds an empty string when the resource is missing
     * or reading fails.
     */
    public static final String PRODUCT_ENV_JSON = readResource("/product.env.json");

    private static String readResource(String path) {
        InputStream resource = FusionEnvUtils.class.getResourceAsStream(path);
        if (resource != null) {
            // try-with-resources closes the stream whether or not reading succeeds.
            try (InputStream in = resource) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            } catch (IOException e) {
                LogManager.error(FusionEnvUtils.class, "Read resource error." + e);
            }
        }
        return "";
    }

    public static String getIdeName() {
        return ApplicationInfo.getInstance().getVersionName();
    }

    public static String getIDEVersion() {
        return ApplicationInfo.getInstance().getApiVersion();
    }


}
