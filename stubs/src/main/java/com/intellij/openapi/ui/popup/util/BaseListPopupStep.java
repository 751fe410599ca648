// Stand-in for the host API (com.intellij.openapi.ui.popup.util.BaseListPopupStep): only what the plug-in uses.
package com.intellij.openapi.ui.popup.util;

public class BaseListPopupStep {
}
