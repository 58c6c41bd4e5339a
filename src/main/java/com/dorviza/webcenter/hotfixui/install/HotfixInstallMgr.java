/*
 * Installs the web-server or application-server part of a hotfix on the local machine and reports
 * progress through the feedback callbacks. install() stores its arguments in fields and then calls
 * the private steps in a fixed order: declare UI steps, filter instructions, run prechecks, open
 * and lock the tracking file, compare builds with recorded ones, start the file log, extract
 * files, stop the service, back up and patch with undo, save tracking data and the info file,
 * optionally rerun DB scripts, then clean up. Later steps read fields that earlier steps fill in,
 * such as installPath, ops, dependencyData, overwriteHotfixes, logLocation, workLocation and
 * backupLocation, so that order must be kept. Cancellation arrives as an exception from
 * feedback.checkCancelled() and is handled in install().
 */
package com.dorviza.webcenter.hotfixui.install;

import com.dorviza.webcenter.hotfixinstaller.instructions.Instruction;
import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixinstaller.list.HotfixDisplayUtils;
import com.dorviza.webcenter.hotfixui.install.dependencytracking.InstalledHotfixDependencyTracker;
import com.dorviza.webcenter.hotfixui.install.discovery.IServerDiscovery;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileLockInterruptionException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.json.JSONObject;

/**
 * Executes the installation of the hotfix.
 * <p>
 *
 */
public class HotfixInstallMgr {
    /**
     * Class logger with no appender of its own; its messages reach the per-install file through
     * the root-logger appender that configureLogging adds.
     */
    private static Logger log = Logger.getLogger(HotfixInstallMgr.class);
    private Hotfix hotfix;
    private IHotfixInstallProgressFeedback feedback;
    private IServerDiscovery serverDiscovery;
    /**
     * Stays null until prechecks find an installation; the "No WebCenter installation found" check
     * relies on that starting value.
     */
    private File installPath = null;
    private InstalledHotfixDependencyTracker dependencyTracker;
    /**
     * Loaded under the tracker lock and edited in place by compareVersionAgainstInstalledHotfixes;
     * it is written back only by applyDependencyTracking after a successful patch.
     */
    private JSONObject dependencyData = null;
    /**
     * The subset of hotfix.ops for the current part, in hotfix order; extraction and apply use
     * this list, not hotfix.ops.
     */
    private List<Instruction> ops;
    /**
     * Ids of already installed hotfixes whose recorded files this hotfix replaces; their info
     * files are deleted when tracking is applied.
     */
    private Set<String> overwriteHotfixes;
    /**
     * Log folder, which also holds the per-hotfix .txt info files; while it is null, the final
     * catch prints errors to the console instead of the log.
     */
    private File logLocation = null;
    /**
     * Unique temp folder holding the extracted files for this run; it is the source of the Patch
     * pass and is deleted during cleanup.
     */
    private File workLocation;
    /**
     * Hotfixes/Backup/<name of the work folder>, so each run's backup is kept apart from earlier
     * runs.
     */
    private File backupLocation;

    /**
     * The conditions here must match the ones install() uses to start steps, because the UI is
     * told up front which steps will run. The method ends by starting VERIFY, so prechecks run
     * under that step.
     */
    private void declareSteps() {
        feedback.declareStep(HotfixInstallationStep.VERIFY);
        feedback.declareStep(HotfixInstallationStep.PREPARE);
        // A currentInstallerPart other than "web" or "app" declares no shutdown step.
        if ("web".equals(hotfix.currentInstallerPart)) {
            feedback.declareStep(HotfixInstallationStep.SHUTDOWNWEBSERVER);
        }
        if ("app".equals(hotfix.currentInstallerPart)) {
            feedback.declareStep(HotfixInstallationStep.SHUTDOWNAPPSERVER);
            if (hotfix.extraSteps.contains("shutdowntextscraper")) {
                feedback.declareStep(HotfixInstallationStep.SHUTDOWNTEXTSCRAPER);
            }
        }
        feedback.declareStep(HotfixInstallationStep.INSTALL);
        if ("app".equals(hotfix.currentInstallerPart) && hotfix.extraSteps.contains("rundbscripts")) {
            feedback.declareStep(HotfixInstallationStep.RUNDB);
        }
        feedback.declareStep(HotfixInstallationStep.CLEANUP);
        feedback.startStep(HotfixInstallationStep.VERIFY);
    }

    /**
     * Each check reports fatalError and returns false on the first failure; checkCancelled between
     * checks lets the user abort before anything is touched.
     */
    private boolean installationPrechecks() {
        feedback.checkCancelled();
        // Determine installation location
        if (serverDiscovery.hasWebCenterInstallation()) {
            // installPath becomes the discovered location plus "WebCenter/"; every later path is
            // built from it.
            installPath = new File(serverDiscovery.getInstallLocation(), "WebCenter/");
        }
        feedback.checkCancelled();

        // Preflight!

        // 0. Is there a WebCenter installation ?
        if (installPath == null) {
            feedback.fatalError("No WebCenter installation found", "There doesn't seem to be a WebCenter installed on this server... Hotfix " +
                    "is not installed.");
            return false;
        }
        feedback.checkCancelled();

        // 1. Are we executing web server installer on app server?
        if ("web".equals(hotfix.currentInstallerPart) && !serverDiscovery.isWebServer()) {
            feedback.fatalError("Cannot find web server", "This installer needs to be run on the web server, but it seems to be run on the application server instead. Hotfix is not installed.");
            return false;
        }
        feedback.checkCancelled();

        // 2. Are we executing app server installer on web server?
        if ("app".equals(hotfix.currentInstallerPart) && !serverDiscovery.isAppServer()) {
            feedback.fatalError("Cannot find application server", "This installer needs to be run on the application server, but it seems to be run on the web server instead. Hotfix is not installed.");
            return false;
        }

        feedback.checkCancelled();

        // 3. Check wcr version match
        String version = serverDiscovery.getWebCenterVersion();
        // The server must report exactly this string: for example releasedVersion "12.1" and build
        // number 345 must match "12.1 build 345". This uses getReleaseBuildNumber(), while the
        // tracking key and the log text use the releasedBuild field.
        String hotfixAppliesToVersion = hotfix.releasedVersion + " build " + hotfix.getReleaseBuildNumber();
        // A null version from discovery is treated as a mismatch, and the message then shows
        // "null".
        if (version == null || !version.equals(hotfixAppliesToVersion)) {
            feedback.fatalError("Wrong WebCenter version", "Cannot install incompatible hotfix... Hotfix was " +
                    "created for WebCenter " + hotfixAppliesToVersion + " but server has version " + version + ". Hotfix is not installed.");
            return false;
        }

        feedback.checkCancelled();
        return true;
    }

    /**
     * Places the shared tracking JSON in the bin folder of the part's server and creates that
     * folder if needed. For any other part value the tracker is built with a null file. The method
     * always returns true.
     */
    private boolean initDependencyTracking() {
        File dependencyFile = null;
        String dependencyFileName = "wcr_hotfixinstaller_tracking_data.json";
        if ("web".equals(hotfix.currentInstallerPart)) {
            dependencyFile = new File(installPath, "WebServer/tomcat/bin/");
            dependencyFile.mkdirs();
            dependencyFile = new File(dependencyFile, dependencyFileName);
        }
        if ("app".equals(hotfix.currentInstallerPart)) {
            dependencyFile = new File(installPath, "ApplicationServer/Jboss/bin/");
            dependencyFile.mkdirs();
            dependencyFile = new File(dependencyFile, dependencyFileName);
        }
        dependencyTracker = new InstalledHotfixDependencyTracker(dependencyFile);
        feedback.checkCancelled();
        return true;
    }

    /**
     * Only one of the two flags can be true, so each instruction is added at most once and hotfix
     * order is kept.
     */
    private void filterInstallOps() {
        boolean installWebServer = "web".equals(hotfix.currentInstallerPart);
        boolean installAppServer = "app".equals(hotfix.currentInstallerPart);
        ops = new ArrayList<>();
        for (Instruction instr : hotfix.ops) {
            if (installWebServer && InstructionUtil.isWebServerInstruction(instr)) {
                ops.add(instr);
            }
            if (installAppServer && InstructionUtil.isAppServerInstruction(instr)) {
                ops.add(instr);
            }
        }
    }

    /**
     * The tracking data is laid out as files, then "<part> <releasedVersion> <releasedBuild>",
     * then binary, then {build, hotfix}. The method rejects the hotfix if any of its binaries is
     * recorded with a higher build. It also rejects it if a hotfix it would overwrite recorded
     * files that this hotfix does not ship. Otherwise it records its own build and id for each
     * binary. Changes stay in memory until applyDependencyTracking.
     */
    private boolean compareVersionAgainstInstalledHotfixes() throws IOException {
        feedback.checkCancelled();
        // Load dependency tracking metadata
        dependencyData = dependencyTracker.get();

        // Verify what hotfixes should be overwritten according to the current install instructions
        List<String> serverBinaries = new ArrayList<>();
        for (Instruction op : ops) {
            serverBinaries.add(op.binary);
        }
        JSONObject filesObj = dependencyData.optJSONObject("files");
        if (filesObj == null) {
            filesObj = new JSONObject();
            dependencyData.put("files", filesObj);
        }
        // The key separates tracking per part and per WebCenter release, for example "app 12.1
        // 345".
        String versionKey = hotfix.currentInstallerPart + " " + hotfix.releasedVersion + 
          " " + hotfix.releasedBuild;
        JSONObject versionFilesObj = filesObj.optJSONObject(versionKey);
        if (versionFilesObj == null) {
            versionFilesObj = new JSONObject();
            filesObj.put(versionKey, versionFilesObj);
        }
        // A non-numeric hotfixBuild throws NumberFormatException here, which ends in install()'s
        // generic catch.
        int myCBuild = Integer.parseInt(hotfix.hotfixBuild);
        overwriteHotfixes = new HashSet<>();
        for (String binary : serverBinaries) {
            JSONObject binaryDetails = versionFilesObj.optJSONObject(binary);
            if (binaryDetails != null) {
                // compare hotfix build
                int installedBuild = binaryDetails.getInt("build");
                String installedHotfix = binaryDetails.getString("hotfix");
                // Only a strictly higher recorded build stops the install: installed 7 with this
                // build 5 ends with fatalSuccess, while 7 against 7 goes on and treats the
                // installed hotfix as overwritten.
                if (myCBuild < installedBuild) {
                    // fatal! later hotfix already installed
                    feedback.fatalSuccess("Later hotfix already installed", "A later hotfix (HF" + HotfixDisplayUtils.toShortId(installedHotfix) + ", build " + installedBuild + 
                            ") which includes files from this hotfix is already installed. Hotfix installation not necessary.");
                    return false;
                }
                // When the same hotfix is reinstalled, its own id lands here; its info file is
                // then deleted and rewritten by applyDependencyTracking.
                overwriteHotfixes.add(installedHotfix);
            }
        }
        // Example: installed hotfix A recorded a.jar and b.jar, and this hotfix ships only a.jar;
        // A is in overwriteHotfixes and b.jar is missing from serverBinaries, so the install is
        // refused.
        for (String hotfixedFile : versionFilesObj.keySet()) {
            JSONObject binaryDetails = versionFilesObj.getJSONObject(hotfixedFile);
            String installedHotfix = binaryDetails.getString("hotfix");
            if (overwriteHotfixes.contains(installedHotfix) && !serverBinaries.contains(hotfixedFile)) {
                // fatal! hotfix is not a true cumulative superset of other hotfixes
                feedback.fatalError("Invalid hotfix", "This hotfix seems to be a cumulative hotfix, but does not correctly include previous hotfixes... " +
                        "Hotfix could not be installed.");
                return false;
            }
        }

        // Update metadata so that contained server files are recorded as being updated by this hotfix
        for (String binary : serverBinaries) {
            // Creates or overwrites each entry, so the recorded build and owner become this hotfix
            // even if the file was recorded under another hotfix.
            JSONObject binaryDetails = versionFilesObj.optJSONObject(binary);
            if (binaryDetails == null) {
                binaryDetails = new JSONObject();
                versionFilesObj.put(binary, binaryDetails);
            }
            binaryDetails.put("build", myCBuild);
            binaryDetails.put("hotfix", hotfix.id);
        }

        feedback.checkCancelled();
        return true;
    }

    /**
     * Sets the root level to INFO and adds an appending FileAppender for a new file named
     * hotfixinstallation_<timestamp>_HF<short id>.log in the server's log folder. The timestamp
     * keeps repeated runs in separate files. An IOException from the appender is reported as
     * fatalError and returns false.
     */
    private boolean configureLogging() {
        feedback.checkCancelled();
        
        // Output to file per hotfix
        Logger.getRootLogger().setLevel(Level.INFO);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String logFileName = "hotfixinstallation_" + dateFormat.format(new Date()) + "_HF" + HotfixDisplayUtils.toShortId(hotfix.id) + ".log";
        // Each line holds the date, the level padded to five characters and the message.
        Layout pattern = new PatternLayout("%d %-5p %m%n");
        logLocation = null;
        if ("web".equals(hotfix.currentInstallerPart)) {
            logLocation = new File(installPath, "WebServer/tomcat/logs/");
            logLocation.mkdirs();
            File logFile = new File(logLocation, logFileName);
            try {
                Logger.getRootLogger().addAppender(new FileAppender(pattern, logFile.toString(), true));
            } catch (IOException e) {
                e.printStackTrace();
                feedback.fatalError("Unknown error occurred", "Could not initialize logging: " + e.getMessage() + ". Hotfix is not installed.");
                return false;
            }
        }
        if ("app".equals(hotfix.currentInstallerPart)) {
            logLocation = new File(installPath, "ApplicationServer/Jboss/server/default/log/");
            logLocation.mkdirs();
            File logFile = new File(logLocation, logFileName);
            try {
                Logger.getRootLogger().addAppender(new FileAppender(pattern, logFile.toString(), true));
            } catch (IOException e) {
                e.printStackTrace();
                feedback.fatalError("Unknown error occurred", "Could not initialize logging: " + e.getMessage() + ". Hotfix is not installed.");
                return false;
            }
        }

        feedback.checkCancelled();
        return true;
    }

    /** Write some informational stuff to the log. */
    private void logInstallStart() {
        feedback.checkCancelled();
        
        // The label names a specific part only for hotfixes that have more than one installer
        // part.
        String part = "Hotfix";
        if (hotfix.installerParts.size() > 1) {
            if ("web".equals(hotfix.currentInstallerPart)) {
                part = "Web server part of hotfix";
            }
            if ("app".equals(hotfix.currentInstallerPart)) {
                part = "App server part of hotfix";
            }
        }

        log.info("[INSTALL] ###");
        log.info("[INSTALL] ### " + part + " " + hotfix.id + 
          " (version c" + hotfix.hotfixBuild + 
          ") for WebCenter " + hotfix.releasedVersion + " " + hotfix.releasedBuild);
        log.info("[INSTALL] ### (description: " + hotfix.summary + ")");

        log.info("[INSTALL] ### ");
        log.info("[INSTALL]");
        log.info("[INSTALL] Prechecks ok... This hotfix can be installed on this server.");
        
        feedback.checkCancelled();
    }

    /**
     * Must run only after applyInstall succeeds and while the tracker lock is held, so the saved
     * data matches the files on disk. It persists the JSON, deletes the info files of overwritten
     * hotfixes from logLocation, then writes <id>.txt in UTF-8 with CRLF line endings.
     */
    private void applyDependencyTracking() throws IOException {
        log.info("[INSTALL] Updating hotfix dependency tracking file...");
        dependencyTracker.set(dependencyData);

        // Update list of currently active hotfixes:
        // * Remove overwritten hotfixes from logs
        for (String overwrittenHotfix : overwriteHotfixes) {
            File infoFile = new File(logLocation, overwrittenHotfix + ".txt");
            log.info("[INSTALL] Update active hotfixes... Deleting " + infoFile.toString() + " as hotfix was overwritten");
            // A missing info file is skipped silently, and delete()'s boolean result is ignored.
            if (infoFile.exists()) {
                infoFile.delete();
            }
        }
        // * Add new hotfix
        File infoFile = new File(logLocation, hotfix.id + ".txt");
        log.info("[INSTALL] Update active hotfixes... Adding " + infoFile.toString());

        // The try-with-resources closes the writer, which flushes the buffered stream, even if a
        // write throws.
        try (Writer w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(infoFile)), "UTF-8")) {
            w.write("\r\n");
            w.write("Hotfix " + hotfix.id + " for WebCenter " + hotfix.releasedVersion + " " + hotfix.releasedBuild +
                    " (version c" + hotfix.hotfixBuild + ")\r\n");
            w.write("\r\n");
            w.write("Description:\r\n");
            // Each LF in the description becomes CRLF plus two spaces, so every description line
            // stays indented under the heading.
            w.write("  " + hotfix.about.replace("\n", "\r\n  "));
            w.write("\r\n");
            if (hotfix.installerParts.size() > 1) {
                w.write("\r\n");
                w.write("  NOTE: This hotfix consists of two parts. One part needs to be installed on the web server and one part on the application server.\r\n");
            }
            w.write("\r\n");
            w.write("Installed:\r\n");
            w.write("  On " + ("web".equals(hotfix.currentInstallerPart) ? "Web Server" : "Application Server") + " at " + (new Date().toString()) + ".\r\n");
            w.write("\r\n");
            w.write("Includes:\r\n");
            w.write("  - ");   
            w.write("HF" + HotfixDisplayUtils.toShortId(hotfix.id) + " - " + hotfix.summary);
            w.write("\r\n");
            for (String hotfixId : hotfix.includes) {
                w.write("  - ");
                // A hotfix id missing from includeNames is written with the text "null" as its
                // name.
                w.write("HF" + HotfixDisplayUtils.toShortId(hotfixId) + " - " + hotfix.includeNames.get(hotfixId));
                w.write("\r\n");
            }
            w.write("\r\n");
            w.write("Affected files:\r\n");
            // Lists the binaries of all parts from hotfix.ops, not only the filtered ops of this
            // part.
            for (Instruction op : hotfix.ops) {
                w.write("  - ");
                w.write(op.binary);
                w.write("\r\n");
            }
            w.write("\r\n");
        }
    }

    /** Copy all files necessary for the install from the installer resources to disk in the appropriate
     * location so we can further process them. */
    private void doUnzipNecessaryFiles() throws IOException {
        feedback.checkCancelled();
        // Files are extracted under <installPath>/WebServer or ApplicationServer/Hotfixes/Temp.
        // backupLocation is first set to the sibling Hotfixes/Backup and then narrowed below to
        // the work folder's name.
        File tempLocation = new File(installPath, ("web".equals(hotfix.currentInstallerPart) ? "WebServer" : "ApplicationServer") + "/Hotfixes/Temp");
        tempLocation.mkdirs();
        backupLocation = new File(tempLocation.getParentFile(), "Backup");
        // createTempDirectory creates a new folder named HF<short id>_ plus a random suffix, so
        // concurrent or repeated runs never share a work folder; the mkdirs after it finds the
        // folder already there.
        Path hfworkdirPath = Files.createTempDirectory(tempLocation.toPath(), "HF" + HotfixDisplayUtils.toShortId(hotfix.id) + "_");
        workLocation = hfworkdirPath.toFile();
        workLocation.mkdirs();
        backupLocation = new File(backupLocation, workLocation.getName());
        
        feedback.checkCancelled();

        for (Instruction instr : ops){
            feedback.checkCancelled();
            // A source ending in "/" is a folder in the installer resources; its entries matching
            // instr.pattern are copied into every target location, because locationToFile can
            // return several locations.
            if (instr.hotfixsource.endsWith("/")) {
                // instruction folder
                String[] locationToFile = InstructionUtil.locationToFile(serverDiscovery, instr.location);
                for (String location : locationToFile) {
                    File instructionFolder = new File(workLocation, location);
                    instructionFolder.mkdirs();
                    HotfixExtractUtility.extractFolderWithPattern(
                            instr.hotfixsource, instr.pattern, instructionFolder, feedback);
                }
            } else {
                // instruction file
                String[] locationToFile = InstructionUtil.locationToFile(serverDiscovery, instr.location);
                for (String location : locationToFile) {
                    // The target folder is the location minus its last segment: "lib/sub/x.jar"
                    // gives lib/sub, and "x.jar" with no slash gives workLocation itself.
                    int locationLastIndexOf = location.lastIndexOf('/');
                    File instructionFolder = (locationLastIndexOf >= 0) ? new File(workLocation, location.substring(0, locationLastIndexOf)) : workLocation;              
                    instructionFolder.mkdirs();
                    // Sources such as "a.zip/dir/x.jar", with a zip first segment followed by a
                    // path, name one entry inside an archive and are extracted through the folder
                    // extractor.
                    if (instr.hotfixsource.matches("^[^/]*.zip/.*$")) {
                        // The leading "/" makes the index one past the slash in the original
                        // string: for "a.zip/dir/x.jar" the index is 10, so fileName is "x.jar"
                        // and path is "a.zip/dir/" with its slash; quoting the name keeps it from
                        // acting as a regex.
                        int lastIndexOf = (("/" + instr.hotfixsource).lastIndexOf('/'));
                        String fileName = ("/" + instr.hotfixsource).substring(lastIndexOf + 1);
                        String path = instr.hotfixsource.substring(0, lastIndexOf);
                        HotfixExtractUtility.extractFolderWithPattern(
                                path, Pattern.quote(fileName), instructionFolder, feedback);
                    } else {
                        // For a plain source the same trick yields its last segment, and a source
                        // without a slash is used whole: "x.jar" gives index 0 and name "x.jar".
                        int lastIndexOf = (("/" + instr.hotfixsource).lastIndexOf('/'));
                        String fileName = ("/" + instr.hotfixsource).substring(lastIndexOf + 1);
                        HotfixExtractUtility.extractFile(
                                instr.hotfixsource,
                                new File(instructionFolder, fileName),
                                feedback);
                    }
                }
            }
        }
    }

    /** Returns false if applying failed and the previous operations were undone. */
    private boolean applyInstall() throws IOException {
        // Every target is backed up first, with the Backup action on installPath and
        // backupLocation, before any Patch action copies from workLocation into installPath. This
        // means no file is changed until all backups are in place. Both passes add to
        // undoOperations, which is replayed only when an exception occurs.
        List<HotfixApplyUtility.UndoOperation> undoOperations = new ArrayList<>();
        try {
            for(Instruction instr : ops){
                feedback.checkCancelled();
                HotfixApplyUtility.applyInstruction("Backup", serverDiscovery, instr, installPath, backupLocation, undoOperations);
            }
            for(Instruction instr : ops){    
                feedback.checkCancelled();
                HotfixApplyUtility.applyInstruction("Patch", serverDiscovery, instr, workLocation, installPath, undoOperations);
            }
            return true;
        } catch(Exception e) {
            log.error("An exception occurred while trying to apply the hotfix, will try to undo previous operation...", e);
            // Undo runs newest first, so patches are reverted before the backups they depend on;
            // an undo that throws is logged and the rest still run.
            Collections.reverse(undoOperations);
            for (HotfixApplyUtility.UndoOperation undoOperation : undoOperations) {
                try {
                    undoOperation.undo();
                } catch (Exception undoError) {
                    log.error("Oh!? An error occurred during undo...", undoError);
                }
            }
            log.info("[INSTALL] Undo completed");
            feedback.fatalError(
                    "Unknown error occurred", "Error: " + e.getMessage() + ". Hotfix is not installed.");
            return false;
        }
    }

    /**
     * Deletes depth first; a symbolic link is neither followed nor removed, so a folder holding
     * one stays behind because File.delete fails on non-empty folders without throwing.
     */
    private void deleteDir(File f) {
        File[] contents = f.listFiles();
        if (contents != null) {
            for (File file : contents) {
                if (Files.isSymbolicLink(file.toPath())) {
                    // Don't delete what's behind symbolic link.
                } else {
                    deleteDir(file);
                }
            }
        }
        f.delete();
    }

    /** Removes the file copies extracted previously because they were used during hotfix install. */
    private void cleanupTempDirectory() {
        // Removes only this run's work folder, then tries the Temp folder, which is removed only
        // when empty, for example when no other run's folder remains; the Backup folder is kept. A
        // null workLocation throws inside the try and is just logged.
        try {
            // Delete temp folder...
            System.out.println("[INSTALL] Deleting temp folder: " + workLocation);
            deleteDir(workLocation);
            workLocation.getParentFile().delete();
        } catch (Exception e) {
            // If cleanup fails, just log...
            log.error("An unknown error occurred during cleanup of temp files", e);
        }
    }

    /**
     * Executes the installation of the hotfix.
     *
     * @param hotfix hotfix data
     * @param feedback encapsulates the UI callbacks
     */
    public void install(IServerDiscovery serverDiscovery, Hotfix hotfix, IHotfixInstallProgressFeedback feedback) {
        // These fields must be set before any helper runs, since every helper reads them.
        this.serverDiscovery = serverDiscovery;
        this.hotfix = hotfix;
        this.feedback = feedback;
        try {
            declareSteps();
            filterInstallOps();

            // Prechecks and tracking setup run before the lock is taken, so a failure here needs
            // no unlock.
            if (!installationPrechecks()) {
                return;
            }
            if (!initDependencyTracking()) {
                return;
            }
            try {
                // The message shown to the user says this call may wait for another installer;
                // waiting ends in FileLockInterruptionException if the thread is interrupted,
                // which is handled as a cancel.
                feedback.setMsg(HotfixInstallationStep.VERIFY, "Waiting for other hotfix installer to finish.");
                // Holding the lock from here to the finally block makes the
                // read-compare-install-write of tracking data one unit against other installers
                // using the same file.
                dependencyTracker.lock();
                feedback.setMsg(HotfixInstallationStep.VERIFY, "");
                // When false, a fatalSuccess or fatalError has already been shown, so the method
                // simply returns, and finally still unlocks.
                if (!compareVersionAgainstInstalledHotfixes()) {
                    return;
                }
                if (!configureLogging()) {
                    return;
                }
                feedback.completeStep(HotfixInstallationStep.VERIFY);
                feedback.startStep(HotfixInstallationStep.PREPARE);
                logInstallStart();

                // Prepare for installation
                log.info("[INSTALL] Preparating for installation... (extracting files to temporary location)");
                feedback.setMsg(HotfixInstallationStep.PREPARE, "Can take multiple minutes...");
                doUnzipNecessaryFiles();
                feedback.setMsg(HotfixInstallationStep.PREPARE, "");
                log.info("[INSTALL] Preparations completed...");
                feedback.completeStep(HotfixInstallationStep.PREPARE);

                if ("web".equals(hotfix.currentInstallerPart)) {
                    feedback.startStep(HotfixInstallationStep.SHUTDOWNWEBSERVER);
                    serverDiscovery.shutdownWebServer();
                    feedback.completeStep(HotfixInstallationStep.SHUTDOWNWEBSERVER);
                }
                if ("app".equals(hotfix.currentInstallerPart)) {
                    feedback.startStep(HotfixInstallationStep.SHUTDOWNAPPSERVER);
                    serverDiscovery.shutdownAppServer();
                    // A fixed five-second pause after the app server shutdown call, before files
                    // are touched.
                    Thread.sleep(5000);
                    feedback.completeStep(HotfixInstallationStep.SHUTDOWNAPPSERVER);
                    if (hotfix.extraSteps.contains("shutdowntextscraper")) {
                        feedback.startStep(HotfixInstallationStep.SHUTDOWNTEXTSCRAPER);
                        serverDiscovery.waitForTextScraper();
                        feedback.completeStep(HotfixInstallationStep.SHUTDOWNTEXTSCRAPER);
                    }
                }
                log.info("[INSTALL] Ready... Next, do actual install!");

                // Actual installation (this section cannot be easily cancelled as it time critical)
                feedback.startStep(HotfixInstallationStep.INSTALL);
                // On failure, applied changes have already been undone and reported, and the
                // tracking data was never written, so the recorded state stays as before.
                if (!applyInstall()) {
                    cleanupTempDirectory();
                    return;
                }
                // Tracking is saved only after every patch succeeded, so recorded builds never run
                // ahead of the files.
                applyDependencyTracking();
                feedback.completeStep(HotfixInstallationStep.INSTALL);

                // Do databases scripts (optional)
                if ("app".equals(hotfix.currentInstallerPart) && hotfix.extraSteps.contains("rundbscripts")) {
                    feedback.startStep(HotfixInstallationStep.RUNDB);
                    // Run those scripts!
                    log.info("[INSTALL] Start rerunning database scripts...");
                    // A failure here leaves the hotfix installed and recorded; only the DB step is
                    // reported as failed, and temp files are still removed.
                    if (!serverDiscovery.rerunDbScripts()) {
                        log.info("[INSTALL] Rerunning database scripts failed? No \"COMPLETED SUCCESSFULLY!\" found.");
                        feedback.fatalError("Database scripts failed to run", "Hotfix is installed, but database scripts did not complete successfully. Try running them manually from ...\\WebCenter\\ServerTools\\update_db.bat.");
                        cleanupTempDirectory();
                        return;
                    }
                    log.info("[INSTALL] Rerunning database scripts completed");
                    feedback.completeStep(HotfixInstallationStep.RUNDB);
                }

                // Done. Cleanup temporary files.
                feedback.startStep(HotfixInstallationStep.CLEANUP);
                // cleanupTempDirectory catches its own errors, so this catch mostly covers the
                // sleep; an interrupt during it is logged, not treated as a cancel.
                try {
                    cleanupTempDirectory();
                    if (serverDiscovery.isFake()) {
                        Thread.sleep(1000); // allow little more time to see it... :-)
                    }
                } catch (Exception e) {
                    // If cleanup fails, just log...
                    log.error("An unknown error occurred during cleanup of temp files", e);
                }
                feedback.completeStep(HotfixInstallationStep.CLEANUP);
                // Done :-)

                if (hotfix.installerParts.size() == 2) {
                    if ("web".equals(hotfix.currentInstallerPart)) {
                        feedback.fatalSuccess("Web server part of Hotfix installed", "Note: This installer needs to be run on the Application server as well for the hotfix to be functional.");
                    } else if ("app".equals(hotfix.currentInstallerPart)) {
                        feedback.fatalSuccess("Application server part of Hotfix installed", "Note: This installer needs to be run on the Web server as well for the hotfix to be functional.");
                    }
                } else {
                    feedback.fatalSuccess("Hotfix installed", null);
                }
            } finally {
                // Runs on every path once the lock is taken, including early returns and
                // exceptions, before the outer catches run.
                dependencyTracker.unlock();
            }
        } catch (FileLockInterruptionException | InterruptedException | OperationCancelledThrowable e) {
            // Covers user cancels from checkCancelled, an interrupted lock wait and an interrupted
            // sleep; no undo runs here, and temp cleanup swallows errors such as a not yet created
            // work folder.
            log.info("[INSTALL] Installation cancelled by user! Stopping...");
            feedback.fatalError("Installation Canceled", null);
            cleanupTempDirectory();
        } catch (Exception e) {
            // While logLocation is null the file appender was not set up, so the stack trace goes
            // to the console instead.
            if (logLocation == null) {
                // logging not initialized, so output on console instead.
                e.printStackTrace();
            } else {
                log.error("An unknown error occurred", e);
            }
            feedback.fatalError("Unknown error occurred", "Error: " + e.getMessage() + ". Hotfix is not installed.");
            // Skips cleanup when extraction never created a work folder.
            if (workLocation != null) {
                cleanupTempDirectory();
            }
        }
    }

}
