// Stand-in for the host API (com.intellij.credentialStore.Credentials): only what the plug-in uses.
package com.intellij.credentialStore;

public class Credentials {
}
