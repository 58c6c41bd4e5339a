/*
 * Translates numeric filter field IDs for the user management history into a column name, a value
 * type and a case-folding flag on a Criteria. A caller takes an ID from the nested Field constants
 * and passes it with a Criteria to setField, which changes that Criteria in place. Unknown IDs
 * clear the Criteria and raise InvalidFilterParameter.
 */
package com.dorviza.webcenter.src.filter;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;

import java.io.Serializable;

public class UserManagementHistoryParameters extends Parameters implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final class Field {
		public static final int EventUserID 		= 1;	
		public static final int EventID 		= 2;


		
		public static final int EventDate 		= 3;
		
		public static final int OperatorLastName = 4;
		
		public static final int DelegatorLastName = 5;
		 
		}
			
	public static int ALL_ROWS = -1 ;
	public UserManagementHistoryParameters() {
		// nothing to do
	}
	/**
	 * The last-name fields use dotted names, operator.LastName and delegator.LastName, whereas the
	 * other fields use plain column names. Only EventID asks for upper-casing. For example,
	 * fieldID 3 gives Event_Date with DATE_BETWEEN.
	 */
	public void setField( int fieldID, Criteria criteria ) throws InvalidFilterParameter {
		switch( fieldID ) {
			case Field.EventUserID :
				criteria.setEntityFieldName( "Event_user_id" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper( false );
				break;
			case Field.EventID :
				criteria.setEntityFieldName( "Event_id" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper(true);
				break;
			case Field.EventDate :			
				criteria.setEntityFieldName( "Event_Date" );
				criteria.setType(Type.DATE_BETWEEN);
				criteria.setUseUpper( false );
				break;
			case Field.OperatorLastName :
				criteria.setEntityFieldName( "operator.LastName" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper(false);		
				break;			
			case Field.DelegatorLastName :
				criteria.setEntityFieldName( "delegator.LastName" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper(false);		
				break;				
			// Any unlisted ID, such as 0 or 6, empties the entity name and sets the type to NULL
			// before throwing. A caught failure therefore leaves the criteria blank rather than
			// unchanged.
			default :	
				criteria.setEntityFieldName("");			
				criteria.setType(NULL);
				criteria.setUseUpper(false);
				throw new InvalidFilterParameter();
		}
	}
	
}
