// Stand-in for the host API (org.jdom.Element, in the host's generic form): only what the plug-in uses.
package org.jdom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An XML element: a name, attributes and child elements. */
public class Element {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Element> children = new ArrayList<>();

    public Element(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Element setAttribute(String attributeName, String value) {
        attributes.put(attributeName, value);
        return this;
    }

    public String getAttributeValue(String attributeName) {
        return attributes.get(attributeName);
    }

    public Element addContent(Element child) {
        children.add(child);
        return this;
    }

    /** The first child of that name, or null. */
    public Element getChild(String childName) {
        return children.stream().filter(c -> c.name.equals(childName)).findFirst().orElse(null);
    }

    public List<Element> getChildren(String childName) {
        // This is a fresh copy, unlike JDOM's live list, whose edits change the element.
        List<Element> named = new ArrayList<>();
        children.stream().filter(c -> c.name.equals(childName)).forEach(named::add);
        return named;
    }

    @Override
    public String toString() {
        // This gives the element as XML, where JDOM's toString gives only a short label.
        StringBuilder xml = new StringBuilder("<").append(name);
        attributes.forEach((k, v) -> xml.append(' ').append(k).append("=\"").append(v).append('"'));
        if (children.isEmpty()) {
            return xml.append("/>").toString();
        }
        xml.append('>');
        children.forEach(xml::append);
        return xml.append("</").append(name).append('>').toString();
    }
}
