/*
 * Applies reference-property deltas to document reference attribute views held in a caller-owned
 * map keyed by a pair built from parent id and attribute id. For each delta it looks for the view
 * whose object id matches the delta's. If none is found and the id has ID format, it resolves the
 * parent through the use case, loads the parent's attributes via the callback, caches them in the
 * map and searches again. The matching view's property list is then upserted: an existing property
 * with the delta's attribute id gets the new string value, otherwise a new property is appended.
 * Because the map is changed in place, later deltas see views loaded for earlier ones, and each
 * delta's failure is logged and reported to SaveFeedback without stopping the rest.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.base.basedeltasaver;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseDeltaSaver;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.usecases.FromDocumentReferenceAttributeIdToParentObjectIdUseCase;
import com.dorviza.webcenter.src.root.usecases.dto.ParentIdWithAttributeId;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class RefPropLinkDeltaSaver {

  private final Logger logger = LogMgr.getLogger(RefPropLinkDeltaSaver.class);
  /**
   * Resolves a delta's object id to its parent id, attribute id and parent type.
   */
  private final FromDocumentReferenceAttributeIdToParentObjectIdUseCase fromDocumentReferenceAttributeIdToParentObjectIdUseCase;

  public RefPropLinkDeltaSaver() {
    fromDocumentReferenceAttributeIdToParentObjectIdUseCase = new FromDocumentReferenceAttributeIdToParentObjectIdUseCase();
  }

  /**
   * Accepts a supplied use case instead of creating one, so resolution can be replaced.
   */
  public RefPropLinkDeltaSaver(
      FromDocumentReferenceAttributeIdToParentObjectIdUseCase fromDocumentReferenceAttributeIdToParentObjectIdUseCase) {
    this.fromDocumentReferenceAttributeIdToParentObjectIdUseCase = fromDocumentReferenceAttributeIdToParentObjectIdUseCase;
  }

  /**
   * Deltas are applied in list order against the same map, so one delta can see views that an
   * earlier delta loaded into it.
   */
  public void saveRefPropDeltas(List<DPDeltaSaver.Delta> refPropLinkDeltas,
      Map<Pair<String, String>, List<DocumentReferenceAttributeView>> newAttributeValueMap,
      DPBaseDeltaSaver.FetchAttributesCallback fetchAttributesCallback, AppContext ctx,
      SaveFeedback feedback) {
    refPropLinkDeltas.forEach(refPropLinkDelta -> {
      saveRefPropDelta(refPropLinkDelta, newAttributeValueMap,
          fetchAttributesCallback, ctx, feedback);
    });
  }

  private void saveRefPropDelta(DPDeltaSaver.Delta refPropLinkDelta,
      Map<Pair<String, String>, List<DocumentReferenceAttributeView>> newAttributeValueMap,
      DPBaseDeltaSaver.FetchAttributesCallback fetchAttributesCallback, AppContext ctx,
      SaveFeedback feedback) {
    logger.log(Level.INFO, "Trying to save reference property delta: " + refPropLinkDelta);
    try {

      // Takes the first view with a matching object id from any map entry, whatever its key.
      DocumentReferenceAttributeView documentReferenceAttributeViewFromMap = findExistingAttributeInMap(
          newAttributeValueMap, refPropLinkDelta);

      if (documentReferenceAttributeViewFromMap != null) {
        handleForFoundAttributeInMap(refPropLinkDelta, documentReferenceAttributeViewFromMap);
      } else {
        // A delta that is neither found in the map nor in ID format is skipped without logging a
        // warning or adding feedback.
        if (IdGenerator.isIDFormat(refPropLinkDelta.objectId)) {
          handleForNotFoundAttributeInMap(refPropLinkDelta, newAttributeValueMap,
              fetchAttributesCallback, ctx);
        }
      }
    } catch (WebCenterRemoteException e) {
      // Remote exceptions report their own tag for this delta id.
      logger.log(Level.SEVERE, "Failed to set reference property " + refPropLinkDelta.objectId, e);
      feedback.addIssue(e.getTag(), refPropLinkDelta.deltaId);
    } catch (Exception e) {
      // Any other failure, including the IllegalStateException thrown after a reload, is reported
      // under the generic unknown tag.
      logger.log(Level.SEVERE, "Failed to set reference property " + refPropLinkDelta.objectId, e);
      feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, refPropLinkDelta.deltaId);
    }

  }

  /**
   * The upsert may return a new Vector when the view had none, which is why the result is set back
   * on the view instead of relying on in-place changes.
   */
  private void handleForFoundAttributeInMap(DPDeltaSaver.Delta refPropLinkDelta,
      DocumentReferenceAttributeView documentReferenceAttributeViewFromMap) {
    Vector<DocumentRefAttrProperty> documentReferenceAttributePropertiesFromMap = documentReferenceAttributeViewFromMap
        .getDocRefProperties();

    Vector<DocumentRefAttrProperty> updatedDocumentReferenceAttributesProperties = upsertReferencePropertyWithDelta(
        documentReferenceAttributePropertiesFromMap, refPropLinkDelta);

    documentReferenceAttributeViewFromMap
        .setDocRefProperties(updatedDocumentReferenceAttributesProperties);
  }

  private void handleForNotFoundAttributeInMap(DPDeltaSaver.Delta refPropLinkDelta,
      Map<Pair<String, String>, List<DocumentReferenceAttributeView>> newAttributeValueMap,
      DPBaseDeltaSaver.FetchAttributesCallback fetchAttributesCallback, AppContext ctx) {
    ParentIdWithAttributeId parentIdWithAttributeId = getParentIdAndAndAttributeIdOfReferencePropertyLink(
        refPropLinkDelta, ctx);

    // A delta whose parent cannot be resolved is logged and dropped, with no feedback issue.
    if (parentIdWithAttributeId == null) {
      logger.log(Level.WARNING, "Could not find parent id and attribute id of reference property link");
      return;
    }

    // Parent types are compared with !=, and a delta whose parent type differs from the callback's
    // is ignored here.
    if (parentIdWithAttributeId.getParentType() != fetchAttributesCallback
        .getParentType()) {
      return;
    }


    // A present key means that list was already searched above without a match, and reloading
    // would replace it through put and discard changes made to it, so the delta is dropped.
    if (newAttributeValueMap.containsKey(parentIdWithAttributeId.toPair())) {
      return;
    }

    //The parent object is not in the map, let's try to find it in the database
    List<DocumentReferenceAttributeView> foundAttributesInDatabase = findExistingDocumentReferencesForParentInDatabase(
        parentIdWithAttributeId,
        fetchAttributesCallback);

    // Null comes back when the callback has no attributes for the parent or none of them is a
    // matching document reference attribute.
    if (foundAttributesInDatabase == null) {
      logger.log(Level.WARNING, "findExistingAttributeInMap: no attribute found for objectId: "
          + refPropLinkDelta.objectId + ". This probably is because we are in the wrong deltaSaver");
      return;
    }

    // Caches the loaded list so later deltas for the same parent and attribute find it without
    // another load.
    addAttributesToValueMap(parentIdWithAttributeId, foundAttributesInDatabase,
        newAttributeValueMap);

    // The second search should now succeed. If the object id is not among the loaded references,
    // the IllegalStateException below reaches the catch in saveRefPropDelta.
    DocumentReferenceAttributeView documentReferenceAttributeViewFromMap = findExistingAttributeInMap(
        newAttributeValueMap, refPropLinkDelta);

    if (documentReferenceAttributeViewFromMap == null) {
      logger.log(Level.WARNING,
          "The attribute value is not present in the map after loading from the database");
      throw new IllegalStateException(
          "The attribute value is not present in the map, something has gone wrong");
    }

    handleForFoundAttributeInMap(refPropLinkDelta, documentReferenceAttributeViewFromMap);
  }

  private void addAttributesToValueMap(
      ParentIdWithAttributeId parentIdWithAttributeId,
      List<DocumentReferenceAttributeView> documentReferenceAttributesForParentFromDatabase,
      Map<Pair<String, String>, List<DocumentReferenceAttributeView>> newAttributeValueMap) {

    newAttributeValueMap
        .put(parentIdWithAttributeId.toPair(), documentReferenceAttributesForParentFromDatabase);
  }


  //Searching the value map to find the right object where the reference property link is stored
  @Nullable
  private DocumentReferenceAttributeView findExistingAttributeInMap(
      Map<Pair<String, String>, List<DocumentReferenceAttributeView>> newAttributeValueMap,
      DPDeltaSaver.Delta refPropLinkDelta) {

    // Linear scan over every list, so the cost grows with the total number of views in the map.
    for (Map.Entry<Pair<String, String>, List<DocumentReferenceAttributeView>> entry : newAttributeValueMap
        .entrySet()) {
      List<DocumentReferenceAttributeView> list = entry.getValue();
      for (DocumentReferenceAttributeView item : list) {
        if (item.getObjectID().equals(refPropLinkDelta.objectId)) {
          return item;
        }
      }
    }
    logger.log(Level.INFO,
        "findExistingAttributeInMap: no attribute found for objectId: " + refPropLinkDelta.objectId);
    return null;
  }

  private Vector<DocumentRefAttrProperty> upsertReferencePropertyWithDelta(
      @Nullable Vector<DocumentRefAttrProperty> docRefProperties,
      DPDeltaSaver.Delta refPropLinkDelta) {
    // A null list means the view had no properties yet, and a fresh Vector is returned in its
    // place.
    if (docRefProperties == null) {
      docRefProperties = new Vector<>();
    }

    // Properties are matched by the attribute id taken from the field's ATTRIBUTE external
    // reference.
    String attributeId = refPropLinkDelta.field
        .getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
    // If several properties share the id, only the first is updated.
    Optional<DocumentRefAttrProperty> existingModifiedDocumentReferenceProperty = docRefProperties
        .stream().filter(docRefProperty -> docRefProperty.getAttributeID().equals(attributeId))
        .findFirst();

    if (existingModifiedDocumentReferenceProperty.isPresent()) {
      logger.log(Level.INFO, "The Reference is present in the map, we can update the value");
      updateExistingDocumentReferenceProperty(existingModifiedDocumentReferenceProperty.get(),
          refPropLinkDelta);

    } else {
      logger.log(Level.INFO, "The Reference is not present in the map, we can create a new one");
      DocumentRefAttrProperty newDocumentReferenceProperty = createNewDocumentReferenceProperty(
          refPropLinkDelta);
      docRefProperties.add(newDocumentReferenceProperty);
    }

    return docRefProperties;
  }

  /**
   * New properties carry the extracted value as a string, with the XML flag set to false.
   */
  private DocumentRefAttrProperty createNewDocumentReferenceProperty(
      DPDeltaSaver.Delta refPropLinkDelta) {
    DocumentRefAttrProperty newDocumentRefAttrProperty = new DocumentRefAttrProperty();
    String attributeId = refPropLinkDelta.field
        .getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
    newDocumentRefAttrProperty.setAttributeID(attributeId);

    String value = extractValue(refPropLinkDelta);
    newDocumentRefAttrProperty.setStringValue(value);
    newDocumentRefAttrProperty.setUsesXmlValue(false);

    return newDocumentRefAttrProperty;
  }

  /**
   * Only the string value changes; the property's other settings, such as its XML flag, stay as
   * they were.
   */
  private void updateExistingDocumentReferenceProperty(
      DocumentRefAttrProperty existingDocumentReferenceProperty,
      DPDeltaSaver.Delta refPropLinkDelta) {
    String value = extractValue(refPropLinkDelta);
    existingDocumentReferenceProperty.setStringValue(value);
  }

  @Nullable
  private ParentIdWithAttributeId getParentIdAndAndAttributeIdOfReferencePropertyLink(
      DPDeltaSaver.Delta refPropLinkDelta, AppContext ctx) {
    // Any exception here becomes null, which the caller treats as an unresolvable parent.
    try {
      return fromDocumentReferenceAttributeIdToParentObjectIdUseCase
          .execute(refPropLinkDelta.objectId, ctx);
    } catch (Exception e) {
      logger.log(Level.WARNING, "The Reference is present in the map, we can update the value");
      e.printStackTrace();
      return null;
    }
  }

  private List<DocumentReferenceAttributeView> findExistingDocumentReferencesForParentInDatabase(
      @Nullable ParentIdWithAttributeId parentIdWithAttributeId,
      DPBaseDeltaSaver.FetchAttributesCallback fetchAttributesCallback
  ) {
    // A null argument yields null, as does a parent with no matching attribute.
    if (parentIdWithAttributeId != null) {

      String parentId = parentIdWithAttributeId.getParentId();
      String attributeId = parentIdWithAttributeId.getAttributeId();

      Collection<? extends BaseAttrValue> attributesForObjectId = fetchAttributesCallback
          .getAttributesForObjectId(parentId);

      if (attributesForObjectId == null) {
        return null;
      }

      // The attribute must be of document reference type and carry the wanted attribute id; the
      // first such attribute is used.
      Optional<? extends BaseAttrValue> baseAttr = attributesForObjectId.stream()
          .filter(attr -> attr.getAttribute().isDocReferenceType())
          .filter(attr -> attr.getAttributeID().equals(attributeId))
          .findFirst();

      if (baseAttr.isPresent()) {
        // The returned list becomes the map's value for this parent and attribute, and later
        // deltas edit the views in it.
        return baseAttr.get().getADeepCopyOfNoneDeletedDocReferencesSortedByOrder();
      }
    }
    return null;
  }

  /**
   * For DATE fields the "time" entry wins when it is not null; otherwise the "value" entry is
   * returned, which may itself be null.
   */
  public String extractValue(DPDeltaSaver.Delta delta) {
    if (delta.field.getDataTypeForSortingAndAlignment() == SearchFieldDataType.DATE &&
        delta.get("time") != null) {
      return delta.get("time");
    } else {
      return delta.get("value");
    }
  }
}
