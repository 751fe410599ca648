// Stand-in for the host API (com.intellij.lang.Language): only what the plug-in uses.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A language known to this editor, with the file extensions that are written in it. */
public class Language {
    private static final Map<String, Language> BY_ID = new ConcurrentHashMap<>();
    private static final List<Language> ALL = new ArrayList<>();
    public static final Language ANY = new Language("any", "any");

    static {
        // This stub builds a fixed set of languages when the class loads, whereas in the host the
        // languages come from the installed plug-ins that define them.
        register("JAVA", "Java", "java");
        register("kotlin", "Kotlin", "kt", "kts");
        register("Python", "Python", "py");
        register("go", "Go", "go");
        register("JavaScript", "JavaScript", "js", "mjs", "cjs", "jsx");
        register("TypeScript", "TypeScript", "ts");
        register("TypeScript JSX", "TypeScript JSX", "tsx");
        register("ObjectiveC", "C/C++", "c", "h", "cpp", "cc", "cxx", "hpp", "m", "mm");
        register("CSS", "CSS", "css");
        register("SCSS", "SCSS", "scss");
        register("HTML", "HTML", "html", "htm");
        register("XML", "XML", "xml");
        register("JSON", "JSON", "json");
        register("SQL", "SQL", "sql");
        register("PHP", "PHP", "php");
        register("ruby", "Ruby", "rb");
        register("Rust", "Rust", "rs");
        register("Shell Script", "Shell Script", "sh", "bash");
        register("Vue", "Vue", "vue");
        register("yaml", "YAML", "yml", "yaml");
        register("Markdown", "Markdown", "md");
        register("TEXT", "Plain text", "txt");
    }

    private final String id;
    private final String displayName;
    private LanguageFileType fileType;

    private Language(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    private static void register(String id, String displayName, String... extensions) {
        Language language = new Language(id, displayName);
        language.fileType = new LanguageFileType(language, displayName.toUpperCase().replace(' ', '_'), extensions);
        BY_ID.put(id, language);
        ALL.add(language);
    }

    public static Language findLanguageByID(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    public static List<Language> getRegisteredLanguages() {
        return List.copyOf(ALL);
    }

    public String getID() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public LanguageFileType getAssociatedFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        return "Language: " + id;
    }
}
