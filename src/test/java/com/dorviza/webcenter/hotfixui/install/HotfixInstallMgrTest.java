/*
 * Each test loads the hotfix descriptor shipped as a resource beside App and plants an installed
 * file holding "old" under a temporary WebCenter folder. It may also write a tracking record, then
 * runs HotfixInstallMgr.install against a FakeServerDiscovery. The outcome field records which
 * fatal callback ended the install and its title. The tests then check the target file, the backup
 * folder and the tracking record.
 */
package com.dorviza.webcenter.hotfixui.install;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixui.App;
import com.dorviza.webcenter.hotfixui.install.discovery.FakeServerDiscovery;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Installs the shipped hotfix descriptor into a fake installation folder, as "apply -fake" does.
 */
class HotfixInstallMgrTest {

    /**
     * Path of the hotfixed file relative to the web application, used both to place the target and
     * as its key in the tracking record.
     */
    private static final String BINARY = "WEB-INF/classes/hotfix_level.properties";

    @TempDir
    Path dir;
    private Path target;
    private Path record;
    private Hotfix hotfix;
    private String outcome;

    @BeforeEach
    void setUp() throws Exception {
        try (InputStream in = App.class.getResourceAsStream("hotfixdescriptor.json")) {
            hotfix = Hotfix.fromJSON(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        Path web = dir.resolve("WebCenter/WebServer");
        target = web.resolve("tomcat/webapps/WebCenter_Inst/" + BINARY);
        Files.createDirectories(target.getParent());
        Files.writeString(target, "old");
        record = web.resolve("tomcat/bin/wcr_hotfixinstaller_tracking_data.json");
    }

    /**
     * Progress callbacks are ignored; only fatalError and fatalSuccess store their title, prefixed
     * with "error: " or "success: ", into outcome.
     */
    private void install() {
        new HotfixInstallMgr().install(new FakeServerDiscovery(dir.toString(), hotfix), hotfix,
                new IHotfixInstallProgressFeedback() {
                    public void declareStep(HotfixInstallationStep step) {}
                    public void completeStep(HotfixInstallationStep step) {}
                    public void startStep(HotfixInstallationStep step) {}
                    public void setMsg(HotfixInstallationStep step, String msg) {}
                    public void fatalError(String title, String msg) { outcome = "error: " + title; }
                    public void fatalSuccess(String title, String msg) { outcome = "success: " + title; }
                    public void checkCancelled() {}
                });
    }

    /**
     * Writes a tracking record that claims each given binary for hotfixId at the given build, all
     * under the single key "web 18.1 R-18.1-5" inside "files".
     */
    private void writeRecord(String hotfixId, int build, String... binaries) throws Exception {
        JSONObject files = new JSONObject();
        for (String binary : binaries) {
            files.put(binary, new JSONObject().put("hotfix", hotfixId).put("build", build));
        }
        Files.createDirectories(record.getParent());
        Files.writeString(record, new JSONObject().put("files", new JSONObject().put("web 18.1 R-18.1-5", files)).toString());
    }

    @Test
    void installPlacesFileKeepsBackupAndRecordsHotfix() throws Exception {
        install();

        assertEquals("success: Hotfix installed", outcome);
        assertEquals("hotfix.level=HF_1001_demo\n", Files.readString(target));
        // Files.walk must be closed, hence the try block; exactly one file under the backup folder
        // ends with the binary's path, and it keeps the old content.
        try (Stream<Path> backups = Files.walk(dir.resolve("WebCenter/WebServer/Hotfixes/Backup"))) {
            List<Path> kept = backups.filter(p -> p.endsWith(BINARY)).toList();
            assertEquals(1, kept.size());
            assertEquals("old", Files.readString(kept.get(0)));
        }
        JSONObject entry = new JSONObject(Files.readString(record))
                .getJSONObject("files").getJSONObject("web 18.1 R-18.1-5").getJSONObject(BINARY);
        assertEquals("HF_1001_demo", entry.getString("hotfix"));
        assertEquals(1, entry.getInt("build"));
    }

    @Test
    void laterBuildAlreadyInstalledLeavesFilesAlone() throws Exception {
        // A record of build 2 for the same binary stops the install without touching the file,
        // while a fresh install of this descriptor records build 1.
        writeRecord("HF_1002_later", 2, BINARY);

        install();

        assertEquals("success: Later hotfix already installed", outcome);
        assertEquals("old", Files.readString(target));
    }

    @Test
    void replacingAHotfixWithoutAllItsFilesIsRejected() throws Exception {
        // The older hotfix is recorded for a second file too; the install is refused and the
        // target keeps "old".
        writeRecord("HF_1000_older", 1, BINARY, "WEB-INF/lib/other.jar");

        install();

        assertEquals("error: Invalid hotfix", outcome);
        assertEquals("old", Files.readString(target));
    }
}
