// Stand-in for the host API (com.intellij.execution.configurations.ParametersList): only what the plug-in uses.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParametersList {
    private final List<String> parameters = new ArrayList<>();

    public void add(String parameter) {
        parameters.add(parameter);
    }

    /** Adds a name and its value as two parameters. */
    public void add(String name, String value) {
        parameters.add(name);
        parameters.add(value);
    }

    public void addAll(String... parameters) {
        Collections.addAll(this.parameters, parameters);
    }

    public List<String> getList() {
        return Collections.unmodifiableList(parameters);
    }
}
