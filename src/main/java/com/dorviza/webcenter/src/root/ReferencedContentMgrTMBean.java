/*
 * Stateless bean with bean-managed transactions that implements ReferencedContentMgrTM for local
 * and remote callers. The one method with a body hands the comparison to the injected
 * ContentMgrTMBean, so its results and failures come from there. The bean keeps no state of its
 * own.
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

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.List;
import java.util.Map;

/**
 * Every method in this bean but compareReferencedContent returns null for any arguments and reads
 * or writes no state.
 */
@Stateless(name = "RefefrencedContentMgrTM")
@LocalBean
@Remote(ReferencedContentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ReferencedContentMgrTMBean implements ReferencedContentMgrTM {

	@EJB
	protected ContentMgrTMBean _contentMgrTMBean = null;
	
	@Override
	public Map<String, List<DocumentReferenceAttributeView>> getContentDocRefByRefAttr(String loginId, String docVerID,
			boolean isOtherDynContentOnly) throws WebCenterRemoteException {
		// Callers get null, not an empty map, so they must test for null before iterating.
		return null;
	}

	@Override
	public Map<String, List<Content>> getRefContentsByRefAttr(String loginId, String docVerID) throws WebCenterRemoteException {
		return null;
	}

	@Override
	public Content getTextContentsForDocRef(String loginId, DocumentReferenceAttributeView docRef) throws WebCenterRemoteException {
		return null;
	}

	@Override
	public List<Content> getRefContents(String loginId, String docId) throws WebCenterRemoteException {
		// This returns null rather than an empty list, so callers must check before use.
		return null;
	}

	@Override
	public List<String> getRefContentDocVerIds(String loginId, String docVerID, boolean isOtherDynContentOnly) {
		return null;
	}

	@Override
	public ArtworkData getArtworkData(String srcDocVersionId) {
		return null;
	}

	@Override
	public Map<String, DocumentReferenceContents> geReferencedContent(String loginId, String artworkId) {
		return null;
	}

	@Override
	public DeltaSet compareReferencedContentToArtwork(String loginId, Map<String, DocumentReferenceContents> docRefToContentsMap, ArtworkData artworkData, Map<String, String> selectedLocalesMap) {
		return null;
	}

	/**
	 * The deltas of ContentMgrTMBean.compareReferencedContent, without the reference properties.
	 */
	@Override
	public DeltaSet compareReferencedContent(String loginId, String srcDocVersionId, String targetDocVersionId) {
		// Passes false as the fourth argument of ContentMgrTMBean.compareReferencedContent and
		// returns getA() of its result. The source and target version IDs are forwarded unchanged.
		return _contentMgrTMBean.compareReferencedContent(loginId, srcDocVersionId, targetDocVersionId, false).getA();
	}

	@Override
	public ContentReferenceInfo saveReferencedContent(String loginId, String srcDocVersionId, SmartName deltaName, boolean addDocExpiryDateAttr, String saveAction, String textContentDocVersionId) {
		// Nothing is stored and null comes back, whatever saveAction or deltaName is given.
		return null;
	}

	@Override
	public Map<String, String> getReferencedDocIds(String loginId, String lastLocalVersionId, String docRefName) throws WebCenterRemoteException {
		return null;
	}
}
