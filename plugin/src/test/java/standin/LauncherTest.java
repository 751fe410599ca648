/*
 * Starts the bridge's project, then reads the plug-in's plugin.xml from the class path. From it,
 * it derives the log lines the start must have written: one per startup activity, tool window and
 * status bar widget factory. It also asks the bridge to show each tool window and to list the
 * actions. All the checks run in one assertAll, so every failure is reported together.
 */
package standin;

import com.tencent.code.intel.apibridge.BridgeProgram;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LauncherTest {

    /** The start: every startup activity of plugin.xml runs, its tool windows (with their content) and status bar widgets are made, its actions are listed. */
    @Test
    void startRunsWhatPluginXmlRegisters() throws Exception {
        // Started first, so that the actions listing and the output read below hold what the start
        // did.
        BridgeProgram.project();
        String actions = BridgeProgram.command("actions");
        String output = BridgeProgram.output();
        Element root;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("META-INF/plugin.xml")) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        List<String> expected = new ArrayList<>();
        for (String tag : new String[]{"postStartupActivity", "backgroundPostStartupActivity", "startupActivity"}) {
            attributes(root, tag, "implementation").forEach(c -> expected.add("[startup] ran " + c));
        }
        List<String> shown = new ArrayList<>();
        for (String id : attributes(root, "toolWindow", "id")) {
            expected.add("[toolwindow] registered " + id);
            shown.add(BridgeProgram.command("toolwindow " + id));
        }
        attributes(root, "statusBarWidgetFactory", "id").forEach(id -> expected.add("[statusbar] added " + id));
        // Seven is a floor showing that plugin.xml was found and parsed; wrong tag names would
        // leave the list short.
        assertTrue(expected.size() >= 7, "plugin.xml read");
        List<String> ids = new ArrayList<>(attributes(root, "action", "id"));
        ids.addAll(attributes(root, "group", "id"));
        // An action id counts as listed when it ends a line of the listing or is followed by "
        // [group]", so plain actions and groups are both found. A tool window's text fails when
        // any of its lines, first or later, begins with "error: ".
        assertAll(() -> assertFalse(output.contains("[loader] skipped"), "a class of plugin.xml is not loaded"),
                () -> assertFalse(output.matches("(?s).*\\[(startup|toolwindow|statusbar)] \\S+ failed.*"), "a start step failed"),
                () -> expected.forEach(line -> assertTrue(output.contains(line), "missing: " + line)),
                () -> shown.forEach(text -> assertFalse(text.matches("(?s)(.*\n)?error: .*"), text)),
                () -> ids.forEach(id -> assertTrue(actions.contains(id + "\n") || actions.contains(id + " [group]"), "not listed: " + id)));
    }

    /**
     * Collects the attribute from every element with the tag anywhere under the root, in document
     * order, not only from direct children.
     */
    private static List<String> attributes(Element root, String tag, String attribute) {
        List<String> values = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            values.add(((Element) nodes.item(i)).getAttribute(attribute));
        }
        return values;
    }
}
