/*
 * Converts each TextData to and from a flat XmlTextData that JAXB can write as one element. When
 * reading, the presence of a smartName element or a status attribute decides which subclass is
 * built. When writing, the smart name fields are filled only for TextDataSmartName. A smart name
 * therefore reads back as TextDataSmartName only if its smartName or status was non-null when
 * written.
 */
package com.dorviza.webcenter.textcontent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Writes a {@link TextData} as one content element. Content with a smart name (or a resolve
 * status) reads back as {@link TextDataSmartName}, any other as {@link TextDataNormal}.
 */
public class TextDataAdapter extends XmlAdapter<TextDataAdapter.XmlTextData, TextData> {

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class XmlTextData {
		@XmlAttribute(name = "created")
		@XmlJavaTypeAdapter(DateAdapter.class)
		protected Date created;
		@XmlAttribute(name = "updated")
		@XmlJavaTypeAdapter(DateAdapter.class)
		protected Date updated;
		@XmlAttribute(name = "user")
		protected String user;
		@XmlAttribute(name = "status")
		protected TextDataResolvedStatus status;
		@XmlElement(name = "text")
		protected String text;
		@XmlElement(name = "smartName")
		protected String smartName;
		@XmlElement(name = "resolved")
		protected List<TextDataResolvedSmartObject> resolvedSmartObjects;
	}

	@Override
	public TextData unmarshal(XmlTextData v) throws Exception {
		if (v == null) {
			return null;
		}
		TextData textData;
		// Either field is enough. A status with no smartName gives a TextDataSmartName whose smart
		// name is null, and a missing status becomes NOT_RESOLVED.
		if (v.smartName != null || v.status != null) {
			TextDataSmartName smartName = new TextDataSmartName(v.text, v.smartName,
					v.status != null ? v.status : TextDataResolvedStatus.NOT_RESOLVED);
			// When there are no resolved elements, the list becomes an empty, mutable one, so
			// callers can add to it without a null check.
			smartName.setResolvedSmartObjects(v.resolvedSmartObjects != null ? v.resolvedSmartObjects : new ArrayList<>());
			textData = smartName;
		} else {
			textData = new TextDataNormal();
			textData.setTextDataString(v.text);
		}
		textData.setCreated(v.created);
		textData.setUpdated(v.updated);
		textData.setUser(v.user);
		return textData;
	}

	@Override
	public XmlTextData marshal(TextData v) throws Exception {
		if (v == null) {
			return null;
		}
		XmlTextData xml = new XmlTextData();
		xml.created = v.getCreated();
		xml.updated = v.getUpdated();
		xml.user = v.getUser();
		xml.text = v.getTextDataString();
		// A TextDataNormal leaves smartName, status and the resolved list null, so those are
		// omitted from the XML.
		if (v instanceof TextDataSmartName smartName) {
			xml.smartName = smartName.getSmartName();
			xml.status = smartName.getStatus();
			List<TextDataResolvedSmartObject> resolved = smartName.getResolvedSmartObjects();
			// An empty list is written as null so that no resolved elements appear; reading it
			// back restores an empty list.
			xml.resolvedSmartObjects = resolved == null || resolved.isEmpty() ? null : resolved;
		}
		return xml;
	}
}
