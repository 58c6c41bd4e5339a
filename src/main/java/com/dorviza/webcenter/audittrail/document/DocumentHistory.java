package com.dorviza.webcenter.audittrail.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProjectHistory;

import org.json.JSONObject;

public class DocumentHistory extends ProjectHistory {
	
	private static final long serialVersionUID = 1L;
	
	private short documentVersion;
	
	private String documentRevision;
	
	private String projectName;

	/**
	 * Set the document version.
	 * 
	 * @param documentVersion {@link short}
	 */
	public void setDocumentVersion(short documentVersion) {
		this.documentVersion = documentVersion;
	}
	
	/**
	 * Set the revision.
	 * 
	 * @param docVersion {@link int}
	 */
	public void setRevision(int docVersion) {
		// The int version is stored only as its revision letter from DocVersion.
		documentRevision = DocVersion.getRevisionLetter(docVersion);
	}
	
	/**
	 * Set the project name.
	 * 
	 * @param projectName {@link String}
	 */
	@Override
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Get the document version.
	 * @return {@link short}
	 */
	public short getDocumentVersion() {
		return documentVersion;
	}

	/**
	 * Get the Project name.
	 * 
	 * @return {@link String}
	 */
	@Override
	public String getProjectName() {
		return projectName;
	}
	
	/**
	 * Version is always written, but revision only when it has a value.
	 */
	@Override
	public void addExtraPropertiesToJSON(JSONObject json) {
		super.addExtraPropertiesToJSON(json);
		// Version
		json.put("version", documentVersion);
		
		// Revision
		if (StringUtils.checkForValue(documentRevision)) {
			json.put("revision", documentRevision);
		}
		
		// If projectName is null, org.json's put removes the key instead of writing null.
		json.put("project_name", projectName);
	}

}
