/*
 * Loads a ForwardAction by ID by filling a fresh object through ForwardActionDB.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.forwardaction.ForwardActionDB;

public class ForwardActionDBDao extends ADBDao<ForwardAction> {

	private final ForwardActionDB db;


	ForwardActionDBDao() {
		super(ForwardAction.class);
		this.db = new ForwardActionDB();

	}


	@Override
	protected ForwardAction loadID(String id) throws Exception {
		final ForwardAction result = new ForwardAction();
		db.load(ctx, id, result);
		return result;
	}

}
