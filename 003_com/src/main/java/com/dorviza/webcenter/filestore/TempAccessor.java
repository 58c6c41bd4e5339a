package com.dorviza.webcenter.filestore;

import java.io.File;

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

	@Override
	File getTempDir() {
		baseDir.mkdirs();
		return baseDir;
	}

	@Override
	public TempAccessor createNewAccessorOfSameType(String config) {
		return (TempAccessor) AccessorType.TEMPORARY.getAccessor(config);
	}
}
