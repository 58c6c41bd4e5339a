/*
 * Maps numeric filter field IDs for the project history view onto a column name, a value type and
 * a case-folding flag on a Criteria. A caller picks an ID from the nested Field constants and
 * passes it with a Criteria to setField, which fills that Criteria in place. An ID outside 1 to 5
 * resets the Criteria and throws.
 */
package com.dorviza.webcenter.src.filter;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;

import java.io.Serializable;

public class ProjectHistoryViewParameters extends Parameters implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final class Field {
		public static final int ProjectID 		= 1;	
		public static final int EventID 		= 2;	
		public static final int EventDate 		= 3;
		public static final int OperatorLastName = 4;
		public static final int DelegatorLastName = 5;
		}
	public static final int ALL_ROWS = -1 ;
	public ProjectHistoryViewParameters() {
		// nothing to do
	}
	/**
	 * Only EventID turns on setUseUpper. For example, fieldID 3 sets PH_Event_Date with
	 * DATE_BETWEEN, and fieldID 4 sets U_LastName as a STRING.
	 */
	public void setField( int fieldID, Criteria criteria ) throws InvalidFilterParameter {
		switch( fieldID ) {
			case Field.ProjectID :
				criteria.setEntityFieldName( "PH_Project_id" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper( false );
				break;
			case Field.EventID :
				criteria.setEntityFieldName( "PH_Event_id" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper(true);
				break;
			case Field.EventDate :			
				criteria.setEntityFieldName( "PH_Event_Date" );
				criteria.setType(Type.DATE_BETWEEN);
				criteria.setUseUpper( false );
				break;
			case Field.OperatorLastName :
				criteria.setEntityFieldName( "U_LastName" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper(false);		
				break;			
			case Field.DelegatorLastName :
				criteria.setEntityFieldName( "DEL_LastName" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper(false);		
				break;				
			// Any other ID, such as 0 or 6, blanks the criteria before throwing. A caller that
			// catches the exception is left with an empty name and the NULL type, not the settings
			// it had before.
			default :	
				criteria.setEntityFieldName("");			
				criteria.setType(NULL);
				criteria.setUseUpper(false);
				throw new InvalidFilterParameter();
		}
	}
}
