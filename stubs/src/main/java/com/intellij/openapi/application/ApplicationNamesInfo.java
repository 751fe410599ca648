// Stand-in for the host API (com.intellij.openapi.application.ApplicationNamesInfo): only what the plug-in uses.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
    private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();

    public static ApplicationNamesInfo getInstance() {
        return INSTANCE;
    }

    public String getProductName() {
        return System.getProperty("standin.product.name", "IDEA");
    }
}
