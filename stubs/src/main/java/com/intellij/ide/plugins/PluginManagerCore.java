// Stand-in for the host API (com.intellij.ide.plugins.PluginManagerCore): only what the plug-in uses.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Knows the one plug-in the stand-in host loads: its id, version and since-build come from
 * META-INF/plugin.xml on the class path; its install folder is the system property
 * standin.plugin.home (default stubs/plugin-home under the current folder).
 */
public class PluginManagerCore {
    private static volatile IdeaPluginDescriptor loaded;

    /**
     * Only the single plug-in read from META-INF/plugin.xml can be found in this stub, so any
     * other id gives null, whereas the host looks the id up among all the plug-ins it has loaded.
     */
    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        IdeaPluginDescriptor plugin = loadedPlugin();
        return plugin != null && plugin.getPluginId().equals(id) ? plugin : null;
    }

    static List<IdeaPluginDescriptor> getLoadedPlugins() {
        IdeaPluginDescriptor plugin = loadedPlugin();
        return plugin == null ? List.of() : List.of(plugin);
    }

    private static IdeaPluginDescriptor loadedPlugin() {
        if (loaded == null) {
            String xml;
            try (InputStream in = PluginManagerCore.class.getClassLoader().getResourceAsStream("META-INF/plugin.xml")) {
                if (in == null) {
                    return null;
                }
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
            PluginId id = PluginId.getId(find(xml, "<id>\\s*([^<]*?)\\s*</id>"));
            String version = find(xml, "<version>\\s*([^<]*?)\\s*</version>");
            String sinceBuild = find(xml, "<idea-version[^>]*since-build\\s*=\\s*\"([^\"]*)\"");
            Path home = Path.of(System.getProperty("standin.plugin.home", "stubs/plugin-home")).toAbsolutePath();
            loaded = new IdeaPluginDescriptor() {
                @Override
                public PluginId getPluginId() {
                    return id;
                }

                @Override
                public String getVersion() {
                    return version;
                }

                @Override
                public String getSinceBuild() {
                    return sinceBuild;
                }

                @Override
                public Path getPluginPath() {
                    return home;
                }

                @Override
                public boolean isEnabled() {
                    // Always true in this stub, while the host gives false for a plug-in the user
                    // has disabled.
                    return true;
                }

                @Override
                public String toString() {
                    return "PluginDescriptor(" + id + " " + version + ")";
                }
            };
        }
        return loaded;
    }

    private static String find(String xml, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(xml.replaceAll("(?s)<!--.*?-->", ""));
        return matcher.find() ? matcher.group(1) : null;
    }
}
