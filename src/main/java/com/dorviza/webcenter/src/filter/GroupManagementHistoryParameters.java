/*
 * Translates a numeric field ID from a group-management history filter into settings on a
 * Criteria: the entity field name to filter on, the comparison type and the upper-case flag.
 * Callers pass one of the Field constants, and any other number makes setField throw
 * InvalidFilterParameter.
 */
package com.dorviza.webcenter.src.filter;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;

public class GroupManagementHistoryParameters extends Parameters{
    
	private static final long serialVersionUID = 1L;

	/**
	 * These values 1 to 5 are the only field IDs setField accepts; adding a field means adding
	 * both a constant here and a case below.
	 */
	public static final class Field {
        public static final int GroupID = 1;
        public static final int EventID = 2;
        public static final int EventDate = 3;
        public static final int OperatorLastName = 4;
        public static final int DelegatorLastName = 5;
    }
    
    @Override
	public void setField(int fieldID, Criteria criteria) throws InvalidFilterParameter{
        
        switch (fieldID) {
            
            case Field.GroupID:
                criteria.setEntityFieldName("Group_id");
                criteria.setType(Type.STRING);
                criteria.setUseUpper(false);
                break;
                
            case Field.EventID:
                criteria.setEntityFieldName("Event_id");
                criteria.setType(Type.STRING);
                // EventID is the only field for which setUseUpper is true.
                criteria.setUseUpper(true);
                break;                    
            
            case Field.EventDate:
                criteria.setEntityFieldName("Event_Date");
                // EventDate is the only field that uses DATE_BETWEEN; every other field is
                // compared as STRING.
                criteria.setType(Type.DATE_BETWEEN);
                criteria.setUseUpper(false);
                break;
            
            case Field.OperatorLastName:
                criteria.setEntityFieldName("U_.LastName");
                criteria.setType(Type.STRING);
                criteria.setUseUpper(false);
                break;
            case Field.DelegatorLastName:
                criteria.setEntityFieldName("DEL_.LastName");
                criteria.setType(Type.STRING);
                criteria.setUseUpper(false);
                break;
            // Any unlisted ID, including 0 or a negative number, is rejected here rather than
            // silently ignored.
            default:
                throw new InvalidFilterParameter();
        }
    }
}
