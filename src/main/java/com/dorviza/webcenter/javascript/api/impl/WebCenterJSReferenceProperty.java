/*
 * Exposes one attribute value to scripts as a name and a string value, reading and writing
 * straight through to the wrapped value.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSReferenceProperty;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;

public class WebCenterJSReferenceProperty implements JSReferenceProperty {

	private final BaseAttrValue attributeValue;

	WebCenterJSReferenceProperty(BaseAttrValue attributeValue) {
		if (attributeValue == null) {
			throw new IllegalArgumentException("AttributeValue cannot be null");
		}

		this.attributeValue = attributeValue;
	}

	@Override
	public String getName() {
		// A value with no attribute yields an empty name instead of null.
		Attribute attr = attributeValue.getAttribute();
		if (attr != null) {
			return attr.getName();
		}

		return "";
	}

	@Override
	public String getValue() {
		return attributeValue.getValueAsString(true);
	}

	@Override
	public void setValue(String newValue) {
		// Writes straight to the wrapped value; the wrapper holds no value of its own.
		attributeValue.setStringValue(newValue);
	}

}
