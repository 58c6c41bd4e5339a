/*
 * Sorts hotfix instructions by the prefix of their location string and turns a location into
 * target paths. A location starting with "ApplicationServer/" is an app-server instruction and
 * needs the app server stopped. Any other location is a web-server instruction and needs the web
 * server stopped, except those under "WebInstance/hotfixes/". locationToFile leaves app-server
 * locations unchanged and rewrites the rest under "WebServer/tomcat/webapps/", fanning
 * "WebInstance/..." out to one path per web instance that the discovery reports.
 */
package com.dorviza.webcenter.hotfixui.install;

import com.dorviza.webcenter.hotfixinstaller.instructions.Instruction;
import com.dorviza.webcenter.hotfixui.install.discovery.IServerDiscovery;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

public class InstructionUtil {

    private static boolean isAppServerInstruction(String instruction) {
        return instruction.startsWith("ApplicationServer/");
    }

    public static boolean isAppServerInstruction(Instruction instruction) {
        return isAppServerInstruction(instruction.location);
    }

    public static boolean isWebServerInstruction(Instruction instruction) {
        // The split is binary: every location without the app-server prefix counts as web server.
        return !isAppServerInstruction(instruction);
    }

    public static boolean doesInstructionRequireAppServerShutdown(Instruction instruction) {
        return isAppServerInstruction(instruction);
    }

    public static boolean doesInstructionRequireWebServerShutdown(Instruction instruction) {
        if (isWebServerInstruction(instruction)) {
            if (instruction.location.startsWith("WebInstance/hotfixes/")) {
                // this is only used as a faux folder where we can put
                // hotfix-specific custom files, so the web server
                // doesn't need to be shut down for it.
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * For instances A and B, "WebInstance/css/x.css" yields "WebServer/tomcat/webapps/A/css/x.css"
     * and the same path under B, while a bare "WebInstance/" yields just the two instance folders.
     */
    public static String[] locationToFile(IServerDiscovery discovery, String location) throws IOException {
        if (location.startsWith("ApplicationServer/")) {
            return new String[]{location};
        } else {
            File webAppsLocation = new File(discovery.getInstallLocation(), "WebCenter/WebServer/tomcat/webapps");
            // A non-app-server location needs at least one '/', otherwise index is -1 and
            // substring throws StringIndexOutOfBoundsException.
            int index = location.indexOf('/');
            String base = location.substring(0, index);
            String remainder = location.substring(index + 1);
            if ("WebInstance".equals(base)) {
                List<String> expanded = discovery.getWebInstances().stream().map(inst -> {
                    if (remainder.length() > 0) {
                        return "WebServer/tomcat/webapps/" + inst + "/" + remainder;
                    } else {
                        return "WebServer/tomcat/webapps/" + inst;
                    }
                }).collect(Collectors.toList());
                return expanded.toArray(new String[expanded.size()]);
            } else {
                // Any other base folder keeps its full location, e.g. "CHILI/x.js" becomes
                // "WebServer/tomcat/webapps/CHILI/x.js".
                return new String[]{"WebServer/tomcat/webapps/" + location};
            }
        }

    }
}
