/*
 * Guards a JSON dependency file with an exclusive OS file lock so that read-modify-write cycles
 * from different processes don't interleave. Callers must call lock() before get() or set(), which
 * otherwise throw IllegalStateException, and call unlock() afterwards; unlock() on an unlocked
 * tracker does nothing.
 */
package com.dorviza.webcenter.hotfixui.install.dependencytracking;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONObject;

public class InstalledHotfixDependencyTracker {

	private File dependencyFile;
	private RandomAccessFile randomAccessFile;
	private FileLock lock;
	private FileChannel channel;
	private boolean locked;


	public InstalledHotfixDependencyTracker(File dependencyFile) {
		this.dependencyFile = dependencyFile;
	}

	public void lock() throws IOException {
		if (locked) {
			throw new IllegalStateException("Already locked");
		}
		randomAccessFile = new RandomAccessFile(dependencyFile, "rw");
		channel = randomAccessFile.getChannel();
		// Blocks until no other process holds a lock on the file; "rw" mode creates the file if it
		// doesn't exist, and each lock() opens the file and channel anew.
		lock = channel.lock();
		locked = true;
	}


	public void unlock() throws IOException {
		if (!locked) {
			return;
		}
		if (lock != null) {
			lock.release();
		}
		channel.close();
		locked = false;
	}

	public JSONObject get() throws IOException {
		if (!locked) {
			throw new IllegalStateException("Illegal State - dependency file not locked");
		}
		// the dependency file is a JSON file; an empty file counts as an empty object.
		randomAccessFile.seek(0);
		if (randomAccessFile.length() > 0) {
			// The int cast limits reads to files under 2 GB.
			byte[] fileContent = new byte[(int) randomAccessFile.length()];
			randomAccessFile.readFully(fileContent);
			String content = new String(fileContent, "UTF-8");
			return new JSONObject(content);
		} else {
			return new JSONObject();
		}

	}

	public void set(JSONObject content) throws IOException {
		if (!locked) {
			throw new IllegalStateException("Illegal State - dependency file not locked");
		}
		randomAccessFile.seek(0L);
		// Truncating first stops a shorter JSON text from leaving tail bytes of the old content
		// behind.
		randomAccessFile.setLength(0L);
		randomAccessFile.write(content.toString().getBytes("UTF-8"));
	}
}
