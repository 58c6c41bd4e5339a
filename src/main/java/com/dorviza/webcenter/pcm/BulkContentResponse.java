package com.dorviza.webcenter.pcm;

import com.dorviza.webcenter.textcontent.UserContentManagerPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The answers of a bulk content load, in the order of the requests, with the content permissions
 * calculated for the user, by request identifier, for each content that was loaded.
 */
public class BulkContentResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ContentResponse> responses = new ArrayList<>();
	private final Map<String, UserContentManagerPermissions> calculatedPermissionList = new HashMap<>();

	public void addResponse(ContentResponse response, UserContentManagerPermissions permissions) {
		responses.add(response);
		if (permissions != null) {
			calculatedPermissionList.put(response.getRequestIdentifier(), permissions);
		}
	}

	public List<ContentResponse> getResponses() {
		return responses;
	}

	public Map<String, UserContentManagerPermissions> getCalculatedPermissionList() {
		return calculatedPermissionList;
	}
}
