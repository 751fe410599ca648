// Stand-in for the host API (com.intellij.openapi.ui.popup.util.BaseListPopupStep): only what the plug-in uses.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.PopupStep;

import java.util.ArrayList;
import java.util.List;

public class BaseListPopupStep<T> implements PopupStep<T> {
    private final String title;
    private final List<T> values;

    public BaseListPopupStep(String title, List<? extends T> values) {
        this.title = title;
        this.values = new ArrayList<>(values);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<T> getValues() {
        return values;
    }

    @Override
    public String getTextFor(T value) {
        return String.valueOf(value);
    }

    @Override
    public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
        return FINAL_CHOICE;
    }
}
