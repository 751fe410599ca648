// Stand-in for the host API (com.intellij.openapi.util.UserDataHolder): only what the plug-in uses.
package com.intellij.openapi.util;

public interface UserDataHolder {
    <T> T getUserData(Key<T> key);

    <T> void putUserData(Key<T> key, T value);
}
