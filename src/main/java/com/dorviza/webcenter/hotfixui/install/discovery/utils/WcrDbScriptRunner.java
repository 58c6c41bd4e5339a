/*
 * Runs the update_db.bat script in the install location's ServerTools folder through cmd.exe and
 * reports whether its output contained the exact success line. The main method runs it once
 * against a fixed development path and prints the result.
 */
package com.dorviza.webcenter.hotfixui.install.discovery.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class WcrDbScriptRunner {

    public static boolean runDbScripts(File installLocation) throws IOException {
        boolean success = false;
        String[] command = {
                "\"cmd.exe\"",
                "/c",
                new File(installLocation, "ServerTools\\update_db.bat").toString()
        };


        // Error output is merged into standard output so that one reader drains both streams.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing standard input means any read of input by the script sees end of input rather
        // than blocking.
        process.getOutputStream().close();
        try (BufferedReader reader =
                new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only an exact whole-line match counts. Later lines never reset the flag.
                if ("COMPLETED SUCCESSFULLY!".equals(line)) {
                    success = true;
                }
            }
        }
        try {
            // The exit code is not read, so the result depends only on the output text.
            process.waitFor();
        } catch (InterruptedException ignored) {
            // ignore
        }
        return success;
    }

    public static void main(String[] args) throws IOException {
        boolean output = WcrDbScriptRunner.runDbScripts(new File("C:\\_dev\\_bigdata\\HotfixToolDev_Temp\\DevFakeInstallLocation\\WebCenter\\"));
        System.out.println("Db scripts ran ok? -> " + output);
    }
}
