package com.dorviza.webcenter.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One document-reference attribute of a viewable component and the versions it refers to, in
 * reference order.
 */
public class ViewableComponentDocumentReference implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private final List<ViewableComponentDocVersion> docVersions = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ViewableComponentDocVersion> getDocVersions() {
		return docVersions;
	}

	public void addDocVersion(ViewableComponentDocVersion docVersion) {
		docVersions.add(docVersion);
	}

	/**
	 * Adds the version with the properties of its reference (property name to value).
	 */
	public void addDocVersionWithProperties(ViewableComponentDocVersion docVersion, Properties properties) {
		docVersion.setProperties(properties);
		docVersions.add(docVersion);
	}
}
