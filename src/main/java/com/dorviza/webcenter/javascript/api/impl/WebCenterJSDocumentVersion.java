/*
 * Wraps a loaded document and one of its versions as the script-facing document version object. It
 * reads IDs, names, status and type from that pair and writes name and description changes back
 * onto the document. Attributes, characteristics, the latest version, the ROMD view and the
 * quality-runs query are each loaded lazily on first use and then held in fields for the life of
 * the instance; nothing here clears them. Characteristic lookups, adds and path listings first
 * load the document's characteristic list, so edits act on the stored entries.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.color.ColorMgrUtil;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.javascript.api.interfaces.JSDocumentVersion;
import com.dorviza.webcenter.javascript.api.interfaces.JSQualityRunsQuery;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ApprovalStatusDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class WebCenterJSDocumentVersion implements JSDocumentVersion {

  private static final Logger log = LogMgr.getLogger(WebCenterJSDocumentVersion.class);

  private final WebCenterJSAPIContext context;
  private final DocVersionView documentVersion;
  /**
   * Attribute wrappers keyed by attribute name; null until the first attribute access, then filled
   * once by fetchAttributes.
   */
  private Map<String, WebCenterJSAttribute> cachedAttributes = null;
  private List<DocumentCharacteristic> cachedDocumentCharacteristics = null;
  /**
   * Wrapper for the newest version of the same document, resolved once by fetchLatestVersion; a
   * version saved after that is not seen by this instance.
   */
  private WebCenterJSDocumentVersion cachedLatestDocumentVersion = null;
  private WebCenterJSROMD romd = null;
  private WebCenterJSQualityRunsQuery cachedQualityRunsQuery = null;

  /**
   * Rejects a view whose version or document is missing or not yet loaded, so every getter below
   * can call getDoc() and getDocVersion() without further checks.
   */
  WebCenterJSDocumentVersion(WebCenterJSAPIContext context, DocVersionView documentVersion) {
    if (context == null) {
      throw new IllegalArgumentException("Context cannot be null");
    }
    if (documentVersion == null) {
      throw new IllegalArgumentException("Document Version cannot be null");
    }
    if ((documentVersion.getDocVersion() == null)
        || !documentVersion.getDocVersion().isLoaded()) {
      throw new IllegalArgumentException("Document Version cannot be null");
    }
    if (documentVersion.getDoc() == null || !documentVersion.getDoc().isLoaded()) {
      throw new IllegalArgumentException("Document cannot be null");
    }
    this.context = context;
    this.documentVersion = documentVersion;
  }

  DocVersionView getDocumentVersion() {
    return documentVersion;
  }

  @Override
  public String getDocumentID() {
    return documentVersion.getDoc().getObjectID();
  }

  @Override
  public String getVersionID() {
    return documentVersion.getDocVersion().getObjectID();
  }

  @Override
  public Integer getVersionCounter() {
    // The stored version counter is cast to int for the script interface.
    return (int) documentVersion.getDocVersion().getVersionCounter();
  }

  @Override
  public String getRevisionLetter() {
    return DocVersion.getRevisionLetter(documentVersion.getDocVersion().getRevision());
  }

  @Override
  public WebCenterJSDocumentVersion getLatestVersion() {
    // The first call runs the database lookup and later calls return the same wrapper; even when
    // this is already the newest version, a separate wrapper is built for it.
    if (cachedLatestDocumentVersion == null) {
      cachedLatestDocumentVersion = fetchLatestVersion();
    }
    return cachedLatestDocumentVersion;
  }

  @Override
  public String getName() {
    return documentVersion.getDoc().getName();
  }

  @Override
  public void setName(String newName) {
    // Null is rejected here rather than stored; the change is made only on the document object
    // held by this view.
    if (newName == null) {
      throw new IllegalArgumentException("New Document Name cannot be null");
    }
    documentVersion.getDoc().setName(newName);
  }

  @Override
  public String getDescription() {
    return documentVersion.getDoc().getDescription();
  }

  @Override
  public void setDescription(String newDescription) {
    if (newDescription == null) {
      throw new IllegalArgumentException("New Document Description cannot be null");
    }
    documentVersion.getDoc().setDescription(newDescription);
  }

  @Override
  public WebCenterJSAttribute getAttribute(String attributeName) {
    if (attributeName == null) {
      throw new IllegalArgumentException("Attribute Name cannot be null");
    }
    if (cachedAttributes == null) {
      cachedAttributes = fetchAttributes();
    }
    // Returns null when no attribute of that name was loaded for the version's attribute category;
    // if two attributes share a name, the last one loaded wins.
    return cachedAttributes.get(attributeName);
  }

  @Override
  public WebCenterJSAttribute[] getAttributes() {
    if (cachedAttributes == null) {
      cachedAttributes = fetchAttributes();
    }
    Collection<WebCenterJSAttribute> attributes = cachedAttributes.values();
    return attributes.toArray(new WebCenterJSAttribute[attributes.size()]);
  }

  @Override
  public String getAttributeCategoryName() {
    String attributeCategoryID = documentVersion.getDocVersion().getAttributeCategoryID();
    // A version whose category value is not in ID format gives an empty string, and no category
    // lookup is made.
    if (!IdGenerator.isIDFormat(attributeCategoryID)) {
      return "";
    }
    Category category = context.getCategory(attributeCategoryID);
    return category.getName();
  }

  @Override
  public String getApprovalStatus() {
    String approvalStatusID = documentVersion.getDocVersion().getApprovalStatus();
    // Same rule as the category: a value not in ID format gives an empty string; otherwise the ID
    // is mapped to its readable name.
    if (!IdGenerator.isIDFormat(approvalStatusID)) {
      return "";
    }
    return ApprovalStatusDB.ApprovalTypeIDValues.getHumanReadableStringFromID(approvalStatusID);
  }

  @Override
  public String getDocumentType() {
    DocType docType = context.getDocType(documentVersion.getDocVersion().getDocTypeID());
    // An unknown type ID is reported as a remote exception rather than returned as null.
    if (docType == null) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to load Document Type");
    }
    return docType.getName();
  }

  @Override
  public WebCenterJSROMD getROMD() {
    // The ROMD view is created on first request, shares this wrapper and context, and is reused
    // afterwards.
    if (this.romd == null) {
      romd = new WebCenterJSROMD(this.context, this);
    }
    return romd;
  }

  @Override
  public void addCharacteristicByPath(String path) {
    // Loads the document's characteristic list first, so the add happens after the stored entries
    // are present on the document.
    fetchDocumentCharacteristics();
    Characteristic characteristic = context.findCharacteristicByPath(path);
    documentVersion.getDoc().addCharacteristic(characteristic.getObjectID());
  }

  @Override
  public void removeCharacteristicByPath(String path) {
    // Removal is a soft delete: the matching entry is flagged deleted and the document is marked
    // modified. An entry already flagged deleted still counts as found.
    Optional<DocumentCharacteristic> optChar = findCharacteristicByPath(path);
    if (optChar.isPresent()) {
      optChar.get().setDeleted(true);
      documentVersion.getDoc().setModified(true);
    } else {
      // A path with no entry on this document raises the context's no-such-path exception.
      throw context.noSuchCharacteristicPath(path);
    }
  }

  @Override
  public String[] getCharacteristicPaths() {
    fetchDocumentCharacteristics();
    // Indexes every characteristic known to the context by object ID; Collectors.toMap throws
    // IllegalStateException if two share an ID.
    Map<String, Characteristic> charMap =
        context.getCharacteristics().stream().collect(Collectors.toMap(ch -> ch.getObjectID(), ch -> ch));
    // Skips deleted entries and entries whose ID is not in the context's list. For example, three
    // entries, one deleted and one unknown, give one path.
    return documentVersion.getDoc().getDocCharList().stream()
        .filter(ch -> !ch.isDeleted())
        .filter(ch -> charMap.containsKey(ch.getCharacteristicID()))
        .map(ch -> charMap.get(ch.getCharacteristicID()).getReadableFullPath()).toArray(String[]::new);
  }

  @Override
  public boolean hasCharacteristicPath(String path) {
    Optional<DocumentCharacteristic> c = findCharacteristicByPath(path);
    // Unlike removal, an entry flagged deleted counts as absent here.
    return c.isPresent() && !c.get().isDeleted();
  }

  @Override
  public JSQualityRunsQuery qualityRuns() {
    if (cachedQualityRunsQuery == null) {
      // The query is built once over this version view and reused.
      cachedQualityRunsQuery = new WebCenterJSQualityRunsQuery(this.context, this.documentVersion);
    }
    return cachedQualityRunsQuery;
  }

  @Override
  public void createColorDocumentThumbnail() {
    // Attributes are loaded first because fetchAttributes puts them on the version via
    // setAttributeList, and that same version object is passed to the thumbnail call.
    if (cachedAttributes == null) {
      cachedAttributes = fetchAttributes();
    }
    try {
      Optional<RemoteFile> newThumbnail = ColorMgrUtil
          .createColorThumbnail(this.context.getAppContext(), this.documentVersion.getDocVersion());

      // When no thumbnail is produced, the document's existing thumbnail is left unchanged.
      if (newThumbnail.isPresent()) {
        this.documentVersion.getDoc().setThumbnailFile(newThumbnail.get());
      }
    } catch (Exception e) {
      throw new IllegalArgumentException(
          "Error creating Color Document Thumbnail. Make sure the Document has the Color Attributes assigned.", e);
    }
  }

  /**
   * Loads the version's attribute values for its attribute category inside
   * JSAPIUtil.loadingWrapper and sets the loaded vector on the version. Each value is wrapped and
   * keyed by its name, so the map is empty when the category has no values.
   */
  private Map<String, WebCenterJSAttribute> fetchAttributes() {
    Map<String, WebCenterJSAttribute> result = new HashMap<>();
    JSAPIUtil.loadingWrapper(this.documentVersion.getDocVersion(), () -> {
      Vector<DocVerAttrValue> docVersionAttributes =
          new DocVerAttrMgrDB().loadAttributesByCategory(this.context.getAppContext(),
              this.documentVersion.getDoc().getObjectID(), this.documentVersion.getDocVersion().getObjectID(),
              this.documentVersion.getDocVersion().getAttributeCategoryID());
      this.documentVersion.getDocVersion().setAttributeList(docVersionAttributes);
      for (DocVerAttrValue docVersionAttribute : docVersionAttributes) {
        WebCenterJSAttribute attribute = new WebCenterJSAttribute(this.context, docVersionAttribute);
        result.put(attribute.getName(), attribute);
      }
    }, "Document Version Attributes for document");
    return result;
  }

  /**
   * Returns the cached list when present. Otherwise it loads the document's characteristics
   * through the context bean, sets them on the document, and caches whatever getDocCharList then
   * returns.
   */
  private List<DocumentCharacteristic> fetchDocumentCharacteristics() {
    if (cachedDocumentCharacteristics != null) {
      return cachedDocumentCharacteristics;
    }
    JSAPIUtil.loadingWrapper(documentVersion.getDoc(), () -> {
      List<DocumentCharacteristic> result =
          context.getContextBean().loadDocumentCharacteristics(documentVersion.getDoc());
      documentVersion.getDoc().setDocCharList(result);
    }, "Document Characteristics for document");
    cachedDocumentCharacteristics = documentVersion.getDoc().getDocCharList();
    return cachedDocumentCharacteristics;
  }

  /**
   * Resolves the newest version in two steps. DocumentDB fills an empty DocVersion for this
   * document ID, then that version's ID is looked up again through WebCenterJSUtils, so the result
   * is a full wrapper built the same way as other versions.
   */
  private WebCenterJSDocumentVersion fetchLatestVersion() {
    DocumentDB documentDB = new DocumentDB();
    DocVersion latestVersion = new DocVersion();

    try {
      documentDB.loadLatestVersion(context.getAppContext(), getDocumentID(), latestVersion);
    } catch (SQLException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
          "Failed to load latest Document Version", e);
    } catch (Exception e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to load latest Document Version", e);
    }
    // A DocVersion still unloaded after the lookup is treated as a failure.
    if (!latestVersion.isLoaded()) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to load the latest Document Version");
    }
    String docVersionID = latestVersion.getObjectID();
    Set<String> docVersionIDs = new HashSet<>();
    docVersionIDs.add(docVersionID);
    WebCenterJSDocumentVersion[] documentVersions =
        WebCenterJSUtils.fetchDocumentVersions(context, docVersionIDs);
    // Exactly one wrapper is expected for the single ID; zero or several raise an error.
    if (documentVersions.length != 1) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to load the latest Document Version " + docVersionID);
    }
    return documentVersions[0];
  }

  /**
   * Returns the first entry on the document whose characteristic ID matches the path's
   * characteristic, including entries flagged deleted; each caller decides how to treat those.
   */
  private Optional<DocumentCharacteristic> findCharacteristicByPath(String path) {
    fetchDocumentCharacteristics();
    Characteristic characteristic = context.findCharacteristicByPath(path);
    for (DocumentCharacteristic dc : documentVersion.getDoc().getDocCharList()) {
      if (dc.getCharacteristicID().equals(characteristic.getObjectID())) {
        return Optional.of(dc);
      }
    }
    return Optional.empty();
  }
}
