package com.dorviza.webcenter.hotfixui.install.discovery.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

/**
 * Reads string values from the Windows registry through "reg query". A missing key or value gives
 * null; where reg cannot be started (no Windows), the IOException reaches the caller.
 */
public final class WinRegistry {

    public static final int HKEY_CURRENT_USER = 0x80000001;
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;

    private static final String CMD = "\"cmd.exe\"";

    private WinRegistry() {
        // Prevent instantiation
    }

    public static String readString(int hkey, String key, String valueName) throws IOException, InterruptedException {
        String root = (hkey == HKEY_LOCAL_MACHINE) ? "HKLM" : (hkey == HKEY_CURRENT_USER) ? "HKCU" : null;
        if (root == null) {
            throw new IllegalArgumentException("hkey=" + hkey);
        }
        String[] command = {CMD, "/c", "reg query \"" + root + "\\" + key + "\" /v \"" + valueName + "\""};

        Process process = Runtime.getRuntime().exec(command);
        String text;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // The output is read fully before waitFor, so reg cannot block on a full output pipe.
            text = reader.lines().collect(Collectors.joining("\n"));
            process.waitFor();
        } finally {
            process.getOutputStream().close();
            process.getErrorStream().close();
        }

        // A value line reads "    <name>    REG_SZ    <data>"; the data may hold spaces.
        for (String line : text.split("\n")) {
            String[] parts = line.trim().split("\\s{4}|\\t", 3);
            if (parts.length == 3 && parts[0].equalsIgnoreCase(valueName) && parts[1].startsWith("REG_")) {
                return parts[2].trim();
            }
        }
        return null;
    }
}
