// Stand-in for the host API (com.intellij.execution.configurations.GeneralCommandLine): only what the plug-in uses.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** A command, its parameters, extra environment and work folder, started with ProcessBuilder. */
public class GeneralCommandLine {
    private final ParametersList parametersList = new ParametersList();
    private final Map<String, String> environment = new LinkedHashMap<>();
    private String exePath;
    private File workDirectory;
    private Charset charset = Charset.defaultCharset();
    private boolean redirectErrorStream;

    public GeneralCommandLine(String... command) {
        this(List.of(command));
    }

    public GeneralCommandLine(List<String> command) {
        if (!command.isEmpty()) {
            exePath = command.get(0);
            command.subList(1, command.size()).forEach(parametersList::add);
        }
    }

    public void setExePath(String exePath) {
        this.exePath = exePath;
    }

    public void setWorkDirectory(String path) {
        this.workDirectory = path == null ? null : new File(path);
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /** Merges the error output into the standard output. */
    public GeneralCommandLine withRedirectErrorStream(boolean redirectErrorStream) {
        this.redirectErrorStream = redirectErrorStream;
        return this;
    }

    public ParametersList getParametersList() {
        return parametersList;
    }

    public void addParameter(String parameter) {
        parametersList.add(parameter);
    }

    public void addParameters(String... parameters) {
        parametersList.addAll(parameters);
    }

    /** Variables added to the parent's environment for the child process. */
    public Map<String, String> getEnvironment() {
        return environment;
    }

    public String getCommandLineString() {
        return toCommand().stream().map(s -> s.isEmpty() || s.contains(" ") ? '"' + s + '"' : s)
                .collect(Collectors.joining(" "));
    }

    public Process createProcess() throws ExecutionException {
        if (exePath == null) {
            throw new ExecutionException("Executable is not specified", null);
        }
        ProcessBuilder builder = new ProcessBuilder(toCommand());
        builder.environment().putAll(environment);
        builder.redirectErrorStream(redirectErrorStream);
        // No check is made here that the folder exists, while the host throws an
        // ExecutionException naming the missing folder; here ProcessBuilder.start fails instead,
        // and its IOException is wrapped below.
        if (workDirectory != null) {
            builder.directory(workDirectory);
        }
        try {
            return builder.start();
        } catch (IOException e) {
            throw new ExecutionException("Cannot run program \"" + exePath + "\" (charset " + charset + "): " + e.getMessage(), e);
        }
    }

    private List<String> toCommand() {
        List<String> command = new ArrayList<>();
        command.add(exePath == null ? "" : exePath);
        command.addAll(parametersList.getList());
        return command;
    }
}
