// Stand-in for the host API (com.intellij.openapi.util.BuildNumber): only what the plug-in uses.
package com.intellij.openapi.util;

/**
 * Unlike IntelliJ's BuildNumber, this stub keeps just two numbers and cannot parse or compare
 * build numbers.
 */
public class BuildNumber {
    private final String productCode;
    private final int baselineVersion;
    private final int buildNumber;

    public BuildNumber(String productCode, int baselineVersion, int buildNumber) {
        this.productCode = productCode;
        this.baselineVersion = baselineVersion;
        this.buildNumber = buildNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getBaselineVersion() {
        return baselineVersion;
    }

    @Override
    public String toString() {
        return productCode + "-" + baselineVersion + "." + buildNumber;
    }
}
