package com.dorviza.webcenter.src.pagelist;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.exceptions.PageListMissingSourcePDFsException;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.PageListDocProperties;
import com.dorviza.webcenter.src.root.PageListDocPropertiesDB;
import com.dorviza.webcenter.src.root.PageListDocVersionProperties;
import com.dorviza.webcenter.src.root.PageListDocVersionPropertiesDB;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.PageListPagePropertiesDB;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.lowagie.text.DocumentException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.NamingException;

public class PageListUtils
{
	// Build up the virtual document by looking at all the document versions
	// of the virtual document and filling up the page array with the references
	// to the right document versions and the right index. Pages without a
	// version keep the index -1.
	public static Vector<PageListPageDocVersionView> buildPageList(AppContext ctx, String docID, boolean getAnnotationInfo) throws NamingException, Exception
	{
		// Returns null when the document has no page-list properties. Throws when it has no
		// versions at all.
		PageListDocProperties _pageListDocProperties = new PageListDocProperties();
		PageListDocVersionProperties _pageListDocVersionProperties = null;
		PageListDocPropertiesDB _pageListDocPropertiesDB = new PageListDocPropertiesDB();
		PageListPagePropertiesDB _pageListPagePropertiesDB = new PageListPagePropertiesDB();
		Vector<PageListPageDocVersionView> pageList = new Vector<PageListPageDocVersionView>();
	
		_pageListDocProperties = _pageListDocPropertiesDB.loadByDocumentID(ctx,docID);
		if(_pageListDocProperties == null)
		{
			return null;
		}
		// One entry in this array represents one actual page in the virtual document.
		
		int nrPages = _pageListDocProperties.getNrPages();
		// setSize fills with nulls, so any slot in 0..nrPages-1 can be read or set. Slots that no
		// version claims stay null.
		pageList.setSize(nrPages);
		
		// Get all the document versions of this document.
		DocumentDB documentDB = new DocumentDB();
		
		Vector<DocVersion> docVersionIDs = new Vector<DocVersion>();
		documentDB.loadVersionsList(ctx, docID, docVersionIDs);
									
		Vector<DocVersion> docPageVersionIDs = new Vector<DocVersion>();
		Vector<Integer> versionCounters = new Vector<Integer>();
		Vector<Integer> indexInVersion = new Vector<Integer>(); 
		Vector<String> docVerIDs = new Vector<String>();
		versionCounters.setSize(nrPages);
		docPageVersionIDs.setSize(nrPages);
		indexInVersion.setSize(nrPages);
		docVerIDs.setSize(nrPages);
		
		// Initialize those counter arrays.
		for(int i = 0; i < nrPages; i++)
		{
			versionCounters.setElementAt(0, i);	// Holds the version number of the page.
			indexInVersion.setElementAt(-1, i);	// Holds the index in the PDF file of that version.
			docPageVersionIDs.setElementAt(null, i);	// Holds the version where the page is from.
			docVerIDs.setElementAt(null, i); // ObjectID of that document version
		}
		
		// We need to loop over all the document versions in order to get to the pages
		// that belong to them, and then verify if the pages belong to the array containing
		// all the actual pages in the virtual document. If so, handle the situation.
		if(docVersionIDs != null && docVersionIDs.size() != 0)
		{
			Hashtable<String,Hashtable<Integer,PageListPageProperties>> pagesInDocVersions = new Hashtable<String,Hashtable<Integer,PageListPageProperties>>(); 					
			PageListDocVersionPropertiesDB _pageListDocVersionPropertiesDB = new PageListDocVersionPropertiesDB();
			// Versions are handled in list order. A later version covering the same page
			// overwrites the stored version and index and bumps the counter. For example, page 4
			// supplied by two versions ends with counter 2 and the later version.
			for(int i = 0; i < docVersionIDs.size(); i++)
			{
				DocVersion docversion = docVersionIDs.get(i);
				String documentVersionID = docversion.getObjectID();
				_pageListDocVersionProperties =
					_pageListDocVersionPropertiesDB.loadByDocVersionID(ctx,documentVersionID);
				if(_pageListDocVersionProperties != null)
				{
					if(_pageListDocVersionProperties.isLoaded())
					{
						// Determine what index the first page of this particular versions
						// will take in the array which holds the definite virtual document.
						int indexFirstPage = _pageListDocVersionProperties.getIndex() - 1;
						
						// Now, this version contains that many pages:
						int nrPagesInVersion = _pageListDocVersionProperties.getVersionNrPages();
						
						PageListPagePropertiesDB pageListPagePropertiesDB = new PageListPagePropertiesDB();
						Hashtable<Integer, PageListPageProperties> pagesInVersion = pageListPagePropertiesDB.loadByDocVersionID(ctx, documentVersionID);
						
						if(pagesInVersion != null) {
							pagesInDocVersions.put(documentVersionID, pagesInVersion);									
						}
						
						// Try to obtain them all. Loop over the number of pages in this version.
						// Begin and put the object on position indexFirstPage in the
						// array.
						for(int j = 0; j < nrPagesInVersion; j++)
						{
							PageListPageProperties pageListPageProperties = 
								new PageListPageProperties();
							// Pages are keyed by their 0-based position inside the version. A
							// missing position leaves the slot as it was.
							pageListPageProperties = (pagesInVersion != null) ? pagesInVersion.get(new Integer(j)) : null;

							if(pageListPageProperties != null)
							{
								// indexFirstPage is the stored 1-based index minus one, so stored
								// index 3 with 2 pages fills slots 2 and 3. A stored index of 0 or
								// less skips the whole version. Slots are not checked against
								// nrPages, so a version's pages must fit inside the page count.
								if(indexFirstPage >= 0)
								{
									// The index in the PDF file will be equal to
									// j.
									PageListPageDocVersionView page =
										pageList.get(indexFirstPage + j);
									
									// Increase version counter.
									int versionnumber = 
										versionCounters.get(indexFirstPage + j).intValue();
									versionnumber++;
									versionCounters.setElementAt(versionnumber, indexFirstPage + j);
									
									// Store the document version.
									docPageVersionIDs.setElementAt(docversion,indexFirstPage + j);
									
									// Store the index of the page inside the pdf file.
									indexInVersion.setElementAt(j, indexFirstPage + j);
									
									// Store the objectID of the document version.
									docVerIDs.setElementAt(docversion.getObjectID(), indexFirstPage + j);

									// If this is a new item...
									if(page == null)
									{
										// An existing view is reused, so only its doc version
										// changes.
										page = new PageListPageDocVersionView();
									}											
									page.setDocVersion(docversion);
								
									pageList.setElementAt(page, indexFirstPage + j);
								}
							}
						}
					}
				}
			}			
			
			//Check annotations for pages
			for(int i = 0; i < nrPages; i++) {
				PageListPageDocVersionView page = pageList.get(i);
				if(page != null){
					String docVersionID = docVerIDs.get(i);
					int pageNr = indexInVersion.get(i).intValue();
					// -1 means no version supplied this page.
					if(pageNr != -1) {
						PageListPageProperties pageListPageProperties_temp = pagesInDocVersions.get(docVersionID).get(pageNr);
						
						if(pageListPageProperties_temp != null) {
							int hasAnnotation = pageListPageProperties_temp.getHasAnnotation();
							// -1: not checked yet, 1: has annotations, 0: none
							if(getAnnotationInfo && hasAnnotation == -1) {
							  // The stored page index is 0-based; the annotation check is given
							  // pageNr + 1.
							  boolean page_has_annotation = AnnotationUtils.hasAnnotationsBackendOnly(docVersionID,(pageNr + 1));
							  hasAnnotation = page_has_annotation ? 1 : 0;
							  pageListPageProperties_temp.setHasAnnotation(hasAnnotation);
							  // The result is persisted, so the -1 state is resolved only once per
							  // page and later calls reuse 0 or 1.
							  _pageListPagePropertiesDB.update(ctx,pageListPageProperties_temp);
							}
							// A page whose properties are not found keeps only its doc version,
							// with no page properties or version number.
							page.setPageListPageProperties(pageListPageProperties_temp);									
							page.setPageVersion(versionCounters.get(i));
							pageList.setElementAt(page, i);
						}
					}
				}
			}
			
			return pageList;
		}
		
		// Reached only when the version list is null or empty.
		throw new Exception("No document versions found for this document ID  " + docID);
	}

	
	/**
	 * Writes the page specs as a new PDF in the version's directory, named after the original file
	 * with a pdf extension. Null or empty specs return null and touch no file.
	 */
	public static File buildMergedPDFDocumentFromFileSpec(AppContext ctx, Vector<PagelistPDF.PagelistPages> pdfFileSpecs, DocVersion docVersion) throws DocumentException
	{
		
		if(pdfFileSpecs != null) {
			if(pdfFileSpecs.size() != 0) {
				File result = null;
				
				File origFile = ctx.getDocVersionFile(docVersion);
				// The current file is deleted before the new PDF is written. If create throws, the
				// version is left without that file.
				origFile.delete();
				
				String origDocName=docVersion.getOrigFileName();
				
				String ext = FileUtils.getFileExtension(origDocName);
				if (ext!=null && !ext.equalsIgnoreCase("pdf")) {
					//replace ext by pdf
					int strlength = origDocName.length();
					origDocName = origDocName.substring(0, strlength-ext.length()) + ".pdf";
				}				
				//create a valid pdf filename
				result = new File(ctx.getDocVersionDir(docVersion),origDocName);
				
				PagelistPDF.create(pdfFileSpecs,result);
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Merges pages into a temp PDF under the configured temp dir and returns its absolute path.
	 * The temp file is created first, so null or empty input still returns a path.
	 */
	public static String buildMergedPDFDocument(AppContext ctx, List<PageListPageDocVersionView> pages) throws DocumentException, Exception
	{
		File result = File.createTempFile("PL_", ".pdf", new File(AppConfig.getInstance().getTempDir()));
		
		if(pages != null) {
			if(pages.size() > 0) {
				Vector<PagelistPDF.PagelistPages> pdfFileSpecs = new Vector<PagelistPDF.PagelistPages>();
				pdfFileSpecs.ensureCapacity(pages.size());
				for(int i = 0; i <  pages.size(); i++)
				{
					PageListPageDocVersionView page = pages.get(i);
					// Null and blank pages become an empty file name with page 1, so output page i
					// stays aligned with input i. add(i, ...) appends because i always equals the
					// current size.
					if(page != null && page.getPageListPageProperties().getBlank() == false) {
						String pdfFile = ctx.getDocVersionFileString(page.getDocVersion());
						// Only the extension is checked, case-insensitively.
						if(!pdfFile.toLowerCase().endsWith(".pdf")) {
							throw new PageListMissingSourcePDFsException("The source file " + pdfFile + " is not a PDF file.");
						}
						int index = page.getPageListPageProperties().getVersionPageIndex();
						// versionPageIndex is 0-based, while the spec takes index + 1.
						pdfFileSpecs.add(i, new PagelistPDF.PagelistPages(pdfFile,index+1));
					} else {
						// missing or blank page: empty file name
						pdfFileSpecs.add(i, new PagelistPDF.PagelistPages("",1));
					}
				}
				PagelistPDF.create(pdfFileSpecs, result);
			}
		}		
		return result.getAbsolutePath();
	}
	
	public static boolean pageIsInDocumentVersion(AppContext ctx, DocVersion docVersion, PageListDocVersionProperties pageListDocVersionProperties, int pageNr)
	{
		boolean pageIsInVersion = false;
		if(pageListDocVersionProperties != null)
		{		
			int index = pageListDocVersionProperties.getIndex();
			int nrpagesInVersion = pageListDocVersionProperties.getVersionNrPages();
			// Both ends are inclusive: with index 5 and 3 pages, pageNr 5 to 8 qualify and are
			// looked up as offsets 0 to 3.
			if(index <= pageNr && pageNr <= index + nrpagesInVersion)
			{
				PageListPagePropertiesDB pageListPagePropertiesDB = new PageListPagePropertiesDB();
				PageListPageProperties pageListPageProperties;
				try {
					pageListPageProperties = pageListPagePropertiesDB.loadByDocVersionIDandPageNr(ctx,docVersion.getObjectID(),pageNr-index);
				} catch (SQLException ex) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
				}
				if(pageListPageProperties != null)
				{
					pageIsInVersion = true;
				}
			}
		}
		return pageIsInVersion;	
	}    
	
	/**
	 * True only if some non-null page has hasAnnotation 1. Unchecked (-1) counts as none, and a
	 * null or empty list gives false.
	 */
	public static boolean hasAnnotation(Vector<PageListPageDocVersionView> pageList)
	{
	     boolean hasAnnotation = false;    
	
	     if(pageList != null) {
	    	 Iterator iterator = pageList.iterator();
	    	 while(iterator.hasNext()) {
		    	 PageListPageDocVersionView pageListPageDocVersionView = (PageListPageDocVersionView)iterator.next();
		    	 if(pageListPageDocVersionView != null) {
		    		 if(pageListPageDocVersionView.getPageListPageProperties().getHasAnnotation() == 1) {
		    			 hasAnnotation = true;
		    			 break;
		    		 }
		    	 }
	    	 }
	     }
	     return hasAnnotation;
	}
}
