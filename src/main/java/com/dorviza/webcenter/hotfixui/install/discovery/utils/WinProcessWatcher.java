package com.dorviza.webcenter.hotfixui.install.discovery.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class WinProcessWatcher {

    private static Logger log = Logger.getLogger(WinProcessWatcher.class);

    /**
     * Any process counts if its name appears anywhere in the tasklist output, ignoring case. For
     * example, "chrome" also matches "chrome.exe".
     */
    private static boolean isProcessRunning(String processName) throws InterruptedException, IOException {
        log.info("[process] Checking if process " + processName + " is running.");
        String[] command = {
                "\"cmd.exe\"",
                "/c",
                "tasklist"
        };


        Process process = Runtime.getRuntime().exec(command);
        String text;
        try (BufferedReader reader =
                new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // The output is read fully before waitFor, so tasklist cannot block on a full output pipe.
            text = reader.lines().collect(Collectors.joining("\n"));
            process.waitFor();
        } finally {
            process.getOutputStream().close();
            process.getErrorStream().close();
        }

        // Check if the process is running
        if (text.toLowerCase().contains(processName.toLowerCase())) {
            log.info("[process] " + processName + " is running.");
            return true;
        }

        log.info("[process] " + processName + " is not running.");
        return false;
    }

    /**
     * Waits for the given process to exit. Will check every 1sec if it is still running and subsequently
     * call {@link Thread#sleep(long)} with a delay of 1000, so don't call this function from a thread with
     * something from the GUI where skipping 1 second might cause issues.
     *
     * @param processName The name of the process to wait for.
     * @throws InterruptedException
     */
    public static void waitForProcess(String processName) throws InterruptedException {
        try {
            // Starts a new tasklist on every check. If the process is not running at the first
            // check, this returns at once.
            while (isProcessRunning(processName)) {
                Thread.sleep(1000);

            }
        } catch (InterruptedException ie) {
            throw ie;
        } catch (Exception e) {
            log.error("[process] Exception occurred while waiting for process \"" + processName + "\".", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Waiting for all chrome.exe processes to exit");
        waitForProcess("chrome.exe");
        System.out.println("It exited!");
    }
}
