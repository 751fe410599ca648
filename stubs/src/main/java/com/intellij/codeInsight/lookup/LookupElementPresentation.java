// Stand-in for the host API (com.intellij.codeInsight.lookup.LookupElementPresentation): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

public class LookupElementPresentation {
    private String itemText;
    private String tailText;
    private boolean tailGrayed;
    private String typeText;
    private Icon icon;

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public String getTailText() {
        return tailText;
    }

    public void setTailText(String tailText, boolean grayed) {
        this.tailText = tailText;
        this.tailGrayed = grayed;
    }

    public boolean isTailGrayed() {
        return tailGrayed;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
