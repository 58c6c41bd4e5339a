/*
 * Maps a numeric user-management-history field id onto a filter criteria object by setting its
 * entity field name, its type and whether it compares in upper case.
 */
package com.dorviza.webcenter.src.filter;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;

import java.io.Serializable;

public class UserManagementHistoryViewParameters extends Parameters implements Serializable
{
	public static int ALL_ROWS = -1;

	public static final class Field
	{
		public final static int EventUserID = 1;
		public final static int EventID = 2;
		public final static int EventDate = 3;
		public final static int OperatorLastName = 4;
		public final static int AllOperatorLastName = 5;
		public final static int AllUserName = 6;
	}

	public void setField(int fieldID, Criteria criteria) throws InvalidFilterParameter
	{
		// Only ids 1 to 4 have a case; any other int, such as 0 or 6, reaches default and throws.
		switch (fieldID)
		{
		case Field.EventUserID:
			criteria.setEntityFieldName("UMH_event_user_id");
			criteria.setType(Type.STRING);
			criteria.setUseUpper(false);
			break;
		case Field.EventID:
			criteria.setEntityFieldName("UMH_event_id");
			criteria.setType(Type.STRING);
			criteria.setUseUpper(true);
			break;
		case Field.EventDate:
			criteria.setEntityFieldName("UMH_Event_Date");
			// The event date is the only field matched as a date range, through DATE_BETWEEN,
			// rather than as a string.
			criteria.setType(Type.DATE_BETWEEN);
			criteria.setUseUpper(false);
			break;
		case Field.OperatorLastName:
			criteria.setEntityFieldName("U_LastName");
			criteria.setType(Type.STRING);
			criteria.setUseUpper(false);
			break;
		default:
			// The criteria is blanked and typed NULL before the exception, so a caller that
			// catches it holds a cleared object.
			criteria.setEntityFieldName("");
			criteria.setType(NULL);
			criteria.setUseUpper(false);
			throw new InvalidFilterParameter();
		}
	}
}
