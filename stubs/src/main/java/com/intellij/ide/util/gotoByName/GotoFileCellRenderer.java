// Stand-in for the host API (com.intellij.ide.util.gotoByName.GotoFileCellRenderer): only what the plug-in uses.
package com.intellij.ide.util.gotoByName;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.psi.PsiFile;

/** Shows a file with its name, cut to the given width in characters. */
public class GotoFileCellRenderer extends PsiElementListCellRenderer {
    private final int maxSize;

    public GotoFileCellRenderer(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    protected String getElementText(Object element) {
        String text = element instanceof PsiFile ? ((PsiFile) element).getName() : String.valueOf(element);
        return maxSize > 3 && text.length() > maxSize ? text.substring(0, maxSize - 3) + "..." : text;
    }
}
