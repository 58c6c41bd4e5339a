/*
 * One test drives InstalledHotfixDependencyTracker through lock, get, set and unlock on a
 * temporary file, with a second tracker opened on the same file.
 */
package com.dorviza.webcenter.hotfixui.install.dependencytracking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstalledHotfixDependencyTrackerTest {

    @TempDir
    Path dir;

    @Test
    void recordIsReadAndRewrittenOnlyUnderTheLock() throws Exception {
        File file = dir.resolve("tracking.json").toFile();
        InstalledHotfixDependencyTracker tracker = new InstalledHotfixDependencyTracker(file);
        assertThrows(IllegalStateException.class, tracker::get);

        tracker.lock();
        // Once locked, an empty file reads as a JSON object with no keys.
        assertEquals(0, tracker.get().length());
        InstalledHotfixDependencyTracker other = new InstalledHotfixDependencyTracker(file);
        // This JVM already holds a lock on the file, so the second attempt throws
        // OverlappingFileLockException instead of waiting.
        assertThrows(OverlappingFileLockException.class, other::lock);
        // A long value followed by a shorter one checks that a rewrite leaves no trailing bytes of
        // the earlier content behind the shorter JSON.
        tracker.set(new JSONObject().put("files", "a much longer value than the next one"));
        tracker.set(new JSONObject().put("files", "short"));
        tracker.unlock();
        assertThrows(IllegalStateException.class, () -> tracker.set(new JSONObject()));

        other.lock();
        assertEquals("short", other.get().getString("files"));
        other.unlock();
    }
}
