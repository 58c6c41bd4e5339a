/*
 * Fills a Criteria with the column, type and case rule for each filter field of the user to-do
 * list. setField does the mapping, and getEntityName reports the view it applies to.
 */
package com.dorviza.webcenter.src.filter;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;

import java.io.Serializable;

public class UserToDoViewParameters extends Parameters implements Serializable {
	public static final class Field {
		public static final int User_ID 		= 1;	// string
		public static final int Version_ID 		= 2;	// string
 		public static final int Project_ID = 3;
 		}
	/**
	 * getEntityName returns this view name.
	 */
	public static final String tableName = "User_ToDo_ListQ" ;	
	/**
	 * Version_ID and Project_ID ask for upper-casing, and User_ID does not. All three fields are
	 * STRING. For example, fieldID 3 sets UTD_Project_Id with setUseUpper(true).
	 */
	public void setField( int fieldID, Criteria criteria ) throws InvalidFilterParameter {
		switch( fieldID ) {
			case Field.User_ID :
				criteria.setEntityFieldName( "UTD_User_Id" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper( false );
				break;
			case Field.Version_ID :
				criteria.setEntityFieldName( "UTD_Doc_Version_Id" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper(true);
				break;
			case Field.Project_ID :			
				criteria.setEntityFieldName( "UTD_Project_Id" );
				criteria.setType(Type.STRING);
				criteria.setUseUpper( true );
				break;		
			// Any ID other than 1, 2 or 3 clears the criteria and then throws.
			default :	
				criteria.setEntityFieldName("");			
				criteria.setType(NULL);
				criteria.setUseUpper(false);
				throw new InvalidFilterParameter();
		}
	}
	
	public String getEntityName() {
		return tableName ;
	}
}
