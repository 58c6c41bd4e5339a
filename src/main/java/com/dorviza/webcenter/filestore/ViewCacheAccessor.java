package com.dorviza.webcenter.filestore;

import java.io.File;
import org.json.JSONObject;

/**
 * The folder on this machine where view files of accessors that cannot serve them in place are
 * pulled to, with the maximum size in GB the cache may take.
 */
public class ViewCacheAccessor extends NTFSAccessor {

	private static final long serialVersionUID = 1L;

	static final String MAX_CACHE_SIZE = "maxCacheSize";

	private final long maxCacheSize;

	public ViewCacheAccessor(JSONObject config) {
		super(null, null, config);
		this.maxCacheSize = config.optLong(MAX_CACHE_SIZE, 0);
	}

	@Override
	File getViewCacheDir() {
		return baseDir;
	}

	/**
	 * In GB; 0 leaves the cache without a size limit.
	 */
	public long getMaxCacheSize() {
		return maxCacheSize;
	}

	@Override
	protected JSONObject getDBJSONImpl() {
		return super.getDBJSONImpl().put(MAX_CACHE_SIZE, maxCacheSize);
	}

	@Override
	public boolean isConfigAuditTrailEqual(Accessor other) {
		return other instanceof ViewCacheAccessor && super.isConfigAuditTrailEqual(other)
				&& maxCacheSize == ((ViewCacheAccessor) other).maxCacheSize;
	}

	@Override
	public ViewCacheAccessor createNewAccessorOfSameType(String config) {
		return (ViewCacheAccessor) AccessorType.VIEW_CACHE.getAccessor(config);
	}
}
