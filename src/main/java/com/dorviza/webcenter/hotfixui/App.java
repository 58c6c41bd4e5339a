/*
 * Starts the installer. It reads the bundled hotfixdescriptor.json resource into a Hotfix, scans
 * the arguments, and then takes one of three paths: a non-interactive install when the first
 * argument is "apply" with valid flags, a help window, or the interactive dialog. "-fake" plus its
 * following argument swaps server discovery for FakeServerDiscovery. Every path then gives the
 * main thread to MainWorkerQueue.work(), the queue that addWork feeds, which is where the delayed
 * error exits run.
 */
package com.dorviza.webcenter.hotfixui;

import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixui.install.MainWorkerQueue;
import com.dorviza.webcenter.hotfixui.install.discovery.FakeServerDiscovery;
import com.dorviza.webcenter.hotfixui.install.discovery.IServerDiscovery;
import com.dorviza.webcenter.hotfixui.install.discovery.StandardServerDiscovery;
import com.dorviza.webcenter.hotfixui.ui.HotfixDialog;
import com.dorviza.webcenter.hotfixui.ui.HotfixDialogTheme;
import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Initializes the hotfixui module based on hotfixdescriptor.json.
 */
public class App {

    public static void main(String[] args) throws IOException, FontFormatException {
        // Resolved relative to App's package; a missing resource gives a null stream, and the
        // reader constructor then throws.
        InputStream inputStream = App.class.getResourceAsStream("hotfixdescriptor.json");
        StringBuilder textBuilder = new StringBuilder();
        try (Reader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName(StandardCharsets.UTF_8.name())))) {
            int c = 0;
            // Reads one char at a time until -1, keeping the whole descriptor in memory before
            // parsing.
            while ((c = reader.read()) != -1) {
                textBuilder.append((char) c);
            }
        }
        JSONObject json = new JSONObject(textBuilder.toString());
        Hotfix hotfix = Hotfix.fromJSON(json);
        
        
        IServerDiscovery serverDiscovery = new StandardServerDiscovery();
        
        boolean switchCommandLineMode = false;
        boolean unknownCommands = false;
        boolean hasWebOrAppFlag = false;
        boolean hasWebFlag = false;
        boolean hasAppFlag = false;
        
        String unknownCommandsMsg = null;

        // Trace for ["apply", "-web"]: "apply" at index 0 sets switchCommandLineMode without an
        // error, then "-web" sets both flags. For ["-web", "x"], "x" at index 1 also records an
        // unknown-argument message, and only the last such message is kept.
        for (int i = 0; i < args.length; i++) {
            // A trailing "-fake" with nothing after it fails the length check and is handled as an
            // unknown argument.
            if ("-fake".equals(args[i]) && args.length > i + 1) {
                serverDiscovery = new FakeServerDiscovery(args[i+1], hotfix);
                i++; // skip the arg we just processed
            } else if ("-web".equals(args[i])) {
                hasWebOrAppFlag = true;
                hasWebFlag = true;
            } else if ("-app".equals(args[i])) {
                hasWebOrAppFlag = true;
                hasAppFlag = true;
            } else {
                switchCommandLineMode = true;
                // Index 0 holds the action word, such as "apply" or a help switch, so it is not
                // reported as unknown.
                if (i != 0) {
                    unknownCommands = true;
                    unknownCommandsMsg = "Error: Unknown command line argument: " + args[i] + ".";
                }
            }
        }

        // For a two-server hotfix the flag check runs only on "apply"; a help request without
        // flags still gets the plain usage text.
        if (hotfix.installerParts.size() == 2) {
            // a 2-server hotfix needs exactly one of -web or -app
            if (args.length > 0 && "apply".equals(args[0])) {
                // Neither flag or both flags is an error, and the usage window then shows this
                // message.
                if (!hasWebOrAppFlag || (hasWebFlag && hasAppFlag)) {
                    unknownCommands = true;
                    unknownCommandsMsg = "Error: missing command line argument -web or -app.";
                }
            }
        } else {
            // a single-server hotfix refuses a flag for the other server
            if ("web".equals(hotfix.currentInstallerPart) && hasWebOrAppFlag && !hasWebFlag) {
                unknownCommands = true;
                unknownCommandsMsg = "Error: found command line argument -app, but this is an Web server only hotfix. Will exit automatically in 8 seconds with error code 2.";
                MainWorkerQueue.addWork(() -> {
                    try {
                        Thread.sleep(8000);
                    } catch (InterruptedException e) {
                    }
                    System.exit(2);
                });
            }
            if ("app".equals(hotfix.currentInstallerPart) && hasWebOrAppFlag && !hasAppFlag) {
                unknownCommands = true;
                unknownCommandsMsg = "Error: found command line argument -web, but this is an Application server only hotfix. Will exit automatically in 8 seconds with error code 2.";
                MainWorkerQueue.addWork(() -> {
                    try {
                        Thread.sleep(8000);
                    } catch (InterruptedException e) {
                    }
                    System.exit(2);
                });
            }
        }

        if (switchCommandLineMode) {
            // switchCommandLineMode is only set inside the loop, so at least one argument exists
            // and args[0] can be read.
            if ("apply".equals(args[0]) && !unknownCommands) {
                HotfixDialogTheme theme = loadTheme();
                // Marks the dialog as running without user interaction for the command-line
                // install.
                theme.interactive = false;
                
                if (hotfix.installerParts.size() == 2) {
                    // The check above leaves exactly one flag set here, so this choice picks the
                    // one part to install.
                    hotfix.currentInstallerPart = hasWebFlag ? Hotfix.INSTALLERPART_WEB : Hotfix.INSTALLERPART_APP;
                }
                
                HotfixDialog.create(theme, hotfix, serverDiscovery);
            } else {
                CommandLineUsagePrinter.printUsage(loadTheme(), hotfix, args, unknownCommandsMsg);
            }
        } else {
            // Reached with no arguments, or only with recognized flags, and opens the interactive
            // dialog.
            HotfixDialog.create(loadTheme(), hotfix, serverDiscovery);
        }
        
        try {
            // Blocks the main thread; anything queued with addWork, such as the delayed exits
            // above, runs from here.
            MainWorkerQueue.work();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
    }


    /**
     * Called before any window is built, because FlatLightLaf.install() sets the Swing look and
     * feel that later components use. If the font cannot be registered, this prints a line and
     * goes on.
     */
    private static HotfixDialogTheme loadTheme() throws FontFormatException, IOException {
        HotfixDialogTheme theme = new HotfixDialogTheme();
        Font font;
        try (InputStream is = App.class.getResourceAsStream("/com/dorviza/webcenter/hotfixui/font/Roboto-Regular.ttf")) {
            font = Font.createFont(Font.TRUETYPE_FONT, is);
        }
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        if (!ge.registerFont(font)) {
            System.out.println("Unable to register font");
        }
        // Font.createFont returns a 1-point font, so a 13-point plain version is derived for the
        // theme.
        font = font.deriveFont(Font.PLAIN, 13f);
        theme.font = font;
        FlatLightLaf.install();
        return theme;
    }

}
