// Stand-in for the host's plug-in loader: reads META-INF/plugin.xml and registers services, listeners, extensions, actions and groups.
package standin;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.keymap.KeymapManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads each META-INF/plugin.xml the class loader finds, once, and keeps what it declares in
 * static collections. Services go to the application or project service registries, application
 * listeners are subscribed on the application bus, project listeners wait for
 * subscribeProjectListeners, and actions and groups are created and registered as they are read.
 * Unlike the platform, it reads no descriptor named by a depends element and no included file,
 * since tags it does not know are ignored.
 */
public final class PluginXmlLoader {
    /** An extension as declared: its element name and attributes; the instance is created on first use. */
    public static final class Extension {
        public final String name;
        public final Map<String, String> attributes;
        private Object instance;

        Extension(String name, Map<String, String> attributes) {
            this.name = name;
            this.attributes = attributes;
        }

        /** The class the extension names (implementationClass, implementation, instance, factoryClass, className or handlerClass). */
        public String className() {
            for (String key : new String[]{"implementationClass", "implementation", "instance", "factoryClass", "className", "handlerClass"}) {
                if (attributes.containsKey(key)) {
                    return attributes.get(key);
                }
            }
            return null;
        }

        public synchronized Object instance() {
            if (instance == null) {
                try {
                    instance = ComponentHost.instantiate(Class.forName(className()), null);
                } catch (ReflectiveOperationException | LinkageError e) {
                    throw new IllegalStateException("cannot create extension " + className(), e);
                }
            }
            return instance;
        }
    }

    private static final Map<String, String> DESCRIPTOR = new LinkedHashMap<>();
    private static final Map<String, List<Extension>> EXTENSIONS = new LinkedHashMap<>();
    private static final List<String[]> PROJECT_LISTENERS = new ArrayList<>();
    private static final List<String> GROUPS = new ArrayList<>();
    private static boolean loaded;

    private PluginXmlLoader() {
    }

    /** Reads every META-INF/plugin.xml on the class path, once. */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            Enumeration<URL> urls = PluginXmlLoader.class.getClassLoader().getResources("META-INF/plugin.xml");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read plugin.xml", e);
        }
    }

    private static void read(Element root) {
        for (Element element : children(root)) {
            switch (element.getTagName()) {
                case "id", "name", "version" -> DESCRIPTOR.put(element.getTagName(), element.getTextContent().trim());
                case "extensions" -> children(element).forEach(PluginXmlLoader::extension);
                case "applicationListeners" -> children(element).forEach(listener -> {
                    if (present(listener.getAttribute("class")) && present(listener.getAttribute("topic"))) {
                        try {
                            // The listener is created and subscribed while loading, whereas the
                            // platform creates a declared listener only when its topic is first
                            // published.
                            ApplicationImpl.getInstance().bus().subscribe(Class.forName(listener.getAttribute("topic")),
                                    ComponentHost.instantiate(Class.forName(listener.getAttribute("class")), null));
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException("cannot create listener " + listener.getAttribute("class"), e);
                        }
                    }
                });
                case "projectListeners" -> children(element).forEach(listener -> {
                    if (present(listener.getAttribute("class")) && present(listener.getAttribute("topic"))) {
                        PROJECT_LISTENERS.add(new String[]{listener.getAttribute("topic"), listener.getAttribute("class")});
                    }
                });
                case "actions" -> children(element).forEach(child -> action(child, null));
                default -> {
                }
            }
        }
    }

    private static void extension(Element element) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            attributes.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        for (Element child : children(element)) {
            attributes.put(child.getTagName(), child.getTextContent().trim());
        }
        String name = element.getTagName();
        if (name.equals("applicationService") || name.equals("projectService")) {
            String implementation = attributes.get("serviceImplementation");
            if (present(implementation)) {
                (name.equals("applicationService") ? ApplicationImpl.SERVICES : ProjectImpl.SERVICES)
                        .put(attributes.getOrDefault("serviceInterface", implementation), implementation);
            }
            return;
        }
        Extension extension = new Extension(name, attributes);
        if (extension.className() == null || present(extension.className())) {
            // Extensions keep their declaration order; an order attribute is only stored among the
            // attributes and is never applied as the platform would.
            EXTENSIONS.computeIfAbsent(name, n -> new ArrayList<>()).add(extension);
        }
    }

    /** Registers an action or group (with its children) under its id; returns it for the enclosing group. */
    private static AnAction action(Element element, DefaultActionGroup parent) {
        AnAction action;
        String id = element.getAttribute("id");
        switch (element.getTagName()) {
            case "action", "group" -> {
                String className = element.getAttribute("class");
                boolean group = element.getTagName().equals("group");
                if (!className.isEmpty() && !present(className)) {
                    return null;
                }
                try {
                    action = className.isEmpty() ? new DefaultActionGroup()
                            : (AnAction) ComponentHost.instantiate(Class.forName(className), null);
                } catch (ReflectiveOperationException | LinkageError e) {
                    System.out.println("[loader] skipped " + className + ": " + e);
                    return null;
                }
                if (!element.getAttribute("text").isEmpty()) {
                    action.getTemplatePresentation().setText(element.getAttribute("text"));
                }
                if (!element.getAttribute("description").isEmpty()) {
                    action.getTemplatePresentation().setDescription(element.getAttribute("description"));
                }
                if (group && action instanceof ActionGroup actionGroup && !element.getAttribute("popup").isEmpty()) {
                    actionGroup.setPopup(Boolean.parseBoolean(element.getAttribute("popup")));
                }
                if (id.isEmpty()) {
                    id = className;
                }
                ActionManager.getInstance().registerAction(id, action);
                if (group) {
                    GROUPS.add(id);
                }
            }
            case "separator" -> action = Separator.create();
            case "reference" -> action = ActionManager.getInstance().getAction(element.getAttribute("ref"));
            default -> {
                return null;
            }
        }
        if (action == null) {
            return null;
        }
        if (parent != null) {
            parent.add(action);
        }
        for (Element child : children(element)) {
            switch (child.getTagName()) {
                case "add-to-group" -> {
                    AnAction target = ActionManager.getInstance().getAction(child.getAttribute("group-id"));
                    if (target instanceof DefaultActionGroup targetGroup) {
                        String anchor = child.getAttribute("anchor");
                        targetGroup.add(action, new Constraints(anchor.isEmpty() ? Constraints.Anchor.LAST
                                : Constraints.Anchor.valueOf(anchor.toUpperCase()), emptyToNull(child.getAttribute("relative-to-action"))));
                    }
                }
                // The keymap attribute is ignored, so every shortcut goes to the active keymap
                // rather than to the keymap the platform would choose by that attribute.
                case "keyboard-shortcut" -> KeymapManager.getInstance().getActiveKeymap().addShortcut(id, new KeyboardShortcut(
                        KeyStroke.getKeyStroke(child.getAttribute("first-keystroke")),
                        child.getAttribute("second-keystroke").isEmpty() ? null : KeyStroke.getKeyStroke(child.getAttribute("second-keystroke"))));
                default -> {
                    if (action instanceof DefaultActionGroup group) {
                        action(child, group);
                    }
                }
            }
        }
        return action;
    }

    /** Subscribes the project listeners of plugin.xml on the project's bus. */
    static void subscribeProjectListeners(ProjectImpl project) {
        for (String[] listener : PROJECT_LISTENERS) {
            try {
                project.bus.subscribe(Class.forName(listener[0]), ComponentHost.instantiate(Class.forName(listener[1]), project));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create listener " + listener[1], e);
            }
        }
    }

    public static String descriptor(String tag) {
        return DESCRIPTOR.get(tag);
    }

    public static synchronized List<Extension> extensions(String name) {
        return new ArrayList<>(EXTENSIONS.getOrDefault(name, List.of()));
    }

    /** The instances of an extension point's extensions that are of the given type. */
    public static <T> List<T> instances(String name, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Extension extension : extensions(name)) {
            Object instance = extension.instance();
            if (type.isInstance(instance)) {
                result.add(type.cast(instance));
            }
        }
        return result;
    }

    public static List<String> groupIds() {
        return new ArrayList<>(GROUPS);
    }

    /** A class plugin.xml names may not be in the build yet: it is reported and skipped. */
    private static boolean present(String className) {
        try {
            Class.forName(className, false, PluginXmlLoader.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            System.out.println("[loader] skipped " + className + ": not in the build");
            return false;
        }
    }

    private static String emptyToNull(String value) {
        return value.isEmpty() ? null : value;
    }

    private static List<Element> children(Element element) {
        List<Element> result = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element child) {
                result.add(child);
            }
        }
        return result;
    }
}
