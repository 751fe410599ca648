// Stand-in for the host API (com.intellij.ide.startup.StartupActionScriptManager): only what the plug-in uses.
package com.intellij.ide.startup;

import com.intellij.openapi.diagnostic.Logger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the file commands that the host runs at its next start; the stand-in host only lists them. */
public class StartupActionScriptManager {
    private static final Logger LOG = Logger.getInstance(StartupActionScriptManager.class);
    private static final List<ActionCommand> SCRIPT = Collections.synchronizedList(new ArrayList<>());

    public static void addActionCommands(List<? extends ActionCommand> commands) {
        // The commands live only in this process's memory, unlike the host, which writes them to a
        // script file so that they survive the restart.
        SCRIPT.addAll(commands);
        commands.forEach(command -> LOG.info("queued for the next start: " + command));
    }

    public interface ActionCommand {
    }

    public static class DeleteCommand implements ActionCommand {
        private final Path source;

        public DeleteCommand(Path source) {
            this.source = source;
        }

        @Override
        public String toString() {
            return "delete " + source;
        }
    }

    public static class UnzipCommand implements ActionCommand {
        private final Path source;
        private final Path destination;

        public UnzipCommand(Path source, Path destination) {
            this.source = source;
            this.destination = destination;
        }

        @Override
        public String toString() {
            return "unzip " + source + " into " + destination;
        }
    }
}
