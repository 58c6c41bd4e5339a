/*
 * Input guards for classes that handle remote calls. Each default method checks one parameter: ids
 * with IdGenerator.isIDFormat and the document name with StringUtils.checkForValue. On failure it
 * throws InvalidRemoteParameterException with a message naming that parameter, so callers can
 * reject bad input before any database work.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;

public interface ParameterCheck {
	default void validateDocVersionId(String objectId) {
		if (!IdGenerator.isIDFormat(objectId)) {
			throw new InvalidRemoteParameterException("Invalid document version id parameter");
		}
	}

	default void validateDocumentId(String objectId) {
		if (!IdGenerator.isIDFormat(objectId)) {
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		}
	}

	default void validateDocumentTypeId(String docTypeId) {
		if (!IdGenerator.isIDFormat(docTypeId)) {
			throw new InvalidRemoteParameterException("Invalid document type id parameter");
		}
	}

	/**
	 * Checks the document id before the version id, so when both are bad the error names the
	 * document id.
	 */
	default void validateDocVersionId(String docId, String versionId) {
		validateDocumentId(docId);
		validateDocVersionId(versionId);
	}

	default void validateProjectId(String projectId) {
		if (!IdGenerator.isIDFormat(projectId)) {
			throw new InvalidRemoteParameterException("Invalid project id parameter");
		}
	}

	default void validateDocumentName(String docName) {
		if (!StringUtils.checkForValue(docName)) {
			throw new InvalidRemoteParameterException("Invalid document name parameter");
		}
	}

	default void validateUserId(String id) {
		if (!IdGenerator.isIDFormat(id)) {
			throw new InvalidRemoteParameterException("Invalid user id parameter");
		}
	}
}
