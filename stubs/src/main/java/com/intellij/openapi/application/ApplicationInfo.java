// Stand-in for the host API (com.intellij.openapi.application.ApplicationInfo): only what the plug-in uses.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

/** Describes the stand-in host as an IDE build; the product code and version come from system properties. */
public class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    /** Read anew on each call, so that the product code (e.g. -Dstandin.product.code=GO for GoLand) can be set at any time. */
    public BuildNumber getBuild() {
        return new BuildNumber(System.getProperty("standin.product.code", "IC"), Integer.getInteger("standin.baseline", 233), 1);
    }

    public String getApiVersion() {
        return getBuild().toString();
    }

    public String getMajorVersion() {
        return "20" + getBuild().getBaselineVersion() / 10;
    }

    public String getMinorVersion() {
        return String.valueOf(getBuild().getBaselineVersion() % 10);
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
