/*
 * Moves files and folders between a source tree and a target tree as one install instruction
 * directs, and records an undo step for each move that actually happens. applyInstruction picks
 * one of three forms. A location ending in "/" with no pattern moves whole resolved folders. A
 * location ending in "/" with a pattern walks each resolved folder and moves each file whose
 * relative path matches. Any other location is split into a folder path and a file name. Locations
 * are resolved through InstructionUtil.locationToFile with the server discovery. The caller owns
 * undoOperations, which grows in the order the moves happen.
 */
package com.dorviza.webcenter.hotfixui.install;

import com.dorviza.webcenter.hotfixinstaller.instructions.Instruction;
import com.dorviza.webcenter.hotfixui.install.discovery.IServerDiscovery;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class HotfixApplyUtility {
	private static Logger log = Logger.getLogger(HotfixApplyUtility.class);

	/**
	 * Callback that reverses one recorded move by moving the file or folder back.
	 */
	public static interface UndoOperation {
		public void undo() throws IOException;
	}

	/**
	 * Does nothing and records no undo when the source is absent. Files.move without options
	 * throws if the destination already exists, and then no undo is added.
	 */
	private static void move(String mode, String what, final Path source, final Path destination,
			final List<UndoOperation> undoOperations) throws IOException {
		if (source.toFile().exists()) {
			log.info("[INSTALL] (" + mode + ") Moving " + what + " " + source + " to " + destination);
			Files.move(source, destination);
			// The undo is added only after Files.move returns, so the list holds only moves that
			// succeeded; the undo itself skips a destination that has since vanished.
			undoOperations.add(() -> {
				log.info("[INSTALL] (Undo) Moving " + what + " " + destination + " to " + source);
				if (destination.toFile().exists()) {
					Files.move(destination, source);
				}
			});
		}
	}

	public static void applyInstruction(String mode, IServerDiscovery serverDiscovery, Instruction instr,
			File sourceLocation, final File targetLocation, final List<UndoOperation> undoOperations) throws IOException {
		if (instr.location.endsWith("/")) { // folder instruction
			if (instr.pattern == null) {
				String[] locationToFile = InstructionUtil.locationToFile(serverDiscovery, instr.location);
				// An empty resolution is only logged; the loop below then does nothing.
				if (locationToFile.length == 0) {
					log.info("[INSTALL] (" + mode + ") SKIPPING " + instr.location + " as it does not seem to exist.");
				}
				for (String aLocation : locationToFile) {
					// create targetLocation folder as the Files.move(...) seems to fail is the
					// targetLocation doesn't exist.
					new File(targetLocation, aLocation).getParentFile().mkdirs();
					// ok now move the folder
					Path source = new File(sourceLocation, aLocation).toPath();
					Path destination = new File(targetLocation, aLocation).toPath();
					move(mode, "folder", source, destination, undoOperations);
				}
			} else {
				String[] locationToFile = InstructionUtil.locationToFile(serverDiscovery, instr.location);
				if (locationToFile.length == 0) {
					log.info("[INSTALL] (" + mode + ") SKIPPING " + instr.location + " as it does not seem to exist.");
				}
				// Compiled once per instruction; matches() requires the whole relative path to
				// match, not a substring.
				final Pattern patternObj = Pattern.compile(instr.pattern);
				for (final String aLocation : locationToFile) {
					Path source = new File(sourceLocation, aLocation).toPath();
					final Path target = new File(targetLocation, aLocation).toPath();
					log.info("[INSTALL] Browsing path " + source + " (pattern: " + instr.pattern + ")");
					Files.walkFileTree(source, new FileVisitor<Path>() {

						@Override
						public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
								throws IOException {
							return FileVisitResult.CONTINUE;
						}

						@Override
						public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
							// Rebases the file onto the target, e.g. source /s/a and file
							// /s/a/x/y.jar give x/y.jar, hence target/x/y.jar.
							Path targetPath = target.resolve(source.relativize(file));
							// create targetLocation folder as the Files.move(...) seems to fail is the
							// targetLocation doesn't exist.
							targetPath.toFile().getParentFile().mkdirs();
							// Backslashes become "/" so that patterns written with forward slashes
							// also match Windows paths.
							String pathName = source.relativize(file).toString().replace("\\", "/");
							if (!patternObj.matcher(pathName).matches()) {
								return FileVisitResult.CONTINUE;
							}
							move(mode, "file", file, targetPath, undoOperations);
							return FileVisitResult.CONTINUE;
						}

						@Override
						public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
							return FileVisitResult.CONTINUE;
						}

						@Override
						public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
							return FileVisitResult.CONTINUE;
						}
					});
					log.info("[INSTALL] Done browsing path " + source);
				}
			}
		} else { // file instruction
			// The leading "/" handles locations without a slash. For "a/b/c.jar" the index is 4,
			// so fileName is "c.jar" and path is "a/b"; for "c.jar" the index is 0 and path is "".
			int lastIndexOf = ("/" + instr.location).lastIndexOf('/');
			String fileName = ("/" + instr.location).substring(lastIndexOf + 1);
			String path = instr.location.substring(0, lastIndexOf);
			String[] locationToFile = InstructionUtil.locationToFile(serverDiscovery, path);
			if (locationToFile.length == 0) {
				log.info("[INSTALL] (" + mode + ") SKIPPING " + path + " as it does not seem to exist.");
			}
			for (String aLocation : locationToFile) {
				// create targetLocation folder as the Files.move(...) seems to fail is the
				// targetLocation doesn't exist.
				new File(targetLocation, aLocation).mkdirs();
				// ok now move the file
				Path source = new File(new File(sourceLocation, aLocation), fileName).toPath();
				Path destination = new File(new File(targetLocation, aLocation), fileName).toPath();
				move(mode, "file", source, destination, undoOperations);
			}
		}
	}
}
