/*
 * Declares access to content referenced by documents. It lists document references and their
 * contents grouped by reference attribute, and loads content for one reference or document. It
 * also collects referenced doc version ids and compares referenced content, either to artwork data
 * or between two document versions, as a DeltaSet. Finally, it saves referenced content and reads
 * artwork data and referenced doc ids.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.textcontent.ArtworkData;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentReferenceInfo;
import com.dorviza.webcenter.textcontent.DeltaSet;
import com.dorviza.webcenter.textcontent.DocumentReferenceContents;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;

public interface ReferencedContentMgrTM {

	public static final String JNDI_NAME = "RefefrencedContentMgrTM";

	public Map<String, List<DocumentReferenceAttributeView>> getContentDocRefByRefAttr(String sessionId, String rootEntityId, boolean justExpandComposite) throws WebCenterRemoteException;

	public Map<String, List<Content>> getRefContentsByRefAttr(String sessionId, String docVersionId) throws WebCenterRemoteException;

	public Content getTextContentsForDocRef(String sessionId, DocumentReferenceAttributeView docVersion) throws WebCenterRemoteException;

	public List<Content> getRefContents(String sessionId, String docId) throws WebCenterRemoteException;

	public List<String> getRefContentDocVerIds(String sessionId, String rootEntityId, boolean isOtherDynContentOnly);

	public Map<String, DocumentReferenceContents> geReferencedContent(String sessionId, String docVersionId);

	/**
	 * Takes changes in the map form that geReferencedContent returns, ArtworkData of the type
	 * getArtworkData returns, and a string config map.
	 */
	public DeltaSet compareReferencedContentToArtwork(String sessionId, Map<String, DocumentReferenceContents> changes, ArtworkData loadArtworkData, Map<String, String> config);

	public DeltaSet compareReferencedContent(String sessionId, String whichDocVerId, String toWhichDocVerId);

	/**
	 * Saves under a SmartName into the working doc version; applyMode and logLevel are plain
	 * strings, so their allowed values are not fixed by this signature.
	 */
	public ContentReferenceInfo saveReferencedContent(String sessionId, String workingDocVerId, SmartName smartName, boolean overwrite, String applyMode, String logLevel);
	
	public ArtworkData getArtworkData(String docVersionId);
	
	public Map<String, String> getReferencedDocIds(String docVerId, String postfix, String propertyNameSubstring) throws WebCenterRemoteException;
}
