package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

/**
 * Removes an object's row for good; BaseMgr.cleanup calls it for each row marked deleted long
 * enough ago.
 */
public interface IDestroy
{
	void destroy(AppContext ctx, String id) throws Exception;
}
