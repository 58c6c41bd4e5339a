/*
 * Maps one CSS-style key and value onto a single StyleType flag, or null when the pair has none;
 * isAllowed returns false for every pair.
 */
package com.dorviza.webcenter.pcm.rck.data;

public class CustomStyleRules {

	public static boolean isAllowed(String key, String value) {
		return false;
	}

	/**
	 * Keys and the non-weight values are matched exactly and case-sensitively, so "Italic" returns
	 * null.
	 */
	public static StyleType simplify(String key, String value) {
		if (key.equals("font-weight")) {
			try {
				int weight = Integer.parseInt(value);
				// Examples: "700" and "900" give BOLD, while "400" and "600" give null.
				if (weight < 700) {
					return null;
				} else {
					return StyleType.BOLD;
				}
			} catch (NumberFormatException e) {
			    // Reached for non-numeric weights; "bold" and "bolder", in any case, give BOLD,
			    // and "normal" gives null.
			    if (value.equalsIgnoreCase("bold") || value.equalsIgnoreCase("bolder")) {
			        return StyleType.BOLD;
                } else {
                    return null;
                }
			}
		} else if (key.equals("font-style")) {
			if (value.equals("italic") || value.equals("oblique")) {
				return StyleType.ITALIC;
			}
		} else if (key.equals("text-decoration")) {
			if (value.equals("line-through")) {
				return StyleType.STRIKE;
			} else if (value.equals("underline")) {
				return StyleType.UNDERLINE;
			}
		} else if (key.equals("vertical-align")) {
			if (value.equals("super")) {
				return StyleType.SUPER;
			} else if (value.equals("sub")) {
				return StyleType.SUB;
			}
		}
		return null;
	}

}
