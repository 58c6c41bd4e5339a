package com.dorviza.webcenter.textcontent;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * XmlAdapter for boolean attributes written as "true" or "false"; any other value reads as false.
 */
public class BooleanAdapter extends XmlAdapter<String, Boolean> {

	@Override
	public Boolean unmarshal(String v) throws Exception {
		return v == null ? null : Boolean.valueOf(v.trim());
	}

	@Override
	public String marshal(Boolean v) throws Exception {
		return v == null ? null : v.toString();
	}
}
