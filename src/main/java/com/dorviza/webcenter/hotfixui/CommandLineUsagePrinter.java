/*
 * Shows the command-line help in a read-only Swing window, since the installer runs as a Windows
 * GUI program. printUsage opens the window first, because openTerminal creates console and
 * consoleText, which print needs. Then it writes the text line by line. print appends to one
 * shared buffer and combines many appends into few text updates on the event dispatch thread.
 * Closing the window ends the process with exit code 5.
 */
package com.dorviza.webcenter.hotfixui;

import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixinstaller.list.HotfixDisplayUtils;
import com.dorviza.webcenter.hotfixui.ui.HotfixDialogHeader;
import com.dorviza.webcenter.hotfixui.ui.HotfixDialogTheme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public abstract class CommandLineUsagePrinter {

    private CommandLineUsagePrinter() {}


    /**
     * Both are created by openTerminal and replaced on each call; print assumes they already
     * exist.
     */
    private static JTextPane console;
    private static StringBuilder consoleText;
    /**
     * Volatile because the event dispatch thread clears it while print reads and sets it under the
     * class lock.
     */
    private static volatile boolean consoleUpdateScheduled;


    private static void openTerminal(HotfixDialogTheme theme, Hotfix hotfix) {

        JFrame frame = new JFrame();
        frame.setPreferredSize(new Dimension(theme.windowWidth, theme.windowHeight));
        frame.setResizable(false);
        frame.setBackground(theme.backgroundColor);
        frame.getContentPane().setBackground(theme.backgroundColor);
        frame.setLayout(new BorderLayout());

        // If this font family is not installed, Java falls back to a default logical font.
        Font consoleFont = new Font("Lucida Console", Font.PLAIN, 13);

        List<Image> frameImages = new ArrayList<>();
        for (String iconName : Arrays.asList("logo_16px.png", "logo_32px.png", "logo_64px.png", "logo_128px.png")) {
            // The icon paths are absolute, so resolving them through HotfixDialogHeader's class
            // loader does not depend on its package.
            ImageIcon icon = new ImageIcon(HotfixDialogHeader.class.getResource("/com/dorviza/webcenter/hotfixui/images/" + iconName));
            frameImages.add(icon.getImage());
        }
        frame.setIconImages(frameImages);
        // toShortId takes the second underscore segment of the id, so an id without an underscore
        // throws here.
        frame.setTitle("Hotfix " + HotfixDisplayUtils.toShortId(hotfix.id) + " for WebCenter " + hotfix.releasedVersion + " " + hotfix.releasedBuild);

        console = new JTextPane();
        console.setEditable(false);
        console.setFont(consoleFont);
        console.setBackground(theme.backgroundColor);
        console.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        consoleText = new StringBuilder();

        // With horizontal scrolling disabled, the text pane wraps long lines to the window width.
        JScrollPane bodyScrollPane = new JScrollPane(console, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        bodyScrollPane.setBackground(theme.backgroundColor);
        bodyScrollPane.setBorder(null);

        frame.add(bodyScrollPane, BorderLayout.CENTER);

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                e.getWindow().dispose();
                // Exit code 5 matches the "cancelled by user" entry in the printed exit-code list.
                System.exit(5);
            }
        });

        frame.pack();
        // A null reference component centres the window on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }


    /**
     * Appends under the class lock, which the scheduled update also takes while reading the buffer.
     * @param text
     */
    private static synchronized void print(String text) {
        // Example: three quick prints append three pieces but schedule only one invokeLater. Each
        // later print sees the flag already set and only appends.
        consoleText.append(text);
        if (!consoleUpdateScheduled) {
            consoleUpdateScheduled = true;
            SwingUtilities.invokeLater(() -> {
                // The flag is cleared before the snapshot is taken, so text appended after this
                // point schedules another update and is not lost.
                consoleUpdateScheduled = false;
                String snapshot;
                synchronized (CommandLineUsagePrinter.class) {
                    snapshot = consoleText.toString();
                }
                console.setText(snapshot);
                // Moves the caret back to the start, so the view stays at the top of the help
                // text.
                console.setCaretPosition(0);
            });
        }
    }


    private static void println(String text) {
        print(text + '\n');
    }


    /**
     * Expects a non-empty args array; App only calls this when at least one argument was given.
     */
    public static void printUsage(HotfixDialogTheme theme, Hotfix hotfix, String[] args, String unknownCommandsMsg) {
        openTerminal(theme, hotfix);

        println("");
        // Only these six switches count as a help request. Any other first argument gets the
        // specific error from App if one was set, or else a generic unknown-arguments line.
        if (!Arrays.asList("/?", "/h", "/help", "-?", "-h", "-help").contains(args[0])) {
            if (unknownCommandsMsg != null) {
                println(unknownCommandsMsg + " Showing command line help.");
            } else {
                println("Unknown command line arguments passed. Showing command line help.");
            }
            println("");
        } else {
            println("Command line argument passed: " + args[0] + ". Showing command line help.");
            println("");
        }
        
        // Uses the same size-2 rule as App, so the usage text matches the flags that App enforces.
        boolean bothServersHotfix = hotfix.installerParts.size() == 2;
        
        println("");
        println("### Command line usage ###");
        println("  ");
        println("  Run as:");
        if (!bothServersHotfix) {
            // guessInstallerName returns the hotfix id, so the executable shown is the id followed
            // by ".exe".
            println("  cmd.exe /C start /wait " + HotfixDisplayUtils.guessInstallerName(hotfix) + ".exe apply");
        } else {
            println("  cmd.exe /C start /wait " + HotfixDisplayUtils.guessInstallerName(hotfix) + ".exe apply -web");
            println("  or");
            println("  cmd.exe /C start /wait " + HotfixDisplayUtils.guessInstallerName(hotfix) + ".exe apply -app");
        }
        println("  ");
        println("  ");
        // The embedded newlines and two-space indents keep this paragraph aligned with the
        // single-line entries.
        println("  For information about this specific hotfix, just use the user interface to inspect and/or\n  install the hotfix instead. The hotfix installer will start with a user interface if you \n  don't pass command line arguments.");
        println("  ");
        println("  The \"apply\" action will not ask for any user feedback and install the hotfix from the command line.");
        if (bothServersHotfix) {
            println("  Since this is a 2-server hotfix you need to specify whether the Web server or Application server part");
            println("  needs to be installed by providing the option -web or -app. If you need to install both, you will need");
            println("  to run the installer twice. Both options cannot be passed together.");           
        }
        println("  ");
        println("  If the server was running, it will be stopped, BUT it will not be restarted at the end.");
        println("  Tip: if you want to restart the services again afterwards, use: ");
        println("    \"cmd.exe /C net start WebCenter_Tomcat\" or \"cmd.exe /C net start WebCenter_JBoss\"");
        println("  Note: the installer will try to shut down the services, but if the WebCenter Tomcat or ");
        println("  JBoss services fail to shut down, this command will keep waiting for those services to ");
        println("  shut down... It will not try to kill the services. If you want to make sure this command ");
        println("  doesn't keep waiting, make sure the WebCenter Tomcat or WebCenter JBoss service are properly ");
        println("  shut down before running this tool.");
        println("  ");
        println("  This is a Windows Application. By default, when running this from the commandline Windows");
        println("  will not wait for the program to complete. Running \"start /wait <program>\" will resolve this.");
        println("  ");
        println("  Both installing from the user interface and command line will generate a log file in the");
        println("  log location of the tomcat (for front-end hotfixes) or jboss service (for back-end hotfixes).");
        println("  ");
        println("  The application will return a status code > 0 when an unexpected error occurred and the");
        println("  hotfix could not be correctly installed.");
        println("  ");
        // Codes 2 and 5 match the System.exit calls in App and in the window-closing handler
        // above.
        println("  Exit codes: ");
        println("   * 0 = installation success");
        println("   * 1 = installation failed");
        println("   * 2 = installation not started due to invalid command line arguments");
        println("   * 5 = cancelled by user (close or cancel buttons)");
        println("  ");
    }


    private static void drawTitle(Hotfix hotfix) {
        String title = "Hotfix " + HotfixDisplayUtils.toShortId(hotfix.id) + " for WebCenter " + hotfix.releasedVersion + " " + hotfix.releasedBuild;
        print("+-----");
        for (int i = 0; i < title.length(); i++) {
            print("-");
        }
        println("-+");
        print("|   ");
        for (int i = 0; i < title.length(); i++) {
            print(" ");
        }
        println("   |");
        println("|   " + title + "   |");
        print("|   ");
        for (int i = 0; i < title.length(); i++) {
            print(" ");
        }
        println("   |");
        print("+-----");
        for (int i = 0; i < title.length(); i++) {
            print("-");
        }
        println("-+");
    }

}
