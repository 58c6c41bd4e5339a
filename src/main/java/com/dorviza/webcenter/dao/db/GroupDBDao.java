/*
 * Singleton DAO that loads a Group by ID by filling a fresh object through GroupDB.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;

import jakarta.inject.Singleton;

@Singleton
public class GroupDBDao extends ADBDao<Group> {

	private final GroupDB db;


	GroupDBDao() {
		super(Group.class);
		this.db = new GroupDB();
	}
	

	@Override
	protected Group loadID(String id) throws Exception {
		final Group result = new Group();
		db.load(ctx, id, result);
		return result;
	}

}
