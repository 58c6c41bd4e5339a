/*
 * Declares access to text content documents and the documents around them. It checks whether a
 * version is a content document, loads single or bulk content and follows document references by
 * reference attribute. It saves content and extracts text, tables, dynamic graphics and barcodes
 * from graphic documents. It also compares referenced content between versions and resolves smart
 * names. Requests are described by ContentRequest objects or by document version ids. Methods
 * ending in Local take no session id, and several methods here declare no checked exception at
 * all.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.pcm.BulkContentResponse;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentReferenceInfo;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.DeltaSet;
import com.dorviza.webcenter.textcontent.DocumentReferenceContents;
import com.dorviza.webcenter.textcontent.ElementInstanceLocale;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicGraphicElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicBarcodeElement;

public interface ContentMgrTM {

     static final String JNDI_NAME = "webcenter/ejb/ContentMgrTM";

     /**
      * Neither isContentDocument form declares a checked exception; one takes a version id and the
      * other a ContentRequest.
      */
     public boolean isContentDocument(String sessionID, String docVerID);

     public boolean isContentDocument(String sessionId, ContentRequest contentRequest);

     public Content getContent(String sessionId, ContentRequest contentRequest) throws WebCenterRemoteException;

     /**
      * Loads the content of each request; a request whose content cannot be loaded gets an answer
      * without content.
      */
     public BulkContentResponse getContents(String sessionId, List<ContentRequest> contentRequests) throws WebCenterRemoteException;

     public Map<String, List<DocumentReferenceAttributeView>> getAllDocRefByRefAttr(String sessionId, String docVersionId) throws
          WebCenterRemoteException;

     /**
      * getContentDocRefByRefAttr also has a form with a withOtherContent flag. Like
      * getAllDocRefByRefAttr, it returns a map from String to a list of reference views.
      */
     public Map<String, List<DocumentReferenceAttributeView>> getContentDocRefByRefAttr(String sessionId, String docVersionId) throws
          WebCenterRemoteException;

     public Map<String, List<DocumentReferenceAttributeView>> getContentDocRefByRefAttr(String sessionId, String docVersionId, boolean withOtherContent) throws
          WebCenterRemoteException;


     /**
      * getRefContentsByRefAttr groups referenced Content under String keys. getRefContents returns
      * a flat list of Content, and getRefContentDocVerIds returns a list of Strings.
      */
     public Map<String, List<Content>> getRefContentsByRefAttr(String sessionId, String docVersionId) throws
          WebCenterRemoteException;


     public List<Content> getRefContents(String sessionId, String docVersionId) throws WebCenterRemoteException;

     public List<String> getRefContentDocVerIds(String sessionId, String docVersionId);

     /**
      * saveAndGet returns Content paired with a TextContentSaveFailureException, and doSave
      * returns a String in the Content's place. Because the exception travels inside the Pair, a
      * caller must check the second value as well as catching WebCenterRemoteException.
      */
     public Pair<Content, TextContentSaveFailureException> saveAndGet(String sessionId,
                                                                      ContentRequest request,
                                                                      List<ContentSaveAction> saveActions) throws
          WebCenterRemoteException;

     public Pair<String, TextContentSaveFailureException> doSave(String sessionId, ContentRequest request,
                                                                 List<ContentSaveAction> saveActions) throws
          WebCenterRemoteException;

     public String getTableElementTypeHumanReadable(String elementTypeID);

     public Map<String, ElementInstanceLocale> getLocaleForTextContents(String sessionId);

     public String getDocTemplateVersionID(String sessionId, String docID) throws WebCenterRemoteException;

     public ContentReferenceInfo getReferencedContent(String sessionId, String projectId, String docId, String refAttrId) throws
          WebCenterRemoteException;

     public String updateSmartReferenceToLatestVersion(String sessionId, String docId, String projectId, String refAttrId) throws
          WebCenterRemoteException;

     /**
      * structureElementIdMap is a commons-collections BidiMap, so it can be looked up from key to
      * value and from value to key.
      */
     public List<TextContent> extractTextContentFromGraphicDoc(String sessionId, String docId, String projectId, BidiMap structureElementIdMap,
                                                               boolean extractTables,
                                                               boolean autogenerateName) throws WebCenterRemoteException;

     /**
      * The Local extract methods take a language map as a BidiMap plus boolean flags, and no
      * session id.
      */
     List<TextContent> extractTextContentFromGraphicDocLocal(String docVersionId, String projectId, BidiMap langMap, boolean addAllTranslations, boolean reuseTextContentDoc) throws WebCenterRemoteException;

     List<TableContent> extractTableContentFromGraphicsDocLocal(String docVersionId, String projectId, BidiMap langMap, boolean reuseTableDoc) throws WebCenterRemoteException;

     /**
      * Dynamic graphic and barcode extraction take only a version id and declare no checked
      * exception.
      */
     List<DynamicGraphicElement> extractDynamicGraphicFromArtworkLocal(String docVersionId);

     List<DynamicBarcodeElement> extractDynamicBarcodeFromArtworkLocal(String docVersionId);

     /**
      * The deltas between the content two document versions reference, with the source's and the
      * target's referenced content.
      */
     Triplet<DeltaSet, Map<String, DocumentReferenceContents>, Map<String, DocumentReferenceContents>> compareReferencedContent(
          String sessionId, String srcDocVersionId, String targetDocVersionId, boolean showReferenceScope);

     /** The version id of the project's document of that name; null when the project has none. */
     public String getDocVersionIDByName(String sessionId, String documentName, Project project) throws WebCenterRemoteException;

     public String getDocumentIDByDocVersionId(String sessionId, String docVersionId) throws WebCenterRemoteException;

     /** The documents a content version references of that kind, as the content editor's save reads them. */
     public Map<String, String> getReferencedDocIds(String sessionId, String docVersionId, String refType) throws WebCenterRemoteException;

     public ReferenceDocExpiryInfo getContentExpiryInfo(String sessionId, String docVersionId);

     /** The smart names of every section of the smart name dictionary. */
     public Set<SmartName> getAllAvailableSmartNamesList(String sessionId);

     /**
      * Resolves the smart names of the JSON text (under "resolve") for the project and document
      * version; smartName is the smart text the JSON carries.
      */
     public String resolveSmartText(String smartName, String sessionId, String projectId, String docVersionId, int docUseMode,
               List<SmartNameProvider> clientSmartNameProviders, boolean debugMode, boolean strictResolving,
               SmartNameResolver.MultiValueHandling multiValueHandling, String smartTextJSonString) throws WebCenterRemoteException;

     /**
      * getContentType takes a DocVersion object rather than an id and declares no checked
      * exception.
      */
     public String getContentType(String sessionId, DocVersion docVersion);
}
