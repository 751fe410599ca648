// Stand-in for the host API (org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor): only what the plug-in uses.
package org.intellij.markdown.flavours.gfm;

public class GFMFlavourDescriptor {
}
