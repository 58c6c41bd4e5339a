/*
 * Reads and writes rows of the Documents table and its related tables, turning result sets into
 * Document and DocVersion objects and Document fields into insert and update statements. Most
 * methods borrow the context's shared select or update formatter, clear it, set a view, add fields
 * and conditions, then run the built SQL on the context's connection and close the statement and
 * result set in a finally block or try-with-resources. Deletion marks rows as deleted after
 * dependency and list checks, except in destroy, which removes rows with children before parents.
 * Other groups handle the checkout columns, single and bulk version lookups through FetchHandler,
 * auto-naming, and following document references across versions.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadDB;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.document.DocumentAutonamingSettings;
import com.dorviza.webcenter.exceptions.CheckoutException;
import com.dorviza.webcenter.exceptions.DocumentInUseByList;
import com.dorviza.webcenter.exceptions.DocumentUsedAsReference;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.exceptions.UrlCheckoutException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.hacks.CHILIHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.documentreference.DocRefDependency;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyItems;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sql.Connection;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Has no instance fields, only static ones, so one DocumentDB can serve any number of calls;
 * everything a method needs comes through the AppContext it is given, and the inner fetchers reach
 * back to this object only for setupResultFields.
 */
public class DocumentDB extends BaseObjectDB<BaseObject> implements IDestroy {
    
    /**
     * Source-class name given to each logp call in this class.
     */
    private static String CLASSNAME = "DocumentDB";
        
    public static final String TABLENAME = "Documents";
    public static final String CHECKOUTVIEWNAME = "CheckedOutDocumentsQ";
    /**
     * Upper bound on the name length in characters, as counted by String.length, checked by insert
     * before any SQL runs: a 257-character name is rejected with an illegal-argument error and no
     * row is written.
     */
    public static final int DOCUMENT_NAME_MAX_LENGTH = 256;
    
    private static final Logger _logger = LogMgr.getLogger(DocumentDB.class);

    /**
     * Reports a timed call through Connection.log; t is a Throwable created at the caller, so its
     * stack records where the call was made, and StackTools picks an element of it using
     * DocumentDB.class.
     */
    private static void log(String sql, long duration, Throwable t) {
        Connection.log(_logger, sql, duration, com.dorviza.webcenter.shared.util.vm.StackTools.findFirstStackTraceElement(t, DocumentDB.class));
    }
    
    /**
     * Column names of the Documents table itself, used when reading rows in loadData and when
     * building the insert, update, checkout and thumbnail statements.
     */
    public class Columns {
        public static final String NAME = "DocName";
        public static final String DESCRIPTION = "Description";
        public static final String CHECKED_OWNER = "Checked_Owner_Id";
        public static final String THUMBNAIL = "Thumbnail_Url";
        public static final String THUMBNAIL_REMOTE_ID = "Thumbnail_FP_ID";
        public static final String CHECKED_TIMESTAMP = "Checked_TS";
        public static final String LAST_VERSION_INDEX = "Last_Version_Index";
        public static final String isUrl = "isUrl";
        public static final String URLNAME = "UrlName";
        public static final String LAST_REVISION = "last_Revision";
    }

    /**
     * Aliased names of the same document columns as they appear in a joined view;
     * setupViewResultFields lists every one of them and loadDataFromView reads every one, so a new
     * column has to be added in both places.
     */
    public class ViewColumns {
        public static final String ID = "D_Id";
        public static final String DELETED = "D_Deleted";
        public static final String LAST_MODIFIED = "D_Last_Modified";
        public static final String NAME = "D_DocName";
        public static final String DESCRIPTION = "D_Description";
        public static final String CHECKED_OWNER = "D_Checked_Owner_Id";
        public static final String THUMBNAIL = "D_Thumbnail_Url";
        public static final String CHECKED_TIMESTAMP = "D_Checked_TS";
        public static final String LAST_VERSION_INDEX = "D_Last_Version_Index";
        public static final String isUrl = "D_IsUrl";
        public static final String URLNAME = "D_UrlName";
        public static final String LAST_REVISION = "D_last_Revision";
    }
    
    /**
     * Fills doc from a Documents row in two stages: the base class reads the common columns first,
     * and only when it reports success are the document columns read, so a false from the base
     * leaves these fields untouched and is returned as is. The caller must pass a Document, since
     * every setter call casts doc to it.
     */
    @Override
    public boolean loadData(ResultSet rs, BaseObject doc) 
        throws SQLException
    {
        boolean retval = false;

        //call base Implementation
        retval = super.loadData(rs, doc);
        if(retval) {
            // Last_Version_Index feeds two fields, the int last version index and the short
            // version index narrowed with shortValue, so a stored value of 32768 would come back
            // as -32768 in the short one. The name-modified flag is reset last so a freshly loaded
            // name does not count as a rename.
            try {
                ((Document)doc).setName(JdbcUtility.getString(rs, Columns.NAME));
                ((Document)doc).setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
                ((Document)doc).setCheckedOwnerID(JdbcUtility.getID(rs, Columns.CHECKED_OWNER));
                ((Document)doc).setEncodedThumbnailUrl(JdbcUtility.getString(rs, Columns.THUMBNAIL));
                ((Document)doc).setDocThumbnailRemoteID(JdbcUtility.getID(rs, Columns.THUMBNAIL_REMOTE_ID));
                ((Document)doc).setCheckedDate(rs.getTimestamp(Columns.CHECKED_TIMESTAMP));
                ((Document)doc).setUrlName(JdbcUtility.getString(rs, Columns.URLNAME));
                ((Document)doc).setIsUrl(rs.getBoolean(Columns.isUrl));
                ((Document)doc).setLastVersionIndex(rs.getInt(Columns.LAST_VERSION_INDEX));
                ((Document)doc).setVersionIndex((new Integer(JdbcUtility.getInt(rs, Columns.LAST_VERSION_INDEX))).shortValue());
                ((Document)doc).setLastRevision(rs.getInt(Columns.LAST_REVISION));  
                ((Document)doc).setIsDocNameModified(false);
                retval = true;
            } catch(SQLException ex) {
                // Both failure kinds are logged with the message only and rethrown unchanged, so
                // callers still see the original exception type.
                _logger.logp(Level.SEVERE, CLASSNAME, "loadData", ex.getMessage());
                throw ex;
            } catch(RuntimeException ex) {
                _logger.logp(Level.SEVERE, CLASSNAME, "loadData", ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Appends the twelve view column names as a comma-separated list with no leading or trailing
     * comma, so the caller adds any separator before it; the order does not matter to
     * loadDataFromView, which reads each column by its name.
     */
    public void setupViewResultFields(StringBuilder fields) {
        fields.append(ViewColumns.CHECKED_OWNER);
        fields.append(',');
        fields.append(ViewColumns.CHECKED_TIMESTAMP);
        fields.append(',');
        fields.append(ViewColumns.DELETED);
        fields.append(',');
        fields.append(ViewColumns.DESCRIPTION);
        fields.append(',');
        fields.append(ViewColumns.ID);
        fields.append(',');
        fields.append(ViewColumns.isUrl);
        fields.append(',');
        fields.append(ViewColumns.LAST_MODIFIED);
        fields.append(',');
        fields.append(ViewColumns.LAST_REVISION);
        fields.append(',');
        fields.append(ViewColumns.LAST_VERSION_INDEX);
        fields.append(',');
        fields.append(ViewColumns.NAME);
        fields.append(',');
        fields.append(ViewColumns.THUMBNAIL);
        fields.append(',');
        fields.append(ViewColumns.URLNAME);
    }

    /**
     * Fills doc from a view row without the base class, setting the ID, deleted flag and
     * modification time itself. Unlike loadData it does not read the thumbnail file pointer or set
     * the short version index. successfulUpdate runs only after every field is set; an
     * SQLException from a getter leaves without being logged here, while runtime errors are logged
     * and rethrown.
     */
    protected boolean loadDataFromView(ResultSet rs, Document doc) throws SQLException {

        boolean retval = false;

        try {
            doc.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
            doc.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            doc.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
            doc.setName(JdbcUtility.getString(rs, ViewColumns.NAME));
            doc.setDescription(JdbcUtility.getString(rs, ViewColumns.DESCRIPTION));
            doc.setCheckedOwnerID(JdbcUtility.getID(rs, ViewColumns.CHECKED_OWNER));
            doc.setEncodedThumbnailUrl(JdbcUtility.getString(rs, ViewColumns.THUMBNAIL));
            doc.setCheckedDate(rs.getTimestamp(ViewColumns.CHECKED_TIMESTAMP));
            doc.setLastVersionIndex(rs.getInt(ViewColumns.LAST_VERSION_INDEX));
            doc.setLastRevision(rs.getInt(ViewColumns.LAST_REVISION));
            doc.setIsUrl(rs.getBoolean(ViewColumns.isUrl));
            doc.setUrlName(JdbcUtility.getString(rs, ViewColumns.URLNAME));
            doc.setIsDocNameModified(false);

            doc.successfulUpdate();

            retval = true;

        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadDataFromView", ex.getMessage());
            throw ex;
        }

        return retval;
    }
    
    /**
     * Loads by primary key from the Documents table through the base class; base is filled in
     * place and the boolean comes from the base implementation.
     */
    public boolean load(AppContext ctx, String Id, BaseObject base) 
        throws SQLException
    {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Queues the ID with the FetchHandler instead of querying at once, using a DocumentFetcher to
     * do the loading; the returned FetchResult is how the caller reaches the Document.
     */
    public FetchResult<Document> load(FetchHandler fh, AppContext ctx, String Id) {
        return fh.<Document,AppContext,String>requestItem(ctx, Id, new DocumentFetcher());
    }

    /**
     * Bulk loader for Document rows: the base fetcher is given the Documents table name, and
     * makeItem supplies the empty Document it fills.
     */
    private class DocumentFetcher extends BaseObjectDBFetcher<Document> {
        public DocumentFetcher() {
            super(TABLENAME);
        }

        @Override
        protected Document makeItem() {
            return new Document();
        }
    }
    
    /**
     * Loads the first Documents row whose name matches. base is cleared first so that a miss
     * leaves it empty instead of holding a previous document's data, and false is returned. When
     * several documents share the name, the database's row order decides which one is used. The
     * loaded and modified flags change only when loadData succeeds.
     */
    protected boolean loadByName(AppContext ctx, String name, BaseObject base) 
    throws SQLException
    {
       //make sure object is cleared
       base.clear();
        
       boolean retval = false;
       String statementString = "";
       Statement s = null;
       ResultSet rs = null;
       
       try {
          SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
          formatter.clear();
          formatter.setView(TABLENAME);
          setupResultFields(formatter);
          
          formatter.addStringWhereField(name, Columns.NAME, (short) 1, (short) -1);
          
          statementString = formatter.getStatement();
          
          s = ctx.getConnection().createStatement();
          rs = s.executeQuery(statementString);
          if(rs.next()) {
             retval = loadData(rs, base);
             if(retval) {
                base.setLoaded(true);
                base.setModified(false);
             }
          }
       } catch (SQLException ex) {
          _logger.logp(Level.SEVERE, CLASSNAME, "loadByName", statementString , ex);
          throw ex;
       } catch (RuntimeException ex) {
          _logger.logp(Level.SEVERE, CLASSNAME, "loadByName", statementString , ex);
          throw ex;
       } finally {
          // Close errors are swallowed so they cannot replace the exception or the result of the
          // try block.
          try {
             if ( rs != null ) rs.close();
             if ( s != null ) s.close();
          } catch( SQLException e ) {}
       }
       return retval;
    }

    @Override
    public void update(AppContext ctx, BaseObject base) 
        throws SQLException, Exception
    {
        super.update(ctx, TABLENAME, base);
    }
    
    /**
     * Rejects over-long names before the base insert runs, so no row is written for them;
     * getName() must return a non-null value here, since length() is called on it directly.
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) 
        throws SQLException, Exception,
                NameConflictException
    {
        if (((Document) base).getName().length() > DOCUMENT_NAME_MAX_LENGTH) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot store Document in the Database. The Document Name is too long.");        
        }
        super.insert(ctx, TABLENAME, Id, base);
    }
    
    /**
     * Adds nothing to the formatter, so each call to it in this class leaves the select statement
     * exactly as the calling method built it.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {

    }
    
    /**
     * Maps the Document's fields to Documents columns for the base insert and update. The short
     * version index is written to Last_Version_Index, the column loadData reads back into both
     * version fields, and the Deleted flag is written here too. Any exception is logged and not
     * rethrown, so the formatter keeps whatever fields were added before it.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
       try {
            formatter.addStringField(Columns.NAME, ((Document) object).getName(), false);
            formatter.addStringField(Columns.DESCRIPTION, ((Document) object).getDescription(), false);
            formatter.addIntField(Columns.LAST_VERSION_INDEX, ((Document) object).getVersionIndex());
            formatter.addIntField(Columns.LAST_REVISION, ((Document) object).getLastRevision() );
            formatter.addBooleanField(Columns.isUrl, ((Document) object).isUrl());
            formatter.addStringField(Columns.URLNAME, ((Document) object).getUrlName(), false);
            formatter.addStringField(Columns.THUMBNAIL, ((Document)object).getEncodedThumbnailUrl(), false);
            formatter.addIdField(Columns.THUMBNAIL_REMOTE_ID, ((Document)object).getThumbnailRemoteID());
            formatter.addBooleanField("Deleted", object.isDeleted());
       } catch (Exception ex) {
          _logger.logp(Level.SEVERE, CLASSNAME, "setupData", ex.getMessage());
       }
    }
    
    /**
     * Saves the document's modified characteristics: an entry already loaded from the database is
     * updated, while a new one gets the next characteristic index for the site as its ID and is
     * inserted. The document ID is stamped on each before saving so new rows link to this
     * document. Null entries and unmodified ones are skipped, and a null list saves nothing.
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) 
        throws SQLException, Exception
    {
        boolean updateDocumentTimestamp = false;
            if(null != ((Document) object).getDocCharList()) {
                DocumentCharacteristicDB docCharDB = new DocumentCharacteristicDB();
                for(int i = 0; i< ((Document) object).getDocCharList().size(); i++) {
                    DocumentCharacteristic attrValue = ((Document) object).getDocCharList().elementAt(i);
                    if (null != attrValue && attrValue.isModified()) {                        
                        boolean isLoaded = attrValue.isLoaded();
                        attrValue.setDocumentID(((Document) object).getObjectID());
                        if (isLoaded) {
                            docCharDB.update(ctx, attrValue);
                        } else {
                            String id = ctx.getIdGenerator().getNextDocCharIndex(ctx.getSiteID());
                            docCharDB.insert(ctx, id, attrValue);
                        }
                        updateDocumentTimestamp = true;
                    }
                }
            }

        // update the document's timestamp if any characteristics changed
        if (updateDocumentTimestamp) {
            // The Documents row's timestamp is touched once after the loop and only when at least
            // one characteristic was written, so a save with no characteristic changes leaves it
            // as it was.
            Date today = new Date();
            Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());          
            updateRecordTimestamp(ctx, TABLENAME, object.getObjectID(), lastUpdateTimestamp);
        }
    }
    
    /**
     * Marks a document and its dependent rows as deleted. The lists using the document as source
     * or log file are looked up first, then its document-reference dependencies; a dependency
     * throws DocumentUsedAsReference unless projectDeletionAllowed accepts it for the project and
     * folder being deleted. Because the reference check runs before the list check, a document
     * with both problems raises DocumentUsedAsReference. Only when no list uses it are the
     * document, its versions and the related rows marked.
     */
    public void markAsDeleted(AppContext ctx, String Id, String deletedProjectId, String folderId) 
    throws SQLException, Exception
    {
        // One key map is reused for every cascade call and cleared before each, so only the single
        // foreign-key column named for that table is matched.
        Hashtable<String,String> foriegnKeyTable = new Hashtable<String, String>();
        
        // find the lists that use this document as source document or log file
       WcListMgrDB wcListMgrDB = new WcListMgrDB();
       WcList sourceDocList = wcListMgrDB.loadListSourceDocID(ctx, Id);
       WcList logfileDocList = wcListMgrDB.loadListLogDocID(ctx, Id);
             
       Document document = new Document();
       // The load result is not checked; for an unknown ID the document stays unloaded, which is
       // why the list branch below falls back to an empty name.
       this.load(ctx, Id, document);

        DocRefDependency docRefDependency = new DocRefDependency(document);            
        docRefDependency.checkDependencies(ctx, true, false);

       if (docRefDependency.hasDependencies() ) {
           boolean allowDeletion = false;
           
            // A project ID that is not in ID format, including the null passed by the two-argument
            // overload, leaves allowDeletion false, so any dependency then blocks the deletion.
            if (IdGenerator.isIDFormat(deletedProjectId)) {
                allowDeletion = this.projectDeletionAllowed(ctx, deletedProjectId, folderId, docRefDependency);
            }

            if (allowDeletion == false) {
                // There are dependencies on document
                throw new DocumentUsedAsReference(document.getName());
            }
        }

        if (sourceDocList == null && logfileDocList == null) {
            // Marks the Documents row itself through the base class, passing the table and its
            // name column; the cascades to related tables follow.
            this.markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);

            Vector<DocVersion> versionList = new Vector<DocVersion>();
            // For each non-deleted version, its to-do entries and cart items are marked by
            // Doc_Version_ID; put replaces the previous version's ID in the map, so each pair of
            // calls matches exactly one version.
            if (this.loadVersionsList(ctx, Id, versionList)) {
                for(int i=0; i < versionList.size(); i++) {
                    DocVersion docVersion = versionList.elementAt(i);
                    foriegnKeyTable.put("Doc_Version_ID", docVersion.getObjectID());
                    this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "User_ToDo_List", null, false);
                    this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Cart_Item", null, false);
                }
            }
                       
            foriegnKeyTable.clear();
            foriegnKeyTable.put("Doc_Id", Id);
            // Each table names its document key column in its own way (Doc_Id, Doc_ID,
            // Document_ID), so the key string must match that table, which is why the map is
            // refilled before every call.
            this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Doc_Version", null, false);                     
            
            foriegnKeyTable.clear();
            foriegnKeyTable.put("Doc_ID", Id);
            this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "docVersion_approval_info", null, false);
            
            foriegnKeyTable.clear();
            foriegnKeyTable.put("Doc_Id", Id);
            this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Doc_Attributes", null, false);

            foriegnKeyTable.clear();
            foriegnKeyTable.put("Doc_Id", Id);
            this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Doc_Characteristics", null, false);

            // Discussion threads are marked one by one through DiscussionThreadDB instead of by
            // foreign key, so whatever that class does when it marks a thread also runs for each
            // of them.
            List<com.dorviza.webcenter.discussions.DiscussionThread> curDocDiscussionThreadList = (new DiscussionThreadMgrDB()).loadDiscussionThreadsForContext(ctx,
                                                                                                                              Id,
                                                                                                                              com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType.DOCUMENT);
            
            if(null != curDocDiscussionThreadList && curDocDiscussionThreadList.size() > 0) {
                for (com.dorviza.webcenter.discussions.DiscussionThread docThread: curDocDiscussionThreadList) {
                        (new DiscussionThreadDB()).markAsDeleted(ctx, docThread.getObjectID());
                    }
                }
            
            foriegnKeyTable.clear();
            foriegnKeyTable.put("Document_ID", Id);
            this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Discussion_Mention", null, false);
            
            foriegnKeyTable.clear();
            foriegnKeyTable.put("Doc_ID", Id);
            this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Doc_Threads", null, false);

            foriegnKeyTable.clear();
            foriegnKeyTable.put("Doc_ID", Id);
            this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Doc_Thread_Messages", null, false);
                        
            foriegnKeyTable.clear();
            foriegnKeyTable.put("Document_ID", Id);
            this.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Approval_Rule", null, false);
        } else {
            // the source doc takes precedence over the log file
            String listName;
            if ( sourceDocList != null ) {
                listName = sourceDocList.getName();
            } else {
                listName = logfileDocList.getName();
            }
            
            // Throw an exception since this document is in use by a list
            String docName = document.isLoaded() ? document.getName() : "";
            // The exception carries the list name and the document name, which is empty when the
            // load above found no row.
            throw new DocumentInUseByList(listName,docName);
        }
    }    
    
    /**
     * Decides whether document-reference dependencies may be ignored because the project, or a
     * folder of it, is being deleted along with the document. Starting from true, four dependency
     * groups from getDependencyItems are checked in the order 1, 2, 0, 3; each check can only turn
     * the answer false, never back to true, and the later groups are skipped once it is false.
     */
    private boolean projectDeletionAllowed(AppContext ctx, String deletedProjectId, String folderId, DocRefDependency docRefDependency) 
    throws SQLException, Exception 
    {
        // There are dependencies on document, but are these dependencies not Blocking?
        boolean allowDeletion = true;
        
        //project link dependency
        DocRefDependencyItems pdi = docRefDependency.getDependencyItems(1);
        // Group 1: with a folder ID any such dependency blocks; without one, the combined blocking
        // and non-blocking items must be a single item whose project ID or object ID equals
        // deletedProjectId. Example: one item with project ID P1 while deleting P1 passes, while
        // two items, or one item for P2, block.
        if (pdi.hasDependencies()) { 
            if (IdGenerator.isIDFormat(folderId)) {
                // deletion from within the folder is never allowed
                allowDeletion = false;
            } else {
                // It's allowed when the document has only one dependency and that project is equal to the one being deleted
                Vector<DocRefDependencyItems.DocRefDependencyItem> items = pdi.getBlockingDependencies();
                items.addAll(pdi.getNonBlockingDependencies());
                if (items.size() > 1 || (!deletedProjectId.equals(items.get(0).getProjectID()) && !deletedProjectId.equals(items.get(0).getObjectID()))) {
                    allowDeletion = false;
                }
            }
        }
        if (allowDeletion) {
            //task output dependency
            DocRefDependencyItems tdi = docRefDependency.getDependencyItems(2);
            // Group 2: any dependency in it blocks, whatever project is being deleted.
            if (tdi.hasDependencies()) {
                allowDeletion = false;
            }
        }
        
        // Group 0: each referenced item must be used by no project or only by deletedProjectId,
        // and when a folder is being deleted it must also be one of that folder's documents, whose
        // list is loaded once here before the loop.
        if (allowDeletion) {
            ProjectMgrDB pdm = new ProjectMgrDB();
            ProjectDocMgrDB pmdb = new ProjectDocMgrDB();
            Vector<ProjectDoc> docList = new Vector<ProjectDoc>();
            if (IdGenerator.isIDFormat(folderId)) {
                // load the documents in the folder being deleted
                pmdb.loadByFolderId(ctx, folderId, docList);
            }
            DocRefDependencyItems ddi = docRefDependency.getDependencyItems(0);
            Vector<DocRefDependencyItems.DocRefDependencyItem> items = ddi.getBlockingDependencies();
            items.addAll(ddi.getNonBlockingDependencies());
            if (items.size() > 0) {   
                for (DocRefDependencyItems.DocRefDependencyItem drdi : items) {
                    // It's allowed when the document is in only one project, which is equal to the project that is being deleted 
                    // or when the folder is being removed and the document is also in that folder
                    Vector<Project> list = new Vector<Project>();
                    pdm.loadProjectsUsingDocument(ctx, drdi.getObjectID(), list);
                    // More than one project, or one project that is not the deleted one, blocks;
                    // zero projects passes this test. Example: an item used only by P1 while
                    // deleting P1 together with folder F passes only when F's document list holds
                    // the item's object ID.
                    if (list.size() > 1 || (list.size() == 1 && !deletedProjectId.equals(list.get(0).getObjectID()))) {
                        allowDeletion = false;
                    } else if (IdGenerator.isIDFormat(folderId)){
                        boolean found = false;
                        for (ProjectDoc folderDoc : docList) {
                             if (folderDoc.getDocumentID().equals(drdi.getObjectID())) {
                                 found = true;
                                 break;
                             }
                        }
                        // ANDed with the current value so that finding the item cannot undo a
                        // refusal caused by an earlier item.
                        allowDeletion = allowDeletion && found;
                    }
                }
            }
        }

        if(allowDeletion == true){
            //source document dependency
            DocRefDependencyItems sdi = docRefDependency.getDependencyItems(3);
            // Group 3: any dependency in it blocks.
            if(sdi.hasDependencies()) {
                allowDeletion = false;
            }
        }
        
        return allowDeletion;
    }

    /**
     * Plain document deletion: null project and folder IDs mean any reference dependency blocks
     * it.
     */
    public void markAsDeleted(AppContext ctx, String id) 
    throws SQLException, Exception
    {
        // no project or folder is being deleted along with the document
        markAsDeleted(ctx, id, null, null);
    }

    /**
     * Deletes the document rows for real only when the context forces cascade delete; otherwise it
     * returns without touching anything. Child tables keyed on the document go first, then each
     * version through DocVersionDB.destroy so version-level cleanup runs, and the Documents row
     * last, so the listed child rows are gone before their parent. Only SQLException is logged
     * here; runtime errors pass straight through.
     */
    @Override
    public void destroy(AppContext ctx, String Id) 
        throws SQLException
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

       try {
            if(isForceCascadeDelete(ctx)) {
                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Doc_Attributes");
                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Doc_Characteristics");
                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Project_Docs");              
                super.destroyByForeignKey(ctx, "Doc_ID", Id, "Doc_Thread_Messages");
                super.destroyByForeignKey(ctx, "Doc_ID", Id, "Doc_Threads");
                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Document_Storage");
                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Project_Doc_Bom");

                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();
                formatter.setView("Doc_Version");
                formatter.addResultField("ID");
                formatter.addIdWhereField(Id, "Doc_Id", (short) 1);


                statementString = formatter.getStatement();

                // The version IDs come from a separate select on Doc_Version, and each version is
                // destroyed while that result set is still open.
                s = ctx.getConnection().createStatement();
                rs = s.executeQuery(statementString);
                DocVersionDB dvDB = new DocVersionDB();
                while (rs.next()) {
                    String versionid  = JdbcUtility.getID(rs, "ID");
                    dvDB.destroy(ctx, versionid);
                }

                super.destroy(ctx, Id, TABLENAME);
            }

        } catch (SQLException x) {
            _logger.logp(Level.SEVERE, CLASSNAME, "destroy", x.getMessage());
            throw x;
        } finally {
           try {
              if ( rs != null ) rs.close();
              if ( s != null ) s.close();
           } catch( SQLException e ) {}
       }
    }

    /**
     * Checks out the document for userId. isDocLocked returns true when the row has no checkout
     * owner yet, so true leads to the update and false to CheckoutException. A URL document or a
     * missing row raises its own exception from isDocLocked before any update runs.
     */
    public void checkOut(AppContext ctx, String documentId, String userId) 
        throws SQLException, CheckoutException, ObjectDoesNotExistException, Exception
    {

        boolean checkout = isDocLocked(ctx, documentId);
        if (checkout) {
            doCheckout(ctx, documentId, userId);
        } else {
            throw new CheckoutException("Document is already checked out.");
        }
    }

    /**
     * Reads the document row and answers true when Checked_Owner_Id is null or empty, meaning
     * nobody holds it. The URL flag is tested after the owner, so a URL document throws
     * UrlCheckoutException whether or not it is checked out, and no row at all throws
     * ObjectDoesNotExistException.
     */
    private boolean isDocLocked(AppContext ctx, String documentId)
    throws UrlCheckoutException, ObjectDoesNotExistException, SQLException {
        boolean checkout = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        
        try {

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(DocumentDB.TABLENAME);
            formatter.addIdWhereField(documentId, "ID", (short) 1);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first row is examined; the ID condition selects a single document.
            if(rs.next()) {
                String checkoutid = JdbcUtility.getID(rs, Columns.CHECKED_OWNER);
                if (null == checkoutid || (0 == checkoutid.length())) {
                    checkout = true;
                }
                if (JdbcUtility.getBoolean(rs, Columns.isUrl)) {
                    throw new UrlCheckoutException("The document being checked out is a url.");
                }

            } else {
                throw new ObjectDoesNotExistException("Document requested does not exist.");
            }


        } catch (UrlCheckoutException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "checkOut", statementString, ex.getMessage());
            throw ex;
        } catch (ObjectDoesNotExistException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "checkOut", statementString, ex.getMessage());
            throw ex;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "checkOut", statementString, ex.getMessage());
            throw ex;
        } catch(RuntimeException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "checkOut", statementString, ex.getMessage());
            throw ex;
        } finally {
            try {
                if ( rs != null ) rs.close();
                if ( s != null ) s.close();
             } catch( SQLException e ) {}
        }
        return checkout;
    }

    /**
     * Writes the new checkout owner, stamps the checkout time and last_modified with timestamp
     * fields given no value, and matches the row by ID. The update's row count is not read, so a
     * missing row is noticed only by the select that runs before it.
     */
    private void doCheckout(AppContext ctx, String documentId, String userId)
    throws SQLException {
        String statementString = "";
        Statement s = null;
        

        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(DocumentDB.TABLENAME);
            formatter.addIdField(Columns.CHECKED_OWNER, userId);
            formatter.addTimestampField(Columns.CHECKED_TIMESTAMP);
            formatter.addTimestampField("last_modified");
            formatter.addIdWhereField(documentId, "ID", (short) 1);

            statementString = formatter.getUpdateStatement();

            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);


        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "checkOut", statementString, ex.getMessage());
            throw ex;
        } catch(RuntimeException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "checkOut", statementString, ex.getMessage());
            throw ex;
        } finally {
            try {
                if ( s != null ) s.close();
             } catch( SQLException e ) {}
        }
    }

    /**
     * Releases a checkout: owner and checkout time are set to null and last_modified is stamped,
     * then the latest non-deleted version decides whether its subversion is removed, which happens
     * when subversions are allowed or the version has the listed document type. The clearing
     * update runs before the version lookup, so it has already been executed when a missing
     * version raises the plain Exception. Every exception is logged and rethrown.
     */
    public void undoCheckout(AppContext ctx, String documentId) 
    throws SQLException, Exception {
        String statementString = "";
        Statement s = null;        

        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(DocumentDB.TABLENAME);
            formatter.addIdField(Columns.CHECKED_OWNER, null);
            formatter.addTimestampField(Columns.CHECKED_TIMESTAMP, null);
            formatter.addTimestampField("last_modified");
            formatter.addIdWhereField(documentId, "ID", (short) 1);

            statementString = formatter.getUpdateStatement();

            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);

            DocVersion latestDocVersion = new DocVersion();
            if (loadLatestVersion(ctx, documentId, latestDocVersion)) {

                if ((ctx.isAllowSubversion() == true) || (true == latestDocVersion.getDocTypeID().equals("00001_0000000018"))) {
                        deleteSubVersion(ctx, latestDocVersion);
                        }

                } else {
                        throw new Exception("Document version does not exist.");
                }

        }  catch (Exception ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "undoCheckout", statementString, ex.getMessage());
            throw ex;
        } finally {
            try {
                if ( s != null ) s.close();
             } catch( SQLException e ) {}
        }
    }
    
    
    /**
     * Change the owner of the subversion of the latest document version,
     * together with its subversion attributes and characteristics.
     * @param documentId, userID
     * @throws Exception
     */
    protected void changeSubVersionAuthor(AppContext ctx, String documentId, String userId)
            throws Exception {
        // The subversion storage is looked up for the latest version with the fixed perspective
        // type ID, an empty owner and without its blob; the owner of the storage, its attributes
        // and its characteristics change only when it is loaded and not deleted, and no matching
        // storage means nothing changes. A document without versions throws.
        DocVersion latestDocVersion = new DocVersion();
        if (loadLatestVersion(ctx, documentId, latestDocVersion)) {
            DocSubVersionStorageDB dvSubStoreDB =
                    new DocSubVersionStorageDB();
            DocSubVersionStorage dvSubStore = dvSubStoreDB.findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(ctx,
                                                                                                         latestDocVersion.getObjectID(),
                                                                                                         "00001_0000000002",
                                                                                                         "",
                                                                                                         false);
            if(dvSubStore != null && dvSubStore.isLoaded() == true && dvSubStore.isDeleted() == false) {
                dvSubStore.setOwnerID(userId);
                dvSubStoreDB.update(ctx, dvSubStore);
                changeSubVersionAttrAuthor(ctx, dvSubStore, userId);
                changeSubVersionCharsAuthor(ctx, dvSubStore, userId);
            }
        } else {
            throw new Exception("Document version does not exist.");
        }
    }

    /**
     * Sets the owner of every subversion attribute row with the storage's version ID and stamps
     * last_modified on them; all rows with that Version_Id change, however many there are.
     */
    private void changeSubVersionAttrAuthor(AppContext ctx, DocSubVersionStorage dvSubStore, String userId)
    throws SQLException {
        String statementString = "";
        Statement s = null;
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView("Doc_Subversion_Attributes");
            formatter.addIdField("Owner_id", userId);
            formatter.addTimestampField("last_modified");
            formatter.addIdWhereField(dvSubStore.getDocVersionID(), "Version_Id", (short) 1);

            statementString = formatter.getUpdateStatement();

            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "undoCheckout", statementString, ex.getMessage());
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "undoCheckout", statementString, ex.getMessage());
            throw ex;
        } finally {
            try {
                if ( s != null ) s.close();
             } catch( SQLException e ) {}
        }        
    }
    
    /**
     * Same update as changeSubVersionAttrAuthor, applied to the subversion characteristics table
     * instead.
     */
    private void changeSubVersionCharsAuthor(AppContext ctx, DocSubVersionStorage dvSubStore, String userId)
    throws SQLException {
        String statementString = "";
        Statement s = null;

    try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView("doc_subversion_char");
            formatter.addIdField("Owner_id", userId);
            formatter.addTimestampField("last_modified");
            formatter.addIdWhereField(dvSubStore.getDocVersionID(), "Version_Id", (short) 1);

            statementString = formatter.getUpdateStatement();

            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "undoCheckout", statementString, ex.getMessage());
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "undoCheckout", statementString, ex.getMessage());
            throw ex;
        } finally {
            try {
                if ( s != null ) s.close();
             } catch( SQLException e ) {}
        }        
    }
    
    /**
     * Deletes the subversion of the given document version
     * @param latestDocVersion
     * @throws Exception
     */
    protected void deleteSubVersion(AppContext ctx, DocVersion latestDocVersion)
    throws Exception
    {
        // if there is a subversion for this document, then delete it
        DocSubVersionStorageDB dvSubStoreDB =
            new DocSubVersionStorageDB();
        // Removes the subversion storage for the fixed perspective ID first, then the version's
        // subversion attribute values; for the one listed document type the CHILIHack call runs
        // last, after the database rows are gone.
        dvSubStoreDB.destroyByVersionIDPerspectiveID(ctx,
                                                     latestDocVersion.getObjectID(),
                                                     "00001_0000000002");
        // destroy the Subversion Attributes
        DocSubVersionAttrValueDB dsvAttrDB =
            new DocSubVersionAttrValueDB();
        dsvAttrDB.destroyByVersionID(ctx, latestDocVersion.getObjectID());

// delete the subversion document on the CHILI server for this document type
        if (true == latestDocVersion.getDocTypeID().equals("00001_0000000018"))
        {
            CHILIHack.removeEditCloneDocumentOnCHILIServer(latestDocVersion);
        }
    }

    /**
     * URL-only overload: passing a null file pointer means setThumbnail leaves Thumbnail_FP_ID as
     * it was.
     */
    public void setThumbnailUrl(AppContext ctx, String docID, String url) 
    throws SQLException, ObjectDoesNotExistException {
        setThumbnail(ctx, docID, url, null);
    }

    /**
     * Points the document's thumbnail at a stored file: its name as the url, and its file pointer.
     */
    public void setThumbnailUrl(AppContext ctx, String docID, RemoteFile thumbnail)
    throws SQLException, ObjectDoesNotExistException {
        setThumbnail(ctx, docID, thumbnail.getFileName(), thumbnail.getRemoteID());
    }

    /**
     * Updates the thumbnail URL and last_modified of one document. The file-pointer column is
     * added only for a non-null remoteID, so a URL-only change keeps any earlier pointer. The row
     * count is not read, so an unknown docID changes no row and raises no error.
     */
    private void setThumbnail(AppContext ctx, String docID, String url, String remoteID)
    throws SQLException, ObjectDoesNotExistException {
        String statementString = "";
        Statement s = null;

        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(DocumentDB.TABLENAME);
            formatter.addTimestampField("last_modified");
            formatter.addStringField(Columns.THUMBNAIL, url, false);
            if (remoteID != null) {
                formatter.addIdField("Thumbnail_FP_ID", remoteID);
            }
            formatter.addIdWhereField(docID, "ID", (short) 1);

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "setThumbnailUrl", statementString, ex.getMessage());
            throw ex;
        } catch(RuntimeException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "setThumbnailUrl", statementString, ex.getMessage());
            throw ex;
        } finally {
            try {
                if ( s != null ) s.close();
            } catch( SQLException e ) {}
        }
    }
    
    
    /**
     * Increments Last_Version_Index on the given connection and then reads it back, returning the
     * incremented value: a counter at 4 becomes 5 and 5 is returned. An ID with no row updates
     * nothing and the select finds nothing, so 0 is returned. The value is read as a short,
     * matching the short version index kept on Document, and both statements are logged at INFO.
     */
    public short getNextAvailibleVersionIndex(Connection conn, String docID) 
        throws SQLException {

        short retval = 0;
        StringBuffer buf = new StringBuffer();
        Statement s = null;
        ResultSet rs = null;
        // quotes are doubled so the id cannot end the SQL string literal
        String safeDocID = docID == null ? null : docID.replace("'", "''");
                
        try {
            buf.append("UPDATE ").append(TABLENAME).append(" SET ").append(Columns.LAST_VERSION_INDEX).append(" = ");
            buf.append(Columns.LAST_VERSION_INDEX).append(" + 1 WHERE ").append("ID").append(" = '").append(safeDocID).append("'");
           
            s = conn.createStatement();
            
            _logger.log(Level.INFO,buf.toString());
            s.executeUpdate(buf.toString());
            // The update statement is closed here because s is reassigned for the select; the
            // finally block only sees the second statement.
            if (s != null) s.close();

            // now retrieve the latest version index.

            buf.setLength(0);
            buf.append("SELECT ").append(Columns.LAST_VERSION_INDEX).append(" FROM ").append(TABLENAME).append(" WHERE ");
            buf.append("ID").append(" = '").append(safeDocID).append("'");
            s = conn.createStatement();
            _logger.log(Level.INFO,buf.toString());
            rs = s.executeQuery(buf.toString());
            if (rs.next()) {
                retval = rs.getShort(Columns.LAST_VERSION_INDEX);
            }
        } 
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "getNextAvailibleVersionIndex", buf.toString(), ex.getMessage());
            throw ex;
        } 
        finally {
            if ( s != null ) s.close();
            if ( rs != null ) rs.close();
        }
        
        return retval;
    }

    
    /** 
     * Loads the non-deleted versions of all passed in document ids in one query.
     * 
     * @param ctx The AppContext
     * @param documentIds the documentIds to select on
     * @return a map containing the versions per document id
     * @throws java.sql.SQLException 
     */
    public Map<String, Vector<DocVersion>> loadVersions(AppContext ctx, Collection<String> documentIds) throws SQLException {
        // Null or empty input returns an empty map without touching the database.
        if(null == documentIds || documentIds.isEmpty()) {
            return new HashMap<String, Vector<DocVersion>>();
        } else {    
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Doc_Version");
            formatter.addIdSetWhereField(documentIds, "Doc_Id");
            formatter.addBooleanWhereField(false, "Deleted");
            // Ordering by Doc_Id keeps each document's rows together, though grouping into the map
            // does not depend on it. Documents without non-deleted versions get no key at all,
            // unlike the bulk fetcher below, which gives each requested ID an empty list.
            formatter.addOrderByField("Doc_Id");

            String query = formatter.getStatement();

            Map<String, Vector<DocVersion>> data = new HashMap<String, Vector<DocVersion>>();
            
            try(Statement s = ctx.getConnection().createStatement();
                    ResultSet rs = s.executeQuery(query)) {
                DocVersionDB docVersionDB = new DocVersionDB();
                while(rs.next()) {
                    DocVersion docVersion = new DocVersion();
                    docVersionDB.loadData(rs, docVersion);
                    // loadData's return value is ignored and the version is flagged loaded by
                    // hand, so every row goes into the map.
                    docVersion.setLoaded(true);
                    Vector<DocVersion> docData = null;
                    if(data.containsKey(docVersion.getDocumentID())) {
                        docData = data.get(docVersion.getDocumentID());
                    } else {
                        docData = new Vector<DocVersion>();
                        data.put(docVersion.getDocumentID(), docData);
                    }
                    docData.add(docVersion);
                }
                return data;
            } catch(SQLException e) {
                _logger.log(Level.SEVERE, "loadVersions", e);
                throw e;
            }
        }
    }
    
    
    /**
     * Loads a vector of document versions based on the document id
     * 
     * @param ctx The <code>AppContext</code>
     * @param docId The <code>Document()</code> ID
     * @param versionList A reference to a vector containing all of the document versions
     * @return true when the query was executed
     * @throws java.sql.SQLException 
     */
    public boolean loadVersionsList(AppContext ctx, String docId, Vector<DocVersion> versionList) 
    throws SQLException {
        return loadVersionsList(ctx, docId, versionList, false);
    }
    
    /**
     * Fills versionList with the document's versions ordered by Created_Date, leaving out deleted
     * ones unless includeDeleted is set. The caller's vector is emptied first, so earlier contents
     * never mix with the result. Rows whose loadData fails are left out, and the return value is
     * true whenever the query ran, even with zero rows.
     */
    public boolean loadVersionsList(AppContext ctx, String docId, Vector<DocVersion> versionList, boolean includeDeleted) 
    throws SQLException 
    {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        
       try {
          
          SqlSelectFormatter  formatter = ctx.getSqlSelectFormatter();
          formatter.clear();
          formatter.setView("Doc_Version");
          setupResultFields(formatter);
          
          formatter.addIdWhereField(docId, "Doc_Id", (short) 1);
          if (!includeDeleted) {
              formatter.addBooleanWhereField(false, "Deleted");
          }
          formatter.addOrderByField("Created_Date");
          statementString = formatter.getStatement();
          
          // load the versions
          s = ctx.getConnection().createStatement();
          rs = s.executeQuery(statementString);
          
          // populate the vector of document versions
          DocVersionDB objectDB = new DocVersionDB();
          DocVersion object = null;
          versionList.removeAllElements();
          
          while(rs.next()) {
             object = new DocVersion();
	     retval = objectDB.loadData(rs, object);
             if (retval) {
               versionList.addElement(object);
             }
          }
          // Replaces the per-row value: true here only signals that the query ran.
          retval = true;
       } catch (SQLException ex) {
          _logger.logp(Level.SEVERE, CLASSNAME, "loadVersionsList", statementString , ex.getMessage());
          throw ex;
       } catch (RuntimeException ex) {
          _logger.logp(Level.SEVERE, CLASSNAME, "loadVersionsList", statementString, ex.getMessage());
          throw ex;
       } finally {
          try {
             if ( rs != null ) rs.close();
             if ( s != null ) s.close();
          } catch( SQLException e ) {}
       }
       return retval;
        
    }

    /**
     * Bulk form that leaves out deleted versions; the handler loads the list and the FetchResult
     * gives access to it.
     */
    public FetchResult<List<DocVersion>> loadVersionsList(FetchHandler fh, AppContext ctx, String Id) {
        return loadVersionsList(fh, ctx, Id, false);
    }

    /**
     * Each includeDeleted value gets a fetcher with its own bulk key, so the two variants are
     * loaded apart.
     */
    public FetchResult<List<DocVersion>> loadVersionsList(FetchHandler fh, AppContext ctx, String Id, boolean includeDeleted) {
        return fh.<List<DocVersion>, AppContext, String>requestItem(ctx, Id, new LoadVersionsListFetcher(includeDeleted));
    }

    /**
     * Bulk loader that serves many document IDs with a single Doc_Version query.
     */
    private class LoadVersionsListFetcher implements Fetcher<AppContext, String, List<DocVersion>> {
        private final boolean includeDeleted;

        LoadVersionsListFetcher(boolean includeDeleted) {
            this.includeDeleted = includeDeleted;
        }

        /**
         * For the non-deleted variant the key is the fetcher's binary class name followed by
         * "false", so it never matches the key of the variant that includes deleted versions.
         */
        @Override
        public String getBulkIdentifier() {
            // The class name and the deleted flag serve as the bulk key, so all pending requests
            // of this fetcher with the same flag are loaded together in one query.
            return this.getClass().getName() + includeDeleted;
        }

        /**
         * Every requested ID gets an empty list before the query, so IDs without matching versions
         * map to an empty list instead of being absent. Rows are appended in Created_Date order,
         * so each document's list keeps that order.
         */
        @Override
        public Map<String, List<DocVersion>> load(AppContext ctx, List<String> documentIds) throws Exception {

            Map<String, List<DocVersion>> result = new HashMap<String, List<DocVersion>>();

            for (String id: documentIds) {
                result.put(id, new LinkedList<DocVersion>());
            }

            String statementString = "";
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Doc_Version");
            setupResultFields(formatter);
            formatter.addIdSetWhereField(documentIds, "Doc_Id");
            if (!includeDeleted) {
                formatter.addBooleanWhereField(false, "Deleted");
            }
            formatter.addOrderByField("Created_Date");

            DocVersionDB docVersionDB = new DocVersionDB();

            statementString = formatter.getStatement();

            try(Statement s = ctx.getConnection().createStatement();
                    ResultSet rs = s.executeQuery(statementString)) {

                while(rs.next()) {
                    DocVersion docVersion = new DocVersion();
                    if(docVersionDB.loadData(rs, docVersion)) {
                        result.get(docVersion.getDocumentID()).add(docVersion);
                    }
                }
                return result;
            } catch (SQLException ex) {
                _logger.logp(Level.SEVERE, CLASSNAME, "LoadVersionsListFetcher:load", statementString , ex.getMessage());
                throw ex;
            } catch (RuntimeException ex) {
                _logger.logp(Level.SEVERE, CLASSNAME, "LoadVersionsListFetcher:load", statementString, ex.getMessage());
                throw ex;
            }
        }
    }

    /**
     * Fills base with the latest non-deleted version of the document that the given version
     * belongs to; returns false and leaves base unloaded when the version or its latest is not found.
     */
    public boolean loadLatestVersionByVersionId(AppContext ctx, String docVersionId, DocVersion base)
            throws SQLException {
        DocVersion docVersion = new DocVersion();
        // The load's return value is ignored; isLoaded tells whether the version exists, and the
        // && stops before the second query when it does not.
        new DocVersionDB().load(ctx, docVersionId, docVersion);
        return docVersion.isLoaded() && loadLatestVersion(ctx, docVersion.getDocumentID(), base);
    }

    /**
     * Fills base from the first row of the document's non-deleted versions as ordered on
     * Version_counter by the formatter call below; only that row is read. base is not cleared, so
     * on a miss it keeps what it held and false is returned.
     */
    public boolean loadLatestVersion(AppContext ctx, String docId, DocVersion base) 
            throws SQLException {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        
        try {
            SqlSelectFormatter  formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Doc_Version");
            setupResultFields(formatter);
            
            formatter.addIdWhereField(docId, 
                                      "Doc_Id", 
                                      (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("Version_counter", (short) -1, (short) 1);      
            statementString = formatter.getStatement();
            
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            DocVersionDB objectDB = new DocVersionDB();
            
            if(rs.next()) {
                retval = objectDB.loadData(rs, base);
            }
       } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadLatestVersion", statementString , ex.getMessage());
            throw ex;
       } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadLatestVersion", statementString, ex.getMessage());
            throw ex;
       } finally {
          try {
             if ( rs != null ) rs.close();
             if ( s != null ) s.close();
          } catch( SQLException e ) {}
       }
        
       return retval;
    }
    
    /**
     * Loads every Documents row that matches substring on the ID column, logging the statement at
     * INFO first. Each row is added even when loadData returns false, and no match gives an empty
     * vector.
     */
    public Vector<Document> loadDocumentsWithIdLikeSubString(AppContext ctx, String substring) 
    throws SQLException {    
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Vector<Document> documents = new Vector<Document>();
        
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            setupResultFields(formatter);
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(substring, "ID", (short) 2, (short) -1);
           
            statementString = formatter.getStatement();
            _logger.logp(Level.INFO, CLASSNAME, "loadDocumentsWithIdLikeSubString", statementString);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            Document document = null;
            while(rs.next()) {
               document = new Document();
               loadData(rs, document);  
               documents.addElement(document);
            }
            return documents;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadDocumentsWithIdLikeSubString", statementString , ex);
            throw ex;
        } finally {
            try {
                if ( rs != null ) rs.close();
                if ( s != null ) s.close();
            } catch( SQLException e ) {}
        }
    }

    /**
     * Fixes the table to Documents for the base-class timestamp update.
     */
    protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException {
        super.updateRecordTimestamp(ctx, DocumentDB.TABLENAME, Id, ts);
    }
        
    /**
     * Moves the checkout of the document to another user, together with the
     * subversion when subversions are allowed.
     * @param documentId  userID
     * @throws SQLException , CheckoutException, ObjectDoesNotExistException, Exception
     */
    public void changeVersionAuthor(AppContext ctx, String documentId, String userId)
    throws SQLException, CheckoutException, ObjectDoesNotExistException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
       
        // Starts true and is cleared only when the row has no checkout owner, so a checked-out row
        // keeps it true.
        boolean isCheckout = true;
        
        // First phase only reads the row: a URL document or a missing row throws before anything
        // is changed.
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(DocumentDB.TABLENAME);
            formatter.addIdWhereField(documentId, "ID", (short) 1);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if(rs.next()) {
                String checkoutid = JdbcUtility.getID(rs, Columns.CHECKED_OWNER);
                if(null == checkoutid || (0 == checkoutid.length())) {
                    isCheckout = false;
                }
                if(JdbcUtility.getBoolean(rs, Columns.isUrl)) {
                    throw new UrlCheckoutException("The document being checked out is a url.");
                }
            }
            else {
                throw new ObjectDoesNotExistException("Document requested does not exist.");
            }
        }catch (UrlCheckoutException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "changeVersionAuthor", statementString, ex.getMessage());
            throw ex;
        } catch (ObjectDoesNotExistException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "changeVersionAuthor", statementString, ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "changeVersionAuthor", statementString, ex.getMessage());
            throw ex;
        } finally {
            try {
                if ( rs != null ) rs.close();
                if ( s != null ) s.close();
            } catch(SQLException e) {}
        }
        
        // Only a document that is checked out has its owner moved: the owner and checkout time
        // change, last_modified is not stamped, and the subversion owner follows when subversions
        // are allowed. A document nobody holds raises CheckoutException instead.
        if( isCheckout) {
            try {
                SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                formatter.clear();
                formatter.setView(DocumentDB.TABLENAME);
                formatter.addIdField(Columns.CHECKED_OWNER, userId);
                formatter.addTimestampField(Columns.CHECKED_TIMESTAMP);
                formatter.addIdWhereField(documentId, "ID", (short) 1);

                statementString = formatter.getUpdateStatement();

                s = ctx.getConnection().createStatement();
                s.executeUpdate(statementString);

                if (ctx.isAllowSubversion()) {
                  changeSubVersionAuthor(ctx, documentId, userId);
                }
            } catch (Exception ex) {
                _logger.logp(Level.SEVERE, CLASSNAME, "checkOut", statementString, ex.getMessage());
                throw ex;
            } finally {
                try {
                    if ( s != null ) s.close();
                } catch( SQLException e ) {}
            }
        } else {
            throw new CheckoutException("Document is already checked out.");
        }
    }
    
    /**
     * Returns inputCategoryID unchanged when it already has ID format. Otherwise the project's
     * auto-naming settings for the type are used; category option 2 switches to the global
     * settings (null project), and a non-zero option on whichever settings remain supplies their
     * category ID. Example: input "" with project option 2 and global option 1 returns the global
     * category ID, while global option 0 or no global row returns the input.
     */
    public String resolveDocumentCategory(AppContext ctx, 
                                          String projectID, 
                                          String docTypeID, 
                                          String inputCategoryID) 
    throws IllegalArgumentException, SQLException, Exception {
        DocTypeAutonamingDB   docTypeAutonamingDB = new DocTypeAutonamingDB();
        DocTypeAutonaming     docTypeAutonaming = new DocTypeAutonaming();

        // check if the inputCategoryID is a real id, if so return it.
        if(IdGenerator.isIDFormat(inputCategoryID) == true) {
          return inputCategoryID;
        }

        // Now lookup the default value for this projectID + docTypeID
        docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx,
                                                                         projectID,
                                                                         docTypeID);
        if(docTypeAutonaming != null 
           && docTypeAutonaming.getCategoryOption() == 2) {
            // now lookup for globals
                docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx,
                                                                             null,
                                                                             docTypeID);
        }
      
        if(docTypeAutonaming != null 
           && docTypeAutonaming.getCategoryOption() != 0) {
            return docTypeAutonaming.getCategoryID();
        } else {
            return inputCategoryID;
        }
    }
    
    /**
     * Returns the task type to start for a new document, or null. Project settings with
     * StartTaskNew option 0 give null; option 2 switches to the global settings, whose own option
     * is not checked again; any other option uses the project's task type ID. No settings row also
     * gives null.
     */
    public String resolveStartTaskTypeForNewDocument(AppContext ctx,
                                                     String projectID, 
                                                     String docTypeID) 
    throws IllegalArgumentException, SQLException, Exception {
        DocTypeAutonamingDB   docTypeAutonamingDB = new DocTypeAutonamingDB();
        DocTypeAutonaming     docTypeAutonaming = new DocTypeAutonaming();
        
        // Now lookup the default value for this projectID + docTypeID
        docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx,
                                                                         projectID,
                                                                         docTypeID);
        if(docTypeAutonaming != null) {
          if(docTypeAutonaming.getStartTaskNewOption() == 0) {
            docTypeAutonaming = null;
          }
          else if(docTypeAutonaming.getStartTaskNewOption() == 2) {
            // now lookup for globals
                docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx,
                                                                             null,
                                                                             docTypeID);
          }
        }                              
                                                           
        if(docTypeAutonaming != null) {
          return docTypeAutonaming.getStartTaskNewTaskTypeID();
        }          

        return null;
    }

    /**
     * Same resolution as resolveStartTaskTypeForNewDocument, using the version option and the
     * version task type ID.
     */
    public String resolveStartTaskTypeForNewVersion(AppContext ctx, 
                                                    String projectID, 
                                                    String docTypeID) 
    throws IllegalArgumentException, SQLException, Exception {
        DocTypeAutonamingDB   docTypeAutonamingDB = new DocTypeAutonamingDB();
        DocTypeAutonaming     docTypeAutonaming = new DocTypeAutonaming();
        
        // Now lookup the default value for this projectID + docTypeID
        docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx,
                                                                         projectID,
                                                                         docTypeID);
        if(docTypeAutonaming != null) {
          if(docTypeAutonaming.getStartTaskVersionOption() == 0) {
            docTypeAutonaming = null;
          }
          else if(docTypeAutonaming.getStartTaskVersionOption() == 2) {
            // now lookup for globals
                docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx,
                                                                             null,
                                                                             docTypeID);
          }
        }                              
                                                           
        if(docTypeAutonaming != null) {
          return docTypeAutonaming.getStartTaskVersionTaskTypeID();
        }          

        return null;
    }

    /**
     * Decides the name for a new document. docName is returned with no settings when the
     * attributes carry autoname "0", or when the settings in force have option 0 or no prefix.
     * Otherwise the pair holds a marker name built from disk name and project ID, plus a
     * DocumentAutonamingSettings with the unresolved pattern, the disk file's extension, the
     * scope, the counter length and the include-document-type flag.
     */
    public Pair<String, DocumentAutonamingSettings> resolveDocumentName(AppContext ctx, 
                                                                        String projectID, 
                                                                        String folderID, 
                                                                        String docTypeID,
                                                                        String authorID,
                                                                        String docName, 
                                                                        String diskName, 
                                                                        AttrValuesContainer attributes) 
    throws IllegalArgumentException, SQLException, Exception {

        String resultingDocName = null;

        // for this document type a .zcp extension is replaced by .clf

        if(docTypeID.equals("00001_0000000008")) {
          // The extension test is case-insensitive while the replacement is lower case, so
          // "Plan.ZCP" becomes "Plan.clf". This runs on the caller's type ID, before the type
          // remapping further down.
          int docNameExtIndex = docName.toLowerCase().lastIndexOf('.');
          if(docNameExtIndex !=-1 
             && docName.toLowerCase().substring(docNameExtIndex).equals(".zcp")) { 
            docName = docName.substring(0, docNameExtIndex) + ".clf";
          }

          int diskNameExtIndex = diskName.toLowerCase().lastIndexOf('.');
          if(diskNameExtIndex !=-1 
             && diskName.toLowerCase().substring(diskNameExtIndex).equals(".zcp")) { 
            diskName = diskName.substring(0, diskNameExtIndex) + ".clf";
          }
        }

        DocTypeAutonamingDB   docTypeAutonamingDB = new DocTypeAutonamingDB();
        DocTypeAutonaming     docTypeAutonaming = new DocTypeAutonaming();
        Properties docProps = null;
        
        // autonamer setting to include document type
        ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
        // The profile key counts as set only for the value "1"; any other value or a missing key
        // leaves the flag false.
        String docautoname_doctype_excl = profileDefaultDB.loadKey(ctx,
                                                            "WC_AUTONAME_INCLUDE_DOCTYPE");
        boolean docautoname_doctype_exclusive = (docautoname_doctype_excl != null
                && docautoname_doctype_excl.equalsIgnoreCase("1"));

        // Check if the autoname parameter is available, if so, then test for autoname = 0 , in this
        // case we do not have to autoname
        if(attributes != null) {
            if(attributes.containsProperty("autoname") 
                && attributes.getProperty("autoname").equals("0")) {
                // we must not autoname
                return new Pair<String, DocumentAutonamingSettings>(docName, null);
            }
        }        

        // this document type uses the autonaming settings of another type
        if(docTypeID.equalsIgnoreCase("00001_0000000016")) docTypeID="00001_0000000017";
        
        // Now lookup the default value for this projectID + docTypeID
        docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx,
                                                                         projectID,
                                                                         docTypeID);
        // Option 0 disables auto-naming; option 2 switches to the global settings, whose own
        // option is not checked again; other options keep the project's settings.
        if(docTypeAutonaming != null) {
          if(docTypeAutonaming.getAutoNameOption() == 0) {
            docTypeAutonaming = null;
          }
          else if(docTypeAutonaming.getAutoNameOption() == 2) {
            // now lookup for globals
                docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx,
                                                                             null,
                                                                             docTypeID);
          }
        }      
        
        if(docTypeAutonaming != null 
           && docTypeAutonaming.getPrefix() != null
           && docTypeAutonaming.getPrefix().length() >0) { // autonaming is only enabled when a prefix is set
            // determine if the [EditField] token has to be filled in from the user provided name
            boolean editFieldAvailable = false;
            // check for [EditField] in the suffix
            if(docTypeAutonaming.getSuffixNormalized() != null) {
                // Only the suffix is searched for the [EditField] token, ignoring case, and the
                // result decides whether docProperties fills the editfield key.
                editFieldAvailable = docTypeAutonaming.getSuffixNormalized().toLowerCase().contains("[editfield]");
            } 
            
            docProps = docProperties(ctx, projectID, 
                                     folderID, 
                                     docTypeID,
                                     authorID, 
                                     docName,
                                     diskName, 
                                     editFieldAvailable,
                                     attributes);
                                     
            // check the prefixNormalized/suffixNormalized for dates
            docProps = putDatesInProperties(docTypeAutonaming.getPrefixNormalized(),
                                            docProps);
            docProps = putDatesInProperties(docTypeAutonaming.getSuffixNormalized(),
                                            docProps);
            
            String resolvedPrefix = SmartNameResolver.ResolveSmartName(docTypeAutonaming.getPrefixNormalized(), 
                                                                       docProps);
            String resolvedSuffix = SmartNameResolver.ResolveSmartName(docTypeAutonaming.getSuffixNormalized(), 
                                                                       docProps);            
            
            // The counter stays as an [ID:n] token between the resolved parts: prefix "PRJ-",
            // counter length 4 and suffix "-A" give "PRJ-[ID:4]-A". getDocumentAutoNameNumber
            // searches for the text before such a token.
            String unresolvedName = resolvedPrefix + "[ID" + ":" + docTypeAutonaming.getCounterLength() + 
            "]" + resolvedSuffix;

            // The extension keeps its dot and starts at the last dot of the disk name:
            // "scan.v2.pdf" gives ".pdf", and a name without a dot gives an empty string.
            int origExtIndex = diskName.lastIndexOf(".");
            String origDocExtension ="";
            if(origExtIndex > -1)  origDocExtension = diskName.substring(origExtIndex, diskName.length());
            DocumentAutonamingSettings documentAutonamingSettings = new DocumentAutonamingSettings(unresolvedName,
                                                                                                   origDocExtension,
                                                                                                   docTypeAutonaming.getAutoNameScope(),
                                                                                                   docTypeAutonaming.getCounterLength(),
                                                                                                   docautoname_doctype_exclusive);

        // With auto-naming the returned name is a marker text, not a final name; the settings
        // object carries the pattern and the counter details.
        return new Pair<String, DocumentAutonamingSettings>("WillBeAutonamedDocument:" + diskName + "-ProjectID:" + projectID, 
                                                            documentAutonamingSettings);
      } else {
          return new Pair<String, DocumentAutonamingSettings>(docName , null);
        }
    }

    /**
     * Collects the values the smart-name resolver can substitute, keyed by lower-case phrases such
     * as "project name" or "author username". Most lookups run only when their ID has ID format;
     * the project manager and the author are loaded without that check. The same User and Company
     * objects are reused across lookups, so the author load refills the user first loaded for the
     * project manager.
     */
    private Properties docProperties(final AppContext ctx,
                                     final String projectID, 
                                     final String folderID, 
                                     final String docTypeID, 
                                     final String authorID,                                        
                                     final String docName,
                                     final String docDiskName, 
                                     final boolean editField,
                                     final AttrValuesContainer attributes) 
    throws SQLException, Exception {
            Properties docProperties = new Properties();
            
            //[EditField]
            // the "editfield" property gets the provided editfield attribute, or else the docName,
            // unless the docName starts with the [Name Suffix] token
            if((docName != null) && (editField == true)) {
                // Nothing is stored for editfield when docName is null or the suffix has no
                // [EditField] token.
                if(attributes == null || !attributes.containsProperty("editfield")) {
                    if(docName.toLowerCase().startsWith("[Name Suffix]".toLowerCase())) {
                        docProperties.put("editfield", "");
                    }else {
                            docProperties.put("editfield", docName);
                    }
                }else {
                    docProperties.put("editfield", attributes.getProperty("editfield"));
                }
            }
            
            // project name
            Project project = null;
            // The project keys, and through the project the template, customer, location and
            // manager keys, are filled only when projectID has ID format; otherwise project stays
            // null and all of them are skipped.
            if(IdGenerator.isIDFormat(projectID)) {
                project = new Project();
                ProjectDB projectDB = new ProjectDB();
                projectDB.load(ctx, 
                               projectID, 
                               project);
                docProperties.put("project name", project.getName());
                
                // if the project has a source project, the autonamer can also use the template name
                if(IdGenerator.isIDFormat(project.getSrcProjectID())) {
                    Project template = new Project();
                    projectDB.load(ctx, 
                                   project.getSrcProjectID(), 
                                   template);
                    docProperties.put("project templatename", template.getName());          
                }
            }

            User user = new User();
            UserDB userDB = new UserDB();
            Company company = new Company();
            CompanyDB companyDB = new CompanyDB();
                        
            //project customer info
            if(project != null) {
                if(IdGenerator.isIDFormat(project.getCustomerID())) {
                    companyDB.load(ctx, 
                                   project.getCustomerID(), 
                                   company);
                    docProperties.put("customer name", company.getLegalName());
                    docProperties.put("customer shortname", company.getName());
                }
            
                //project customer location info
                String locationID = project.getLocationID();
                if (IdGenerator.isIDFormat(locationID)) {
                   Location location = new Location();
                   LocationDB locationDB = new LocationDB();
                   locationDB.load(ctx, 
                                   locationID, 
                                   location);
                   docProperties.put("customer location", location.getName());
                   docProperties.put("customer location code", location.getShortName());
                }

                //project manager info
                String managerID = project.getManagerID();
                boolean isGroupManager = project.isGroupPM();
                // A group manager supplies only its name, under both manager name keys; the
                // lastname and location keys are set only for a user manager, whose name key holds
                // the last name, the same as the lastname key.
                if (!isGroupManager){
                    userDB.load(ctx, 
                                managerID, 
                                user);
                    docProperties.put("project manager name", user.getLastName());
                    docProperties.put("project manager username", user.getName());
                    docProperties.put("project manager lastname", user.getLastName());
                    //project manager location info
                    String locID = user.getLocationID();
                    if(IdGenerator.isIDFormat(locID)) {
                          Location location = new Location();
                          LocationDB locationDB = new LocationDB();
                          locationDB.load(ctx, 
                                          locID, 
                                          location);
                          docProperties.put("project manager location", location.getName());
                          docProperties.put("project manager location code", location.getShortName());
                    }
                } else {
                    Group group = new Group();
                    GroupDB groupDB = new GroupDB();
                    groupDB.load(ctx, 
                                 managerID, 
                                 group);
                    docProperties.put("project manager name", group.getName());
                    docProperties.put("project manager username", group.getName());
                }
            }

            // author info
            userDB.load(ctx, 
                        authorID, 
                        user);
            // author name holds the last name, like author lastname; the first name appears only
            // under author firstname.
            docProperties.put("author name", user.getLastName());
            docProperties.put("author username", user.getName());
            docProperties.put("author lastname", user.getLastName());
            docProperties.put("author firstname", user.getFirstName());
            
            //author customer location info
            String authorLocationID = user.getLocationID();
            if(IdGenerator.isIDFormat(authorLocationID)) {
                Location location = new Location();
                LocationDB locationDB = new LocationDB();
                locationDB.load(ctx, 
                                authorLocationID, 
                                location);
                docProperties.put("author location", location.getName());
                docProperties.put("author location code", location.getShortName());     
                
                //author customer company info
                String companyID = location.getCompanyId();
                // The author's company comes from the author's location, so an author without a
                // location gets no company keys.
                if(IdGenerator.isIDFormat(companyID)) {
                    companyDB.load(ctx, 
                                   companyID, 
                                   company);
                    docProperties.put("author company customer name", company.getLegalName());
                    docProperties.put("author company shortname", company.getName());
                }
            }

            //extension info
            int lastIndexOf = docDiskName.lastIndexOf(".");
            // The extension key has no dot and starts after the last dot: "a.b.PDF" gives "PDF",
            // and a disk name without a dot adds no key. docDiskName must be non-null, since
            // lastIndexOf is called on it.
            if (lastIndexOf > -1) {
                String extension = docDiskName.substring(lastIndexOf + 1);
                docProperties.put("document extension", extension);                
            }

            // disk file name info
            docProperties.put("disk filename", docDiskName);

            // folder info
            if(IdGenerator.isIDFormat(folderID)) {
                FolderDB folderDB = new FolderDB();
                Folder folder = new Folder();
                folderDB.load(ctx, 
                              folderID, 
                              folder);
                docProperties.put("folder name", folder.getName());
            }            

            AttributeDB           attributeDB = new AttributeDB();
            AttributeUtil         attributeUtil = new AttributeUtil(ctx);
            // Values are converted for "metric" unless the attributes name another userunit.
            String                userUnit = "metric";            

            //check the type of user Unit
            if(attributes != null && attributes.containsProperty("userunit"))
            {
                userUnit = attributes.getProperty("userunit");
            }

            // Get the timezone offset, this will be 0 if no offset is needed
            int timzoneOffset = attributes == null ? 0 : attributes.getTimezoneOffset();
            // Only a non-zero offset is stored, and as an Integer object rather than a String, so
            // Properties.getProperty would not return it.
            if (timzoneOffset != 0) {
                docProperties.put("timezoneoffset", timzoneOffset);
            }
            
            //doc attributes from copied document info
            if (attributes != null && attributes.containsProperty("copyAttributesDocID")) {

                // Attribute values are copied from the latest version of the source document;
                // empty values are skipped, and the unit type the code treats as date puts the
                // value under docattributedate:, others under docattribute:, with the attribute
                // name lower-cased.
                String sourceDocId = attributes.getProperty("copyAttributesDocID");

                DocVersion docVersion = new DocVersion();
                loadLatestVersion(ctx, sourceDocId, docVersion);

                String sourceDocVersionId = docVersion.getObjectID();

                DocVerAttrMgrDB dvamDB = new DocVerAttrMgrDB();
                Vector<DocVerAttrValue> attList = new Vector<DocVerAttrValue>();

                dvamDB.loadAllDocAttrValues(ctx, null, sourceDocVersionId, attList);

                for (DocVerAttrValue docVerAttrValue : attList) {
                    Attribute attribute = AttributeDB.getAttribute(docVerAttrValue.getAttributeID());
                    String attValue = docVerAttrValue.getValueAsString(false);
                    if (null != attValue && attValue.length() > 0) {
                        String userUnitValue = attributeUtil.convertAttributeValueToUserSettings(ctx,
                                                                                                 attValue,
                                                                                                 attribute.getUnitTypeID(),
                                                                                                 userUnit,
                                                                                                 timzoneOffset,
                                                                                                 true);

                        if (attribute.getUnitTypeID().equals("00001_0000000020")) {
                            docProperties.put("docattributedate:" + attribute.getName().toLowerCase(), userUnitValue);
                        } else {
                            docProperties.put("docattribute:" + attribute.getName().toLowerCase(), userUnitValue);
                        }
                    }
                }
            } // end of copyAttributes

            // doc attributes info
            if (null != attributes) {
                // Only keys in ID format whose attribute is loaded are used. These run after the
                // copied attributes, so a value given here replaces a copied one with the same
                // attribute name.
                Enumeration<String> keys = attributes.getAttrValuesKeys();
                while(keys.hasMoreElements()) {
                    String keyID = keys.nextElement();
                    // check if the keyID is a real attributeID, if yes load the attribute
                    if(IdGenerator.isIDFormat(keyID)) {
                        Attribute attribute = AttributeDB.getAttribute(keyID);
                        if(attribute != null && attribute.isLoaded()) {
                            // now check the unittype, 
                            String value = attributes.getAttrStringValue(keyID);
                            String userUnitValue = attributeUtil.convertAttributeValueToUserSettings(ctx, 
                                                                                                     value, 
                                                                                                     attribute.getUnitTypeID(), 
                                                                                                     userUnit,
                                                                                                     timzoneOffset,
                                                                                                     true);
                            // date unit type --> use docattributedate:X
                            if(attribute.getUnitTypeID().equals("00001_0000000020")) {
                                docProperties.put("docattributedate:" + attribute.getName().toLowerCase(), userUnitValue);
                            }else {
                                docProperties.put("docattribute:" + attribute.getName().toLowerCase(), userUnitValue);
                            }
                        }
                    }
                }
            } // end of attributes
            
            // add projectattributes
            if(attributes != null && attributes.getProjectAttributes() != null) {
                // Provided project attributes are copied as they are, without unit conversion, and
                // putAll may replace any key set above. Otherwise the project's attributes are
                // read from the database, each attribute loaded and converted, under attribute: or
                // attributedate: keys.
                docProperties.putAll(attributes.getProjectAttributes());
            } else {
                // load the projectattributes from the db
                ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
                Vector<ProjectAttribute> projectAttributes = new Vector<ProjectAttribute>();
                projectAttributeMgrDB.loadAttributes(ctx, 
                                                     projectID, 
                                                     projectAttributes,
                                                     null);
                if(projectAttributes != null) {
                    for(ProjectAttribute projectAttribute:projectAttributes) { 
                        String value = projectAttribute.getValueAsString(false);
                        String attID = projectAttribute.getAttributeID();
                        Attribute attribute = new Attribute();
                        attributeDB.load(ctx, 
                                         attID, 
                                         attribute);

                        if(attribute.isLoaded()) {
                            String userUnitValue = attributeUtil.convertAttributeValueToUserSettings(ctx, 
                                                                                                     value, 
                                                                                                     attribute.getUnitTypeID(), 
                                                                                                     userUnit,
                                                                                                     timzoneOffset,
                                                                                                     true);

                            if(attribute.getUnitTypeID().equals("00001_0000000020")) {
                                docProperties.put("attributedate:" + attribute.getName().toLowerCase(), userUnitValue);
                            }else {
                                docProperties.put("attribute:" + attribute.getName().toLowerCase(), userUnitValue);                        
                            }
                        }
                    }
                }
            }
        
            return docProperties;
    }

    /**
     * Asks the get_highest_documentname database function for a number computed from the pattern's
     * fixed prefix, the suffix and the project argument, and returns it. The name must not be null
     * or empty, and a name without an [ID token, checked ignoring case, returns -1 without calling
     * the function.
     */
    public long getDocumentAutoNameNumber(AppContext ctx, String documentName, 
            String docExtension, int scope, String projectID, 
            boolean docautoname_doctype_exclusive)
        throws InvalidParameterException, SQLException {
        if (documentName != null && documentName.length() != 0) {
            int indexIterator = documentName.toUpperCase().indexOf("[ID");
            if (indexIterator == -1) { // DocName does not contain the [ID] tag                
                return -1;
            } else {
                // prefix is everything before the first [ID. Below, backslashes are doubled before
                // underscore and percent each get a backslash, so the added escapes are not
                // doubled again: "A_1%" becomes "A\_1\%".
                String prefix = documentName.substring(0, indexIterator);

                // Escape backslashes, underscore and percent sign
                prefix = prefix.replaceAll("\\\\", "\\\\\\\\");
                prefix = prefix.replaceAll("_", "\\\\_");
                prefix = prefix.replaceAll("%", "\\\\%");

                // The suffix argument is the upper-cased extension only when the
                // include-document-type flag is set, and empty otherwise; the extension must be
                // non-null in the first case.
                String suffix = docautoname_doctype_exclusive ? docExtension.toUpperCase() : "";                
                
                long iteratorValue = -1;               
                
                CallableStatement cs = null;
                String statementString = "";
                
                try {
                    // JDBC escape syntax for a function call: parameter 1 receives the result and
                    // parameters 2 to 4 are the inputs.
                    statementString = "{? = call get_highest_documentname(?,?,?)}";
                    cs = (ctx.getConnection()).prepareCall(statementString);

                    // register the out parameter
                    cs.registerOutParameter(1, Types.BIGINT);
                    cs.setString(2, prefix);
                    cs.setString(3, suffix);

                    // Scope 0 passes the project ID to the function; any other scope passes an
                    // empty string.
                    if(scope == 0) {
                      cs.setString(4, projectID);
                    }
                    else {
                      cs.setString(4, "");
                    }
                    // Execution time is measured around the call alone and reported together with
                    // the call site through log.
                    long start_millis = System.currentTimeMillis();
                    cs.execute();
                    long end_millis = System.currentTimeMillis();
                    long duration = end_millis-start_millis;
                    log("get_highest_documentname", duration, new Throwable());
                    // get and return the results
                    iteratorValue = cs.getBigDecimal(1).longValue();

                    // The BIGINT result was read as a BigDecimal and narrowed to long.
                    return iteratorValue;
                } catch (SQLException ex) {
                    _logger.logp(Level.SEVERE, CLASSNAME, "getDocumentAutoNameNumber", statementString, ex);
                    throw ex;
                    } catch (RuntimeException ex) { 
                        _logger.logp(Level.SEVERE, CLASSNAME, "getDocumentAutoNameNumber", statementString, ex);
                        throw ex;
                    } finally {
                    try {
                        if(cs != null) { cs.close(); }
                    } catch( SQLException e ) {}
                }
            }
        } else {
            throw new InvalidParameterException(
                    "getDocumentAutoNameNumber: Invalid document Name. The document  name cannot be empty/blank");
        }
    }

    /**
     * Lets SmartNameResolver add date values for docName to docProperties, creating the Properties
     * when null; the same or new object is returned so calls can be chained.
     */
    private Properties putDatesInProperties(String docName, Properties docProperties) {
        if(docProperties == null) {
          docProperties = new Properties();
        }

        SmartNameResolver.processDatesInName(docName, 
                                            docProperties, 
                                            true);

        return docProperties;
    }
    
    /**
     * Uses the <code>FIND_REFERENCING_DOCUMENTS</code> function to find all documents which
     * reference the provided <code>docVersionID</code>.  This function can return
     * all of the referencing <code>docVersionIDs</code> that have been put 
     * together into a comma separated list.
     * @param ctx The <code>AppContext</code>
     * @param docVersionID The <code>DocVersion.ID</code> to use
     * @return The <code>Optional</code> list of strings
     * @throws SQLException 
     */
    public Optional<List<String>> getReferencingDocVersionIDs(AppContext ctx, String docVersionID) throws SQLException {
        // Parameter 1 is the function result, registered as LONGNVARCHAR and read back with
        // getNString.
        try(CallableStatement cs = ctx.getConnection().prepareCall("{? = call FIND_REFERENCING_DOCUMENTS(?)}")) {
            cs.registerOutParameter(1, Types.LONGNVARCHAR);
            cs.setString(2, docVersionID);
            cs.execute();
            // The function returns one comma-separated string: "v1,v2" becomes ["v1", "v2"], and a
            // string rejected by checkForValue gives an empty Optional. The list from
            // Arrays.asList cannot grow or shrink.
            String csv = cs.getNString(1);
            if(StringUtils.checkForValue(csv)) {
                return Optional.of(Arrays.asList(csv.split(",")));
            } else {
                return Optional.empty();
            }
        } catch(SQLException e) {
            _logger.log(Level.SEVERE, "DocumentDB::putDatesInProperties", e);
            throw e;
        }
    }
    
    /**
     * Bulk form of getReferencingDocVersionIDs: the versions that reference the version, directly
     * or through others, as a set (empty when none).
     */
    public FetchResult<Set<String>> getReferencingDocVersionIDs(FetchHandler fh, AppContext ctx, String docVersionID) {
        // Anonymous fetcher with a fixed bulk key, so all pending requests of this kind share one
        // load; it follows every attribute, excluding none.
        return fh.<Set<String>, AppContext, String>requestItem(ctx, docVersionID, new Fetcher<AppContext, String, Set<String>>() {
            @Override
            public String getBulkIdentifier() {
                return DocumentDB.class.getName() + ":getReferencingDocVersionIDs";
            }

            @Override
            public Map<String, Set<String>> load(AppContext context, List<String> docVersionIDs) throws Exception {
                return getReferencingDocVersionIDs(context, docVersionIDs, Collections.<String>emptyList());
            }
        });
    }

    /**
     * For each of the versions, the versions whose attributes reference it, directly or through
     * others. References made through one of the excluded (doc ref) attributes are not followed.
     */
    public Map<String, Set<String>> getReferencingDocVersionIDs(AppContext ctx, List<String> docVersionIDs,
            List<String> excludeAttributeIDs) throws SQLException {
        // The one-level query returns, for one version, the versions whose non-deleted attributes
        // reference it through a non-deleted reference row, each paired with the referencing
        // attribute's ID.
        return findDocRefsAnyLevel(ctx, docVersionIDs, excludeAttributeIDs,
                "select distinct da.Version_Id, da.Attr_Id from DocRef_Attributes dra join Doc_Attributes da on da.Id = dra.Doc_Attr_Id"
                + " where dra.DocRef_Version_Id = ? and dra.Deleted = 0 and da.Deleted = 0");
    }

    /**
     * For each of the versions, the non-deleted versions its attributes reference, directly or
     * through others. References made through one of the excluded (doc ref) attributes are not
     * followed.
     */
    public Map<String, Set<String>> getReferencedDocVersionIDs(AppContext ctx, List<String> docVersionIDs,
            List<String> excludeAttributeIDs) throws SQLException {
        // The one-level query returns the non-deleted versions that one version's non-deleted
        // attributes reference, each paired with the attribute's ID.
        return findDocRefsAnyLevel(ctx, docVersionIDs, excludeAttributeIDs,
                "select distinct dra.DocRef_Version_Id, da.Attr_Id from Doc_Attributes da join DocRef_Attributes dra on dra.Doc_Attr_Id = da.Id"
                + " join Doc_Version dv on dv.Id = dra.DocRef_Version_Id"
                + " where da.Version_Id = ? and da.Deleted = 0 and dra.Deleted = 0 and dv.Deleted = 0");
    }

    // Follows the one-level query (found version, attribute) from each start version until no new
    // version turns up, as FIND_REFERENCING_DOCUMENTS / FIND_REFERENCED_DOCUMENTS do for one
    // version.
    private Map<String, Set<String>> findDocRefsAnyLevel(AppContext ctx, List<String> docVersionIDs,
            List<String> excludeAttributeIDs, String oneLevelQuery) throws SQLException {
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();
        // A null exclusion list means nothing is excluded.
        Set<String> excluded = excludeAttributeIDs == null ? Collections.<String>emptySet() : new HashSet<String>(excludeAttributeIDs);
        // One prepared statement is reused for every query; oneLevelQuery must take a single
        // version-ID parameter and return the found ID first and the attribute ID second.
        try (java.sql.PreparedStatement ps = ctx.getConnection().prepareStatement(oneLevelQuery)) {
            for (String start : docVersionIDs) {
                // For each start a stack-driven walk runs until no new version appears. found
                // keeps discovery order and rejects duplicates, so a cycle ends, and the start
                // itself is never added even when a chain leads back to it. Example: B references
                // A through X and C references B through Y; starting at A gives {B, C}, while
                // excluding Y gives {B}.
                Set<String> found = new LinkedHashSet<String>();
                Deque<String> todo = new ArrayDeque<String>();
                todo.push(start);
                while (!todo.isEmpty()) {
                    ps.setString(1, todo.pop());
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            String id = JdbcUtility.getString(rs, 1);
                            if (!excluded.contains(JdbcUtility.getString(rs, 2)) && id != null
                                    && !id.equals(start) && found.add(id)) {
                                todo.push(id);
                            }
                        }
                    }
                }
                // A start listed twice is walked twice and its key simply rewritten; an empty
                // input gives an empty map.
                result.put(start, found);
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DocumentDB::findDocRefsAnyLevel", e);
            throw e;
        }
        return result;
    }

    /**
     * Returns the document ID, document name and version ID of all non-deleted
     * documents whose attributes directly reference the provided docVersionId.
     * 
     * @param ctx An <code>AppContext</code>
     * @param docVersionID The <code>DocVersionID</code>
     * @return A list of document references
     * @throws SQLException
     */
    public List<Triplet<String, String, String>> getDirectReferencingDocVersionIDs(AppContext ctx, String docVersionID) throws SQLException {
        
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("Documents.ID");
        formatter.addResultField("Documents.DocName");
        formatter.addResultField("Doc_Attributes.Version_Id");
        formatter.setView("Doc_Attributes");
        formatter.addJoin("DocRef_Attributes", 
                "DocRef_Attributes",
                "DocRef_Attributes.Doc_Attr_Id",
                "Doc_Attributes.ID", (short) 0);
        formatter.addJoin("Documents", "Documents",
                "Documents.ID",
                "Doc_Attributes.Doc_Id", (short) 0);
        formatter.addIdWhereField(docVersionID,
                "DocRef_Attributes.DocRef_Version_Id",
                (short) 1);
        formatter.addBooleanWhereField(false, 
                "Documents.Deleted");
        formatter.addBooleanWhereField(false,
                "Doc_Attributes.Deleted");
        formatter.addBooleanWhereField(false, 
                "DocRef_Attributes.Deleted");
        // Columns are read by position, in the order the three result fields are added above.
        String sql = formatter.getStatement();
        
        try(Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            List<Triplet<String, String, String>> referencingDocuments = new ArrayList<>();
            while(rs.next()) {
                String documentID = JdbcUtility.getString(rs, 1);
                String docName = JdbcUtility.getString(rs, 2);
                String versionID = JdbcUtility.getString(rs, 3);
                referencingDocuments.add(new Triplet<String, String, String>(documentID, docName, versionID));
            }
            return referencingDocuments;
        } catch(SQLException e) {
            _logger.log(Level.SEVERE, "DocumentDB::getDirectReferencingDocVersionIDs", e);
            throw e;
        }        
    }

     /**
     * Uses the <code>FIND_REFERENCED_DOCUMENTS</code> function to find all documents which
     * are referenced from the provided <code>docVersionID</code>.  This function can return
     * all of the referenced <code>docVersionIDs</code> that have been put 
     * together into a comma separated list.
     * @param ctx The <code>AppContext</code>
     * @param docVersionID The <code>DocVersion.ID</code> to use
     * @return The <code>Optional</code> list of strings
     * @throws SQLException 
     */
    public Optional<List<String>> getReferencedDocVersionIDs(AppContext ctx, String docVersionID) throws SQLException {
        try(CallableStatement cs = ctx.getConnection().prepareCall("{? = call FIND_REFERENCED_DOCUMENTS(?)}")) {
            cs.registerOutParameter(1, Types.LONGNVARCHAR);
            cs.setString(2, docVersionID);
            cs.execute();
            // Same comma splitting as getReferencingDocVersionIDs, with an empty Optional when
            // checkForValue rejects the result.
            String csv = cs.getNString(1);
            if(StringUtils.checkForValue(csv)) {
                return Optional.of(Arrays.asList(csv.split(",")));
            } else {
                return Optional.empty();
            }
        } catch(SQLException e) {
            _logger.log(Level.SEVERE, "DocumentDB::putDatesInProperties", e);
            throw e;
        }
    }
    
    /**
     * Returns the IDs of the non-deleted docVersions referenced from the
     * attributes of the specified docVersionID.
     *
     * @param ctx The <code>AppContext</code>
     * @param docVersionID The <code>DocVersionID</code> to use.
     * @return The <code>List</code> of resulting referenced <code>DocVersion</code> IDs.
     * @throws SQLException
     */
    public List<String> getDeletedReferencingDocVersionIDs(AppContext ctx, String docVersionID) throws SQLException {
        // Follows reference rows from the attributes of the given version to the versions they
        // point at, keeping only versions whose Deleted flag is false; the Deleted flags of the
        // attribute and reference rows are not filtered here.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("Doc_Version.ID");
        formatter.setView("Doc_Attributes");
        formatter.addJoin(
                "DocRef_Attributes",
                "DocRef_Attributes",
                "DocRef_Attributes.Doc_Attr_Id",
                "Doc_Attributes.ID",
                (short) 0);
        formatter.addBooleanWhereField(false, "Doc_Version.Deleted");
        formatter.addJoin("Doc_Version", "Doc_Version",
                "Doc_Version.ID",
                "DocRef_Attributes.DocRef_Version_Id",
                (short) 0);
        formatter.addIdWhereField(docVersionID,
                "Doc_Attributes.Version_Id",
                (short) 1);
        String query = formatter.getStatement();

        try (Statement s = ctx.getConnection().createStatement()) {
            try (ResultSet rs = s.executeQuery(query)) {
                List<String> result = new ArrayList<>();
                while (rs.next()) {
                    // Read by position; the only result column is Doc_Version.ID.
                    result.add(rs.getString(1));
                }
                return result;
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DocumentDB::getDeletedDocumentReferences", e);
            throw e;
        }
    }

    /**
     * Whether new documents of the type get their name from the auto-naming settings in force for
     * the project: an auto-name option is set and it has a prefix.
     */
    public static boolean isDocTypeAutonamed(AppContext ctx, String projectID, String docTypeID) throws Exception {
        // Takes the settings from loadRealSettingsByProjectIDDocTypeID and requires a non-zero
        // auto-name option and a normalized prefix accepted by checkForValue, the same two
        // conditions resolveDocumentName applies, though that method tests the raw prefix.
        DocTypeAutonaming settings = new DocTypeAutonamingDB().loadRealSettingsByProjectIDDocTypeID(ctx, projectID, docTypeID);
        return settings != null && settings.getAutoNameOption() != 0 && StringUtils.checkForValue(settings.getPrefixNormalized());
    }
}
