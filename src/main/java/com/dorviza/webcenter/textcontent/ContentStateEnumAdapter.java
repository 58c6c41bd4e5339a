package com.dorviza.webcenter.textcontent;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * XmlAdapter that writes a {@link ContentState} as its stored value and reads it back.
 */
public class ContentStateEnumAdapter extends XmlAdapter<String, ContentState> {

	@Override
	public ContentState unmarshal(String v) throws Exception {
		return ContentState.getEnumFor(v);
	}

	@Override
	public String marshal(ContentState v) throws Exception {
		return v == null ? null : v.getValue();
	}
}
