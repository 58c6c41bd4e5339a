package com.dorviza.webcenter.textcontent;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * XmlAdapter that writes a {@link ContentLayoutType} as its stored value and reads it back.
 */
public class ContentLayoutTypeEnumAdapter extends XmlAdapter<String, ContentLayoutType> {

	@Override
	public ContentLayoutType unmarshal(String v) throws Exception {
		return ContentLayoutType.getEnumFor(v);
	}

	@Override
	public String marshal(ContentLayoutType v) throws Exception {
		return v == null ? null : v.getValue();
	}
}
