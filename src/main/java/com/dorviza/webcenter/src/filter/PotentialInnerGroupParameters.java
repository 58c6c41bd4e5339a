/*
 * Maps a numeric inner-group field id onto a filter criteria object by setting its entity field
 * name, its type and whether it compares in upper case.
 */
package com.dorviza.webcenter.src.filter;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;

import java.io.Serializable;

public class PotentialInnerGroupParameters extends Parameters implements Serializable
{
	public static final class Field
	{
		public final static int ID = 1;
		public final static int InnerGroupName = 2;
		public final static int InnerGroupVisibilityType = 3;
	}

	public void setField(int fieldID, Criteria criteria) throws InvalidFilterParameter
	{
		// Ids 1 to 3 each set a STRING type; only the ID column skips upper casing.
		switch (fieldID)
		{
		case Field.ID:
			criteria.setEntityFieldName("IG_Id");
			criteria.setType(Type.STRING);
			criteria.setUseUpper(false);
			break;
		case Field.InnerGroupName:
			criteria.setEntityFieldName("IG_Name");
			criteria.setType(Type.STRING);
			criteria.setUseUpper(true);
			break;
		case Field.InnerGroupVisibilityType:
			criteria.setEntityFieldName("IG_Visibility_Type");
			criteria.setType(Type.STRING);
			criteria.setUseUpper(true);
			break;
		default:
			// Unknown ids blank the criteria and set the NULL type before the exception is thrown,
			// so a caller that catches it is left with a cleared criteria object.
			criteria.setEntityFieldName("");
			criteria.setType(NULL);
			criteria.setUseUpper(false);
			throw new InvalidFilterParameter();
		}
	}
}
