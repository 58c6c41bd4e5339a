/*
 * Loads push-through configurations for the shared loader base, by ID or by name. The ID lookup
 * fills a new PushThroughconfig inside WebCenterRemoteException's no-return wrap helper, while the
 * name lookup returns the object the DB query builds.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.graph.loader.IWorkflowConnectionLoader;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class WorkflowConnectionDBLoader extends AbstractDBLoader<PushThroughconfig> implements IWorkflowConnectionLoader {

	@Inject
	private PushThroughconfigDB db;

	@Override
	protected PushThroughconfig loadById(String id) throws SQLException {
		PushThroughconfig conf = new PushThroughconfig();
		WebCenterRemoteException.wrapNoReturn(() -> db.load(ctx, id, conf));
		return conf;
	}

	@Override
	protected PushThroughconfig loadByKey(String key) throws SQLException {
		// This query is not run inside a wrap helper, so its checked exceptions leave through the
		// declared throws clause.
		return db.findByName(ctx, key);
	}

}
