package com.dorviza.webcenter.structuredcontent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What an import reads from one DITA topic or map: its id, language, type, the metadata key
 * values that become attributes, the references to other files and, for key maps, the key
 * definitions.
 */
public class StructuredContent {

	private final String defaultLanguage;
	private final String masterLanguage;
	private String packageLanguage;
	private String id;
	private String masterID;
	private StructuredContentMgr.DocumentTypeEnum type;
	private StructuredContentMgr.TopicTypeEnum topicType;
	private final Map<String, String> values = new HashMap<>();
	private final Set<String> xmlRefs = new LinkedHashSet<>();
	private final List<StructuredContentKey> keyDefs = new ArrayList<>();

	/**
	 * @param defaultLanguage the language of the package, used when the document names none
	 * @param masterLanguage the master language of the map the document comes from; may be null
	 */
	public StructuredContent(String defaultLanguage, String masterLanguage) {
		this.defaultLanguage = defaultLanguage;
		this.masterLanguage = masterLanguage;
	}

	/**
	 * The language the document names (xml:lang), else the package's default language.
	 */
	public String getLanguage() {
		return packageLanguage != null ? packageLanguage : defaultLanguage;
	}

	public void setPackageLanguage(String packageLanguage) {
		this.packageLanguage = packageLanguage;
	}

	public String getMasterLanguage() {
		return masterLanguage;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getMasterID() {
		return masterID;
	}

	public void setMasterID(String masterID) {
		this.masterID = masterID;
	}

	public StructuredContentMgr.DocumentTypeEnum getType() {
		return type;
	}

	public void setType(StructuredContentMgr.DocumentTypeEnum type) {
		this.type = type;
	}

	public StructuredContentMgr.TopicTypeEnum getTopicType() {
		return topicType;
	}

	public void setTopicType(StructuredContentMgr.TopicTypeEnum topicType) {
		this.topicType = topicType;
	}

	public void setKeyValue(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public Map<String, String> getValues() {
		return values;
	}

	public void addXMLRef(String ref) {
		xmlRefs.add(ref);
	}

	public Set<String> getXMLRefs() {
		return xmlRefs;
	}

	public void addKeyDef(StructuredContentKey keyDef) {
		keyDefs.add(keyDef);
	}

	public List<StructuredContentKey> getKeyDefs() {
		return keyDefs;
	}
}
