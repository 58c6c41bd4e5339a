/*
 * Enum rule that accepts several rule values. The stored value is split into pieces, each piece is
 * tried against the base check, and the original value is restored in finally.
 */
package com.dorviza.wf.route;

import java.util.ArrayList;

public class WCWF_TRouteEnumRule extends WFR_TRouteEnumRule {

	public WCWF_TRouteEnumRule(ArrayList<String> inEnums,
			WFR_TRouteAttribute inAttribute, String inLocString) {
		super(inEnums, inAttribute, inLocString);
	}

	@Override
	public boolean valueComplies(Object inValue) {
		String origValue  = getValue();
				
		try {
			String[] multiValuePieces = WCWF_TRouteUtils.getMultiValuesFromAttribute(origValue);		

			for (String value : multiValuePieces)	{
				setValue(value);
				if (super.valueComplies(inValue))		{
					return true;
				}					
			}
			return false;
		}  finally {			
		    setValue(origValue);
		}
	}
}
