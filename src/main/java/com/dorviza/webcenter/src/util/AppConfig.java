package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.exceptions.InvalidIndexParamException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Process-wide configuration holder. Fields keep the defaults below until the setters run. Some
 * setters and getters clamp or ignore out-of-range values, so a stored value is not always the one
 * passed in.
 */
public class AppConfig implements Serializable {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    /**
     * Never set to true by this class; only setConfigured changes it.
     */
    private boolean _isConfigured = false;

    private String _db_type = "";
    private String _db_charset = "";

    /**
     * -1 means no site id has been set yet.
     */
    private int _site_id = -1;

    private String _db_name = "";
    private String _ds_name = "";

    private String _table_preview_dir = "";

    private String _doctype_dir = "";

    private String _migration_dir = "";
    private String _viewdir_on_backstage = "";
    private boolean _backstage_archive_jdf = false;

    private String _index_dir = "";

    /**
     * Directory name used to store Lucene index backups
     */
    private final String INDEX_BACKUP_DIRNAME = "backups";

    private String _index_lang = "";

    private int _index_optimizeInt = 100;

    private int _index_numPoolSearchers = 2;

    /**
     * The merging factor used by Lucene when rebuilding the index.<br>
     * Default value: 10
     */
    private int _index_merge_factor_rebuild = 10;
    /**
     * The merging factor used by Lucene when updating the index, for instance
     * when documents are replaced.<br>
     * Default value: 10
     */
    private int _index_merge_factor_replace = 10;
    /**
     * The merging factor used by Lucene when updating the index.<br>
     * Default value: 10
     */
    private int _index_merge_factor_update = 10;
    /**
     * The ram buffer size used by Lucene when updating the index.<br>
     * Default value: 16
     */
    private int _index_ram_buffer_size_mb = 16;
    /**
     * The timeout for updating the priority overlay of a project in DaVinci
     * Projects, so Projects is aware DAM has the latest version of the overlay
     * and re-usage prevention works
     */
    private int _index_projPriority_connect_timeout = 10;
    /**
     * The number of project visits during which we're trying to update the
     * priority overlay of the project
     */
    private int _index_projPriority_updateThreshold = 30;

    private boolean _useEmailNotificationServer = false;
    private String _email_notifications_dir = "";

    // Store the setting for the duplicate doc naming
    private boolean _allow_duplicate_document_name = true;

    // Store the setting for host url validation
    private boolean _validate_host_url = true;

    // Store the setting for storing physical files to Datastore or Database
    private boolean _store_files_in_blob = false;

    // Store the setting for enabling subversion
    private boolean _allow_subversion = true;

    /**
     * The maximum number of boolean clauses the Lucene search engine will
     * support in a query. This value determines how many keywords and phrases
     * supported in a search query. The default is 1024.
     */
    private int _lucene_max_clause_count = 1024;
    /**
     * The default size for the content cache.
     */
    private int _contentCacheSize = 50;
    /**
     * The default size for a user's own cache objects.
     */
    private int _contentCacheUserSize = 100;

    /**
     * List of overlays to overlay documents used for a WebCenter order when sent
     * to the CADX order queue.
     */
    private Vector<OverlayNameValuePair> _cadxOverlays = new Vector<OverlayNameValuePair>(5, 5);

    /**
     * Setting for printing document miniatures on both sides or one side.
     */
    private short _2DViewPrintSide = 0;

    /**
     * Vector of languages that can be choosen when an user create an new account in the preferences.
     */
    private Vector<String> _email_languages = new Vector<String>(10, 5);

    /**
     * The default copy mode that will be shown when users change their permissions. With this setting the
     * configuration administrator can determine the default value.
     */
    private short _copyMode = 0;

    /**
     * The webservice access to the ndl databank.
     */
    private String _ndlConnectionURL = "http://localhost:21500";

    /**
     * UNC path of the fonts directory of the ndl server
     */
    private String _ndlFontDirUNC = "";

    private String _sc_plugin_dir = "";
    /**
     * To store the InDesign Server URL
     */
    private String _indesign_server_url = "";
    /**
     * Stays null until setInDesignServersUrl assigns a list; getInDesignServersUrl returns it as
     * is.
     */
    private List<String> _indesign_servers_url = null;
    /**
     * Copied into an ArrayList because List.of is immutable, and addS2AllowedHostSuffix would
     * otherwise throw UnsupportedOperationException.
     */
    private List<String> _s2AllowedHostSuffixes = new ArrayList<>(List.of(".cloudi.city", ".esko.cloud"));

    /**
     * To store aigateway server url
     */
    private String _aigateway_server = "";

    /**
     * The folders of the stored data, from appconfig.xml. The document thumbnails and perspectives
     * stay in the document folder unless a folder of their own is set.
     */
    private String _document_dir = "";
    private String _document_thumbnails_dir = "";
    private String _document_perspectives_dir = "";
    private String _temp_dir = "";
    private String _thumbnail_dir = "";
    private String _viewer_dir = "";
    private String _wcstatuses_dir = "";
    private String _cleanupconfig_filename = "";
    private String _cadxconfig_filename = "";

    /**
     * Accessor for the Singleton
     */
    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isConfigured() {
        return _isConfigured;
    }

    public void setConfigured(boolean value) {
        _isConfigured = value;
    }

    public Vector<OverlayNameValuePair> getCadxOverlays() {
        // Returned directly, so callers fill and read the same Vector that this singleton holds.
        return _cadxOverlays;
    }

    public Vector<String> getEmailLanguages() {
        return _email_languages;
    }

    public short get2DViewPrintSide() {
        return _2DViewPrintSide;
    }

    public void set2DViewPrintSide(short side) {
        _2DViewPrintSide = side;
    }

    public String getTablePreviewDir() {
        return _table_preview_dir;
    }

    public void setTablePreviewDir(String _table_preview_dir) {
        this._table_preview_dir = _table_preview_dir;
    }

    public short getCopyMode() {
        return _copyMode;
    }

    public void setCopyMode(short value) {
        _copyMode = value;
    }

    public String getDatabaseType() {
        return _db_type;
    }

    public String getDatabaseCharset() {
        return _db_charset;
    }

    public String getDoctypeDir() {
        return _doctype_dir;
    }

    public String getViewerDirOnBackstage() {
        return _viewdir_on_backstage;
    }

    public String getDatasourceName() {
        return _ds_name;
    }

    public int getSiteId() {
        return _site_id;
    }

    public void setDatabaseType(String _db_type) {
        this._db_type = _db_type;
    }

    public void setDatabaseCharset(String db_charset) {
        _db_charset = db_charset;
    }

    public void setDoctypeDir(String _doctype_dir) {
        this._doctype_dir = _doctype_dir;
    }

    public void setViewerDirOnBackstage(String dir) {
        _viewdir_on_backstage = dir;
    }

    public void setDatasourceName(String _ds_name) {
        this._ds_name = _ds_name;
    }

    public void setSiteId(int _site_id) {
        this._site_id = _site_id;
    }

    public String getDatabaseName() {
        return _db_name;
    }

    public void setDatabaseName(String _db_name) {
        this._db_name = _db_name;
    }

    public String getIndexDir() throws InvalidIndexParamException {
        // Creates the directory as a side effect. The mkdirs result is ignored; the isDirectory
        // check catches both a failed create and a plain file at that path. The default empty path
        // also fails that check.
        try {
            // Make sure the index dir exists
            File f = new File(_index_dir);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (!f.isDirectory()) {
                throw new InvalidIndexParamException("Invalid index root directory");
            }
        } catch (SecurityException ex) {
            // A SecurityException from exists, mkdirs or isDirectory is reported as an invalid
            // index parameter instead.
            throw new InvalidIndexParamException("Error validating index root directory");
        }

        return _index_dir;
    }

    /**
     * Method to retrieve Lucene index backup directory
     */
    public File getIndexBackupDir() throws InvalidIndexParamException {

        // Going through getIndexDir validates and creates the root first, so an invalid root
        // throws before the backup folder is touched.
        File dir = new File(getIndexDir(), INDEX_BACKUP_DIRNAME);

        if (!dir.exists()) {
            // The mkdirs result is not checked, so the returned File may not exist if creation
            // failed.
            dir.mkdirs();
        }

        return dir;
    }

    public String getIndexLang() throws InvalidIndexParamException {
        // An empty language is rejected on every read, including the initial "" before
        // setIndexLang runs.
        if (_index_lang.length() == 0) {
            throw new InvalidIndexParamException("Invalid index language");
        }

        return _index_lang;
    }

    public int getIndexOptimizeInt() {
        // Only negatives are corrected, and the correction is written back. Setting -5 makes this
        // return 100 from then on, while 0 passes through unchanged.
        if (_index_optimizeInt < 0) {
            _index_optimizeInt = 100;
        }
        return _index_optimizeInt;
    }

    public int getNumIndexPoolSearchers() {
        // Accepted range is 1..5; anything outside resets to 2 and stays 2. For example, a setting
        // of 6 returns 2. The setter stores any value, so the range applies only here.
        if (_index_numPoolSearchers < 1 || _index_numPoolSearchers > 5) {
            _index_numPoolSearchers = 2;
        }
        return _index_numPoolSearchers;
    }

    public int getIndexMergeFactorRebuild() {
        return _index_merge_factor_rebuild;
    }

    public int getIndexMergeFactorReplace() {
        return _index_merge_factor_replace;
    }

    public int getIndexMergeFactorUpdate() {
        return _index_merge_factor_update;
    }

    public int getRamBufferSizeMb() {
        return _index_ram_buffer_size_mb;
    }

    public int getIndexProjPriorityUpdateThreshold() {
        return _index_projPriority_updateThreshold;
    }

    public int getIndexProjPriorityUpdateConnectTimeout() {
        return _index_projPriority_connect_timeout;
    }

    public void setIndexDir(String index_dir) {
        _index_dir = index_dir;
    }

    public void setIndexLang(String index_lang) {
        _index_lang = index_lang;
    }

    /**
     * Set the optimize intervall of the lucene search engine in number of saved
     * documents
     *
     * @param index_optimizeInt the optimize document interval
     */
    public void setIndexOptimizeInt(int index_optimizeInt) {
        _index_optimizeInt = index_optimizeInt;
    }

    /**
     * Set the number of pool searchers used by the lucene search engine
     *
     * @param index_numPoolSearchers the number of pool searchers to use
     */
    public void setNumIndexPoolSearchers(int index_numPoolSearchers) {
        _index_numPoolSearchers = index_numPoolSearchers;
    }

    /**
     * Set the merge factor used by Lucene when rebuilding the index.
     * <p>
     * Allowed values are 2..N; smaller values are raised to 2.
     *
     * @param mergeFactor the mergeFactor to use for rebuilding
     */
    public void setIndexMergeFactorRebuild(int mergeFactor) {
        // Clamps to at least 2: 0 and 1 both become 2, and 3 is kept.
        if (mergeFactor < 2) {
            _index_merge_factor_rebuild = 2;
        } else {
            _index_merge_factor_rebuild = mergeFactor;
        }
    }

    /**
     * Set the merge factor used by Lucene when replacing documents in the
     * index.
     * <p>
     * Allowed values are 2..N; smaller values are raised to 2.
     *
     * @param mergeFactor the mergeFactor to use for replacing
     */
    public void setIndexMergeFactorReplace(int mergeFactor) {
        if (mergeFactor < 2) {
            _index_merge_factor_replace = 2;
        } else {
            _index_merge_factor_replace = mergeFactor;
        }
    }

    /**
     * Set the merge factor used by Lucene when updating the index.
     * <p>
     * Allowed values are 2..N; smaller values are raised to 2.
     *
     * @param mergeFactor the mergeFactor to use for updating
     */
    public void setIndexMergeFactorUpdate(int mergeFactor) {
        if (mergeFactor < 2) {
            _index_merge_factor_update = 2;
        } else {
            _index_merge_factor_update = mergeFactor;
        }
    }

    /**
     * Set the RamBufferSize when Lucene is updating the index. A larger
     * ramBufferSize means faster indexing but uses more RAM. The default is 16
     * and that means a value of 16 MB.
     *
     * @param bufferSize the bufferSize for updating
     */
    public void setIndexRamBufferSizeMb(int bufferSize) {
        // No validation here; zero or negative values are stored as given.
        _index_ram_buffer_size_mb = bufferSize;
    }

    /**
     * Set the number of project visits during which we're trying to update the
     * priority overlay of the project.
     * <p>
     * Values &lt;= 0 are ignored and the current value is kept.
     *
     * @param index_projPriority_updateThreshold the number of visits during
     * which Connect should try to update the priority overlay.
     */
    public void setIndexProjPriorityUpdateThreshold(int index_projPriority_updateThreshold) {
        // Non-positive input is ignored, so 0 keeps the previous threshold (30 by default).
        if (index_projPriority_updateThreshold <= 0) {
            return;
        }

        _index_projPriority_updateThreshold = index_projPriority_updateThreshold;
    }

    /**
     * Set the timeout in seconds for updating the priority overlay of a project
     * in DaVinci Projects, so Projects is aware DAM has the latest version of
     * the overlay, and re-usage prevention works.
     * <p>
     * If not set, the timeout defaults to 10 seconds. Values &lt;= 0 are
     * ignored and the current value is kept.
     *
     * @param index_projPriority_connect_timeout the timeout in seconds for
     * updating the priority inside Projects
     */
    public void setIndexProjPriorityUpdateConnectTimeout(int index_projPriority_connect_timeout) {
        // Non-positive input is ignored, so the 10-second default survives a 0 or -1 setting.
        if (index_projPriority_connect_timeout <= 0) {
            return;
        }
        _index_projPriority_connect_timeout = index_projPriority_connect_timeout;
    }

    /**
     * This property is used to store the folderpath of the migration directory.
     */
    public String getMigrationDir() {
        return _migration_dir;
    }

    public void setMigrationDir(String string) {
        _migration_dir = string;
    }

    /**
     * This property is used to determine if the dynamic De Vinci email
     * notification server (DeVinciEmailWatcher) is used (true) or not
     */
    public boolean isUseEmailNotificationServer() {
        return _useEmailNotificationServer;
    }

    public void setUseEmailNotificationServer(boolean b) {
        _useEmailNotificationServer = b;
    }

    /**
     * The 'archive JDF' flag used by the backstage to determine if JDF
     * format documents should be archived or not
     */
    public boolean isArchivingJDF() {
        return _backstage_archive_jdf;
    }

    public void setArchivingJDF(boolean b) {
        _backstage_archive_jdf = b;
    }

    /**
     * This property is used to store the folderpath of the email notifications
     * directory.
     */
    public String getEmailnotificationsDir() {
        return _email_notifications_dir;
    }

    public void setEmailnotificationsDir(String _email_notifications_dir) {
        this._email_notifications_dir = _email_notifications_dir;
    }

    /**
     * This property is used to determine whether a document name that already
     * exists may be used again or not
     */
    public boolean isAllowDuplicateDocName() {
        return _allow_duplicate_document_name;
    }

    public void setAllowDuplicateDocName(boolean b) {
        _allow_duplicate_document_name = b;
    }

    /**
     * This property is used to determine whether a host should be validated or not
     */
    public boolean isValidateHostUrl() {
        return _validate_host_url;
    }

    public void setValidateHostUrl(boolean b) {
        _validate_host_url = b;
    }

    /**
     * This property is used to determine whether physical files are stored to Datastore or Database
     */
    public boolean isStoreFilesInBlob() {
        return _store_files_in_blob;
    }

    public void setStoreFilesInBlob(boolean b) {
        _store_files_in_blob = b;
    }

    /**
     * This property is used to determine whether subversion is to be
     * enabled or not
     */
    public boolean isAllowSubversion() {
        return _allow_subversion;
    }

    public void setAllowSubversion(boolean b) {
        _allow_subversion = b;
    }

    public int getLuceneMaxClauseCount() {
        return _lucene_max_clause_count;
    }

    public void setLuceneMaxClauseCount(int newValue) {
        // Zero and negative values are ignored, keeping the previous count (1024 by default).
        if (newValue > 0) {
            _lucene_max_clause_count = newValue;
        }
    }

    public int getContentCacheSize() {
        return _contentCacheSize;
    }

    public void setContentCacheSize(int value) {
        // Stored without range checks, unlike the Lucene settings above.
        _contentCacheSize = value;
    }

    public int getContentCacheUserSize() {
        return _contentCacheUserSize;
    }

    public void setContentCacheUserSize(int value) {
        _contentCacheUserSize = value;
    }

    public void setNDLServerConnection(String ndlServerConnectionURLVal) {
        _ndlConnectionURL = ndlServerConnectionURLVal;
    }

    public String getNDLServerConnection() {
        return _ndlConnectionURL;
    }

    public void setNDLFontDirUNCPath(String ndlFontsPathUNCVal) {
        _ndlFontDirUNC = ndlFontsPathUNCVal;
    }

    public String getNDLFontDirUNCPath() {
        return _ndlFontDirUNC;
    }

    public String getStrucuredContentPluginDir() {
        return _sc_plugin_dir;
    }

    public void setStructuredContentPluginDir(String _sc_plugin_dir) {
        this._sc_plugin_dir = _sc_plugin_dir;
    }

    public String getInDesignServerUrl() {
        return _indesign_server_url;
    }

    public void setInDesignServerUrl(String _indesign_server_url) {
        this._indesign_server_url = _indesign_server_url;
        if (_indesign_servers_url != null) {
            _indesign_servers_url.add(_indesign_server_url);
        }
    }

    public List<String> getInDesignServersUrl() {
        return _indesign_servers_url;
    }

    public void setInDesignServersUrl(List<String> _indesign_servers_url) {
        this._indesign_servers_url = _indesign_servers_url;
    }

    public void addS2AllowedHostSuffix(String suffix) {
        // Appends without a duplicate check, so the same suffix can appear twice.
        _s2AllowedHostSuffixes.add(suffix);
    }

    public List<String> getS2AllowedHostSuffixes() {
        // Returns the live list; additions by callers change the suffixes every reader sees.
        return _s2AllowedHostSuffixes;
    }

    public String getDocumentDir() {
        return _document_dir;
    }

    public void setDocumentDir(String dir) {
        _document_dir = dir;
    }

    public String getDocumentThumbnailsDir() {
        return _document_thumbnails_dir.isEmpty() ? _document_dir : _document_thumbnails_dir;
    }

    public void setDocumentThumbnailsDir(String dir) {
        _document_thumbnails_dir = dir;
    }

    public String getDocumentPerspectivesDir() {
        return _document_perspectives_dir.isEmpty() ? _document_dir : _document_perspectives_dir;
    }

    public void setDocumentPerspectivesDir(String dir) {
        _document_perspectives_dir = dir;
    }

    public String getTempDir() {
        return _temp_dir;
    }

    public void setTempDir(String dir) {
        _temp_dir = dir;
    }

    public String getThumbnailDir() {
        return _thumbnail_dir;
    }

    public void setThumbnailDir(String dir) {
        _thumbnail_dir = dir;
    }

    public String getViewerDataLocation() {
        return _viewer_dir;
    }

    /**
     * The sub folder of the view data of a document version; for a text that is no ID, the view
     * data folder itself.
     */
    public String getViewerDataLocation(String docVersionID) {
        return IdGenerator.constructFullPathToSubDir(_viewer_dir, docVersionID);
    }

    public void setViewerDataLocation(String dir) {
        _viewer_dir = dir;
    }

    public String getWcstatusesDir() {
        return _wcstatuses_dir;
    }

    public void setWcstatusesDir(String dir) {
        _wcstatuses_dir = dir;
    }

    public String getCleanupconfigFilename() {
        return _cleanupconfig_filename;
    }

    public void setCleanupconfigFilename(String filename) {
        _cleanupconfig_filename = filename;
    }

    public String getCadxconfigFilename() {
        return _cadxconfig_filename;
    }

    public void setCadxconfigFilename(String filename) {
        _cadxconfig_filename = filename;
    }
}
