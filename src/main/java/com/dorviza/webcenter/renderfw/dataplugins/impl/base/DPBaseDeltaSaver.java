package com.dorviza.webcenter.renderfw.dataplugins.impl.base;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.basedeltasaver.RefPropLinkDeltaSaver;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.security.HTMLSanitizer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.documentreference.DocumentReferenceAttributeUtil;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.usecases.dto.ParentType;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Utility methods for saving delta changes and methods specific to saving deltas for various WebCenter core objects.
 */
public abstract class DPBaseDeltaSaver implements DPDeltaSaver {

	private final RefPropLinkDeltaSaver refPropLinkDeltaSaver;
	
	/**
	 * Supplies the current attribute values of an object by id. It is called again for each delta
	 * and for each write-back.
	 */
	public interface FetchAttributesCallback {
		Collection<? extends BaseAttrValue> getAttributesForObjectId(String objectID);
		ParentType getParentType();
	}

	public DPBaseDeltaSaver() {
		this(new RefPropLinkDeltaSaver());
	}
	
	public DPBaseDeltaSaver(RefPropLinkDeltaSaver refPropLinkDeltaSaver) {
		this.refPropLinkDeltaSaver = refPropLinkDeltaSaver;
	}
	
	protected abstract Logger getLogger();

	/**
	 * Returns false both for document references and for attributes outside the object's category.
	 * Only the latter adds a PERMISSION_DENIED issue to feedback.
	 */
	protected boolean setAttributeValueForOneDeltaOnlyIfNotDocRef(DeltasCollection deltas, Delta delta,
			Collection<? extends BaseAttrValue> attributes, SaveFeedback feedback) {
		BaseAttrValue attrValue = getAttributeValueForOneDelta(deltas, delta, attributes);
		if (attrValue  != null) {
			return setThisAttributeValueForOneDeltaOnlyIfNotDocRef(attrValue, delta, deltas);
		} else {
			String attributeId = getAttributeIdFromDelta(delta);
			getLogger().log(Level.SEVERE, "The attribute " + attributeId + 
					"is not part of the attribut category assigned to the document/project/task, the value can't be modified");
			feedback.addIssue(GeneralErrorTags.PERMISSION_DENIED, delta.deltaId);
			return false;
		}
	}

	/**
	 * Linear scan. The first attribute with a matching id wins, and the result is null when none
	 * matches.
	 */
	protected BaseAttrValue getAttributeValueForOneDelta(DeltasCollection deltas, Delta delta,
			Collection<? extends BaseAttrValue> attributes) {
		String attributeId = getAttributeIdFromDelta(delta);
		BaseAttrValue attrValue = null;
		for (BaseAttrValue docVerAtt : attributes) {
			if (docVerAtt.getAttributeID().equals(attributeId)) {
				attrValue = docVerAtt;
				break;
			}
		}
		return attrValue;
	}

	protected String getAttributeIdFromDelta(Delta delta) {
		SearchField field = delta.field;
		return  field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
	}

	/**
	 * Returns false only when the attribute is null or is a document reference, leaving the delta
	 * to setAttributeValuesForDocRef. True means handled, even if nothing was written.
	 */
	protected boolean setThisAttributeValueForOneDeltaOnlyIfNotDocRef(BaseAttrValue attrValue, Delta delta, DeltasCollection deltas) {
		if (attrValue  != null) {
			if (!attrValue.getAttribute().isDocReferenceType()) {
				// Suggestion ops only affect how a suggestion is shown. They count as handled but
				// never change the stored value.
				if (isEditSuggestionOpDelta(delta)) {
					return true;
				}
				// Only the last delta on this object and field that is not a suggestion op writes
				// a value. Earlier ones report success without writing, so the latest edit wins,
				// and a trailing suggestion op cannot suppress it.
				if (!deltas.isLastOnObjectField(delta, d -> !isEditSuggestionOpDelta(d))) {
					return true;
				}
				String value = extractValueFromDelta(delta, attrValue.getAttribute().isRichTextAttributeType());
				attrValue.setStringValue(value);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	protected static boolean isEditSuggestionOpDelta(Delta delta) {
		List<String> suggestionOps = Arrays.asList("showSuggestion", "hideSuggestion", "noSuggestion", "autoFilledSuggestion");
		String op = delta.get("op");
		return (op != null) && suggestionOps.contains(op);
	}

	/**
	 * For DATE fields a "time" entry takes precedence over "value". Rich text values pass through
	 * the HTML sanitizer before being returned. The result is null when the chosen key is absent
	 * and the value is not rich text.
	 */
	public static String extractValueFromDelta(Delta delta, boolean isRichTextAttributeType) {
		String value;
		if (delta.field.getDataTypeForSortingAndAlignment() == SearchFieldDataType.DATE 
				&& delta.get("time") != null) {
			value = delta.get("time");
		} else {
			value = delta.get("value");
		}
		if (isRichTextAttributeType) {  
			value = HTMLSanitizer.sanitizeHTMLForRichTextAttribute(value);
		}
		return value;
	}

	/**
	 * Applies the attribute deltas to the attribute values of each object (could be a document version, or a project or a task).
	 * The code for saving docRef specific operations is implemented here.
	 * <p>
	 * The reference property operations on the reference property links are saved by the {@link #refPropLinkDeltaSaver}.
	 */
	protected LinkedList<String> setAttributeValuesForDocRef(DeltasCollection deltas,
			DPBaseDeltaSaver.FetchAttributesCallback fetchAttributesCallback, SaveFeedback feedback,
			SearchTimingInfo timings, AppContext ctx) {
		// Stopped at the end of this method. Every path through the loop reaches it, because
		// errors are reported to feedback instead of thrown.
		timings.startTimer("setting attribute values for document reference");
		List<Delta> attributeDeltas = deltas.filter(d -> (d.field != null && SearchFieldGroupTag.ATTRIBUTE.equals(d.field.getFieldTag())))
			.filter(d -> !isEditSuggestionOpDelta(d)).toList();
		List<Delta> refPropLinkDeltas = deltas.filter(d -> d.objectType == RFDataObjectTypeEnum.REFPROPLINK).toList();
		
		// Keyed by object id and attribute id. All deltas on the same attribute of the same object
		// build on one list, which is written to the attribute only once, at the end.
		Map<Pair<String,String>, List<DocumentReferenceAttributeView>> newAttributeValueMap = new HashMap<>();
		Set<String> removedRefPropLinkIds = new HashSet<>();
		// Per key, maps each original link's object id to the link. An "add" uses it to clone
		// reference properties from the link that a copied entry came from.
		Map<Pair<String,String>, Map<String, DocumentReferenceAttributeView>> originalRefPropLookup = new HashMap<>();
		
		
		for (Delta delta : attributeDeltas) {
			SearchField field = delta.field;
			String attributeId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
			DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
			
			BaseAttrValue attrValue = null;
			for (BaseAttrValue docVerAtt : fetchAttributesCallback.getAttributesForObjectId(delta.objectId)) {
				if (docVerAtt.getAttributeID().equals(attributeId)) {
					attrValue = docVerAtt;
					break;
				}
			}
			
			if (attrValue  != null) {
				if (attrValue.getAttribute().isDocReferenceType()) {
					Pair<String, String> key = new Pair<>(delta.objectId, attributeId);

					List<DocumentReferenceAttributeView> updatedDocReferences;
					Map<String, DocumentReferenceAttributeView> duplicateLinkLookupMap;
					// Later deltas on the same key must reuse the existing list, or the changes
					// made by earlier deltas in this batch would be lost.
					if (newAttributeValueMap.containsKey(key)) {
						updatedDocReferences = newAttributeValueMap.get(key);
						duplicateLinkLookupMap = originalRefPropLookup.get(key);
					} else {
						// Working on a deep copy leaves the attribute value untouched until
						// updateDocReferences is called in the last phase.
						updatedDocReferences = attrValue.getADeepCopyOfNoneDeletedDocReferencesSortedByOrder();
						newAttributeValueMap.put(key, updatedDocReferences);
						// To duplicate values of copied attributes, we need to have a temporarily saved lookup map of referenceTo an original reference property link by its original objectId 
						duplicateLinkLookupMap = new HashMap<>();
						originalRefPropLookup.put(key, duplicateLinkLookupMap);
						if (attrValue.getDocReferences() != null) {
							for (DocumentReferenceAttributeView refPropLink : attrValue.getDocReferences()) {
								duplicateLinkLookupMap.put(refPropLink.getObjectID(), refPropLink);
							}
						}
					}

					String operation = delta.get("op"); 
					if ("add".equals(operation) || "replace".equals(operation) || "remove".equals(operation)) {
						String deltaUid = delta.get("uid");
						String docVersionRefId = extractDocVersionId(feedback, deltaUid);
						if (IdGenerator.isIDFormat(docVersionRefId)) {
							DocVersion docVersionRef = documentMgrTMBean.findDocVersionByIdLocal(docVersionRefId);
							// A missing or deleted version rejects only this delta. The continue
							// also skips the renumbering below.
							if (docVersionRef == null || docVersionRef.isDeleted()) {
								getLogger().log(Level.SEVERE, "Failed to load the referenced docVersion " + docVersionRefId);
								feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
								continue;
							}
							Document documentRef = documentMgrTMBean.findByIdLocal(docVersionRef.getDocumentID());
							if (documentRef == null) {
								getLogger().log(Level.SEVERE, "Failed to load the referenced document " + docVersionRef.getDocumentID());
								feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
								continue;
							}
							if ("add".equals(operation)) {
								String refPropLinkId = extractDocReferenceLinkId(deltaUid);

								// After copy of a web entry or dashboard, the newly created reference properties
								// are internally tracked through temporary ids of this form. The uid was encoded in
								// a doc version uid by the UIs in order to preserve the reference to the original
								// reference link that has been copied.
								String initialReferencePropertiesCopiedFrom = ItemUidUtils.extractInfo(refPropLinkId, "sourceid");

								DocumentReferenceAttributeView docRef = new DocumentReferenceAttributeView();
								docRef.setDocVersionID(docVersionRef.getObjectID());
								docRef.setBasicDocProperties(documentRef.getName(),documentRef.getObjectID(), docVersionRef.getVersionCounter(), docVersionRef.getDocTypeID());
								if (initialReferencePropertiesCopiedFrom != null) {
									DocumentReferenceAttributeView copyRefPropsFrom = duplicateLinkLookupMap.get(initialReferencePropertiesCopiedFrom);
									if (copyRefPropsFrom != null) {
										docRef.setDocRefProperties(copyRefPropsFrom.cloneDocRefProperties());
									} else {
										getLogger().log(Level.SEVERE, "Dashboard save lost reference property values. Already saved reference property values could not be duplicated. Original reference properties link was not found in database.");
									}
								}
								// Gives the new entry the link id taken from the uid, which lets
								// later reference property link deltas in this batch address it.
								docRef.setObjectID(refPropLinkId);
								// The client should send a at_end boolean field in order to add an entry to the end
								// if not present, the entry is added at the beginning.
								boolean addAtEnd = delta.getBooleanOrDefault("at_end", false);
								if(addAtEnd)
								{
									updatedDocReferences.add(docRef);
								}
								else
								{
									updatedDocReferences.add(0,docRef);
								}
							} else if ("replace".equals(operation)) {
								// "replace" finds the link to change through "target", while the
								// new document version comes from "uid".
								String refLinkId = extractDocReferenceLinkId(delta.data.optString("target"));
								// the refPropLinkId can be one of :
								// * a refLinkId in database 
								// *  or a documentTypeID 
								// *  or a temporary WebCenter id resulting from a copy at the database level (was an original type id), 
								//     in this case, we have a reference to the original id in target that we can get using the
								//     feedback.getNewWebcenterId(...) method
								if (!IdGenerator.isIDFormat(refLinkId)) {
									String fromCopyDocRefLinkId = feedback.getNewWebcenterId(RFDataObjectTypeEnum.REFPROPLINK.toTypedId(refLinkId));
									if (StringUtils.checkForValue(fromCopyDocRefLinkId)) {
										refLinkId = fromCopyDocRefLinkId;
									}
								}
								// A target that cannot be resolved skips the delta without
								// reporting an issue.
								if (!StringUtils.checkForValue(refLinkId)) {
									continue;
								}
								// Every link with a matching id gets the new version and document
								// data; its reference properties stay as they were.
								for(DocumentReferenceAttributeView docReference : updatedDocReferences){
									if(refLinkId.equals(docReference.getObjectID())){
										//if the old document reference exists we update all the values and we keep the properties
										docReference.setDocVersionID(docVersionRef.getObjectID());
										docReference.setBasicDocProperties(documentRef.getName(),documentRef.getObjectID(), docVersionRef.getVersionCounter(), docVersionRef.getDocTypeID());
									}
								}
							} else if ("remove".equals(operation)) {
								String refLinkId = extractDocReferenceLinkId(deltaUid);
								// the refPropLinkId can be one of :
								// * a refLinkId in database 
								// *  or a documentTypeID 
								// *  or a temporary WebCenter id resulting from a copy at the database level (was an original type id), 
								//     in this case, we have a reference to the original id in target that we can get using the
								//     feedback.getNewWebcenterId(...) method
								if (!IdGenerator.isIDFormat(refLinkId)) {
									String fromCopyDocRefLinkId = feedback.getNewWebcenterId(RFDataObjectTypeEnum.REFPROPLINK.toTypedId(refLinkId));
									if (StringUtils.checkForValue(fromCopyDocRefLinkId)) {
										refLinkId = fromCopyDocRefLinkId;
									}
								}
								String refLinkIdFinal = refLinkId;
								
								if(!StringUtils.checkForValue(refLinkId)){
									continue;
								}
								updatedDocReferences.removeIf(documentReference -> refLinkIdFinal.equals(documentReference.getObjectID()));

							}	
							// Renumbers orders from 1 by list position. For example, an add at the
							// front of two entries yields the new entry at 1 and the others at 2
							// and 3.
							int index = 1;
							for(DocumentReferenceAttributeView documentReference : updatedDocReferences){
								documentReference.setOrder(index++);
							}

						} else {
							// A version value that is present but not an id is rejected. With no
							// version value, only "replace" with remove_original_on_failure does
							// anything: the target link is dropped. Add and remove do nothing.
							if (StringUtils.checkForValue(docVersionRefId)) {
								getLogger().log(Level.SEVERE, "The document reference value passed is incorect, the attribute " +
										attributeId + " has not been modified");
								feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, delta.deltaId);
								continue;
							} else if ("replace".equals(operation)) {
								if (delta.data.optBoolean("remove_original_on_failure")) {
									String refLinkId = extractDocReferenceLinkId(delta.data.optString("target"));
									// the refPropLinkId can be one of :
									// * a refLinkId in database 
									// *  or a documentTypeID 
									// *  or a temporary WebCenter id resulting from a copy at the database level (was an original type id), 
									//     in this case, we have a reference to the original id in target that we can get using the
									//     feedback.getNewWebcenterId(...) method
									if (!IdGenerator.isIDFormat(refLinkId)) {
										String fromCopyDocRefLinkId = feedback.getNewWebcenterId(RFDataObjectTypeEnum.REFPROPLINK.toTypedId(refLinkId));
										if (StringUtils.checkForValue(fromCopyDocRefLinkId)) {
											refLinkId = fromCopyDocRefLinkId;
										}
									}
									String refLinkIdFinal = refLinkId;
									
									if(!StringUtils.checkForValue(refLinkId)){
										continue;
									}

									// Not adding the removed ref prop link id to removedRefPropLinkIds will cause
									// later on an error to be reported if it has been copied. The later refPropLink ref prop
									// saving code will try to apply delta on an object that no longer exists.
									removedRefPropLinkIds.add(refLinkIdFinal);

									updatedDocReferences.removeIf(documentReference -> refLinkIdFinal.equals(documentReference.getObjectID()));
								}
							}
						}
					} else if ("clear".equals(operation)) {
						// Only the working list is emptied. Later add deltas in the same batch
						// still apply to the empty list.
						updatedDocReferences.clear();
					} else if ("reorder".equals(operation)) {
						// Only the last reorder delta on this object and field is applied. Each
						// carries the full order, so earlier ones are superseded.
						if (!deltas.filter(d -> "reorder".equals(d.get("op"))).isLastOnObjectField(delta)) {
							continue;
						}
						List<String> orderedDocReferencesUids = delta.getStringArray("value");
						// Orders follow the sequence of uids, starting at 1. An unknown uid is
						// reported and uses no index, and the remaining uids are still placed.
						// Links not named keep their previous order value before the sort.
						int index = 1;
						for (String uid : orderedDocReferencesUids) {
							String docRefLinkId = extractDocReferenceLinkId(uid);
							if (!IdGenerator.isIDFormat(docRefLinkId)) {
								String fromCopyDocRefLinkId = feedback.getNewWebcenterId(RFDataObjectTypeEnum.REFPROPLINK.toTypedId(docRefLinkId));
								if (StringUtils.checkForValue(fromCopyDocRefLinkId)) {
									docRefLinkId = fromCopyDocRefLinkId;
								}
							}
							String docRefLinkIdFinal = docRefLinkId;
							Optional<DocumentReferenceAttributeView> documentReferenceValueOptional = updatedDocReferences.stream()
									.filter(d -> Objects.equal(d.getObjectID(), docRefLinkIdFinal))
									.findAny();
							if (documentReferenceValueOptional.isPresent()) {
								documentReferenceValueOptional.get().setOrder(index++);
							} else {
								getLogger().log(Level.SEVERE, "Inline editing error, element not found when reodering, the attribute {0} has not been modified", attributeId);
								feedback.addIssue(GeneralErrorTags.UNKNOWN_EXCEPTION, delta.deltaId);
							}
						}

						DocumentReferenceAttributeUtil.sortByOrder(updatedDocReferences);
					} else {
						getLogger().log(Level.SEVERE, "Inline editing doesn't support this operation on document reference, the attribute " +
								attributeId + " has not been modified");
						feedback.addIssue(GeneralErrorTags.UNKNOWN_EXCEPTION, delta.deltaId);
					}

				}
			} else {
				getLogger().log(Level.SEVERE, "The attribute " + attributeId + 
						"is not part of the attribut category assigned to the document/project/task, the value can't be modified");
				feedback.addIssue(GeneralErrorTags.PERMISSION_DENIED, delta.deltaId);
			}
		}
		
		timings.startTimer("updating reference property values for document references");
		// Translates temporary copy ids to final link ids, and drops deltas for links removed
		// through remove_original_on_failure, so the link saver never targets a link that is gone.
		List<Delta> rewrittenRefPropLinkDeltas = refPropLinkDeltas.stream()
			.map(d -> {
				String docRefLinkId = d.objectId;
				if (!IdGenerator.isIDFormat(docRefLinkId)) {
					String fromCopyDocRefLinkId = feedback.getNewWebcenterId(RFDataObjectTypeEnum.REFPROPLINK.toTypedId(docRefLinkId));
					if (StringUtils.checkForValue(fromCopyDocRefLinkId)) {
						docRefLinkId = fromCopyDocRefLinkId;
					}
				}
				if (removedRefPropLinkIds.contains(docRefLinkId)) {
					return null;
				}
				return new Delta(d.objectType, docRefLinkId, d.field, d.data, d.deltaId);
			})
			.filter(d -> d != null)
			.collect(Collectors.toList());
		
		// Receives the working lists before they are written to the attributes.
		refPropLinkDeltaSaver.saveRefPropDeltas(rewrittenRefPropLinkDeltas, newAttributeValueMap, fetchAttributesCallback, ctx, feedback);
		timings.stopTimer("updating reference property values for document references");

		LinkedList<String> modifiedObjectIds = new LinkedList<>();
		// Iteration order of the HashMap is unspecified, so the order of the returned ids is too.
		for (Map.Entry<Pair<String,String>, List<DocumentReferenceAttributeView>> entry : newAttributeValueMap.entrySet()) {
			String objectId = entry.getKey().getLeft();
			String attributeId = entry.getKey().getRight();
			List<DocumentReferenceAttributeView> newDocRefValues = entry.getValue();
			BaseAttrValue attrValue = null;
			// Attributes are fetched again through the callback. A key whose attribute is no
			// longer found is neither written nor returned.
			for (BaseAttrValue docVerAtt : fetchAttributesCallback.getAttributesForObjectId(objectId)) {
				if (docVerAtt.getAttributeID().equals(attributeId)) {
					attrValue = docVerAtt;
					break;
				}
			}
			if (attrValue != null) {
				attrValue.updateDocReferences(newDocRefValues);
				modifiedObjectIds.add(objectId);
			}
			
		}
		timings.stopTimer("setting attribute values for document reference");
		return modifiedObjectIds;
	}

	/**
	 * The uid must be a typed doc version id whose refLinkUid info is a typed reference property
	 * link id. If either typed check fails, the result is null.
	 */
	private String extractDocReferenceLinkId(String uid) {
		String uidDecoded = TypedIdEncoding.extractIfResultOfType(RFDataObjectTypeEnum.DOCVERSIONS, uid).orElse(null);
		String refLinkUid = ItemUidUtils.extractInfo(uidDecoded, "refLinkUid");
		return TypedIdEncoding.extractIfResultOfType(RFDataObjectTypeEnum.REFPROPLINK, refLinkUid).orElse(null);
	}

	/**
	 * Returns null when uid is not a typed id. An extracted value that is not in id format is
	 * treated as a temporary copy id and resolved through feedback.
	 */
	private String extractDocVersionId(SaveFeedback feedback, String uid) {
		String docVersionRefId = null;
		// the docVersionRefId can be one of :
		// * a temporary WebCenter id resulting from a copy at the database level (was an original doc version id), 
		//   in this case, we have a reference to the original id in target that we can get using the
		//   feedback.getNewWebcenterId(...) method
		// *  or a documentTypeID from work area or a doc version id uid or a refLinkUid
		if (TypedIdEncoding.isTypedId(uid)) {
			String id= TypedIdEncoding.extractIfResultOfType(RFDataObjectTypeEnum.DOCVERSIONS, uid).orElse(null);
			id = ItemUidUtils.extractDocRefEntryVersionUid(id);
			if (IdGenerator.isIDFormat(id)) {
				docVersionRefId = id;
			} else {
				docVersionRefId = feedback.getNewWebcenterId(TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, id));
			}
		} 
		return docVersionRefId;
	}

	/**
	 * Registers in feedback, for each copied reference link, a mapping from a temporary id built
	 * from beforeCopyUid and the original link id to the new link id. Attributes missing after the
	 * copy, or not document references on both sides, are skipped.
	 */
	protected void discoverCreatedRefPropLinksOnCopy(AppContext ctx, SaveFeedback feedback, String beforeCopyUid, AttrValuesContainer beforeCopyAttrValues, Map<String, ? extends BaseAttrValue> afterCopyAttrValues) {
		for (String attrId : beforeCopyAttrValues.getAttrValuesKeySet()) {
			BaseAttrValue attrValueBeforeCopy = beforeCopyAttrValues.getAttrValue(attrId);
			BaseAttrValue attrValueAfterCopy = afterCopyAttrValues != null ? afterCopyAttrValues.get(attrId) : null;
			if ( attrValueAfterCopy != null && attrValueBeforeCopy.isDocRefValueType() && attrValueAfterCopy.isDocRefValueType()) {
				Vector<DocumentReferenceAttributeView> docReferencesBeforeCopy = attrValueBeforeCopy.getDocReferences();
				Vector<DocumentReferenceAttributeView> docReferencesAfterCopy = attrValueAfterCopy.getDocReferences();
				
				// We need to match the reference links in order to generate the refPropLink temporary IDs and add the tmp to final id translations 
				// in the feedback object. This is necessary to properly route refPropLink save ref prop delta operations back to the original document reference objects.
				
				// This is a many to many relationship between pristine clipboard and copied document reference: the matching is done by document version ID
				Map<String, Deque<DocumentReferenceAttributeView>> docReferencesBeforeCopyByVersionId = new HashMap<>();
				// Links are queued per document version in their original order. Several links may
				// share one version.
				for (int i = 0; i < docReferencesBeforeCopy.size(); i++) {
					DocumentReferenceAttributeView docRefLink = docReferencesBeforeCopy.get(i);
					String versionId = docRefLink.getDocVersionID();
					if (!docReferencesBeforeCopyByVersionId.containsKey(versionId)) {
						docReferencesBeforeCopyByVersionId.put(versionId, new LinkedList<>());
					}
					docReferencesBeforeCopyByVersionId.get(versionId).add(docRefLink);
				}
				
				// Each copied link takes the oldest unmatched original with the same version. For
				// example, before A(v1), B(v1), C(v2) and after X(v1), Y(v2), Z(v1) give X to A, Y
				// to C and Z to B. A surplus copied link is only logged and gets no mapping.
				for (int i = 0; i < docReferencesAfterCopy.size(); i++) {
					DocumentReferenceAttributeView docRefLink = docReferencesAfterCopy.get(i);
					String versionId = docRefLink.getDocVersionID();
					if (docReferencesBeforeCopyByVersionId.containsKey(versionId) && docReferencesBeforeCopyByVersionId.get(versionId).size() > 0) {
						DocumentReferenceAttributeView originalDocRefLink = docReferencesBeforeCopyByVersionId.get(versionId).poll();
						String tempRefPropLinkId = ItemUidUtils.createRefLinkUidPartOfCopy(beforeCopyUid, originalDocRefLink.getObjectID());
						feedback.registerCreatedItem(RFDataObjectTypeEnum.REFPROPLINK, TypedIdEncoding.extractId(tempRefPropLinkId), docRefLink.getObjectID());
					} else {
						getLogger().log(Level.SEVERE, "Failed to find matching document reference value after copy. Copy identifier " + beforeCopyUid + " does not have the right amount of document reference values " + 
								"after copy.");
					}
				}
			}
		}
	}

}
