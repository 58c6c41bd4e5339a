/*
 * Holds a document version id for a view-file response and converts it to and from a JSON object
 * whose single key is "docVersionId".
 */
package com.dorviza.webcenter.src.root.indesign.core.response;

import com.dorviza.webcenter.src.viewer.ViewFileResponse;

import org.json.JSONObject;

public class InDesignServerViewFileResponse extends ViewFileResponse {

	private String docVersionId;

	public InDesignServerViewFileResponse(String docVersionId) {
		super();
		this.docVersionId = docVersionId;
	}
	
	public InDesignServerViewFileResponse(JSONObject json) {
		// JSONObject.getString throws if the key is absent, so this constructor fails on JSON
		// without a version id.
		this.docVersionId = json.getString("docVersionId");
	}

	public String getDocVersionId() {
		return docVersionId;
	}

	public void setDocVersionId(String docVersionId) {
		this.docVersionId = docVersionId;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// A null id makes put leave the key out of the object.
		json.put("docVersionId", this.docVersionId);
		return json;
	}
}
