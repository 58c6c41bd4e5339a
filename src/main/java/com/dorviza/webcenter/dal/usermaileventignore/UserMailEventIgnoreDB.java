/*
 * Records which mail events each user ignores. Rows of user ID, event and last-modified time map
 * to UserMailEventIgnore through one static mapping, which serves both reads and batch inserts.
 * Lookups run either by user or, for a single event, over many users at once. Deletion removes all
 * of a user's rows in one statement.
 */
package com.dorviza.webcenter.dal.usermaileventignore;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.config.WCRInsertClause;
import com.dorviza.webcenter.core.AObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QUserMailEventIgnoreTable;
import com.dorviza.webcenter.usermaileventignore.UserMailEventIgnore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserMailEventIgnoreDB extends AObjectDB<UserMailEventIgnore, QUserMailEventIgnoreTable> {
	private static final QUserMailEventIgnoreTable userMailEventIgnore = QUserMailEventIgnoreTable.TABLE;

	private final static MappingDefinition<UserMailEventIgnore> tableDefinition = MappingDefinition.customBuilder(UserMailEventIgnore.class)
			.add(userMailEventIgnore.userID.link(UserMailEventIgnore::userID, UserMailEventIgnore::setUserID))
			.add(userMailEventIgnore.event.link(UserMailEventIgnore::event, UserMailEventIgnore::setEvent))
			.add(userMailEventIgnore.lastModified.link(UserMailEventIgnore::lastModified, UserMailEventIgnore::setLastModified))
			.build();

	protected UserMailEventIgnoreDB() {
		super(userMailEventIgnore);
	}

	@Override
	protected MappingDefinition<UserMailEventIgnore> tableDefinition() {
		return tableDefinition;
	}

	public List<UserMailEventIgnore> findByUserID(String userID) {
		return wcrQuery.select(query -> query.select(tableDefinition)
				.from(userMailEventIgnore)
				.where(userMailEventIgnore.userID.eq(userID))
		);
	}

	/**
	 * When CollectionUtils.checkForValue rejects the set, no insert is sent and 0 is returned.
	 */
	public long batchInsert(Set<UserMailEventIgnore> entities) {
		if (!CollectionUtils.checkForValue(entities)) {
			return 0L;
		}
		return wcrQuery.insert(query -> {
			WCRInsertClause insert = query.insert(userMailEventIgnore);
            // Each entity is filled through the same mapping used for reads and added to one
            // batch, so a single insert call carries every row.
            for (UserMailEventIgnore entity : entities) {
                insert.populate(entity, tableDefinition).addBatch();
            }
            return insert;
        });
	}

	public long deleteForUserID(String userID) {
		return wcrQuery.delete(query -> query.delete(userMailEventIgnore)
				.where(userMailEventIgnore.userID.eq(userID))
		);
	}

	/**
	 * Returns the subset of the given users that have a row for this event.
	 */
	public Set<String> findUsersWithEventIgnored(String event, Set<String> users) {
		final HashSet<String> result = new HashSet<>();
		// Users are sent in batches from CollectionUtils.batch with size 500, which bounds each IN
		// list. The results of all batches are merged into one HashSet, so an ID found more than
		// once appears only once.
		for (List<String> batch : CollectionUtils.batch(users, 500)) {
			result.addAll(wcrQuery.select(query -> query
					.select(userMailEventIgnore.userID)
					.from(userMailEventIgnore)
					.where(userMailEventIgnore.event.eq(event).and(userMailEventIgnore.userID.in(batch)))
					));
		}
		return result;
	}
}
