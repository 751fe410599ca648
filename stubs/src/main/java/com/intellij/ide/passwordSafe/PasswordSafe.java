// Stand-in for the host API (com.intellij.ide.passwordSafe.PasswordSafe): only what the plug-in uses.
package com.intellij.ide.passwordSafe;

public class PasswordSafe {
}
