package com.dorviza.webcenter.filestore;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The folder on this machine where temporary work files are made; every other accessor takes its
 * temp folder from here.
 */
public class TempAccessor extends NTFSAccessor {

	private static final long serialVersionUID = 1L;

	public TempAccessor(JSONObject config) {
		super(null, null, config);
	}

	/**
	 * A new folder of its own below the temp folder, not yet made: the accessor asking for it
	 * makes it (its last path level) and may delete it when done.
	 */
	@Override
	File getTempDir() {
		baseDir.mkdirs();
		return new File(baseDir, UUID.randomUUID().toString());
	}

	@Override
	public TempAccessor createNewAccessorOfSameType(String config) {
		return (TempAccessor) AccessorType.TEMPORARY.getAccessor(config);
	}
}
