// Stand-in for the host API (com.intellij.DynamicBundle): only what the plug-in uses.
package com.intellij;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DynamicBundle {
    private final String pathToBundle;
    private ResourceBundle bundle;

    public DynamicBundle(String pathToBundle) {
        this.pathToBundle = pathToBundle;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public String getMessage(String key, Object... params) {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(pathToBundle, getLocale(), getClass().getClassLoader());
        }
        String value;
        try {
            value = bundle.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!";
        }
        return params.length == 0 ? value : MessageFormat.format(value, params);
    }

    /** Drops the loaded bundle: the next message is read again, in the locale of that moment. */
    public void clearLocaleCache() {
        bundle = null;
    }
}
