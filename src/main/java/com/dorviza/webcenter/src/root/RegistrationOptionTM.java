/*
 * Declares registration option management: creating, listing, updating, deleting by id and
 * reordering options, with history comments on changes. It also reads default preview parameters,
 * metadata operations and their labels.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.RegistrationOption;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface RegistrationOptionTM {

	public final static String JNDI_NAME = "RegistrationOptionTM";

	public RegistrationOption createRegistrationOption(RegistrationOption defaultRegistrationOption);
	public List<RegistrationOption> getAllRegistrationOptions();
	public void deleteRegistrationOption(Collection<String> registrationOptionIds, HistoryVersionComment comment);
	public RegistrationOption updateRegistrationOption(RegistrationOption req, HistoryVersionComment historyVersionComment);
	public String getDefaultOBGEPreviewParameters();
	public Map<String, String> getDefaultMetadaOperationLabelMap();
	/**
	 * newPosition is a short, so positions are limited to the short range.
	 */
	public void reorderRegistrationOption(String registrationOptionId, short newPosition, HistoryVersionComment comment);
	public String getDefaultMetadataOperations();

}
