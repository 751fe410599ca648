// Stand-in for the host API (org.cef.CefApp): only what the plug-in uses.
package org.cef;

public class CefApp {
}
