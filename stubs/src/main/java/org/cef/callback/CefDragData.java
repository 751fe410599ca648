// Stand-in for the JCEF API (org.cef.callback.CefDragData): only what the plug-in uses.
package org.cef.callback;

public interface CefDragData {
    boolean isFile();

    String getFragmentText();
}
