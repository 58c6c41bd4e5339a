/*
 * Adds a criterion to a select query that ties the given column to a sub-select of user IDs in the
 * UserMailEventIgnore table for one overdue event. This happens only when the loaded profile
 * defaults allow opting out of emails. The sub-select is described by a consumer that the
 * formatter applies to its own nested query.
 */
package com.dorviza.webcenter.usermaileventignore;

import com.dorviza.webcenter.mail.NotificationTypes;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.SQLException;
import java.util.function.Consumer;

@Deprecated
public class LegacyUserMailEventIgnoreUtil {

	/**
	 * Pairs each overdue event with the column of the outer query that is matched against the
	 * ignored user IDs.
	 */
	public enum OverDueType {
		// @formatter:off
		APPROVAL(NotificationTypes.EventType.OVERDUE_APPROVAL_DUE_DATE_PASSED,
				"UTD_User_Id"),
		TASKS(NotificationTypes.EventType.OVERDUE_TASK_DUE_DATE_PASSED,
				"WCT_Owner_User_Id");
		// @formatter:on

		private final NotificationTypes.EventType type;
		private final String criteriaColumn;

		OverDueType(final NotificationTypes.EventType type, final String criteriaColumn) {
			this.type = type;
			this.criteriaColumn = criteriaColumn;
		}
	}

	public static void addMailEventIgnoreCriteria(final AppContext ctx, final SqlSelectFormatter formatter,
			final OverDueType type) throws SQLException {

		final ProfileDefault profileDefault = new ProfileDefault();
		// The profile defaults are loaded from the database on every call, and a SQLException from
		// the load reaches the caller.
		new ProfileDefaultDB().load(ctx, profileDefault);
		if (!profileDefault.optOutOfEmailsIsAllowed()) {
			// The formatter is left unchanged in this case.
			return; // ignore table is not applicable
		}

		// Operator and connector codes of the formatter for the sub-select criteria
		formatter.addStringInWhereField(mailEventIgnoreFormatter(type.type), type.criteriaColumn,
				(short) 13, (short) -1);
	}

	/**
	 * The returned consumer fills the nested formatter with the ignore table as its view and user
	 * ID as its only result column. It filters rows on the event column by the event type's short
	 * ID.
	 */
	private static Consumer<SqlSelectFormatter> mailEventIgnoreFormatter(final NotificationTypes.EventType eventType) {
		return formatter -> {
			final QUserMailEventIgnoreTable userMailEventIgnore = QUserMailEventIgnoreTable.UserMailEventIgnore;
			formatter.setView(userMailEventIgnore.getTableName());
			formatter.addResultField(userMailEventIgnore.userID.toString());
			formatter.addStringWhereField(eventType.shortID(), userMailEventIgnore.event.toString());
		};
	}
}
