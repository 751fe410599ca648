// Stand-in for the host API (com.intellij.openapi.application.ApplicationInfo): only what the plug-in uses.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

/** Describes the stand-in host as an IDE build; the product code and version come from system properties. */
public class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();
    private final BuildNumber build = new BuildNumber(System.getProperty("standin.product.code", "IC"),
            Integer.getInteger("standin.baseline", 233), 1);

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public BuildNumber getBuild() {
        return build;
    }

    public String getApiVersion() {
        return build.toString();
    }

    public String getMajorVersion() {
        return "20" + build.getBaselineVersion() / 10;
    }

    public String getMinorVersion() {
        return String.valueOf(build.getBaselineVersion() % 10);
    }

    public String getFullVersion() {
        return getMajorVersion() + "." + getMinorVersion();
    }

    public String getVersionName() {
        return ApplicationNamesInfo.getInstance().getProductName() + " Stand-in";
    }

    public String getShortCompanyName() {
        return "Stand-in";
    }
}
