/*
 * Two tests run HotfixApplyUtility.applyInstruction on files laid out under a JUnit temporary
 * folder, with a FakeServerDiscovery pointing at the install folder. Each call moves files from a
 * source root to a target root and appends undo operations to the list it is given. The first test
 * replays that list to check that the moves can be reversed.
 */
package com.dorviza.webcenter.hotfixui.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.hotfixinstaller.instructions.Instruction;
import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixui.install.discovery.FakeServerDiscovery;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The backup, patch and undo moves that HotfixInstallMgr.applyInstall runs.
 */
class HotfixApplyUtilityTest {

    @TempDir
    Path dir;

    /**
     * Creates the parent folders first, since Files.writeString fails when they are missing, and
     * returns the written path.
     */
    private Path write(Path root, String location, String text) throws Exception {
        Path file = root.resolve(location);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    @Test
    void backupThenPatchPlacesFileAndUndoRestoresIt() throws Exception {
        Path install = dir.resolve("install");
        Path work = dir.resolve("work");
        Path backup = dir.resolve("backup");
        String location = "ApplicationServer/Jboss/lib/a.jar";
        Path target = write(install, location, "old");
        write(work, location, "new");
        Instruction instr = new Instruction("replace", location, "a.jar", null, "a.jar");
        FakeServerDiscovery discovery = new FakeServerDiscovery(install.toString(), new Hotfix("HF_1_x"));
        List<HotfixApplyUtility.UndoOperation> undo = new ArrayList<>();

        // The backup step runs first so the installed file is kept before the patch step writes
        // the new one into the install root.
        HotfixApplyUtility.applyInstruction("Backup", discovery, instr, install.toFile(), backup.toFile(), undo);
        HotfixApplyUtility.applyInstruction("Patch", discovery, instr, work.toFile(), install.toFile(), undo);

        assertEquals("new", Files.readString(target));
        assertEquals("old", Files.readString(backup.resolve(location)));
        assertEquals(2, undo.size());

        // Undo runs newest first: undoing the patch returns "new" to the work folder, then undoing
        // the backup returns "old" to the install folder and leaves nothing at the backup path.
        Collections.reverse(undo);
        for (HotfixApplyUtility.UndoOperation op : undo) {
            op.undo();
        }
        assertEquals("old", Files.readString(target));
        assertEquals("new", Files.readString(work.resolve(location)));
        assertFalse(Files.exists(backup.resolve(location)));
    }

    @Test
    void folderPatternMovesOnlyMatchingFiles() throws Exception {
        Path work = dir.resolve("work");
        Path install = dir.resolve("install");
        write(work, "ApplicationServer/lib/x.jar", "x");
        write(work, "ApplicationServer/lib/sub/y.jar", "y");
        write(work, "ApplicationServer/lib/z.txt", "z");
        // With a folder location, only files whose path under it matches the pattern move. x.jar
        // matches; sub/y.jar fails because [^/]* cannot cross a slash; z.txt lacks the .jar
        // ending.
        Instruction instr = new Instruction("replace", "ApplicationServer/lib/", "fix.zip/lib/", "[^/]*\\.jar", "lib");
        List<HotfixApplyUtility.UndoOperation> undo = new ArrayList<>();

        HotfixApplyUtility.applyInstruction("Patch", new FakeServerDiscovery(install.toString(), new Hotfix("HF_1_x")),
                instr, work.toFile(), install.toFile(), undo);

        assertTrue(Files.exists(install.resolve("ApplicationServer/lib/x.jar")));
        assertFalse(Files.exists(install.resolve("ApplicationServer/lib/sub/y.jar")));
        assertFalse(Files.exists(install.resolve("ApplicationServer/lib/z.txt")));
        assertEquals(1, undo.size());
    }
}
