// Stand-in for the host API (com.intellij.openapi.actionSystem.ActionPlaces): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public class ActionPlaces {
    public static final String MENU_POPUP = "MenuPopup";
    public static final String MAIN_MENU = "MainMenu";
    public static final String EDITOR_POPUP = "EditorPopup";
    public static final String KEYBOARD_SHORTCUT = "keyboard shortcut";
}
