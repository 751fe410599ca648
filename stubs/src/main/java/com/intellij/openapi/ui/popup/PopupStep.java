// Stand-in for the host API (com.intellij.openapi.ui.popup.PopupStep): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import java.util.List;

/** The items of a list popup and what choosing one does. */
public interface PopupStep<T> {
    /** Returned by {@link #onChosen} to close the popup. */
    PopupStep<?> FINAL_CHOICE = null;

    String getTitle();

    List<T> getValues();

    String getTextFor(T value);

    PopupStep<?> onChosen(T selectedValue, boolean finalChoice);
}
