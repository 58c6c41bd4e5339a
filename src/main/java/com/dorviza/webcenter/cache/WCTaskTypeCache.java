package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeMgrDB;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Task types with their specifications, checklist and statuses, kept per task type ID. Each get
 * compares the task type's Last_Modified with the cached copy and reloads it when the row changed.
 * Callers only read the view they get.
 */
public final class WCTaskTypeCache {

	private static final Map<String, WcTaskTypeView> CACHE = new ConcurrentHashMap<>();

	private WCTaskTypeCache() {
	}

	/**
	 * The task type view; null when there is no such task type or it is deleted.
	 */
	public static WcTaskTypeView get(AppContext ctx, String taskTypeID) throws Exception {
		Timestamp modified = new WcTaskTypeDB().getModifiedTimeStamp(ctx, taskTypeID, WcTaskTypeDB.TABLENAME);
		if (null == modified) {
			CACHE.remove(taskTypeID);
			return null;
		}
		WcTaskTypeView cached = CACHE.get(taskTypeID);
		if (null == cached || !Objects.equals(modified, cached.getTaskType().getModTimeStamp())) {
			cached = new WcTaskTypeMgrDB().loadTaskTypeView(ctx, taskTypeID, false, true, true, true);
			if (null == cached || cached.getTaskType().isDeleted() || null == cached.getTaskType().getObjectID()) {
				CACHE.remove(taskTypeID);
				return null;
			}
			CACHE.put(taskTypeID, cached);
		}
		return cached;
	}
}
