// Stand-in for the host API (com.intellij.openapi.application.Application): only what the plug-in uses.
package com.intellij.openapi.application;

public interface Application {
}
