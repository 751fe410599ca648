/*
 * Maps the display names of JetBrains IDEs to fixed product identifiers through a static lookup
 * table.
 */
package com.tencent.code.intel.apibridge.util;

import java.util.HashMap;
import java.util.Map;

public class FusionProductUtils {
    private static final String JETBRAINS_INTELLIJ_IDEA = "JetBrainsIntelliJIdea";
    private static final String JETBRAINS_PYCHARM = "JetBrainsPyCharm";
    private static final String JETBRAINS_WEBSTORM = "JetBrainsWebStorm";
    private static final String JETBRAINS_GOLAND = "JetBrainsGoLand";
    private static final String JETBRAINS_APPCODE = "JetBrainsAppCode";
    private static final String JETBRAINS_CLION = "JetBrainsCLion";
    private static final String JETBRAINS_PHPSTORM = "JetBrainsPhpStorm";

    private static final String JETBRAINS_DATAGRIP = "JetBrainsDataGrip";

    private static final String JETBRAINS_RUBYMINE = "JetBrainsRubyMine";

    private static final String JETBRAINS_RIDER = "JetBrainsRider";

    private static final String ANDROID_STUDIO = "JetBrainsAndroidStudio";

    private static final String JETBRAINS_RUST = "JetBrainsRustRover";

    /**
     * Public mutable HashMap filled once in the static block. Keys must match the display name
     * exactly, including case and spaces, for example "Android Studio"; any other name returns
     * null from get.
     */
    public static final Map<String, String> PRODUCT_NAMES = new HashMap<>();
    static {
        // Twelve entries, one per identifier constant, each from a plain product name to its
        // prefixed identifier.
        PRODUCT_NAMES.put("IntelliJ IDEA", JETBRAINS_INTELLIJ_IDEA);
        PRODUCT_NAMES.put("PyCharm", JETBRAINS_PYCHARM);
        PRODUCT_NAMES.put("GoLand", JETBRAINS_GOLAND);
        PRODUCT_NAMES.put("AppCode", JETBRAINS_APPCODE);
        PRODUCT_NAMES.put("CLion", JETBRAINS_CLION);
        PRODUCT_NAMES.put("DataGrip", JETBRAINS_DATAGRIP);
        PRODUCT_NAMES.put("PhpStorm", JETBRAINS_PHPSTORM);
        PRODUCT_NAMES.put("Rider", JETBRAINS_RIDER);
        PRODUCT_NAMES.put("RubyMine", JETBRAINS_RUBYMINE);
        PRODUCT_NAMES.put("WebStorm", JETBRAINS_WEBSTORM);
        PRODUCT_NAMES.put("Android Studio", ANDROID_STUDIO);
        PRODUCT_NAMES.put("RustRover", JETBRAINS_RUST);
    }
}
