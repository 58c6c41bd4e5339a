/*
 * Builds disk accessors over JUnit temp folders, each with a TempAccessor beside it. The first
 * test writes, sizes, reads and deletes a file through one accessor, and checks that a read-only
 * accessor on the same folder neither creates nor deletes anything. The second test checks that
 * only absolute paths under the store's own folder map to a location.
 */
package com.dorviza.webcenter.filestore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file written through a disk accessor under its pointer's location is read back byte for byte
 * and deleted; an accessor set read-only neither writes nor deletes.
 */
class NTFSAccessorTest {

	/**
	 * Minimal pointer for location-based calls: location and name both return the given string,
	 * and the asset type is null.
	 */
	private static IPointer pointer(String location) {
		return new IPointer() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getLocation() {
				return location;
			}

			@Override
			public String getName() {
				return location;
			}

			@Override
			public AssetType getAssetType() {
				return null;
			}
		};
	}

	@Test
	void writeReadDeleteRoundTripAndReadOnlyStoresNothing(@TempDir Path dir) throws Exception {
		TempAccessor temp = new TempAccessor(new JSONObject().put(NTFSAccessor.PATH, dir.resolve("tmp").toString()));
		JSONObject config = new JSONObject().put(NTFSAccessor.PATH, dir.resolve("store").toString());
		NTFSAccessor store = new NTFSAccessor(temp, config);
		// The accessor builds the location from an object id and a file name, and the pointer
		// simply hands that location back.
		IPointer stored = pointer(store.getLocation("00001_0000012345", "box.pdf"));
		byte[] data = "artwork".getBytes(StandardCharsets.UTF_8);

		// Closing the stream through try-with-resources finishes the write before size and read
		// look at the file.
		try (OutputStream out = store.open(stored)) {
			out.write(data);
		}
		assertEquals(data.length, store.size(stored));
		try (InputStream in = store.read(stored)) {
			assertArrayEquals(data, in.readAllBytes());
		}

		// The config is copied through its JSON text, so adding READONLY leaves the writable
		// store's config unchanged.
		NTFSAccessor readOnly = new NTFSAccessor(temp, new JSONObject(config.toString()).put(Accessor.READONLY, true));
		// A different object id gives a second location, so nothing already stored can make the
		// exists check pass.
		IPointer notStored = pointer(store.getLocation("00001_0000012346", "lid.pdf"));
		try (OutputStream out = readOnly.open(notStored)) {
			out.write(data);
		}
		// The read-only write is expected to succeed silently yet leave no file, and the following
		// delete is expected to leave the stored file in place.
		assertFalse(readOnly.exists(notStored));
		readOnly.delete(stored);
		assertTrue(store.exists(stored));

		store.delete(stored);
		// Once the file is really deleted, reading it is expected to throw rather than return an
		// empty stream.
		assertThrows(FileDoesNotExistException.class, () -> store.read(stored));
	}

	@Test
	void onlyAFileInsideTheStoreIsLinked(@TempDir Path dir) throws Exception {
		TempAccessor temp = new TempAccessor(new JSONObject().put(NTFSAccessor.PATH, dir.resolve("tmp").toString()));
		NTFSAccessor store = new NTFSAccessor(temp, new JSONObject().put(NTFSAccessor.PATH, dir.resolve("store").toString()));
		Path inside = Files.writeString(Files.createDirectories(dir.resolve("store")).resolve("box.pdf"), "artwork");
		// The folder "store2" starts with the same characters as "store", so a plain string-prefix
		// test would accept it; the assertion below expects no location for it.
		Path beside = Files.writeString(Files.createDirectories(dir.resolve("store2")).resolve("box.pdf"), "artwork");

		assertTrue(store.getLocationFromAbsoluteLocation(inside.toString()).isPresent());
		assertFalse(store.getLocationFromAbsoluteLocation(beside.toString()).isPresent());
	}
}
