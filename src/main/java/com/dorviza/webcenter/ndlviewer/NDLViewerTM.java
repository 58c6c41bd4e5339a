/*
 * Declares session-keyed operations for an NDL viewer: reading its state as JSON for a dvid,
 * saving changes by section UUIDs, listing actions, and setting up a topic-bound session.
 */
package com.dorviza.webcenter.ndlviewer;

import com.dorviza.webcenter.wstunnel.WWSSessionId;
import com.dorviza.webcenter.wstunnel.WWSTopicId;

public interface NDLViewerTM {
	public static final String JNDI_NAME = "NDLViewerTM";

	public String getNDLViewerJSON(String pSessionId, String dvid);

	public String saveChanges(String pSessionId, String dvid, String[] sectionUuids, String dirPathRel);
	
	public String getActionLists(String pSessionId, String dvid, boolean includeSmalls);
	
	public WWSSessionId setupNDLViewSession(String pSessionId, WWSTopicId ndlviewerTopic);
	
}
