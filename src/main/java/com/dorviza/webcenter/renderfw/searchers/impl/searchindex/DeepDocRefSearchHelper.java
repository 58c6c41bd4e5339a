package com.dorviza.webcenter.renderfw.searchers.impl.searchindex;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper for searching with deep document references (doc refs of doc refs).
 * 
 * This class finds all documents that have references (cross-references) to/from the given
 * document version(s) through direct database lookups, and filters results using the doc ref
 * exclude settings from the crawl configuration.
 */
class DeepDocRefSearchHelper {
    private static final Logger log = LogMgr.getLogger(DeepDocRefSearchHelper.class);
    
    private final AppContext appContext;
    private final DocumentDB documentDB;
    
    /**
     * Creates a new helper instance.
     * 
     * @param appContext The application context
     */
    public DeepDocRefSearchHelper(AppContext appContext) {
        this.appContext = appContext;
        // Each helper owns its own DocumentDB. Every query uses the connection from appContext.
        this.documentDB = new DocumentDB();
    }
    
    /**
     * Finds all doc version IDs that belong to a given document ID.
     * 
     * This queries the Doc_Version table to find all versions of a document
     * that are not deleted. These version IDs are needed to perform deep doc ref
     * searches using the DocumentDB methods which work with version IDs.
     * 
     * @param documentId The document ID to find versions for
     * @return List of doc_version_ids that belong to this document (excluding deleted versions)
     */
    public List<String> findDocVersionIdsByDocId(String documentId) {
        // An id without a value returns an empty, mutable list without touching the database.
        if (!StringUtils.checkForValue(documentId)) {
            return new ArrayList<String>();
        }
        
        long startTime = System.currentTimeMillis();
        List<String> versionIds = new ArrayList<String>();
        String query = "SELECT ID FROM Doc_Version WHERE Doc_Id = ? AND Deleted = 0";
        
        try (PreparedStatement ps = appContext.getConnection().prepareStatement(query)) {
            ps.setString(1, documentId);
            // The result set is closed together with the prepared statement when the try block
            // ends.
            ResultSet rs = ps.executeQuery();
            
            while (rs.next()) {
                String versionId = JdbcUtility.getString(rs, 1);
                // Rows whose ID has no value are dropped, so the list holds only usable version
                // ids.
                if (StringUtils.checkForValue(versionId)) {
                    versionIds.add(versionId);
                }
            }
        } catch (SQLException e) {
            // Query failures become unchecked exceptions here. Only the exclude settings fall back
            // to an empty list.
            throw new IllegalStateException(String.format("Error finding doc version IDs for document: %s", documentId), e);
        }
        
        long duration = System.currentTimeMillis() - startTime;
        log.log(Level.FINE, "findDocVersionIdsByDocId completed in {0} ms, found {1} versions (documentId={2})",
                new Object[] {duration, versionIds.size(), documentId});
        
        return versionIds;
    }
    
    /**
     * Finds all documents that directly or indirectly reference any of the target documents.
     * 
     * @param targetDocVersionIds List of document version IDs to search for (references TO these docs)
     * @return List of doc version IDs that reference any of the targets (directly or indirectly), 
     *         filtered by excludeDocRefs
     */
    public List<String> findDeepReferencingDocuments(List<String> targetDocVersionIds) {
        // No targets means an empty result and no database or crawl configuration access.
        if (!CollectionUtils.checkForValue(targetDocVersionIds)) {
            return new ArrayList<String>();
        }
        
        long startTime = System.currentTimeMillis();
        // A set, because one document can reference several targets. The returned list has no
        // defined order.
        Set<String> results = new HashSet<String>();
        // The 'referenced by' exclude list belongs to this direction. The opposite search uses the
        // 'reference' list, and swapping them would filter the wrong documents.
        List<String> excludeRefIds = getExcludeDocRefsReferencedByAnyLevel();
        
        try {
            // DocumentDB.getReferencingDocVersionIDs returns a Map<targetId, Set<referencingIds>>
            Map<String, Set<String>> referencingMap = documentDB.getReferencingDocVersionIDs(
                appContext, targetDocVersionIds, excludeRefIds);
            
            // Flatten the map into a single list of unique referencing doc IDs
            for (Set<String> referencingSet : referencingMap.values()) {
                // Targets with a null or empty set of referencing ids contribute nothing.
                if (CollectionUtils.checkForValue(referencingSet)) {
                    results.addAll(referencingSet);
                }
            }
        } catch (SQLException e) {
            // The cause is kept for the log. Callers get no partial results.
            throw new IllegalStateException("Error finding docs deep referencing targets", e);
        }
        
        long duration = System.currentTimeMillis() - startTime;
        log.log(Level.FINE, "findDeepReferencingDocuments completed in {0} ms, found {1} referencing docs from {2} target docs",
                new Object[] {duration, results.size(), targetDocVersionIds.size()});
        
        return new ArrayList<String>(results);
    }
    
    /**
     * Finds all documents that are directly or indirectly referenced by any of the source documents.
     * 
     * @param sourceDocVersionIds List of document version IDs to search from (references FROM these docs)
     * @return List of doc version IDs that are referenced by any of the sources (directly or indirectly),
     *         filtered by excludeDocRefs
     */
    public List<String> findDeepReferencedDocuments(List<String> sourceDocVersionIds) {
        if (!CollectionUtils.checkForValue(sourceDocVersionIds)) {
            return new ArrayList<String>();
        }
        
        long startTime = System.currentTimeMillis();
        Set<String> results = new HashSet<String>();
        // The 'reference any level' exclude list belongs to this direction. It is the counterpart
        // of the list used for referencing documents.
        List<String> excludeRefIds = getExcludeDocRefsReferenceAnyLevel();
        
        try {
            // DocumentDB.getReferencedDocVersionIDs returns a Map<sourceId, Set<referencedIds>>
            Map<String, Set<String>> referencedMap = documentDB.getReferencedDocVersionIDs(
                appContext, sourceDocVersionIds, excludeRefIds);
            
            // Flatten the map into a single list of unique referenced doc IDs
            for (Set<String> referencedSet : referencedMap.values()) {
                // Sources with a null or empty set of referenced ids contribute nothing.
                if (CollectionUtils.checkForValue(referencedSet)) {
                    results.addAll(referencedSet);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Error finding docs deep referenced by sources", e);
        }
        
        long duration = System.currentTimeMillis() - startTime;
        log.log(Level.FINE, "findDeepReferencedDocuments completed in {0} ms, found {1} referenced docs from {2} source docs",
                new Object[] {duration, results.size(), sourceDocVersionIds.size()});
        
        return new ArrayList<String>(results);
    }
    
    /**
     * Gets the excludeDocRefsReferencedByAnyLevel setting from the crawl configuration.
     * 
     * This setting contains a list of document IDs that should be excluded from
     * the 'referenced by' search results.
     * 
     * @return List of document IDs to exclude, or empty list if the setting cannot be loaded
     */
    private List<String> getExcludeDocRefsReferencedByAnyLevel() {
        try {
            // Any exception, including bean lookup or a missing setting, is caught below. The
            // search then proceeds without excludes instead of failing.
            IndexCrawlConfig config = LocalBeanFinder.find(CrawlSingleton.class).getCurrentSetting();
            return IdGenerator.getIdListFromString(config.getExcludeDocRefsListReferencedByAnyLevel());
        } catch (Exception e) {
            log.log(Level.WARNING, "Failed to load crawl setting 'exclude referenced-by any level'; proceeding without excludes", e);
            return Collections.emptyList();
        }
    }
    
    /**
     * Gets the excludeDocRefsReferenceAnyLevel setting from the crawl configuration.
     * 
     * This setting contains a list of document IDs that should be excluded from
     * the 'references-to' search results.
     * 
     * @return List of document IDs to exclude, or empty list if the setting cannot be loaded
     */
    private List<String> getExcludeDocRefsReferenceAnyLevel() {
        try {
            // Same fallback as the 'referenced by' loader: any failure yields an empty exclude
            // list and a warning.
            IndexCrawlConfig config = LocalBeanFinder.find(CrawlSingleton.class).getCurrentSetting();
            return IdGenerator.getIdListFromString(config.getExcludeDocRefsListReferenceAnyLevel());
        } catch (Exception e) {
            log.log(Level.WARNING, "Failed to load crawl setting 'exclude reference any level'; proceeding without excludes", e);
            return Collections.emptyList();
        }
    }
}
