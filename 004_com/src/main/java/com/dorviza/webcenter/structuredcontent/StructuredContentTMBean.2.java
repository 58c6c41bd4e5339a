package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.filewriter.CheckinWriterBean;
import com.dorviza.webcenter.filewriter.WriterBeanUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DefaultEventFactory;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.EventFactory;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Stateless bean with bean-managed transactions. It saves editor content as a new document version
 * and keeps SC_ID and the reference attributes on it and its parent maps in step.
 */
@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM
{
    private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);
    @EJB
    DocumentMgrTMBean documentMgrTMBean;
    @EJB
    EventBusBean eventBusBean;
    @EJB
    ProfileDefaultTMBean profileDefaultTMBean;

    /**
     * Checks the user, the version and the parent-map permissions, checks in the rewritten XML as
     * a new version, and then updates its SC_ID, the parent references and its own reference
     * attributes. Permission failures return an error code. Missing objects and stale versions
     * throw.
     */
    private StructuredContentSaveResult saveStructuredContentDocumentImpl(String userIdentity, String docVersionId, List<FontoParent> fontoParents, String xmlContent, String metadata, ReadOnlyFontoEditorState readonlyFES)
    {
        return EjbSetup.withContext(((ctx, setup) ->
        {
            // The ID format is checked before authentication or any database lookup.
            if (!IdGenerator.isIDFormat(docVersionId))
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "docVersionId " + docVersionId + " not valid");

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

            if (aco == null)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "User not logged in");
            }
            Operator operator = AccessControlMgr.getInstance().getOperator(aco);
            // The escalation is on only when the profile option is exactly 1. When the option is
            // absent, the default 0 leaves it off.
            boolean parentMapPermissionEscalation = profileDefaultTMBean.loadOptionalLocal("WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION", 0) == 1;

            List<StructuredContentDocumentFontoParent> parents = getStructuredContentDocumentFontoParentFromFontoParent(ctx, setup, readonlyFES, fontoParents, aco);


            EventFactory eventFactory = DefaultEventFactory.instance();

            // When the user cannot change every parent map, the save is refused unless the profile
            // option is on. With the option on, the save goes ahead and the parent-side events
            // below are built by the elevated factory instead of the default one.
            if (!doesUserHavePermissionsOnParentMap(ctx, parents))
            {
                if (!parentMapPermissionEscalation)
                    return new StructuredContentSaveResult(docVersionId, StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED);
                else
                    eventFactory = ElevatedEventFactory.instance();
            }

            Permission p = setup.getDocVersionPermission(aco, docVersionId);

            // Saving needs both view and check-in permission on the version being edited.
            if (!p.isView() || !p.isCheckin())
            {
                log.info(() -> "No checkout permissions on document version id " + docVersionId);
                return new StructuredContentSaveResult(docVersionId, StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED);
            }

            DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, docVersionId);
            if (!docVersion.isLoaded())
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + docVersionId + " not found");
            Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            if (document == null)
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with id " + docVersion.getDocumentID() + " not found");
            int versionIndex = docVersion.getVersionCounter();
            int lastVersionIndex = document.getLastVersionIndex();
            // Only the latest version may be saved. A save based on an older version would check
            // in on top of newer content.
            if (lastVersionIndex != versionIndex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "You cannot make modifications to a non-latest version " + docVersionId);
            }

            List<String> projectIDs = getProjectsIDs(userIdentity, docVersionId);

            UpdateXMLResult updatedXMLReturn = updateXMLUponNewVersion(ctx, xmlContent, document.getName(), docVersion, readonlyFES);
            String updatedXML = updatedXMLReturn.getXMLContent();
            Set<Pair<String, String>> docRefDocVersionIDsToUpdate = updatedXMLReturn.getdocRefDocVersionIDsToUpdate();
            Set<Pair<String, String>> docRefDocVersionIDsToDelete = updatedXMLReturn.getDocRefDocVersionIDsToDelete();
            // Adding or dropping document references changes attributes, so it also needs Change
            // Properties permission, on top of view and check-in.
            if (!docRefDocVersionIDsToUpdate.isEmpty() || !docRefDocVersionIDsToDelete.isEmpty())
            {
                if (!p.isUpdate())
                {
                    log.info(() -> "No Change Properties permissions on document version id " + docVersionId);
                    return new StructuredContentSaveResult(docVersionId, StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.SAVING_INVALID_CONTENT);
                }
            }
            String newTmpDocVersionID = null;
            // try-with-resources closes the writer whether or not the check-in succeeds. getResult
            // returns the ID of the version it created.
            try (CheckinWriterBean checkinWriterBean = LocalBeanFinder.find(CheckinWriterBean.class))
            {
                checkinWriterBean.open(userIdentity, document.getObjectID(), "Saved in the Structured Content Editor", projectIDs, false, false, false, null);
                UploadDocProperties docProperties = new UploadDocProperties(document.getName(), document.getName());
                checkinWriterBean.setDocProperties(userIdentity, docProperties);
                WriterBeanUtil.bufferedWriteToBean(updatedXML.getBytes(StandardCharsets.UTF_8), checkinWriterBean);
                newTmpDocVersionID = checkinWriterBean.getResult(null);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Unsupported encoding UTF-8", e);
            }
            String newDocVersionId = newTmpDocVersionID;
            DocVersion newDocVersion = DocVersionMgrDB.getDocVersionByID(ctx, newDocVersionId);
            if (!newDocVersion.isLoaded())
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + newDocVersionId + " not found");
            // The counter worked out in advance by updateXMLUponNewVersion must equal the counter
            // of the version just checked in. If they differ, another version was uploaded in
            // between, and the IDs written into the XML no longer line up with the stored version.
            if (newDocVersion.getVersionCounter() != updatedXMLReturn.getVersionCounter())
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The id is not inline with the version counter, this means that another version has been uploaded in the meantime");
            String assetID = updatedXMLReturn.getID();
            DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
            Vector<DocVerAttrValue> attr = docVerAttrMgrDB.loadAttributesByCategory(ctx, docVersion.getDocumentID(), newDocVersionId, docVersion.getAttributeCategoryID());
            // The SC_ID attribute is matched by name, ignoring case. If the category has no such
            // attribute, the ID is not stored and no event is sent for it.
            Optional<DocVerAttrValue> docAttrValueOptional = attr.stream().filter(a -> a.getAttribute().getName().equalsIgnoreCase("SC_ID")).findAny();
            if (docAttrValueOptional.isPresent())
            {
                DocVerAttrValue docVerAttrValue = docAttrValueOptional.get();

                // Copy the value before changing it, so the event carries both the old and the new
                // SC_ID.
                var docVerAttrValueOriginal = new DocVerAttrValue();
                docVerAttrValueOriginal.copy(docVerAttrValue);

                docVerAttrValue.setStringValue(assetID);
                docVerAttrMgrDB.update(ctx, docVerAttrValue);

                List<DocVerAttrValue> oldAttributes = Collections.singletonList(docVerAttrValueOriginal);
                List<DocVerAttrValue> newAttributes = Collections.singletonList(docVerAttrValue);

                // First save edited document base SCID
                logDocAttributesChangedEventForProjects(ctx, operator, projectIDs, document, newDocVersionId, oldAttributes, newAttributes, DefaultEventFactory.instance());

            }
            for (StructuredContentDocumentFontoParent parent : parents)
            {
                String docVersionIdParent = parent.getDocVersionID();
                String referenceIndex = parent.getReferenceIndexChild();
                // A parent without a well-formed version ID or without a reference index is
                // skipped and logged, not treated as an error.
                if (!IdGenerator.isIDFormat(docVersionIdParent) || referenceIndex == null)
                {
                    log.info(() -> "saveStructuredContentDocument: No parent docversionid provided when saving: " + docVersionId);
                    continue;
                }
                DocVersion docVersionParent = parent.getDocVersion();
                DocVerAttrValue docRefAttrValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersionParent.getObjectID(),
                        docVersionParent.getDocumentID(), attributeIdFor("SC_REFERENCE"), true);
                List<DocumentReferenceAttributeView> matchingDocRef = findDocRefBySCReference(docRefAttrValue, referenceIndex);
                // A null result skips this parent silently. An empty list means the parent has the
                // attribute but no entry for this index, and that stops the save.
                if (matchingDocRef != null)
                {
                    if (matchingDocRef.isEmpty())
                    {
                        throw new WebCenterRemoteException(
                                StructuredContentErrorTags.SC_CANNOT_FIND_REFERENCED_DOCUMENT,
                                "Unable to find referenced document in SC_REFERENCE attribute of document (" + docVersionParent.getObjectID() + ") for SC_REFERENCE_INDEX: " + referenceIndex
                        );
                    }
                    // Only the first match is re-pointed. The reference is moved to the new
                    // version, with its version counter and document type refreshed.
                    DocumentReferenceAttributeView docref = matchingDocRef.get(0);
                    var originalDocRefAttrValue = new DocVerAttrValue();
                    originalDocRefAttrValue.copy(docRefAttrValue);
                    docref.setDocVersionID(newDocVersionId);
                    docref.setBasicDocProperties(docref.getDocumentName(), docref.getDocumentId(), newDocVersion.getVersionCounter(), newDocVersion.getDocTypeID());
                    docVerAttrMgrDB.update(ctx, docRefAttrValue);
                    List<String> parentProjectIDs = getProjectsIDs(userIdentity, docVersionIdParent);

                    List<DocVerAttrValue> oldParentAttributes = Collections.singletonList(originalDocRefAttrValue);
                    List<DocVerAttrValue> newParentAttributes = Collections.singletonList(docRefAttrValue);

                    Document parentDocument = documentMgrTMBean.findByIdLocal(docVersionParent.getDocumentID());
                    if (parentDocument == null)
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document with id " + docVersionParent.getDocumentID() + " not found");
                    // Parent events use the chosen factory. Under escalation it is the elevated
                    // one, while the SC_ID event above always uses the default factory.
                    logDocAttributesChangedEventForProjects(ctx, operator, parentProjectIDs, parentDocument, docVersionIdParent, oldParentAttributes, newParentAttributes, eventFactory);
                }
            }

            // The view of the new version supplies the project list and document for the reference
            // events.
            DocVersionView docVerView = documentMgrTMBean.loadDocVersionViewById(userIdentity, newDocVersion.getObjectID(), true);
            if (docVerView == null)
            {
                throw new NullPointerException("saveStructuredContentDocument: error updating docrefs, doc with id " + newDocVersion.getObjectID() + " not found.");
            }
            // Each reference attribute type receives only the IDs that the XML reported for that
            // type. The same update and delete sets are passed to all four types.
            updateDocumentReferenceAttributeOfType("SC_REFERENCE", ctx, userIdentity, operator, docVerView, updatedXMLReturn.getReferencedDocVersionIdsSC(), docRefDocVersionIDsToUpdate, docRefDocVersionIDsToDelete);
            updateDocumentReferenceAttributeOfType("SC_REFERENCE_IMAGE", ctx, userIdentity, operator, docVerView, updatedXMLReturn.getReferencedDocVersionIdsImage(), docRefDocVersionIDsToUpdate, docRefDocVersionIDsToDelete);
            updateDocumentReferenceAttributeOfType("SC_REFERENCE_STATEMENT", ctx, userIdentity, operator, docVerView, updatedXMLReturn.getReferencedDocVersionIdsPCM(), docRefDocVersionIDsToUpdate, docRefDocVersionIDsToDelete);
            updateDocumentReferenceAttributeOfType("SC_REFERENCE_SEGMENT", ctx, userIdentity, operator, docVerView, updatedXMLReturn.getReferencedDocVersionIdsSegment(), docRefDocVersionIDsToUpdate, docRefDocVersionIDsToDelete);

            // Metadata is optional. Each of the three sections is handled only when it is present
            // as a JSON object.
            if (StringUtils.checkForValue(metadata))
            {
                var metajson = new JSONObject(metadata);

                var masterLanguage = metajson.optJSONObject("masterLanguage");

                if (masterLanguage != null)
                    updateMasterDocRef(ctx, userIdentity, operator, newDocVersion, masterLanguage.optString("syncMaster"), "SC_MASTER_ID");

                var masterVariant = metajson.optJSONObject("masterVariant");

                if (masterVariant != null)
                    updateMasterDocRef(ctx, userIdentity, operator, newDocVersion, masterVariant.optString("syncMaster"), "SC_MASTER_VARIANT");

                var revertTo = metajson.optJSONObject("revertTo");

                if (revertTo != null)
                    updateMasterDocRef(ctx, userIdentity, operator, newDocVersion, revertTo.optString("syncMaster"), "SC_REVERT_TO");
            }

            // The result carries the new version ID and the reference pairs that were updated.
            return new StructuredContentSaveResult(newDocVersionId, docRefDocVersionIDsToUpdate);
        }));
    }

    /**
     * Every parent must allow attribute changes on its version, even if approved, and must grant
     * view plus update permission. The first failure returns false. An empty list returns true.
     */
    private boolean doesUserHavePermissionsOnParentMap(AppContext ctx, List<StructuredContentDocumentFontoParent> parents) throws SQLException
    {
        for (StructuredContentDocumentFontoParent parent : parents)
        {
            if (!EJBSecurityUtils.canChangeDocAtttributesOnApprovedDocVersion(ctx, parent.getDocVersion()))
            {
                log.info(() -> "Cannot change attributes of approved parent document with version id " + parent.getDocVersionID());
                return false;
            }
            Permission p = parent.getPermission();
            if (!p.isView() || !p.isUpdate())
            {
                log.info(() -> "No update permissions on parent document with version id " + parent.getDocVersionID());
                return false;
            }
        }
        return true;
    }

    /**
     * Sends one event per project. An empty project list sends none.
     */
    private void logDocAttributesChangedEventForProjects(AppContext ctx, Operator operator, List<String> projectIDs, Document document, String newDocVersionId, List<DocVerAttrValue> oldAttributes, List<DocVerAttrValue> newAttributes, EventFactory eventFactory)
    {
        projectIDs.forEach(
                projectId -> eventBusBean.submitEvent(
                        eventFactory.createDocumentAttributesChangedEvent(ctx, operator, projectId, document, newDocVersionId, oldAttributes, newAttributes)
                )
        );
    }

    /**
     * Brings one document-reference attribute of the new version in line with the saved XML. It
     * marks references for deletion, re-points existing ones and adds missing ones, then sends one
     * change event per project.
     */
    private void updateDocumentReferenceAttributeOfType(String attributeName, AppContext ctx, String userIdentity, Operator operator, DocVersionView docVerView, Set<String> referencedDocVersionIdsOfType, Set<Pair<String, String>> docRefDocVersionIDsToUpdate, Set<Pair<String, String>> docRefDocVersionIDsToDelete) throws Exception
    {
        Attribute attribute = findAttributeByName(attributeName);
        Attribute sequenceProperty = findAttributeByName("SC_REFERENCE_INDEX");
        DocVerAttrValue docRefAttrValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVerView.getDocVersion().getObjectID(), docVerView.getDocVersion().getDocumentID(), attribute.getObjectID(), true);
        DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();

        // If the version has no value yet for this attribute, a new one is built. Nothing is built
        // when there are no updates, and deletions have nothing to act on.
        if (docRefAttrValue == null)
        {
            if (!docRefDocVersionIDsToUpdate.isEmpty())
            {

                DocVerAttrValue newDocRefAttrValue = new DocVerAttrValue();
                newDocRefAttrValue.setAttributeID(attribute.getObjectID());
                newDocRefAttrValue.setDocumentID(docVerView.getDocVersion().getDocumentID());
                newDocRefAttrValue.setDocumentVersionID(docVerView.getDocVersion().getObjectID());
                docRefDocVersionIDsToUpdate.forEach(p ->
                {
                    String docVersionIdToUpdate = p.getLeft();
                    String referenceIndex = p.getRight();
                    if (referencedDocVersionIdsOfType.contains(docVersionIdToUpdate))
                    {
                        addNewStructuredContentReference(userIdentity, newDocRefAttrValue, docVersionIdToUpdate, sequenceProperty.getObjectID(), referenceIndex);
                    }
                });
                docVerAttrMgrDB.insert(ctx, newDocRefAttrValue);
                // The old side of the event is empty because the attribute had no value before.
                List<DocVerAttrValue> originalAttributes = new ArrayList<>();

                List<DocVerAttrValue> updatedAttributes = Collections.singletonList(newDocRefAttrValue);

                docVerView.getProjectList().forEach(
                        project -> eventBusBean.submitEvent(
                                new DocumentAttributesChangedEvent(ctx, operator, project.getObjectID(), docVerView.getDoc(), docVerView.getDocVersion().getObjectID(), originalAttributes, updatedAttributes)
                        )
                );
            }
        }
        else
        {
            // The copy keeps the pre-change state for the old side of the event.
            DocVerAttrValue originalDocVerAttrValue = new DocVerAttrValue();
            originalDocVerAttrValue.copy(docRefAttrValue);

            // Orders are renumbered from 0 in their sorted order, closing any gaps. For example,
            // orders 2, 5 and 9 become 0, 1 and 2.
            List<DocumentReferenceAttributeView> docReferences = docRefAttrValue.getDocReferencesSortedByOrder();
            for (int i = 0; i < docReferences.size(); i++)
            {
                DocumentReferenceAttributeView docRefView = docReferences.get(i);
                docRefView.setOrder(i);
                // A reference is marked deleted only when both its version ID and its
                // SC_REFERENCE_INDEX value match a pair in the delete set. It is flagged, not
                // removed from the list.
                docRefView.getDocRefProperties().stream().filter(p -> p.getAttribute().getObjectID().equals(sequenceProperty.getObjectID())).findAny().ifPresent(p ->
                {
                    if (docRefDocVersionIDsToDelete.contains(new Pair<>(docRefView.getDocVersionID(), p.getValueAsString())))
                        docRefView.setDeleted(true);
                });
            }
            // For each pair whose version ID belongs to this type, the reference at that index is
            // re-pointed if it exists, and a new reference is added if it does not.
            docRefDocVersionIDsToUpdate.forEach(p ->
            {
                String docVersionIdToUpdate = p.getLeft();
                String referenceIndex = p.getRight();
                if (referencedDocVersionIdsOfType.contains(docVersionIdToUpdate))
                {
                    List<DocumentReferenceAttributeView> matchingDocRef = findDocRefBySCReference(docRefAttrValue, referenceIndex);
                    if (matchingDocRef != null)
                    {
                        if (matchingDocRef.isEmpty())
                        {
                            addNewStructuredContentReference(userIdentity, docRefAttrValue, docVersionIdToUpdate, sequenceProperty.getObjectID(), referenceIndex);
                        }
                        else
                        {
                            DocumentReferenceAttributeView docref = matchingDocRef.get(0);
                            docref.setDocVersionID(docVersionIdToUpdate);
                            DocVersion docVersionToUpdate;
                            // The lambda cannot throw the checked SQLException, so it is wrapped
                            // in the remote exception.
                            try
                            {
                                docVersionToUpdate = DocVersionMgrDB.getDocVersionByID(ctx, docVersionIdToUpdate);
                            }
                            catch (SQLException e)
                            {
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "SQLException while loading docversion with id " + docVersionIdToUpdate, e);
                            }

                            if (!docVersionToUpdate.isLoaded())
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Docversion with id " + docVersionIdToUpdate + " not found");
                            docref.setBasicDocProperties(docref.getDocumentName(), docref.getDocumentId(),
                                    docVersionToUpdate.getVersionCounter(), docVersionToUpdate.getDocTypeID());
                        }
                    }
                }
            });
            docVerAttrMgrDB.update(ctx, docRefAttrValue);

            List<DocVerAttrValue> originalAttributes = Collections.singletonList(originalDocVerAttrValue);

            List<DocVerAttrValue> updatedAttributes = Collections.singletonList(docRefAttrValue);
            docVerView.getProjectList().forEach(
                    project -> eventBusBean.submitEvent(
                            new DocumentAttributesChangedEvent(ctx, operator, project.getObjectID(), docVerView.getDoc(), docVerView.getDocVersion().getObjectID(), originalAttributes, updatedAttributes)
                    )
            );
        }
    }
}
