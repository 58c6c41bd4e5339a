/*
 * Builds search index entries for page text: one entry per page of a document version, or a single
 * entry for structured or text content documents. A crawl first asks getIdsToReindex or
 * getIdsToReindexModified for document version ids, chosen by the crawl config flags and the
 * installed licenses. startBatch then loads those versions and, for page lists, their page
 * versions, runs the text scraper on them, and maps each version to its scraped page files.
 * loadDocumentData reads this per-batch state to build entries for one id, and endBatch clears it,
 * so startBatch must come before any loadDocumentData call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent;

import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ndl.TextScraper;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseCrawlLoaderByDocVersion;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.OptimizedDocWriterBean;
import com.dorviza.webcenter.src.root.PageListPagePropertiesDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateful, so the maps filled in startBatch stay with this instance for up to a day; startBatch,
 * loadDocumentData and endBatch must all be called on the same instance, and transactions are
 * bean-managed.
 */
@LocalBean
@Stateful
@StatefulTimeout(value=1, unit = TimeUnit.DAYS)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class DPPageContentCrawlLoader extends DPBaseCrawlLoaderByDocVersion {

	/**
	 * Pagelist version object id to its kept pages, keyed by the page name parsed as an integer;
	 * that key later becomes the page number in the index id.
	 */
	private Map<String, Map<Integer, PageListPageDocVersionView>> pageListByDocVersion = null;
	/**
	 * Versions that passed the filter in startBatch, keyed by object id; a null value here means
	 * no batch is loaded.
	 */
	private Map<String, DocVersion> docVersionsToIndex = null;
	/**
	 * Version object id to its scraped page files, where a list position matches a page index.
	 */
	private Map<String, List<ViewFile>> pathsMap = null;

	
	private static final Logger log = LogMgr.getLogger(DPPageContentCrawlLoader.class);
	
	/**
	 * Get the ID list
	 */
	@Override
	public Collection<String> getIdsToReindex(RFDataObjectTypeEnum rfType, AppContext appContext) throws Exception {

		// When neither revisions nor non-latest referenced versions are indexed, ids come from
		// ProjectDocMgrDB; otherwise they come from DocVersionDB. With document content indexing
		// off, the query is limited to one or both fixed doc type ids, depending on which license
		// is present; with neither license it falls through to the unfiltered query.
		if  (!indexCrawlConfig.isIndexRevisions() && !indexCrawlConfig.isIndexNonLatestReferenced()) {
			if (!indexCrawlConfig.isIndexDocumentContent()) {
				if (StructuredContentLicense.hasLicense() && PCMLicense.hasLicense()) {
					Collection<String> idList = new ArrayList<String>();
					// With both licenses, the two type-filtered lists are concatenated in a new
					// list.
					idList.addAll(new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, false, 0L, 0L, false, "00001_0000000019"));
					idList.addAll(new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, false, 0L, 0L, false, "00001_0000000022"));
					return idList;
				} else if (PCMLicense.hasLicense()) {
					return new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, false, 0L, 0L, false, "00001_0000000019");
				} else if (StructuredContentLicense.hasLicense())  {
					return new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, false, 0L, 0L, false, "00001_0000000022");
				}
			} 
			return new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, false, 0L, 0L, false, null);	
		} 
		
		// Same license-based narrowing as above, applied to all non-deleted versions rather than
		// the rebuild list.
		if (!indexCrawlConfig.isIndexDocumentContent()) {
			if (StructuredContentLicense.hasLicense() && PCMLicense.hasLicense()) {
				Collection<String> idList = new ArrayList<String>();
				idList.addAll(new DocVersionDB().listNonDeletedIDsOfDocType(appContext, "00001_0000000019", false));
				idList.addAll(new DocVersionDB().listNonDeletedIDsOfDocType(appContext, "00001_0000000022", false));
				return idList;
			} else if (PCMLicense.hasLicense()) {
				return new DocVersionDB().listNonDeletedIDsOfDocType(appContext, "00001_0000000019", false);
			} else if (StructuredContentLicense.hasLicense())  {
				return new DocVersionDB().listNonDeletedIDsOfDocType(appContext, "00001_0000000022", false);
			}
		}
		return new DocVersionDB().listNonDeletedIDs(appContext, false);
	}
	
	/**
	 * Get the ID list
	 */
	@Override
	public Collection<String> getIdsToReindexModified(RFDataObjectTypeEnum rfType, AppContext appContext, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {

		// Same choice of source and license narrowing as getIdsToReindex, but the true flag and
		// the modifiedFrom, modifiedTo and modifiedIncludeDeleted arguments restrict the lists to
		// that modification window.
		if  (!indexCrawlConfig.isIndexRevisions() && !indexCrawlConfig.isIndexNonLatestReferenced()) {
			if (!indexCrawlConfig.isIndexDocumentContent()) {
				if (StructuredContentLicense.hasLicense() && PCMLicense.hasLicense()) {
					Collection<String> idList = new ArrayList<String>();
					idList.addAll(new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted, "00001_0000000019"));
					idList.addAll(new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted, "00001_0000000022"));
					return idList;
				} else if (PCMLicense.hasLicense()) {
					return new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted, "00001_0000000019");
				} else if (StructuredContentLicense.hasLicense())  {
					return new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted, "00001_0000000022");
				}
			}
			return new ProjectDocMgrDB().listIDsForIndexRebuild(appContext, false, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted, null);	
		} 
		
		if (!indexCrawlConfig.isIndexDocumentContent()) {
			if (StructuredContentLicense.hasLicense() && PCMLicense.hasLicense()) {
				Collection<String> idList = new ArrayList<String>();
				idList.addAll(new DocVersionDB().listIDsForIndexRebuild(appContext, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted, "00001_0000000019"));
				idList.addAll(new DocVersionDB().listIDsForIndexRebuild(appContext, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted, "00001_0000000022"));
				return idList;
			} else if (PCMLicense.hasLicense()) {
				return new DocVersionDB().listIDsForIndexRebuild(appContext, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted, "00001_0000000019");
			} else if (StructuredContentLicense.hasLicense())  {
				return new DocVersionDB().listIDsForIndexRebuild(appContext, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted, "00001_0000000022");
			}
		}
		// No type filter applies here: either document content is indexed, or neither license is
		// present.
		return new DocVersionDB().listIDsForIndexRebuild(appContext, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
	}
	
	/**
	 * Runs the base batch setup first, then rebuilds all per-batch maps from the given ids.
	 */
	@Override
	public void startBatch( AppContext appContext, RFDataObjectTypeEnum type, Collection<String> docVersionIDs)  throws Exception {	
		super.startBatch(appContext, type, docVersionIDs);
		
		this.docVersionsToIndex = new HashMap<String, DocVersion>();
		this.pageListByDocVersion = new HashMap<String, Map<Integer, PageListPageDocVersionView>>();
		
		// A HashSet, so a page version shared by several pagelists is scraped and resolved only
		// once.
		final Collection<DocVersion> docVersionsTextScraperFilesToLoad = new HashSet<DocVersion>();  // docVersions to load for text scraper, pagelist if pagelist otherwise itself.
		final FetchHandler fh = new FetchHandler();
		final FetchResult<Void> fetchResult = FetchResult.nop();
		
		PageListPagePropertiesDB pageListPagePropertiesDB = new PageListPagePropertiesDB();
		
		DocVersionSearchViewMgrDB docVersionSearchViewMgrDB = new DocVersionSearchViewMgrDB(true);
		
		boolean doIndexDocumentContent = indexCrawlConfig.isIndexDocumentContent();
		
		for(final String docVersionId : docVersionIDs) {

			docVersionSearchViewMgrDB
					.load(fh, appContext, docVersionId)
					.errorsBubbleTo(fetchResult)
					.consume( view -> {
						
						// Versions are kept when all document content is indexed, or when they are
						// structured or text content documents; the rest never reach
						// docVersionsToIndex, so loadDocumentData returns null for them.
						if (view!= null && view.getDocVersion()!= null
								&& (doIndexDocumentContent || view.getDocVersion().isStructuredContentDocument() || view.getDocVersion().isTextContentDocument()) 
								) {
							
							docVersionsToIndex.put(view.getDocVersion().getObjectID(),view.getDocVersion());
							// Pagelist pages are loaded through the same FetchHandler, and the
							// scraper targets become the page versions rather than the pagelist
							// itself.
							if (view.getDocVersion().isPageListDocument()) {
								pageListPagePropertiesDB
								.loadPageListPageDocVersionViewByDocId(fh, appContext, view.getDocVersion().getDocumentID())
								.errorsBubbleTo(fetchResult)
								.consume( pages -> {
									if (pages != null && pages.size()>0) {
										Map<Integer, PageListPageDocVersionView> pagesMap = new HashMap<Integer, PageListPageDocVersionView>();
										for (PageListPageDocVersionView pageListPageDocVersionView : pages) {
											// A page is kept only if its version counter is not
											// above the pagelist's. For example, with a pagelist
											// at counter 3, pages at counters 2 and 4 keep only
											// the first; when two kept views share a page name,
											// the later one in the list replaces the earlier.
											if (pageListPageDocVersionView.getDocVersion().getVersionCounter() <= view.getDocVersion().getVersionCounter()) {
												pagesMap.put(Integer.parseInt(pageListPageDocVersionView.getPageListPageProperties().getPageName()),pageListPageDocVersionView);
												docVersionsTextScraperFilesToLoad.add(pageListPageDocVersionView.getDocVersion());
											}
										}
										// No map entry is stored for a pagelist without pages;
										// loadDocumentData then falls back to an empty map.
										pageListByDocVersion.put(view.getDocVersion().getObjectID(),pagesMap);
									}
								});
							} else {
								docVersionsTextScraperFilesToLoad.add(view.getDocVersion());
							}
						} 
					});
		}
	
		
		try {
			// Runs the queued fetches. Their errors bubble into fetchResult, and on failure the
			// maps are nulled so loadDocumentData reports an uninitialized batch instead of using
			// half-filled data.
			fh.loadAllAndGet(fetchResult);
		} catch (Exception e) {
			/* rethrow */
			docVersionsToIndex = null;
			pageListByDocVersion = null;
			throw e;
		}
		
		if (docVersionsToIndex!= null) {
			// index time text scraper, may throw exceptions, just log them
			for(DocVersion docVersion : docVersionsTextScraperFilesToLoad) {
				// Each scrape failure is logged and skipped, so one bad version does not stop the
				// batch.
				try {
					if (docVersion != null) {
						TextScraper.syncTextScraper(docVersion, false);
					}
				} catch (Exception ex) {
					log.log(Level.SEVERE, "Failed to do index time text scraping for DocVersion " + docVersion.getObjectID(), ex);
				}
			}
		}
		
		/* setup paths map */
		OptimizedDocWriterBean optimizedDocWriter = LocalBeanFinder.find(OptimizedDocWriterBean.class);
		// Resolves scraped files for exactly the versions collected above, so pages of pagelists
		// are looked up under the page's own version id.
		pathsMap = optimizedDocWriter.GetTextScraperFilesURLs(appContext, docVersionsTextScraperFilesToLoad);
	}
	
	/**
	 * Builds the index entries for one id from the batch state, and throws if no batch is loaded.
	 * Any exception during building is logged, and indexableItems is returned in whatever state it
	 * had reached: null if the failure came before allocation.
	 */
	@Override
	public IndexableItem[] loadDocumentData(RFDataObjectTypeEnum docType, AppContext appContext, String docVersionID)
			throws IOException, Exception {
		if (docVersionsToIndex != null && pageListByDocVersion != null) {
			IndexableItem[] indexableItems = null;
			
			DocVersion docVersion = docVersionsToIndex.get(docVersionID);
			
			if (docVersion != null) {
				try {
					// get the pages of the DocVersion, if any, otherwise this is only one-page
					if ( docVersion.isStructuredContentDocument() || docVersion.isTextContentDocument()) {
						/* just one fake page */
						indexableItems = new IndexableItem[1];
						// One entry with no page number; its id is the typed version id itself,
						// not a per-page id.
						IndexDocumentBuilder doc = new IndexDocumentBuilder(false);
						doc.setID(RFDataObjectTypeEnum.PAGECONTENT.toTypedId(docVersionID));
						doc.putSearchingInformationNonTokenizedForJoinField("db_page_docVersion", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVersionID));
						doc.putSearchingInformationNonTokenized("db_viewable_user", "EVERYONE");
						doc.putSearchingInformationNonTokenized("db_viewable_user", "00001_0000000001");
						
						TextInDocumentPerspectiveHelper textInDocumentPerspectiveHelper = new TextInDocumentPerspectiveHelper();

						String textInDoc = textInDocumentPerspectiveHelper.getTextFromPerspectiveFile(appContext, docVersion);

						if(docVersion.isTextContentDocument()) {
							// Text content is split on carriage returns, and each part is added as
							// another value of the same tokenized field.
							String[] textDataArray  = textInDoc.split("\r");

							for(String text : textDataArray) {
								doc.putSearchingInformationTokenized("db_page_textContent", text);
							}
						} else {
							doc.putSearchingInformationTokenized("db_page_textContent", textInDoc);
						}

						indexableItems[0] = doc.generateLuceneDocument();
					} else {
						
						List<Pair<Integer,ViewFile>> svgViewFiles  = new LinkedList<Pair<Integer,ViewFile>>();
						// is it a pagelist, if yes, get all pages
						if (docVersion.isPageListDocument()) {
							// it is pagelist
							Map<Integer, PageListPageDocVersionView> pagesMap = pageListByDocVersion.getOrDefault(docVersion.getObjectID(), new HashMap<Integer, PageListPageDocVersionView>());
							// For each kept page, the file at the page's version page index is
							// taken from that page version's files, and the page name is used as
							// the number. For example, index 2 needs at least three files; shorter
							// or missing lists skip the page.
							pagesMap.forEach((pageName,page)-> {
									List<ViewFile> viewFiles = pathsMap.get(page.getDocVersion().getObjectID());
									int pageIndex = page.getPageListPageProperties().getVersionPageIndex();
									if (viewFiles != null && viewFiles.size() > pageIndex) {
										ViewFile pageFile = viewFiles.get(pageIndex);
										svgViewFiles.add(new Pair<Integer, ViewFile>(pageName, pageFile));
									}
								}
							);
						} else {
							// not a pagelist, the pages come from the document itself
							int i=1;
							for(ViewFile viewFile : pathsMap.get(docVersionID)) {
								svgViewFiles.add(new Pair<Integer, ViewFile>(i, viewFile));
								i++;
							}
							
						}
						if (svgViewFiles!= null && svgViewFiles.size()>0) {
							int nbPage = svgViewFiles.size();
							indexableItems = new IndexableItem[nbPage];
							int index = 0;
							boolean atLeastOneSvgFileFound = false;
							for(Pair<Integer,ViewFile> pair : svgViewFiles) {
								final ViewFile svgViewFile = pair.getRight();
								final IndexDocumentBuilder doc = new IndexDocumentBuilder(false);
								// The page id combines the version id and page number; the result
								// formatter splits it back with DPPageContentUtility.
								doc.setID(RFDataObjectTypeEnum.PAGECONTENT.toTypedId(DPPageContentUtility.getID(docVersionID,pair.getLeft())));
								doc.putSearchingInformationNonTokenizedForJoinField("db_page_docVersion", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVersionID));
								doc.putSortingInformationLong("db_page_number", pair.getLeft());
								doc.putSearchingInformationNonTokenized("db_viewable_user", "EVERYONE");
								doc.putSearchingInformationNonTokenized("db_viewable_user", "00001_0000000001");
								
								// parseSVG passes each text string to the callback and reports
								// whether the file existed; empty strings are not indexed.
								final boolean fileFound = DPPageContentUtility.parseSVG(svgViewFile, s -> {
									if (s != null && s.length() > 0) {
										doc.putSearchingInformationTokenized("db_page_textContent",s);
									}
								} );
								
								if (!fileFound) {
									log.log(Level.INFO, "The following textscraper file was not found " + svgViewFile.toString());
								}
								
								// Pages whose file is missing still get an entry without text, as
								// long as some other page had a file.
								atLeastOneSvgFileFound = (atLeastOneSvgFileFound || fileFound);
								
								indexableItems[index] = doc.generateLuceneDocument();
								index++;
							}
							// If no page file was found at all, all entries are dropped and null
							// is returned.
							if (!atLeastOneSvgFileFound) {
								log.log(Level.INFO, "Index pages of DocVersion " + docVersionID + " failed, no text content file (.svg) is available in the file store. Might try to run textscraper on this file in a moment.");
								indexableItems = null; // reset items
							}
						} else {
							log.log(Level.INFO, "Index pages of DocVersion " + docVersionID + " failed, no text content file (.svg) is available in the file store. Might try to run textscraper on this file in a moment.");
						}
					}
				} catch (Exception ex) {
					log.log(Level.SEVERE, "Failed to generate page content data for DocVersion " + docVersionID, ex);			
				}
			}
			
			return indexableItems;
		} else {
			throw new RuntimeException("DPPageContentCrawLoader:loadDocumentData, instance not initialized with startBatch");
		}
	}

	@Override
	public void endBatch() {
		// Afterwards loadDocumentData throws until startBatch is called again.
		docVersionsToIndex = null;
		pageListByDocVersion = null;
		pathsMap = null;
	}
	
	@Override
	public void clearCaches() {		
		endBatch();
	}
	
	/**
	 * As an EJB remove method, calling it lets the container discard this stateful instance once
	 * it returns.
	 */
	@Override
	@Remove
	public void release() {
	}

}
