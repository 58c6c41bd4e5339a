/*
 * Builds the full text of an InDesign Server script by joining its dependency files and then its
 * main script, all read from a folder relative to the working directory. Each enum constant names
 * a main script file and an ordered list of dependency paths. getScriptText resolves every path
 * through getScriptFile, expands a directory dependency into its .jsx files, and reads each file
 * with getText. The result starts with a comment naming the constant and its main file.
 */
package com.dorviza.webcenter.src.root.indesign.core.scripts;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class InDesignServerScripts {

    /**
     * Enum of scripts available for the InDesign Server.
     */
    public enum InDesignScript {
        // --- OPEN REQUEST SCRIPTS ---
        OPEN("indesign-main-open.js", false, "indesign-docdetails.js", "indesign-placeholders.js", "../../VersionDetector.jsx", "../../shared/Logger.jsx"),
        // --- CLOSE REQUEST SCRIPTS ---
        CLOSE("indesign-main-close.js", false, "../../shared/Logger.jsx"),
        // --- VIEW REQUEST SCRIPTS ---
        VIEW("indesign-main-view.js", false, "../../shared/Logger.jsx"),
        // --- SNAPSHOT REQUEST SCRIPTS ---
        SNAPSHOT("indesign-main-snapshot.js", false, "../../shared/Logger.jsx"),
        // --- THUMBNAIL REQUEST SCRIPTS ---
        CREATE_THUMBNAIL("indesign-main-thumb.js", false, "../../shared/Logger.jsx"),
        // --- CONTENT REQUEST SCRIPTS ---
        APPLY_CONTENT("indesign-main-content.js", false, "indesign-shared-functions.js", "indesign-docdetails.js",
                "indesign-placeholders.js", "../../shared/Logger.jsx", "../../shared/indesign-content.jsx", "../../shared/rules"),
        // --- POST IMPORT REQUEST SCRIPTS ---
        RUN_POST_IMPORT("indesign-main-post-import.js", false, "../../shared/Logger.jsx", "indesign-shared-functions.js", "../../shared/indesign-content.jsx"),
        // --- REVERT REQUEST SCRIPTS ---
        REVERT("indesign-main-revert.js", false, "../../shared/Logger.jsx"),
        // --- SERVER STATUS REQUEST SCRIPTS ---
        SERVER_STATUS("indesign-main-server-status.js", false),
        // --- SERVER CLEANUP REQUEST SCRIPTS ---
        SERVER_CLEANUP("indesign-main-server-cleanup.js", false);

        private final String scriptFileName;
        private final boolean remote;
        /**
         * Arrays.asList gives a fixed-size list, so callers of getDependencies cannot add or
         * remove entries, and the order here is the order in which dependencies are emitted.
         */
        private final List<String> scriptDependencies;

        private InDesignScript(String name, boolean remote, String... dependencies) {
            this.scriptFileName = name;
            this.remote = remote;
            this.scriptDependencies = Arrays.asList(dependencies);
        }

        public String getScriptFileName() {
            return this.scriptFileName;
        }

        public List<String> getDependencies() {
            return this.scriptDependencies;
        }

        public boolean isRemote() {
            return this.remote;
        }
    }

    public static String getScriptText(InDesignScript type) {
        String mainScriptText = getText(getScriptFile(type.getScriptFileName()));
        String mainScriptNameComment = "/* [" + type.name() + "] - " + type.getScriptFileName() + " */\n";
        List<String> dependencies = type.getDependencies();
        // Dependencies are placed before the main script, in list order; a constant with no
        // dependencies, such as SERVER_STATUS, yields just the header and the main script.
        if (dependencies != null && !dependencies.isEmpty()) {
            StringBuilder strBuilder = new StringBuilder();
            for (String dependency : dependencies) {
                File scriptFile = getScriptFile(dependency);
                if (scriptFile.isDirectory()) {
                    addDirectoryFiles(scriptFile, strBuilder);
                } else {
                    // getText drops the final line break, so two newlines are appended to separate
                    // each file from the next by a blank line.
                    strBuilder.append(getText(scriptFile));
                    strBuilder.append("\n\n");
                }
            }
            strBuilder.append(mainScriptText);
            return mainScriptNameComment + strBuilder.toString();
        }
        return mainScriptNameComment + mainScriptText;
    }

    private static File getScriptFile(String filename) {
        // Paths resolve against the process working directory, so "../../shared/Logger.jsx" points
        // to ./assets/indd/shared/Logger.jsx.
        return new File("./assets/indd/core/scripts", filename);
    }

    private static void addDirectoryFiles(File directory, StringBuilder strBuilder) {
        // Only .jsx files directly inside the directory are read, without recursion, in whatever
        // order listFiles returns them, which the platform does not guarantee.
        File[] subfolderFiles = directory.listFiles((File pathname) -> pathname.getName().endsWith(".jsx"));
        for (File subfolderFile : subfolderFiles) {
            strBuilder.append(getText(subfolderFile));
            strBuilder.append("\n\n");
        }
    }

    private static String getText(File file) {
        // Reads the file as UTF-8 and rejoins its lines with "\n", so any CRLF endings in the
        // source file become plain LF.
        try (InputStream inputStream = new FileInputStream(file); BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));) {
            return reader.lines().collect(Collectors.joining("\n"));
        } catch (IOException ex) {
            // A missing or unreadable file surfaces as an unchecked WebCenterRemoteException
            // naming the file, so callers of getScriptText need no throws clause.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not find script contents for: " + file.getName(), ex);
        }
    }
}
