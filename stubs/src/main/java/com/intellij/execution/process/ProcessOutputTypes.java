// Stand-in for the host API (com.intellij.execution.process.ProcessOutputTypes): only what the plug-in uses.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessOutputTypes {
    Key<?> STDOUT = Key.create("stdout");
    Key<?> STDERR = Key.create("stderr");
    /** Text the host itself adds, such as the exit code line. */
    Key<?> SYSTEM = Key.create("system");
}
