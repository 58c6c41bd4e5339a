package com.dorviza.webcenter.src.root.view;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;

import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

public class DocumentReferenceAttributeView extends DocumentReferenceAttribute implements Cloneable {
	private static final long serialVersionUID = 1L;
	public static final String DOCUMENT_STR = "Document "; //$NON-NLS-1$
	public static final String VERSION_STR = "version "; //$NON-NLS-1$
	public static final String COUNT_STR = "count "; //$NON-NLS-1$
	public static final String ORDER_STR = "order "; //$NON-NLS-1$
	public static final String DOC_NEW_STR = " added"; //$NON-NLS-1$
	public static final String DOC_MOD_STR = " modified"; //$NON-NLS-1$
	public static final String DOC_DEL_STR = " deleted"; //$NON-NLS-1$
	
	protected String _documentName = null;
	protected String _documentId = null;
	protected String _approvalStatusId = ""; //$NON-NLS-1$
	/**
	 * -1 is both the starting value and what clear() restores for cycle and counter.
	 */
	protected short _approvalCycle = -1;
	protected int _versionCounter = -1;
	protected String _thumbnailURL = null;
	protected String _docTypeId = null;
	
	@Override
	public void clear() {
		super.clear();
		_documentName = null;
		_documentId = null;
		_approvalStatusId = ""; //$NON-NLS-1$
		_approvalCycle = -1;
		_versionCounter = -1;
		_thumbnailURL = null;
		_docTypeId = null;
	}
	
	public void copy(DocumentReferenceAttributeView docRefView) {
		setBasicProperties(
			docRefView.getDocumentName(), 
			docRefView.getDocumentId(), 
			docRefView.getApprovalStatusID(), 
			docRefView.getApprovalCycle(),
			docRefView.getVersionCounter(), 
			docRefView.getThumbnailURL());
		_docTypeId = docRefView.getDocTypeId();
		super.copy(docRefView);
	}
	
	/**
	 * Copies the doc ref attribute of the source; the basic document properties
	 * are taken over only if the document version id changes.
	 * @param sourceDocRefView
	 */
	public void copyDocRefAttribute(DocumentReferenceAttributeView sourceDocRefView) {
		
		// This is evaluated before the base copy runs, so it compares this object's own id with
		// the source's. A null own id counts as changed.
		boolean docVerIdChanged = (getDocVersionID() == null) || !getDocVersionID().equals(sourceDocRefView.getDocVersionID());
		super.copyDocRefAttribute(sourceDocRefView);
		
		// With an unchanged version id, name, document id, approval state, counter and thumbnail
		// keep their current values.
		if (docVerIdChanged) {
			setBasicProperties(
				sourceDocRefView.getDocumentName(), 
				sourceDocRefView.getDocumentId(), 
				sourceDocRefView.getApprovalStatusID(), 
				sourceDocRefView.getApprovalCycle(),
				sourceDocRefView.getVersionCounter(), 
				sourceDocRefView.getThumbnailURL());
		}
	}
	
	/**
	 * Adds all given sourceDocViewProperties not yet contained in the cloned destination properties filled with an empty string value. 
	 * @param sourceDocVerProperties Source list of properties from where to add missing ones to cloned destination one unmodified.
	 */
	public void addEmptyProperties(Vector<DocumentRefAttrProperty> sourceDocVerProperties) {
		
		Vector<DocumentRefAttrProperty> docVerProperties = getDocRefProperties();
		
		if (sourceDocVerProperties != null) {
			if (docVerProperties == null) {
				docVerProperties = new Vector<DocumentRefAttrProperty>();
				setDocRefProperties(docVerProperties);
			}
			
			// The id set is taken once, before adding. Two source properties sharing a missing
			// attribute id are therefore both added.
			Set<String> propAttrIDs = docVerProperties.stream().map(prop -> prop.getAttributeID()).collect(Collectors.toSet());
			
			for (DocumentRefAttrProperty sourceProperty : sourceDocVerProperties) {
				if (!propAttrIDs.contains(sourceProperty.getAttributeID())) {
					// The source property is cloned so blanking its value does not alter the
					// caller's list.
					DocumentRefAttrProperty emptyValue = sourceProperty.clone();
					emptyValue.setStringValue(""); //$NON-NLS-1$
					docVerProperties.add(emptyValue);
				}
			}
		}
	}
	
	@Override
	public DocumentReferenceAttributeView clone() {
		DocumentReferenceAttributeView docRefAtt = new DocumentReferenceAttributeView();
		
		docRefAtt.copy(this);
		// The property list is replaced by cloned properties, so the clone shares no property
		// objects with this one.
		docRefAtt.setDocRefProperties(null);
		docRefAtt.setDocRefProperties(cloneDocRefProperties());
		
		return docRefAtt;
	}
	
	public void setBasicDocProperties(String docName, String docId, int verCounter) {
		_documentName = docName;
		_documentId = docId;
		_versionCounter = verCounter;
	}
	
	/** As setBasicDocProperties(docName, docId, verCounter), with the document type. */
	public void setBasicDocProperties(String docName, String docId, int verCounter, String docTypeId) {
		setBasicDocProperties(docName, docId, verCounter);
		_docTypeId = docTypeId;
	}
	
	public void setBasicProperties(String docName, String docId, String approvalStatusID, short appCycle,
			int verCounter, String thumbnailURL) {
		setBasicDocProperties(docName, docId, verCounter);
		_approvalStatusId = approvalStatusID;
		_approvalCycle = appCycle;
		_thumbnailURL = thumbnailURL;
	}
	
	/** The referenced version, its count and order, the properties and the value holding the reference. */
	public void setProperties(String docVersionID, double bomCount, int order, Vector<DocumentRefAttrProperty> properties,
			String parentObjectID, int parentType) {
		_BomCount = (int) bomCount;
		setProperties(docVersionID, order, properties, parentObjectID, parentType);
	}
	
	public void setProperties(String docVersionID, int order, Vector<DocumentRefAttrProperty> properties,
			String parentObjectID, int parentType) {
		setDocVersionID(docVersionID);
		setOrder(order);
		setDocRefProperties(properties);
		setTypeAndParent(parentType, parentObjectID);
	}
	
	public void setDocumentId(String documentId) {
		_documentId = documentId;
	}
	
	public void setThumbnailURL(String url) {
		_thumbnailURL = url;
	}
	
	/**
	 * @return the _documentName
	 */
	public String getDocumentName() {
		return _documentName;
	}
	
	/**
	 * @return the _documentId
	 */
	public String getDocumentId() {
		return _documentId;
	}
	
	/**
	 * @return the _approvalStatusId
	 */
	public String getApprovalStatusID() {
		return _approvalStatusId;
	}
	
	/**
	 * @return the approvalCycle
	 */
	public short getApprovalCycle() {
		return _approvalCycle;
	}
	
	/**
	 * @return the _versionCounter
	 */
	public int getVersionCounter() {
		return _versionCounter;
	}
	
	/**
	 * True when the reference points at a document version.
	 */
	public boolean isDocumentReference() {
		return StringUtils.checkForValue(_DocVersionID);
	}

	public String getDocTypeId() {
		return _docTypeId;
	}
	
	/**
	 * @return the _thumbnailURL
	 */
	public String getThumbnailURL() {
		return _thumbnailURL;
	}
	
	/**
	 * Returns nice readable history doc string according to doc change operation.
	 * @param docOperation
	 * @return string based on DOCUMENT_STR, document name, doc version, doc operation
	 */
	public String getHistoryDocString(String docOperation) {
		// Example: name "Box", counter 2 and DOC_MOD_STR give Document  "Box" version 2 modified,
		// with two spaces after Document.
		return DOCUMENT_STR 
				+ " \"" + getDocumentName() + "\"" 
				+ " " + VERSION_STR + getVersionCounter() + docOperation;
	}
	
	/**
	 * Returns nice readable history order string.
	 * @return string based on ORDER_STR and order value.
	 */
	private String getHistoryOrderString() {
		return ORDER_STR + getOrder();
	}
	
	/**
	 * Returns nice readable history quantity string.
	 * @return string based on COUNT_STR and quantity value.
	 */
	private String getHistoryCountString() {
		return COUNT_STR + getBomCount();
	}
	
	/**
	 * Returns nice readable full history doc string according to doc change operation.
	 * @param docOperation
	 * @return string based on getHistoryDocString( docOperation ), order from getHistoryOrderString and bom count getHistoryCountString
	 * in case of not 0
	 */
	public String getHistoryFullString(String docOperation) {
		String msg = getHistoryDocString( docOperation ) + " " + getHistoryOrderString(); //$NON-NLS-1$ 
		// The count is appended only when positive. Order 1 with count 3 ends in "order 1 count
		// 3", while count 0 adds nothing.
		if (getBomCount() > 0) {
			msg += " " + getHistoryCountString(); //$NON-NLS-1$ 
		}
		return msg;
	}
	
	/**
	 * Returns nice readable history doc reference string according compared version values.
	 * @param oldValue compared version value
	 * @param changedOnly formats added version in a especial kind if true 
	 * @return Message values as returning String
	 */
	public String getChangedValueString(DocumentReferenceAttributeView oldValue, boolean changedOnly) {
		String msg = ""; //$NON-NLS-1$ 
		// With no old value this is a new entry. A deleted new entry yields "", and changedOnly
		// decides whether the " added" suffix is used.
		if (oldValue == null) {
			if (!isDeleted()) {
				msg = getHistoryFullString( changedOnly ? DOC_NEW_STR : "" ); //$NON-NLS-1$ 
			}
		} else if (isDeleted()) {
			msg = getHistoryDocString(DOC_DEL_STR);
		} else {
			boolean changed = false;
			String extmsg = ""; //$NON-NLS-1$ 
			// A version id change alone marks the entry modified but adds no extra text. If
			// nothing changed, the result is "".
			if (!StringUtils.compare(getDocVersionID(), oldValue.getDocVersionID())) {
				changed = true;
			}
			if( oldValue.getOrder() != getOrder() ) {
				changed = true;
				extmsg = getHistoryOrderString();
			}
			if( oldValue.getBomCount() != getBomCount() ) {
				changed = true;
				if( StringUtils.checkForValue( extmsg ) ) {
					extmsg  += " "; //$NON-NLS-1$ 
				}
				extmsg += getHistoryCountString();
			}
			if( changed ) {
				msg = getHistoryDocString( DOC_MOD_STR );
				if( StringUtils.checkForValue( extmsg ) ) {
					msg += " " + extmsg; //$NON-NLS-1$ 
				}
			}
		}
		return msg;
	}
}
