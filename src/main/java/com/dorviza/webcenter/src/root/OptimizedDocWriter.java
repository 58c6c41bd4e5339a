/*
 * Declares document-storage operations: registering a document from an input file URL, copying
 * view data between documents, building archives, finding which document versions carry
 * annotations, and resolving view-data URLs, annotation files and log or monitoring file specs.
 * Only some methods take a session id, and only RegisterDocument, getDocsWithAnnotations,
 * getAnnotationFileSpec and getLogOrMonFileSpec declare WebCenterRemoteException; the others
 * declare no checked exception.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public interface OptimizedDocWriter {
	public static final String JNDI_NAME = "webcenter/ejb/OptimizedDocWriter";
	
	public static final String ROOTFOLDER = "ROOT";

	public Properties GetPageListSizes(String docid, int docversionnr);
	
	public Boolean CheckAccessibility(Vector<String> paths);
	
	public Boolean CheckAccessibilityDirectory(String directory);
	
	public String RegisterDocument(String filespec, String projectID, String folderID, String DocumentID, String docTypeID,
            String categoryID, String DocumentName, String InputFileUrl, String viewLocation, String comment, String sourceID,
            boolean isPDFforProofing, boolean pushThrough, AttrValuesContainer attributes, boolean raiseRevision)
            throws WebCenterRemoteException;
	
	/**
	 * fromPageNr and toPageNr bound the pages to copy, and copyAnnotations chooses whether
	 * annotations are copied with the view data.
	 */
	public int CopyViewDataFiles(String sourceDocId, String targetDocId, String sessionId, boolean copyAnnotations, int fromPageNr, int toPageNr);

	public DocArchive createArchiveFile(String sourceDocId, String versionId, String sessionId);
	
	public Vector<DocVersionView> getDocsWithAnnotations(Vector<DocVersionView> docVersions) throws WebCenterRemoteException;

	public String getAnnotationFileSpec(String docId, int pageNr)
	throws WebCenterRemoteException;

	public String getLogOrMonFileSpec(String sessionId, String type, String filename)
	throws WebCenterRemoteException;
	
	public ArrayList<String> GetViewDataURL(String docId);

	/**
	 * Takes many document ids at once and returns string lists in a map, where GetViewDataURL
	 * takes a single id.
	 */
	public Map<String, ArrayList<String>> GetViewDataURLs(ArrayList<String> docIds);
	
	public String GetRelativeViewDataURL(String docId,int pageNrInt);

	public String GetSingleRelativeViewDataURL(String docId);
	
	public Map<String, ArrayList<String>> GetRelativeViewDataURLs(ArrayList<String> docIds);
	
	/**
	 * Overloads GetRelativeViewDataURL(String, int): without a page number it returns a list
	 * rather than one string.
	 */
	public ArrayList<String> GetRelativeViewDataURL(String docId);

	public Map<String, List<String>> getDocVersionAnnotationFiles(String docId, String versionId);
}
