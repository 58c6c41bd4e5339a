/*
 * String rule that matches when any " | "-separated piece of its value passes the inherited check.
 * For example, "a | b" tests "a" and then "b".
 */
package com.dorviza.wf.route;

public class WCWF_TRouteStringRule extends WFR_TRouteStringRule {

	public WCWF_TRouteStringRule(WFR_TRouteAttribute inParent) {
		super(inParent);
	}

	@Override
	public boolean valueComplies(Object inValue) {
		String origValue = getValue();
		// The stored value is swapped for each piece, and finally restores the original, even if
		// the inherited check throws.
		try {
			String[] multiValuePieces = WCWF_TRouteUtils.getMultiValuesFromAttribute(origValue);
			for(String value:multiValuePieces) {
				setValue(value);
				if(super.valueComplies(inValue)) {
					return true;
				}
			}
			return false;
		}
		finally {
			setValue(origValue);
		}
	}

}
