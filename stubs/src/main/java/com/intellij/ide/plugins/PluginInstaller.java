// Stand-in for the host API (com.intellij.ide.plugins.PluginInstaller): only what the plug-in uses.
package com.intellij.ide.plugins;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginInstaller {
    /** The name of the one top folder of a plug-in archive. */
    public static String rootEntryName(Path zip) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName().replace('\\', '/');
                int slash = name.indexOf('/');
                if (slash > 0) {
                    return name.substring(0, slash);
                }
            }
        }
        throw new IOException("Corrupted archive (no file entries): " + zip);
    }
}
