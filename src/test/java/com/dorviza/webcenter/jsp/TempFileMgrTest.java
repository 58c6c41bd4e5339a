/*
 * Drives one TempFileMgr through file creation, deleteAllTempFiles and then session unbinding, in
 * that order, because each later assertion checks files made by the earlier steps.
 */
package com.dorviza.webcenter.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A session's temporary files: which go with deleteAllTempFiles, and all when the session ends. */
class TempFileMgrTest {

	/**
	 * JUnit creates a fresh directory for each test and removes it afterwards, so the "session1"
	 * folder under it does not outlive the run.
	 */
	@TempDir
	Path root;

	@Test
	void managedFilesGoFirstAndTheSessionFolderWhenTheSessionEnds() throws Exception {
		TempFileMgr mgr = new TempFileMgr(root.resolve("session1").toString());
		File managed = mgr.createTempFile("DOC", "pdf", true);
		// The last argument decides whether deleteAllTempFiles removes the file later: true for
		// the managed file, false for the kept one.
		File kept = mgr.createTempFile("IMP", "", false);
		assertTrue(managed.getName().startsWith("DOC") && managed.getName().endsWith(".pdf"));
		assertEquals(root.resolve("session1").toFile(), managed.getParentFile());
		// A name that already carries its extension maps straight to that name in the session
		// folder, with nothing added.
		assertEquals(new File(mgr.getTempFileDir(), "named.zip"), mgr.createTempFile("named.zip"));
		assertEquals("", TempFileMgr.validateExtension(null));

		mgr.deleteAllTempFiles();
		assertFalse(managed.exists());
		assertTrue(kept.exists());

		// This is the call the container makes when the session ends; the test passes null as the
		// binding event.
		mgr.valueUnbound(null);
		assertFalse(new File(mgr.getTempFileDir()).exists());
	}
}
