package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.ITaskStatusLoader;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.google.inject.Inject;

import java.sql.SQLException;

/**
 * Resolves task statuses by id, or by status name when looked up by key.
 */
public class TaskStatusDBLoader extends AbstractDBLoader<WcStatus> implements ITaskStatusLoader {

	@Inject
	private WcStatusDB db;

	@Override
	protected WcStatus loadById(String id) throws SQLException {
		WcStatus status = new WcStatus();
		db.load(ctx, id, status);
		return status;
	}

	@Override
	protected WcStatus loadByKey(String key) throws SQLException {
		return db.findStatusByName(ctx, key, false);
	}

}
