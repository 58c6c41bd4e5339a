/*
 * Declares document reference operations: reading the dependencies of a document, checking whether
 * a version has any, deleting dependencies, and listing parent or child document version pairs for
 * a reference attribute within a project. The parent and child lookups come in session-based and
 * Local forms.
 */
package com.dorviza.webcenter.src.docreferences;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.documentreference.DocRefDependency;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Vector;

public interface DocReferenceTM {

    public static final String JNDI_NAME = "webcenter/ejb/DocReferenceTM";

    public DocRefDependency getDocumentDependencies(String sessionID, Document doc) throws WebCenterRemoteException;
    /**
     * Adds a parents flag to the two-argument form above.
     */
    public DocRefDependency getDocumentDependencies(String sessionID, Document doc, boolean parents) throws WebCenterRemoteException;
    public boolean existDocVersionDependencies(String sessionID, String docversion_id) throws WebCenterRemoteException;
    /**
     * Takes three HashSets for affected document, version and attribute IDs, and declares
     * SQLException and Exception instead of WebCenterRemoteException.
     */
    public void deleteDependencies(String sessionID, AppContext context, Operator operation, DocRefDependency dependency, HashSet<String> affDocIds, HashSet<String> affDocVersionIds, HashSet<String> affAttrIds) throws SQLException, Exception;
    /**
     * The Local forms differ from the two below only in having no session ID; all four return a
     * Vector of DocVersionPairView.
     */
    public Vector<DocVersionPairView> getParentDocumentsLocal(DocVersion docVersion, Attribute docRefAtt, Project project) throws WebCenterRemoteException;
    public Vector<DocVersionPairView> getChildDocumentsLocal(DocVersion docversion, Attribute docRefAtt, Project project) throws WebCenterRemoteException;
    public Vector<DocVersionPairView> getParentDocuments(String sessionID, DocVersion docVersion, Attribute docRefAtt, Project project) throws WebCenterRemoteException;
    public Vector<DocVersionPairView> getChildDocuments(String sessionID, DocVersion docVersion, Attribute docRefAtt, Project project) throws WebCenterRemoteException;

	
}
