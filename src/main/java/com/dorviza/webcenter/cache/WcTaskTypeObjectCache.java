package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.cache.CategoryObjectCache.CacheKey;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.sql.Timestamp;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Task types with their specifications and checklist for the web pages, read through
 * ProjectWcTaskMgrTM and kept like CategoryObjectCache keeps categories: under their id and
 * modification time, dropped when not used for an hour.
 */
public final class WcTaskTypeObjectCache {

	private static final Cache<CacheKey, WcTaskTypeView> CACHE = CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.HOURS).build();

	private WcTaskTypeObjectCache() {
	}

	/** The task type as it is now in the database; null when it does not exist. */
	public static WcTaskTypeView get(String loginID, String taskTypeID, ProjectWcTaskMgrTM taskMgrTM) throws ExecutionException {
		Timestamp lastModified = taskMgrTM.getTaskTypeModifiedTimeStamp(loginID, taskTypeID);
		if (null == lastModified) {
			return null;
		}
		return CategoryObjectCache.get(CACHE, new CacheKey(taskTypeID, lastModified.getTime()),
				() -> taskMgrTM.findTaskTypeById(loginID, taskTypeID, false), taskTypeID);
	}
}
