/*
 * Loads Accessor records by ID or by name through AccessorDB, with the name serving as the lookup
 * key.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public class AccessorDBDao extends ANamedDBDao<Accessor> {
	
	private final AccessorDB db;


	AccessorDBDao() {
		super(Accessor.class, Accessor::getName);
		this.db = new AccessorDB();
	}
	

	@Override
	protected Accessor loadName(final String name) throws Exception {
		// A name that is not found becomes null, which the base class filter then turns into an
		// empty result.
		return db.findByName(ctx, name).orElse(null);
	}	


	@Override
	protected Accessor loadID(String id) throws Exception {
		try {
			return db.load(ctx, id);
		} catch (WebCenterRemoteException ex) {
			if (ex.getTag() == GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG) {
				// treat an illegal-state error as not found
				return null;
			}
			// Any other error tag is rethrown unchanged.
			throw ex;
		}
	}

}
