package com.dorviza.webcenter.textcontent;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * XmlAdapter that writes a {@link ContentApprovalType} as its stored value and reads it back.
 */
public class ContentApprovalEnumAdapter extends XmlAdapter<String, ContentApprovalType> {

	@Override
	public ContentApprovalType unmarshal(String v) throws Exception {
		return ContentApprovalType.getEnumFor(v);
	}

	@Override
	public String marshal(ContentApprovalType v) throws Exception {
		return v == null ? null : v.getValue();
	}
}
