// Stand-in for the host API (com.intellij.util.xmlb.XmlSerializerUtil): only what the plug-in uses.
package com.intellij.util.xmlb;

public class XmlSerializerUtil {
}
