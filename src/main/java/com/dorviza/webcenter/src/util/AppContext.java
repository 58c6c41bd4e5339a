/*
 * Runtime context for one site's data and file access. It keeps a raw JDBC connection and a
 * wrapping connection that carries SQL select and update formatters, along with the ID generator,
 * a DAO factory, the database type and assorted settings. Data folders and files are resolved
 * through FileAPI and AppConfig. A thread-local DatabaseContext, set by
 * startArchiveDatabaseContext and cleared by stopArchiveDatabaseContext, redirects the connection,
 * formatter and database-type getters to the archive for the calling thread only. Formatters set
 * before a connection are cloned into its wrapper, later ones are pushed into the current wrapper,
 * and releaseConnections closes the wrapper and drops both connections.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.dao.interfaces.DBDao;
import com.dorviza.webcenter.filestore.FileAPI;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.util.sql.WCRQuery;
import com.dorviza.webcenter.src.util.sqlformatter.OracleDDLFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlDDLFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerDDLFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.inject.Vetoed;

import com.querydsl.sql.SQLQueryFactory;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

@Vetoed
public class AppContext {

    private static final Logger log = LogMgr.getLogger(AppContext.class);
    /**
     * Static and not final, so a change affects every context at once.
     */
    public static int LIMIT_EXPRESSIONS = 1000;
    //
    // Sizes of returned DocumentThumbnail(s)
    //
    private static final int CADTHUMBNAILSIZE = 100;
    /**
     * Fixed thumbnail sizes returned by the getters below; the CAD and small sizes share the value
     * 100.
     */
    private static final int XSMALLTHUMBNAILSIZE = 50;
    private static final int SMALLTHUMBNAILSIZE = 100;
    private static final int MEDIUMTHUMBNAILSIZE = 200;
    private static final int LARGETHUMBNAILSIZE = 500;
    /**
     * Created in the constructor with a reference back to this context, and used for the document,
     * statuses and stored-file locations.
     */
    private final FileAPI fileAPI;
    /**
     * 0 until set by the two-argument constructor or by setSiteID, and reset to 0 by clear.
     */
    private int _SiteID;

    /**
     * Leaves the site at 0 and both connections null; FileAPI receives this context while it is
     * still being constructed.
     */
    public AppContext() {
        fileAPI = new FileAPI(this);
    }

    /**
     * The raw JDBC connection; _wrapCon wraps the same connection, and setConnectionHelper
     * replaces both together.
     */
    private Connection _con = null;
    /**
     * Null whenever _con is null.
     */
    private com.dorviza.webcenter.src.util.sql.Connection _wrapCon = null;
    /**
     * Templates for the wrapper. The getters return clones of these, setConnectionHelper hands
     * clones to a new wrapper, and the setters pass them to the current wrapper directly.
     */
    private SqlSelectFormatter sqlSelectFormatter = null;
    private SqlUpdateFormatter sqlUpdateFormatter = null;
    private IdGenerator _idGenerator = null;
    private String _migration_dir = "";
    private String _doctype_dir = "";
    private Vector<OverlayNameValuePair> _cadxOverlays = null;
    private short _2DViewPrintSide = 0;
    private boolean _allow_duplicate_doc_name = true;
    private boolean _allow_subversion = true;
    private int _lucene_max_clause_count = 1024;
    private int _contentCacheSize = 50;
    private int _contentCacheUserSize = 100;
    private String _sc_plugin_dir = "";
    private List<String> _indesign_servers_url = null;
    /**
     * Maps a DAO interface to an instance; getDataAcessObject throws until this is set.
     */
    private Function<Class<? extends DBDao>, ? extends DBDao> daoFactory;
    /**
     * A Throwable fills in its stack trace when constructed, so this one records where this
     * context was created; it is never thrown.
     */
    private Throwable tracker = new Throwable("Throwable to allow monotoring which appcontext's are poorly cleaned.");
    /**
     * The context's own type, SQLSERVER unless setDbtype changes it; an archive context active on
     * the thread takes precedence in getDbtype.
     */
    private DBType dbtype = DBType.SQLSERVER;
    /**
     * While set for the current thread (startArchiveDatabaseContext), the database calls of this
     * context go to the archive database.
     */
    private final ThreadLocal<DatabaseContext> archiveDatabaseContext = new ThreadLocal<>();

    /**
     * Runs the no-argument constructor first so that fileAPI exists. The formatter fields are
     * still null here, so the wrapper is built with null formatters until setSqlSelectFormatter
     * and setSqlUpdateFormatter push them in.
     */
    public AppContext(Connection Con, int SiteID) throws SQLException {
        this();
        _SiteID = SiteID;
        setConnectionHelper(Con);
    }

    public void setCadxOverlays(Vector<OverlayNameValuePair> overlays) {
        this._cadxOverlays = overlays;
    }

    public Vector<OverlayNameValuePair> getCadxOverlays() {
        return _cadxOverlays;
    }

    public short get2DViewPrintSide() {
        return _2DViewPrintSide;
    }

    public void set2DViewPrintSide(short side) {
        _2DViewPrintSide = side;
    }

    /**
     * Resets only the site and the raw connection. The wrapper, formatters and ID generator stay,
     * so getConnection keeps returning the previous wrapper; releaseConnections is what drops both
     * connections.
     */
    public void clear() {
        _SiteID = 0;
        _con = null;
    }

    public void setSiteID(int siteId) {
        _SiteID = siteId;
    }

    public int getSiteID() {
        return _SiteID;
    }

    public void setConnection(Connection newCon) throws SQLException {
        setConnectionHelper(newCon);
    }

    public com.dorviza.webcenter.src.util.sql.Connection getConnection() {
        // The message comes from a supplier, so the string is built only when FINE logging is
        // enabled.
        log.log(Level.FINE, () -> "AppContext getting connection: " + this);
        // An archive set for this thread wins; other threads using the same context still get the
        // context's own connection.
        DatabaseContext archive = archiveDatabaseContext.get();
        return archive != null ? archive.getConnection() : _wrapCon;
    }

    public Connection getJDBCConnection() {
        DatabaseContext archive = archiveDatabaseContext.get();
        return archive != null ? archive.getJDBCConnection() : _con;
    }

    /** Until stopArchiveDatabaseContext, this thread's database calls of this context use archive. */
    public void startArchiveDatabaseContext(DatabaseContext archive) {
        // Thread-local, so this affects only calls made on the current thread. The value stays
        // with that thread until stopArchiveDatabaseContext is called on it.
        archiveDatabaseContext.set(archive);
    }

    public void stopArchiveDatabaseContext() {
        archiveDatabaseContext.remove();
    }

    /** QueryDSL statements on this context's connection, in its database's dialect. */
    public WCRQuery query() {
        // The method reference is passed instead of a connection, so the factory gets its
        // connection through getJDBCConnection when it needs one, and any archive active on that
        // thread at that moment is used. The dialect, by contrast, is fixed from getDbtype when
        // query is called.
        return new WCRQuery(new SQLQueryFactory(getDbtype().modernConfig(), this::getJDBCConnection));
    }

    public SqlSelectFormatter getSqlSelectFormatter() {
        DatabaseContext archive = archiveDatabaseContext.get();
        // Callers get a copy of the context's formatter, so changes they make do not reach the
        // shared template or the wrapper.
        return archive != null ? archive.getSqlSelectFormatter() : sqlSelectFormatter.clone();
    }

    public SqlUpdateFormatter getSqlUpdateFormatter() {
        DatabaseContext archive = archiveDatabaseContext.get();
        return archive != null ? archive.getSqlUpdateFormatter() : sqlUpdateFormatter.clone();
    }

    public SqlDDLFormatter getSqlDDLFormatter() {
        // Uses getDbtype, so an archive's database type decides. A new formatter is built on each
        // call, and POSTGRESQL falls through to the exception.
        DBType dbtype = getDbtype();
        if (dbtype == DBType.SQLSERVER) {
            return new SqlServerDDLFormatter();
        } else if (dbtype == DBType.ORACLE) {
            return new OracleDDLFormatter();
        }
        throw new IllegalArgumentException("Not supported database type: " + dbtype);
    }

    public void setSqlSelectFormatter(SqlSelectFormatter sqlSelectFormatter) {
        // First set the member
        this.sqlSelectFormatter = sqlSelectFormatter;

        // Update the connection also
        if (null != _wrapCon) {
            // The wrapper receives this same instance, not a clone as setConnectionHelper would
            // give it.
            _wrapCon.setSqlSelectFormatter(sqlSelectFormatter);
        }
    }

    public void setSqlUpdateFormatter(SqlUpdateFormatter sqlUpdateFormatter) {
        // First set the member
        this.sqlUpdateFormatter = sqlUpdateFormatter;

        // Update the connection also
        if (null != _wrapCon) {
            _wrapCon.setSqlUpdateFormatter(sqlUpdateFormatter);
        }

    }

    public IdGenerator getIdGenerator() {
        return _idGenerator;
    }

    public void setDaoFactory(Function<Class<? extends DBDao>, ? extends DBDao> factory) {
        this.daoFactory =  factory;
    }

    public <T extends DBDao> T getDataAcessObject(Class<T> interfaceClass) {
        if (daoFactory == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No data access object factory bound, have you contacted the core team? This incident will be logged.");
        }
        // The cast is unchecked, so if the factory returns an object of another type, the
        // ClassCastException appears only where the caller uses the result as T.
        return (T) daoFactory.apply(interfaceClass);
    }

    public void setIdGenerator(IdGenerator idGenerator) {
        _idGenerator = idGenerator;
    }

    public String getNDLServerDir() {
        // Example: a document folder D gives D/ndl_inprogress, with the platform's separator; the
        // folder is not created here.
        return new File(fileAPI.getDocumentDir(), "ndl_inprogress").getPath();
    }

    /**
     * The folders of the stored data come from the application configuration; a folder for an ID
     * is the sub folder of that ID, and for a text that is no ID the folder itself.
     */
    public String getDocumentDir(String id) {
        return IdGenerator.constructFullPathToSubDir(fileAPI.getDocumentDir(), id);
    }

    public String getDocumentThumbnailsDir(String id) {
        return IdGenerator.constructFullPathToSubDir(AppConfig.getInstance().getDocumentThumbnailsDir(), id);
    }

    public String getDocumentPerspectivesDir(String id) {
        return IdGenerator.constructFullPathToSubDir(AppConfig.getInstance().getDocumentPerspectivesDir(), id);
    }

    public String getViewerDataLocation(String docVersionID) {
        return AppConfig.getInstance().getViewerDataLocation(docVersionID);
    }

    public String getTempDir() {
        return AppConfig.getInstance().getTempDir();
    }

    public String getThumbnailDir() {
        return AppConfig.getInstance().getThumbnailDir();
    }

    public String getWcstatusesDir() {
        return fileAPI.getWcStatusesDir();
    }

    public boolean isFileBlob() {
        return AppConfig.getInstance().isStoreFilesInBlob();
    }

    public boolean isValidateHostUrl() {
        return AppConfig.getInstance().isValidateHostUrl();
    }

    /**
     * The file of the version's data on this machine: where its file pointer places it, or, for
     * a version without one, the document folder of its ID under its encoded name.
     */
    public File getDocVersionFile(DocVersion docVersion) {
        try {
            return new File(fileAPI.getDocVersionFile(docVersion).getURI());
        } catch (FileDoesNotExistException e) {
            return new File(getDocumentDir(docVersion.getObjectID()), docVersion.getEncodedName());
        }
    }

    public String getDocVersionFileString(DocVersion docVersion) {
        return getDocVersionFile(docVersion).getPath();
    }

    /** The document folder of the version's ID. */
    public File getDocVersionDir(DocVersion docVersion) {
        return new File(getDocumentDir(docVersion.getObjectID()));
    }

    /** The folder of the version's ROMD data, beside its document data. */
    public File getDocVersionROMDFileDir(DocVersion docVersion) {
        return getDocVersionDir(docVersion);
    }

    public File getDocVersionThumbnailDir(DocVersion docVersion) {
        return new File(getDocumentThumbnailsDir(docVersion.getObjectID()));
    }

    /**
     * The version's ROMD file on this machine: where its file pointer places it, or, for a
     * version without one, its ROMD name in the version's folder.
     */
    public File getDocVersionROMDFile(DocVersion docVersion) {
        try {
            return new File(fileAPI.getDocVersionROMDFile(docVersion).getURI());
        } catch (FileDoesNotExistException e) {
            return new File(getDocVersionROMDFileDir(docVersion), docVersion.getROMD());
        }
    }

    /**
     * The perspective's file on this machine: where its file pointer places it, or, for a
     * perspective without one, its file name in the perspectives folder of its version.
     */
    public File getPerspectiveFile(Perspective perspective) {
        try {
            return new File(fileAPI.getPerspectiveFile(perspective).getURI());
        } catch (FileDoesNotExistException e) {
            return new File(getDocumentPerspectivesDir(perspective.getVersionID()), perspective.getFileName());
        }
    }

    /**
     * The document's thumbnail file on this machine: where its file pointer places it, or, for a
     * document without one, its encoded thumbnail name in the document's thumbnail folder.
     */
    public File getDocumentThumbnailFile(Document document) {
        try {
            Optional<RemoteFile> stored = fileAPI.getDocumentThumbnailFile(document);
            if (stored.isPresent()) {
                return new File(stored.get().getURI());
            }
        } catch (FileDoesNotExistException e) {
            // no stored data: the legacy location below
        }
        // Reached both when no stored file is present and when the lookup throws
        // FileDoesNotExistException.
        return new File(getDocumentThumbnailsDir(document.getObjectID()), document.getEncodedThumbnailUrl());
    }

    /** The folder of the avatars of one object of the given type. */
    public Path getAvatarFolder(AvatarType type, String objectID) {
        return Paths.get(fileAPI.getDocumentDir(), "Avatars", type.getFolderName(), objectID);
    }

    public String getMigrationDir() {
        return _migration_dir;
    }

    public void setMigrationDir(String migration_dir) {
        _migration_dir = migration_dir;
    }

    public String getDoctypeDir() {
        return _doctype_dir;
    }

    public void setDoctypeDir(String doctype_dir) {
        _doctype_dir = doctype_dir;
    }

    private void setConnectionHelper(Connection newCon) throws SQLException {
        // The raw connection is stored before the null check, so passing null clears both
        // connections.
        _con = newCon;
        if (null != newCon) {
            // Each new wrapper gets its own clones of the current formatters, so later changes to
            // the templates or to another wrapper's formatters stay separate. A formatter not yet
            // set is passed as null.
            SqlSelectFormatter selFormatter = (null != sqlSelectFormatter) ? sqlSelectFormatter.clone() : null;
            SqlUpdateFormatter updFormatter = (null != sqlUpdateFormatter) ? sqlUpdateFormatter.clone() : null;
            _wrapCon = new com.dorviza.webcenter.src.util.sql.Connection(newCon, selFormatter, updFormatter);
        } else {
            _wrapCon = null;
        }
    }

    public boolean isAllowDuplicateDocName() {
        return this._allow_duplicate_doc_name;
    }

    public void setAllowDuplicateDocName(boolean allow) {
        this._allow_duplicate_doc_name = allow;
    }

    public boolean isAllowSubversion() {
        return this._allow_subversion;
    }

    public void setAllowSubversion(boolean allow) {
        this._allow_subversion = allow;
    }

    public int getCadThumbnailSize() {
        return CADTHUMBNAILSIZE;
    }

    public int getExtraSmallThumbnailSize() {
        return XSMALLTHUMBNAILSIZE;
    }

    public int getSmallThumbnailSize() {
        return SMALLTHUMBNAILSIZE;
    }

    public int getMediumThumbnailSize() {
        return MEDIUMTHUMBNAILSIZE;
    }

    public int getLargeThumbnailSize() {
        return LARGETHUMBNAILSIZE;
    }

    public int getLuceneMaxClauseCount() {
        return _lucene_max_clause_count;
    }

    public void setLuceneMaxClauseCount(int newValue) {
        _lucene_max_clause_count = newValue;
    }

    public boolean isInitialized() {
        try {
            // All four conditions must hold. The && order checks each object for null before
            // calling it, and an SQLException from isClosed counts as not initialized.
            return _wrapCon != null && !_wrapCon.isClosed() && _idGenerator != null && _idGenerator.isInited();
        } catch (SQLException e) {
            return false;
        }
    }

    public void releaseConnections() {
        try {
            // Read once into a local so that the close and the reset act on the same wrapper.
            com.dorviza.webcenter.src.util.sql.Connection c = _wrapCon;
            if (c != null) {
                if (!c.isClosed()) {
                    // Only the wrapper's close is called, and an already closed wrapper is not
                    // closed again.
                    c.close();
                }
                // setConnection(null) drops both the raw connection and the wrapper. If close
                // throws first, this step is skipped and both fields keep the old connection.
                setConnection(null);
            }
        } catch (Throwable t) {
            // Any Throwable, errors included, is logged and not rethrown, so the caller always
            // continues.
            log.log(Level.SEVERE, "Error while releasing connection", t);
        }
    }

    public DBType getDbtype() {
        DatabaseContext archive = archiveDatabaseContext.get();
        // As with the connection getters, an archive active on this thread overrides the context's
        // own type.
        return archive != null ? archive.getDbtype() : dbtype;
    }

    public String prepareStoredProcedureForFromClause(String storedProcedure) {
        // Example: for Oracle, "pkg.fn(1)" becomes "table(pkg.fn(1))"; SQL Server returns it
        // unchanged; POSTGRESQL reaches the default branch and throws.
        switch (getDbtype()) {
            case ORACLE:
                return String.format("table(%s)", storedProcedure);
            case SQLSERVER:
                return storedProcedure;
            default:
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Unknown DB Type: "+getDbtype());
        }
    }

    public void setDbtype(DBType dbtype) {
        // Changes only this context's own type; a thread with an active archive still sees the
        // archive's type.
        this.dbtype = dbtype;
    }

    public int getContentCacheSize() {
        return _contentCacheSize;
    }

    public void setContentCacheSize(int value) {
        _contentCacheSize = value;
    }

    public int getContentCacheUserSize() {
        return _contentCacheUserSize;
    }

    public void setContentCacheUserSize(int value) {
        _contentCacheUserSize = value;
    }

    public FileAPI fileAPI() {
        // The FileAPI created in the constructor; the same instance serves the whole life of the
        // context.
        return fileAPI;
    }

    public String getStructuredContentPluginDir() {
        return _sc_plugin_dir;
    }

    public void setStructuredContentPluginDir(String sc_plugin_dir) {
        this._sc_plugin_dir = sc_plugin_dir;
    }

    public List<String> getInDesignServersUrl() {
        // Null until set; the list is returned as stored.
        return _indesign_servers_url;
    }

    public void setInDesignServersUrl(List<String> _indesign_servers_url) {
        this._indesign_servers_url = _indesign_servers_url;
    }
}
