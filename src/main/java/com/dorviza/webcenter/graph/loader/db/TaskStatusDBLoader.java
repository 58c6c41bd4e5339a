/*
 * Loads statuses for the shared loader base, either by ID into a fresh WcStatus or by name through
 * a status query. Both lookups run their query inside WebCenterRemoteException's wrap helpers.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.graph.loader.ITaskStatusLoader;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class TaskStatusDBLoader extends AbstractDBLoader<WcStatus> implements ITaskStatusLoader {

	@Inject
	private WcStatusDB db;

	@Override
	protected WcStatus loadById(String id) throws SQLException {
		WcStatus status = new WcStatus();
		WebCenterRemoteException.wrapNoReturn(() -> db.load(ctx, id, status));
		return status;
	}

	@Override
	protected WcStatus loadByKey(String key) throws SQLException {
		// Looks the status up by name with false as the last argument and returns the query's
		// result as is.
		return WebCenterRemoteException.wrap(() -> db.findStatusByName(ctx, key, false));
	}

}
