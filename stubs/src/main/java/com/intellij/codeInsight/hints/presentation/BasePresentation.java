// Stand-in for the host API (com.intellij.codeInsight.hints.presentation.BasePresentation): only what the plug-in uses.
package com.intellij.codeInsight.hints.presentation;

public abstract class BasePresentation implements InlayPresentation {
}
