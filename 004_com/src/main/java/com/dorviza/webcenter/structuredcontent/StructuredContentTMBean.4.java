package com.dorviza.webcenter.structuredcontent;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stateless bean with bean-managed transactions, so the container opens no transaction around
 * these methods. It prepares DITA content for the Fonto edit session and finishes
 * structured-content copies.
 */
@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

    private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);

    @EJB
    DocumentMgrTMBean documentMgrTMBean;

    @EJB
    FontoEditorStatesTMBean fesTM;

    /**
     * Adds a navtitle to the first topicmeta under the element, creating that topicmeta as the
     * first child if there is none. The title comes from the referenced document's first title
     * element. Only DITA references get one, and an existing navtitle is never overwritten. Any
     * failure, including an unknown reference id, is wrapped as UNKNOWN_EXCEPTION.
     */
    private void addTemporaryTitle(AppContext ctx, Element element, String docVersionIdReference, String editSessionId) {
        DocVersion docVersionReference = documentMgrTMBean.findDocVersionByIdLocal(docVersionIdReference);
        org.w3c.dom.Document xmlDoc = element.getOwnerDocument();
        try {
            StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, docVersionReference.getOrigFileName());
            if (type == StructuredContentMgr.DocumentTypeEnum.DITA) {
                org.w3c.dom.Document referencedDoc = getDomDocument(ctx, docVersionReference);
                NodeList titles = referencedDoc.getElementsByTagName("title");
                if (titles != null && titles.getLength() > 0) {
                    Node existingTopicmeta = element.getElementsByTagName("topicmeta").item(0);
                    Element topicmeta = (existingTopicmeta != null) ? (Element) existingTopicmeta : (Element) insertOnTop(element, xmlDoc.createElement("topicmeta"));
                    if (topicmeta.getElementsByTagName("navtitle").getLength() == 0) {
                        Element title = (Element) titles.item(0);
                        // The clone is rewritten while still detached (conrefs mapped to Fonto
                        // ids, segments resolved) and inserted only at the end. A failure
                        // therefore leaves the target element untouched.
                        Element navTitle = cloneNavTitleElement(xmlDoc, title);
                        replaceWcrIdWithFontoIdInTitle(ctx, navTitle, editSessionId, docVersionReference);
                        resolveSegmentTextInElement(ctx, docVersionReference,editSessionId,navTitle);
                        insertOnTop(topicmeta, navTitle);
                    }
                }
            }
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }
    /**
     * Each descendant whose otherprops starts with "SEGMENT:" gets its content replaced with text
     * resolved from the referenced segment document. The otherprops marker is removed from every
     * matched element, even when the reference cannot be resolved. An unresolved segment keeps its
     * original content.
     */
    protected void resolveSegmentTextInElement(AppContext ctx,DocVersion docVersion,String editSessionId, Element navTitleElement){
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "./descendant::*[starts-with(@otherprops,'SEGMENT:')]";
            NodeList segmentNodes = (NodeList) xpath.compile(expression).evaluate(navTitleElement, XPathConstants.NODESET);
            for (int i = 0; i < segmentNodes.getLength(); i++) {
                Element segmentElement = (Element) segmentNodes.item(i);
                SegmentInDITAReference segInDITAReference=new SegmentInDITAReference((segmentElement.getAttribute("otherprops")));
                String scReferenceId=segInDITAReference.getScReferenceId();
                if (isSCReferenceId(scReferenceId)) {
                    // A null result means the referenced document does not exist; the segment is
                    // then left as is instead of failing the whole title.
                    IDCombo idCombo = resolveDocVersionIdAndAddToFES(ctx, docVersion, scReferenceId, editSessionId);
                    if (idCombo != null) {
                    String docVersionIdReference = idCombo.getDocVersionIdReference();
                    while (segmentElement.hasChildNodes()) {
                        segmentElement.removeChild(segmentElement.getFirstChild());
                    }
                    DITACompatibleTextContentInfo ditaCompatibleTextContentInfo=getDITACompatibleTextContentInfo(docVersionIdReference,null);
                    ditaCompatibleTextContentInfo.getResolvedContentNodes().forEach(resolvedContentNode->segmentElement.setTextContent(resolvedContentNode.getTextContent()));
                    }
                }
                segmentElement.removeAttribute("otherprops");
            }
        }catch (Exception ex){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to resolve segments in the Document.", ex);
        }
    }
    /**
     * Builds a plain-text-friendly navtitle from a title that belongs to another document. The
     * clone must be adopted into xmlDoc before it can be inserted there. renameNode keeps its
     * attributes and children.
     */
    protected Element cloneNavTitleElement(org.w3c.dom.Document xmlDoc, Element title) {
        Element navtitle = (Element) xmlDoc.adoptNode(title.cloneNode(true));
        xmlDoc.renameNode(navtitle, null, "navtitle");
        // The handlers remove the visited element, which is why visitSubElements walks its live
        // NodeList backwards.
        visitSubElements(navtitle, "image", image -> {
            image.getParentNode().removeChild(image);
        });
        // Unwraps tm: its children move in front of it, followed by the mark for its tmtype. "reg"
        // gives ®, "service" gives ℠, anything else including a missing tmtype gives ™.
        visitSubElements(navtitle, "tm", tm -> {
            NodeList children = tm.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                tm.getParentNode().insertBefore(child.cloneNode(true), tm);
            }
            String tmType = tm.getAttribute("tmtype");
            if (StringUtils.equals(tmType, "reg")) {
                tm.getParentNode().insertBefore(xmlDoc.createTextNode("\u00AE"), tm); //char reg
            } else if (StringUtils.equals(tmType, "service")) {
                tm.getParentNode().insertBefore(xmlDoc.createTextNode("\u2120"), tm); //char service
            } else {
                tm.getParentNode().insertBefore(xmlDoc.createTextNode("\u2122"), tm); //char tm
            }
            tm.getParentNode().removeChild(tm);
        });
        // Unwraps q into its children surrounded by single quotes, e.g. <q>x</q> becomes 'x'.
        visitSubElements(navtitle, "q", q -> {
            q.getParentNode().insertBefore(xmlDoc.createTextNode("'"), q);
            NodeList children = q.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                q.getParentNode().insertBefore(child.cloneNode(true), q);
            }
            q.getParentNode().insertBefore(xmlDoc.createTextNode("'"), q);
            q.getParentNode().removeChild(q);
        });
        navtitle.removeAttribute("outputclass");
        // A random suffix keeps the id unique when several navtitles are generated into the same
        // document.
        navtitle.setAttribute("id", "wcr-doc-title-for-fonto-" + UUID.randomUUID());
        return navtitle;
    }

    /**
     * getElementsByTagName returns a live list in document order, where ancestors come before
     * their descendants. Walking it from the end keeps indexes valid while visitors remove nodes,
     * and unwraps nested elements before their ancestors.
     */
    private void visitSubElements(Element element, String tag, ElementVisitor visitor) {
        NodeList subElements = element.getElementsByTagName(tag);
        if (subElements.getLength() > 0) {
            for (int i = subElements.getLength() - 1; i >= 0; i--) {
                visitor.visit((Element) subElements.item(i));
            }
        }
    }

    private interface ElementVisitor {
        void visit(Element element);
    }

    private org.w3c.dom.Document getDomDocument(AppContext ctx, DocVersion docVersion) throws FileDoesNotExistException, IOException, ParserConfigurationException, SAXException {
        RemoteFile file = ctx.fileAPI().getDocVersionFile(docVersion);
        try (InputStream in = file.openInputStream()) {
            return StructureContentFactory.convertToDOMDocument(in);
        }
    }

    /**
     * Returns the inserted node; appends when the element has no children.
     */
    private Node insertOnTop(Element element, Element elementToInsert) {
        Node firstChild = element.getFirstChild();
        Node insertedNode = null;
        if (firstChild != null) {
            insertedNode = element.insertBefore(elementToInsert, firstChild);
        } else {
            insertedNode = element.appendChild(elementToInsert);
        }
        return insertedNode;
    }
    /**
     * Points every conref inside the title at the Fonto document id of its target, registering the
     * target in the edit session if needed. A conref naming a document is resolved through its
     * reference index. A conref without a document is mapped only when it is a self reference.
     * Other conrefs are left unchanged.
     */
    protected void replaceWcrIdWithFontoIdInTitle(AppContext ctx, Element titleNode, String editSessionId, DocVersion referrerDocVersion) {

        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "./descendant::*[(@conref)]";
            NodeList conrefNodes = (NodeList) xpath.compile(expression).evaluate(titleNode, XPathConstants.NODESET);
            for (int i = 0; i < conrefNodes.getLength(); i++) {
                Element element = (Element) conrefNodes.item(i);
                String conrefAttrVal = element.getAttribute("conref");
                DitaURI ditaURI = new DitaURI(conrefAttrVal);
                String scReferenceId = ditaURI.getDocument();
                DocVersion docVersionReference = null;
                if (StringUtils.checkForValue(scReferenceId)) {
                    String referenceIndex = extractReferenceIndex(scReferenceId);
                    String docVersionId = findDocVersionBySCReference(ctx, referrerDocVersion, referenceIndex);
                    docVersionReference = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
                } else if (isSelfReference(conrefAttrVal)) {
                    docVersionReference = referrerDocVersion;
                }
                if (docVersionReference != null) {
                    String fontoDocumentId = fesTM.getOrAddFontoDocumentId(editSessionId, docVersionReference);
                    ditaURI.setDocument(fontoDocumentId);
                    element.setAttribute("conref", ditaURI.toString());
                }
            }
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to resolve and replace conref references in the title.", e);
        }
    }

    class IDCombo {

        String docVersionIdReference;
        String fontoDocumentId;

        public IDCombo(String docVersionIdReference, String fontoDocumentId) {
            this.docVersionIdReference = docVersionIdReference;
            this.fontoDocumentId = fontoDocumentId;
        }

        public String getDocVersionIdReference() {
            return docVersionIdReference;
        }

        public String getFontoDocumentId() {
            return fontoDocumentId;
        }
    }

    /**
     * Resolves a reference index of docVersion to the referenced version. It registers that
     * version in the edit session with docVersion as parent under this index. Returns null only
     * for SC_CANNOT_FIND_REFERENCED_DOCUMENT; any other error propagates.
     */
    private IDCombo resolveDocVersionIdAndAddToFES(AppContext ctx, DocVersion docVersion, String scReferenceId, String editSessionId) {
    try {
    String referenceIndex=extractReferenceIndex(scReferenceId);
    String docVersionIdReference=findDocVersionBySCReference(ctx,docVersion,referenceIndex);
    List<String> parentDocVersionIds=new ArrayList<>();
    parentDocVersionIds.add(docVersion.getObjectID());
    List<String> referenceIndexes=new ArrayList<>();
    referenceIndexes.add(referenceIndex);
    DocVersion docVersionReference=documentMgrTMBean.findDocVersionByIdLocal(docVersionIdReference);
    String fontoDocumentId=fesTM.getOrAddFontoDocumentId(editSessionId, docVersionReference,parentDocVersionIds,referenceIndexes);
    return new IDCombo(docVersionIdReference,fontoDocumentId);
    }catch (WebCenterRemoteException ex){
    if(StructuredContentErrorTags.SC_CANNOT_FIND_REFERENCED_DOCUMENT.equals(ex.getTag())){
    return null;
    }
    else{
        throw  ex;
    }
    }
    }

    /**
     * Candidates are the Fonto ids of every version of the referenced document already loaded in
     * the session; versions without an id are dropped. The search starts at the referrer's Fonto
     * document. Returns null when no candidate is reachable.
     */
    private IDCombo resolveDocVersionIDForXref(DocVersion docVersion, String scReferenceId, ReadOnlyFontoEditorState fes) {
        String referenceIndex = extractReferenceIndex(scReferenceId);
        String scReferenceDocId = extractDocumentId(scReferenceId);
        String fontoDocId = fes.getFontoDocumentId(docVersion.getObjectID());
        List<DocVersion> scReferenceDocVersions = documentMgrTMBean.loadVersionListLocal(scReferenceDocId);
        Set<String> scReferenceFontoDocIds = scReferenceDocVersions.stream()
                .map(p -> fes.getFontoDocumentId(p.getObjectID()))
                .filter(StringUtils::checkForValue)
                .collect(Collectors.toCollection(HashSet::new));

        final String searchedDocId = fontoDocId;
        Pair<String, String> matchingChild = findClosestMatchingChild(searchedDocId, scReferenceFontoDocIds, referenceIndex, fes, new HashSet<>());
        return (matchingChild == null) ? null : new IDCombo(fes.getDocVersionId(matchingChild.getLeft()), matchingChild.getLeft());
    }

    // Looks at the direct children first, then searches recursively through the children and the parents.
    private Pair<String, String> findClosestMatchingChild(String fontoDocId, Set<String> referenceFontoDocIds, String referenceIndex, ReadOnlyFontoEditorState fes, Set<String> visited) {
        if (visited.contains(fontoDocId)) {
            return null;
        }
        visited.add(fontoDocId);
        List<Pair<String, String>> children = fes.getChildren(fontoDocId);
        List<Pair<String, String>> matchingChildren = children.stream()
                .filter(p -> referenceFontoDocIds.contains(p.getLeft()))
                .collect(Collectors.toList());

        Pair<String, String> matchingChild = null;
        if (!matchingChildren.isEmpty()) {
            // Prefers a child registered under the same reference index, otherwise the first
            // matching child.
            matchingChild = matchingChildren.stream().filter(p -> referenceIndex.equals(p.getRight())).findAny().orElse(matchingChildren.get(0));
        }
        if (matchingChild == null) {
            for (Pair<String, String> child : children) {
                matchingChild = findClosestMatchingChild(child.getLeft(), referenceFontoDocIds, referenceIndex, fes, visited);
                if (matchingChild != null) {
                    break;
                }
            }
        }
        if (matchingChild == null) {
            List<FontoParent> parents = fes.getParents(fontoDocId);
            for (FontoParent parent : parents) {
                matchingChild = findClosestMatchingChild(parent.getFontoDocumentId(), referenceFontoDocIds, referenceIndex, fes, visited);
                if (matchingChild != null) {
                    break;
                }
            }
        }
        return matchingChild;
    }

    /**
     * Returns null, after logging a warning, when no latest version exists, its id is not in ID
     * format, or the lookup fails with SQLException.
     */
    private DocVersion getLatestDocVersion(AppContext ctx, String docVersionId) {
        try {
            DocVersion latestVersion = documentMgrTMBean.getLatestForDocVersionIdLocal(ctx, docVersionId);
            if (latestVersion == null || !IdGenerator.isIDFormat(latestVersion.getObjectID())) {
                log.log(Level.WARNING, "Latest version of document with docversionid " + docVersionId + " not found.");
            } else {
                return latestVersion;
            }
        } catch (SQLException e) {
            log.log(Level.WARNING, "Latest version of document with docversionid " + docVersionId + " not found.");
        }
        return null;
    }

    /**
     * The language comes from the SC_LANGUAGE attribute passed in, else from the copied version's
     * stored attribute. Without either the copy is rejected before any referenced document is
     * copied.
     */
    public void postCopyActions(AppContext ctx,
                                Operator operator, String sourceVersionId,
                                String projectId,  String folderId,  DocVersion copiedDocVersion,  String documentDescription,
                                 AttrValuesContainer attributes,  HashMap<String, String> copiedDocument,
                                boolean copyReferencedDocuments, boolean newversionifexists) throws SQLException, Exception {
        Map<String,DocVersion> copiedDocuments=new HashMap<>();
        ProjectDocDB projectDocDB=new ProjectDocDB();
        DocVersionMgrDB docVersionMgrDB=new DocVersionMgrDB();
        String language=null;
        BaseAttrValue languageAttributeValue=attributes.getAttributeValue(attributeIdFor("SC_LANGUAGE"));
        language=(languageAttributeValue!=null)?languageAttributeValue.getValueAsString():null;
        if(! StringUtils.checkForValue(language)) {
            // if can't find in attributes then search in database
            language = DocVerAttrMgrDB.getDocVersionAttValue(ctx, copiedDocVersion, "SC_LANGUAGE");
            if(! StringUtils.checkForValue(language)) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "StructuredContentMgr.updateDocumentAfterCopy : the language is not specified. ");
            }
        }
        if(copyReferencedDocuments) {
            StructuredContentBranchMgr branchMgr = new StructuredContentBranchMgr(ctx, sourceVersionId);
            Set<String> docVersionIDs = branchMgr.getChildLocalDocumentsToCopy(ctx, copiedDocVersion.getObjectID());
            // copiedDocument maps source version ids to ids already copied in this operation.
            // Those are reused, so a document referenced several times is copied once.
            for (String toCopyDocVersionID : docVersionIDs) {
                DocVersionView toCopyDocVersionView = docVersionMgrDB.loadDocVersionViewById(ctx, toCopyDocVersionID);
                String newDocVersionID;
                if (copiedDocument.containsKey(toCopyDocVersionID)) {
                    newDocVersionID = copiedDocument.get(toCopyDocVersionID);
                } else {
                    ProjectDoc targetProjectDoc = new ProjectDoc();
                    projectDocDB.loadByProjectIdAndName(ctx, projectId, toCopyDocVersionView.getDoc().getName(), targetProjectDoc);
                    // An existing project document with the same name is reused unless
                    // newversionifexists asks for a new version.
                    if (targetProjectDoc.isLoaded() && !newversionifexists) {
                        newDocVersionID = targetProjectDoc.getVersionID();
                    } else {
                        StructuredContentBranchMgr childBranchMgr = new StructuredContentBranchMgr(ctx, toCopyDocVersionView.getDocVersion());
                        // The copy goes into a project folder with the same name as the child's
                        // source folder when one exists, otherwise into folderId.
                        Optional<String> optionalTargetFolderID = childBranchMgr.getTargetFolderIDWithSameName(ctx, projectId);
                        String targetFolderID;
                        if (optionalTargetFolderID.isPresent()) {
                            targetFolderID = optionalTargetFolderID.get();
                        } else {
                            targetFolderID = folderId;
                        }
                        AttrValuesContainer attContainerForCopy=attributes.cloneForCopy(toCopyDocVersionID);
                        // Referenced copies receive the same language as the main document.
                        attContainerForCopy.setAttrValue(languageAttributeValue);
                        DocVersionPair dvp = documentMgrTMBean.copyDocToProject(ctx, operator, projectId, targetFolderID, toCopyDocVersionView.getDocVersion().getDocumentID(), toCopyDocVersionID, toCopyDocVersionView.getDoc().getName(),
                                documentDescription, attContainerForCopy, false, newversionifexists, false, true, "", copiedDocument);
                        newDocVersionID=dvp.getVersionID();
                    }
                }
                DocVersion newDocVersion=DocVersionMgrDB.getDocVersionByID(ctx,newDocVersionID);
                copiedDocuments.put(toCopyDocVersionID, newDocVersion);
            }

        }
        // copiedDocuments maps each source version id to its copy and is handed over so references
        // in the copied document can be updated.
        StructuredContentMgr.updateDocumentAfterCopy(ctx,copiedDocVersion,language,copiedDocuments);
    }
}
