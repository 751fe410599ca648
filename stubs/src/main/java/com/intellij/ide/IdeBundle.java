// Stand-in for the host API (com.intellij.ide.IdeBundle): only what the plug-in uses.
package com.intellij.ide;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class IdeBundle {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.IdeBundle");

    public static String message(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!";
        }
    }
}
