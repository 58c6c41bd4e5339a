/*
 * Serves text and table content documents. getContent and getContentLocal find a document version,
 * load its serialized content from a per-user byte cache or the file store, parse it, and add
 * project, language and permission data. doSave applies sorted save actions to the latest version
 * under a per-document lock. It checks the result in as a new version through saveContentBytes,
 * then updates the cache, the thumbnail and the smart reference attributes. Other methods walk a
 * version's document reference attributes to list, compare, create, repoint or delete references
 * and to resolve smart reference text. A last group turns the dynamic elements read from graphic
 * or chili documents into new text and table contents with project languages, while static caches
 * for content bytes, save locks and the table element type list are shared by every bean instance.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.PasswordRecheckCallScope;
import com.dorviza.webcenter.chili.CHILIAPIException;
import com.dorviza.webcenter.chili.CHILIAPIUtil;
import com.dorviza.webcenter.chili.CHILIBean;
import com.dorviza.webcenter.doctypes.xmp.DynamicContentXMPExtractor;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicBarcodeElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicCopyElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicGraphicElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicTableElement;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.pcm.BulkContentResponse;
import com.dorviza.webcenter.pcm.ContentResponse;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.reports.TableContentPreviewReportUtility;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportLayoutSetup;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.wcr.smartname.SmartNameDictionaryServiceBean;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.ArchiveGenerator;
import com.dorviza.webcenter.src.util.ContentUtils;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentReferenceInfo;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.ContentStorage;
import com.dorviza.webcenter.textcontent.Delta;
import com.dorviza.webcenter.textcontent.DeltaAttribute;
import com.dorviza.webcenter.textcontent.DeltaSet;
import com.dorviza.webcenter.textcontent.DeltaText;
import com.dorviza.webcenter.textcontent.DeltaTextElement;
import com.dorviza.webcenter.textcontent.DocumentReferenceContents;
import com.dorviza.webcenter.textcontent.ReferencedBarcodeContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedImageContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedStructuredContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedSymbolContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTableContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTextContentDocument;
import com.dorviza.webcenter.textcontent.util.TextContentDocRefPropFilter;
import com.dorviza.webcenter.textcontent.ElementInstanceLocale;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TablePreview;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentElementApprovalMap;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataNormal;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.dorviza.webcenter.textcontent.UserContentManagerPermissions;
import com.dorviza.webcenter.textcontent.UserLanguagePermissions;
import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.dorviza.webcenter.textcontent.save.PreCheckContext;
import com.dorviza.webcenter.textcontent.save.SaveContext;
import com.dorviza.webcenter.textcontent.save.TextContentElementTextDataSaveAction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.Weigher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import com.dorviza.webcenter.src.root.content.ContentSourceHelper;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import org.apache.commons.io.IOUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import java.math.BigInteger;
import org.json.JSONObject;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.textcontent.InDesignContentGenerator;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.util.MultiKeyedDualHashBidiMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.xml.bind.JAXBException;
import javax.xml.rpc.ServiceException;

import org.apache.commons.collections.BidiMap;

/**
 * With bean-managed transactions the container starts no transaction around these calls. The
 * database helpers set up their context through _setupUtil and release it again themselves,
 * usually in a finally block.
 */
@Stateless(mappedName = "webcenter/ejb/ContentMgrTM")
@LocalBean
@Remote(ContentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentMgrTMBean implements ContentMgrTM {

    private static final Logger _logger = LogMgr.getLogger(ContentMgrTMBean.class);

    /**
     * Holds one ReentrantLock per document id for doSave, and the loader creates the lock on first
     * request. weakValues lets an entry be collected once no thread still refers to its lock.
     * Saves of the same document therefore serialize while one of them holds the lock object.
     */
    private static LoadingCache<String, Lock> contentSaveLocks = CacheBuilder.newBuilder().weakValues().build(new CacheLoader<String, Lock>() {
        @Override public Lock load(final String key) { return new ReentrantLock(); }
    });

    /**
     * Outer cache from user id to that user's byte cache, whose keys are document version ids. It
     * stays null until the first getUserContentCache call builds it from the context's size
     * settings.
     */
    private static LoadingCache<String, Cache<String, byte[]>> userLoadingCache = null;

    /**
     * Maximum weight in bytes of each per-user cache. getUserContentCache sets it before building
     * the outer cache whose loader reads it, so every inner cache created later uses the same
     * limit.
     */
    private static long singleContentCacheSize; //size of each entry in the user cache maximumWeight

    // Configuration Section for Beans lookups
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * Prefix of the document attributes that getLocaleMapping reads as locale numbers. It is
     * matched against the lower-cased attribute name, so attribute names of any case qualify.
     */
    private static final String LOCALE_ATTRIBUTE_PREFIX = "locale_";
    @EJB protected ProfileDefaultTM _profileDefaultTM = null;
    @EJB protected DocumentMgrTMBean _documentMgrTMBean = null;
    @EJB protected ProjectTMBean _projectTMBean = null;
    @EJB protected UserTMBean _userTMBean = null;
    @EJB protected GroupTMBean _groupTMBean = null;
    @EJB protected ProfileDefaultTMBean _profileTMBean = null;
    /**
     * The table element type list code uses this reference to read the TABLE_ELEMENT_TYPES list
     * and its modification timestamp.
     */
    @EJB protected ListManagerTMBean _listmgrTm = null;
    @EJB protected ListManagerTMBean _listMgrTMBean = null;
    /**
     * getContent looks PasswordSettingsTMBean up through LocalBeanFinder into a local variable of
     * the same name instead of reading this field.
     */
    @EJB protected PasswordSettingsTMBean _passSettingsTMBean = null;
    @EJB protected CategoryTMBean _categoryTMBean = null;
    @EJB protected TextContentMgrTMBean _textContentMgrTMBean = null;
    @EJB protected ContentLanguagesTMBean _contentLanguagesTMBean = null;
    @EJB protected SmartNameResolverTMBean _smartNameResolverTMBean = null;
    @EJB protected CHILIBean _chiliBean = null;

    /**
     * Last loaded rows of TABLE_ELEMENT_TYPES, each a Properties object holding trimmed
     * STRUCT_ELEMENT_TYPES, STRUCT_HUMAN_READABLE_FORM and STRUCT_ELEMENT_CATEGORY values. It is
     * volatile so a reader sees the new Vector reference as soon as reloadTableElementTypeList
     * publishes it.
     */
    private static volatile Vector<Properties> tableElementTypeListCache = null;
    /**
     * Time at which reloadTableElementTypeList last started a load. It is compared with the list's
     * modification timestamp to decide whether the rows must be read again.
     */
    private static Date _tableElementTypeListLastLoadTime = null;

	/**
     * Default constructor. 
     */
    public ContentMgrTMBean() {
    }

    /**
     *
     * @throws CreateException
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try
        {
            // Runs once per bean instance after injection. Any failure of the environment setup is
            // logged and aborts bean creation with UNKNOWN_EXCEPTION.
            _setupUtil.setupEnvironment();
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "Error EJB Setup", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Returns true if the retrieved document version is of document type Text Content Document
     * @param loginID
     * @param docVerID
     * @return true for a Text Content document
     * @throws WebCenterRemoteException
     */
    public boolean isContentDocument(String loginID, String docVerID)
    {
    	// Looks the version up in the caller's session; when no version comes back the invalid
    	// document error is thrown rather than false being returned.
    	DocVersion docVersion = _documentMgrTMBean.findDocVersionById(loginID, docVerID);
    	if (null == docVersion)
    	{
    		_logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVerID);
    		throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
    	}
    	// Only this exact doc type id string counts. getContent, getContentLocal, the reference
    	// filters and addMasterAndTranslationsLanguages test the same constant.
    	if ("00001_0000000019".equals(docVersion.getDocTypeID()))
    		return true;
    	else 
    		return false;
    }
    
    /**
     * Returns true if the retrieved document version is of document type Text Content Document
     * @param loginID
     * @param contentRequest
     * @return true for a Text Content document
     * @throws WebCenterRemoteException
     */
    public boolean isContentDocument(String loginID, ContentRequest contentRequest)
    {		
    	DocVersion docVersion = null;
		// A new-document operation reads the version from the template project named in the
		// request, while other requests find it by its id alone.
		if (contentRequest.isNewDocOperation())
		{
			// Is new doc operation...therefore use other find function
			docVersion = _documentMgrTMBean.findDocVersionByIdInDocTemplate(loginID, contentRequest.getDocVersionId(), contentRequest.getTemplateProjectId());
		}
		else
		{
			docVersion = _documentMgrTMBean.findDocVersionById(loginID, contentRequest.getDocVersionId());	
		}		
    	if (null == docVersion)
    	{
    		_logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + contentRequest.getDocVersionId());
    		throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
    	}
    	// Same doc type test as the overload above, applied to the version chosen by the request's
    	// new-document flag.
    	if ("00001_0000000019".equals(docVersion.getDocTypeID()))
    		return true;
    	else 
    		return false;
    }

    /**
     * Method to retrieve the Contents of a Text Content Document without login based checks.
     * 
     * @param userId
     * @param contentRequest
     * @return Content (TextContent Class)
     * @throws WebCenterRemoteException
     */
    public Content getContentLocal(String userId, ContentRequest contentRequest) throws WebCenterRemoteException {
        try {
            // Local variant that uses the Local finders throughout. userId only selects the byte
            // cache and is passed to the local file reader.
            DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(contentRequest.getDocVersionId());
            if (docVersion == null) {
                _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + contentRequest.getDocVersionId());
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
            }

            // An older version with loadLatest set is replaced by the document's latest version
            // and flagged as latest. Without loadLatest the requested version is returned as it is
            // and flagged not latest.
            boolean isOlderVersion = !_documentMgrTMBean.isDocVersionIDLatestLocal(contentRequest.getDocVersionId());
            if (isOlderVersion && contentRequest.isLoadLatest()) {
                docVersion = _documentMgrTMBean.loadLatestVersionLocal(docVersion.getDocumentID());
                isOlderVersion = false;
            }

            // Checked after any swap to the latest version, so the type test applies to the
            // version whose bytes are read.
            if (!"00001_0000000019".equals(docVersion.getDocTypeID())) {
                _logger.log(Level.WARNING, "DocVerId is not of Document Type Text Content");
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document is not a Text Content document.");
            }

            //get content xml from cache or filesystem
            String cacheKey = docVersion.getObjectID();
            // Lookup order is the caller's own cache, then every other user's cache through
            // getContentBytesFromCache, then the file store. The cache key is the object id of the
            // version actually read, so after a swap it is the latest version's id.
            Cache<String, byte[]> userContentCache = getUserContentCache(userId);
            byte[] contentBytes = getContentBytesFromCache(cacheKey, userId);
            // Bytes read from the file store are put only into this user's cache; a null read
            // caches nothing.
            if (contentBytes == null) {
                contentBytes = getContentBytesLocal(userId, cacheKey); //filesystem
                if (contentBytes != null) {
                    userContentCache.put(cacheKey, contentBytes);      //update cache
                }
            }
            // getContentBytesLocal answers null for any reader error, so a missing file, a
            // permission problem or a reader failure all end here as
            // TEXTCONTENT_DOCVERSION_NOT_FOUND.
            if (contentBytes == null) {
                _logger.log(Level.WARNING, "Unable to get textContent bytes for docversion id: " + contentRequest.getDocVersionId());
                throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_DOCVERSION_NOT_FOUND,
                        "Unable to get textContent bytes for docversion id: " + contentRequest.getDocVersionId());
            }

            //Get relevant project if necessary
            String targetProjectId = contentRequest.getTargetProjectId();
            // Without a target project, and not for new content, the project becomes the single
            // project or template holding the document. getCurrentProjectLocal throws when there
            // is not exactly one, so the null check after it never sees a missing project.
            if (!contentRequest.isForNewContent() && null == targetProjectId) {
                // We need the latest project Id (in case none was passed)
                Project project = getCurrentProjectLocal(docVersion);
                if (null != project) {
                    targetProjectId = project.getObjectID();
                }
            }

            //Set data on content POJO
            ContentWrapper contentWrapper = new ContentWrapper(new ByteArrayInputStream(contentBytes));
            // The content is parsed from the cached bytes on each call; the cache keeps only the
            // serialized form, never the parsed object.
            Content content = contentWrapper.getContent();
            content.setDocVersionId(docVersion.getObjectID());
            content.setIsLatestDocVersion(!isOlderVersion);
            content.setProjectId(targetProjectId);

            // Get document for content and set it's name using DocVersionId
            Document document = _documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            if (null == document) {
                _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document id - " + docVersion.getDocumentID());
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
            }
            content.setDocId(document.getObjectID());
            content.setDocName(document.getName());
            return content;
        }
        catch (WebCenterRemoteException e) {
            throw e;
        }
        catch (IOException e) {
            throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_DOCVERSION_NOT_FOUND, e);
        }
        catch (JAXBException e) {
            throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_PARSE_ERROR, e);
        }
        catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Loads the requests one by one as getContent does. A request that fails is logged and
     * answered without content, so the others still load.
     */
    public BulkContentResponse getContents(String loginId, List<ContentRequest> contentRequests) throws WebCenterRemoteException
    {
        BulkContentResponse bulkContentResponse = new BulkContentResponse();
        for (ContentRequest contentRequest : contentRequests) {
            Content content = null;
            try {
                // Each request runs the full getContent path with its own authentication and
                // project lookup. A WebCenterRemoteException is logged and that request's response
                // carries null content, so one bad request does not stop the others.
                content = getContent(loginId, contentRequest);
            } catch (WebCenterRemoteException e) {
                _logger.log(Level.WARNING, "Content of document version " + contentRequest.getDocVersionId() + " could not be loaded", e);
            }
            // Permissions are taken only from table or single text contents. A failed request, or
            // any other content type, gives null permissions next to its response.
            UserContentManagerPermissions permissions = content instanceof TableContent tableContent ? tableContent.getUserContentManagerPermissions()
                    : content instanceof SingleTextContent textContent ? textContent.getUserContentManagerPermissions() : null;
            bulkContentResponse.addResponse(new ContentResponse(contentRequest.getRequestIdentifier(), content), permissions);
        }
        return bulkContentResponse;
    }

    /**
     * Method to retrieve the Contents of a Text Content Document for user.
     * 
     * @param loginId
     * @param contentRequest
     * @return Content (TextContent Class)
     * @throws WebCenterRemoteException
     */
    public Content getContent(String loginId, ContentRequest contentRequest) 
		                                           throws WebCenterRemoteException
    {    	
        try
        {
            long callBegin = System.currentTimeMillis();

            //Get relevant project if necessary
            Project targetProject = null;
            // There are three cases. Existing content without a project id gets the single holding
            // project, and that id is written back into the request. A given project id is loaded
            // as it is. New content with no id has no project, so later steps use non-project
            // languages and the project-creation role.
            if(!contentRequest.isForNewContent() && contentRequest.getTargetProjectId() == null)
            {
                // We need the latest project Id
            	targetProject = getCurrentProject(loginId, contentRequest.getDocVersionId());
            	// This changes the caller's ContentRequest object. doSave and any later use of the
            	// same request therefore see the resolved project id.
            	contentRequest.setTargetProjectId(targetProject.getObjectID());
            }
            else if(contentRequest.getTargetProjectId() != null)
            {
            	// target project is already available in the request
            	targetProject = getProject(loginId, contentRequest.getTargetProjectId()); 
            }
            
            DocVersion docVersion = null;
            
            // As in isContentDocument, a new-document operation finds the version inside the
            // template project named by the request.
            if (contentRequest.isNewDocOperation())
            {
            	// Is new doc operation...therefore use other find function
            	docVersion = _documentMgrTMBean.findDocVersionByIdInDocTemplate(loginId, contentRequest.getDocVersionId(), contentRequest.getTemplateProjectId());
            }
            else
            {
            	docVersion = _documentMgrTMBean.findDocVersionById(loginId, contentRequest.getDocVersionId());	
            }
            
            if (docVersion == null)
            {
                _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + contentRequest.getDocVersionId());
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
            }

            //Load latest version if necessary
            boolean isOlderVersion = !_documentMgrTMBean.isDocVersionIDLatest(loginId, contentRequest.getDocVersionId());
            // The latest check uses the requested id. When loadLatest is set, the swap replaces
            // even a version found in a template project.
            if (isOlderVersion && contentRequest.isLoadLatest())
            { 
                docVersion = _documentMgrTMBean.loadLatestVersion(loginId, docVersion.getDocumentID());
                isOlderVersion = false;
            }

            // The type check runs only after the version swap, on the version that will actually
            // be returned.
            if (!"00001_0000000019".equals(docVersion.getDocTypeID()))
            {
                _logger.log(Level.WARNING, "DocVerId is not of Document Type Text Content");
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document is not a Text Content document.");
            }


            // Authenticating will happen as many times as this API is called
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginId);

            // Taken before the cache lookups, so FILESTORETIME in the log covers both cache and
            // file store time.
            long filestoreBegin = System.currentTimeMillis();
            //get content xml from cache or filesystem
            String cacheKey = docVersion.getObjectID();
            boolean foundInCache = false;
            Cache<String, byte[]> userContentCache = getUserContentCache(aco.getUserId());
            // The caller's own cache is read first without a permission check, since this class
            // puts entries there only under this user id.
            byte[] contentBytes = userContentCache.getIfPresent(cacheKey);

            // content cached for other users is only shared when the user may view the document version
            if (contentBytes == null && getDocVersionPermissions(aco, cacheKey).isView()) {
                // Bytes cached for another user are shared only after the permission check above.
                // A hit in any cache sets USERCACHE=true in the log.
                contentBytes = getContentBytesFromCache(cacheKey, aco.getUserId());
            }

            if (contentBytes != null) {
                foundInCache = true;
            } else {
                // getContentBytes returns null when the reader reports missing permission. The
                // user then gets TEXTCONTENT_DOCVERSION_NOT_FOUND rather than a permission error.
                contentBytes = getContentBytes(loginId, cacheKey); //filesystem
                if (contentBytes != null) {
                    userContentCache.put(cacheKey, contentBytes);  //update cache
                }
            }
            long filestoreEnd = System.currentTimeMillis();
            // Reached when neither a cache nor the file store produced bytes.
            if (contentBytes == null) {
                _logger.log(Level.WARNING, "Unable to get textContent bytes for docversion id: " + contentRequest.getDocVersionId());
                throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_DOCVERSION_NOT_FOUND,
                        "Unable to get textContent bytes for docversion id: " + contentRequest.getDocVersionId());
            }

            //Set data on content POJO
            ContentWrapper contentWrapper = new ContentWrapper(new ByteArrayInputStream(contentBytes));
            Content content = contentWrapper.getContent();
            content.setDocVersionId(docVersion.getObjectID());
            content.setIsLatestDocVersion(!isOlderVersion);
            // The project id comes from the request, which the first step filled in when it had to
            // look the project up.
            content.setProjectId(contentRequest.getTargetProjectId());
            if(targetProject != null)
            {
            	content.setProjectName(targetProject.getName());
            }
            // For example, version counter 3 with revision 0 gives "3"; a non-zero revision
            // appends a space and its revision letter (see getDocVersionNumber).
            content.setDocVersionNumber(getDocVersionNumber(docVersion));
            // Get document for content and set it's name using DocVersionId
            Document document = _documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
            if (null == document)
            {
                _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document id - " + docVersion.getDocumentID());
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
            }
            content.setDocId(document.getObjectID());
            content.setDocName(document.getName());

            // These roles decide the editor, approver and content manager rights below. Without a
            // project, only a project-creation request gets the _REQUESTOR role; otherwise the set
            // stays empty and no role-based right is granted.
            Set<String> roleAssignedToUser = new HashSet<String>();
            if(targetProject != null)
            {
            	roleAssignedToUser = getRolesForUser(loginId, targetProject.getObjectID());
            }
            else if(contentRequest.isFromProjectCreation()) // IS ONLY TRUE BY PROJECT CREATION
            {
            	roleAssignedToUser.add("_REQUESTOR");
            }

            // Retrieve all languages
        	if (contentRequest.needProjectLanguages())
        	{
	            // All configured languages. They are the non-project languages when there is no
	            // project, and the lookup for language codes the project does not have.
	            TextContentLanguageSet allLanguages = _contentLanguagesTMBean.getAllLanguages();
	
	            if(targetProject == null)
	            {
	            	if(content instanceof TableContent)
	            	{
	            		TableContent tableContent = ((TableContent)content);
	            		tableContent.setNonProjectLanguages(allLanguages);
	            	}
	            	else if(content instanceof SingleTextContent)
	            	{
	            		SingleTextContent textContent = ((SingleTextContent)content);
	            		textContent.setNonProjectLanguages(allLanguages);
	            	}
	            }
	            else
	            {
		            // For each element whose language, together with its master flag, is not among
		            // the project languages, the language is looked up in the full set. It is
		            // listed as an extra master or translation language, and unknown codes are
		            // dropped. Plain lists are used, so a language appears once per element that
		            // uses it.
		            TextContentLanguageSet projLanguages = _contentLanguagesTMBean.getProjectLanguages(targetProject.getObjectID());
		
		            TextContentLanguageSet nonProjectLanguages = new TextContentLanguageSet();
		
		            List<TextContentLanguage> nonProjectMasterLanguages = new ArrayList<TextContentLanguage>();
		            List<TextContentLanguage> nonProjectTranslationLanguages = new ArrayList<TextContentLanguage>();
		            // Look for extra languages in the content that are not part of the project
		            if(content instanceof TableContent)
		            {		            	
		            	TableContent tableContent = ((TableContent)content);
		            	tableContent.setProjectLanguages(projLanguages);
		            	for (TextContent textContent : tableContent)
		            	{
		                    for (TextContentElement textContentElement : textContent.getElements())
		                    {
		                    	String langCode = textContentElement.getLanguage();
		                    	// The master flag is part of the lookup, so a project's
		                    	// translation language used as a master element still counts as
		                    	// non-project.
		                    	if (projLanguages.getLanguageByCode(langCode, textContentElement.isMaster()) == null)
		                    	{
		                    		TextContentLanguage language = allLanguages.getLanguageByCode(langCode, textContentElement.isMaster());
		                            if (language != null)
		                                if (textContentElement.isMaster())
		                                	nonProjectMasterLanguages.add(language);
		                                else
		                                	nonProjectTranslationLanguages.add(language);
		                        }
		                    }
		                }
		
		                // Only non-empty lists are set, so nonProjectLanguages otherwise keeps the
		                // lists a new TextContentLanguageSet starts with.
		                if (!nonProjectMasterLanguages.isEmpty())
		                	nonProjectLanguages.setMasterLanguages(nonProjectMasterLanguages);
		                if (!nonProjectTranslationLanguages.isEmpty())
		                	nonProjectLanguages.setTranslationLanguages(nonProjectTranslationLanguages);

		            	tableContent.setNonProjectLanguages(nonProjectLanguages);
		            }
		            else if(content instanceof SingleTextContent)
		            {
		            	SingleTextContent textContent = ((SingleTextContent)content);
		            	textContent.setProjectLanguages(projLanguages);
	                    for (TextContentElement textContentElement : textContent.getElements())
	                    {
	                    	String langCode = textContentElement.getLanguage();
	                    	if (projLanguages.getLanguageByCode(langCode, textContentElement.isMaster()) == null)
	                    	{
	                    		TextContentLanguage language = allLanguages.getLanguageByCode(langCode, textContentElement.isMaster());
	                            if (language != null)
	                                if (textContentElement.isMaster())
	                                	nonProjectMasterLanguages.add(language);
	                                else
	                                	nonProjectTranslationLanguages.add(language);
	                        }
	                    }

	                if (!nonProjectMasterLanguages.isEmpty())
	                	nonProjectLanguages.setMasterLanguages(nonProjectMasterLanguages);
	                if (!nonProjectTranslationLanguages.isEmpty())
	                	nonProjectLanguages.setTranslationLanguages(nonProjectTranslationLanguages);

	                textContent.setNonProjectLanguages(nonProjectLanguages);
		            }
	            }
        	}

    		// The profile supplies the prefixes from which the language editor and approver role
    		// names are derived.
    		ProfileDefault profile = _profileDefaultTM.load(loginId); 

            // Looked up into a local variable that shadows the injected field of the same name.
            PasswordSettingsTMBean _passSettingsTMBean = LocalBeanFinder.find(PasswordSettingsTMBean.class);
            PasswordSettings settings = _passSettingsTMBean.load(loginId);

            // Whether approving asks for the password again follows the user's access control
            // object and the password settings. The flag is set on the table and on each text
            // content.
            boolean isApprovalPasswordRequired = aco.askPasswordOnApproval(settings);

            UserContentManagerPermissions userContentManagerPermissions = null;
            Map<String, UserLanguagePermissions> userLanguagePermissions = null;
            // Without needUserPermissions both stay null and are still set on the content, and the
            // review-needed flags below are not computed.
            if (contentRequest.needUserPermissions()) {
                userContentManagerPermissions = calcUserContentManagerPermissions(loginId, content, contentRequest, targetProject, roleAssignedToUser);
                userLanguagePermissions = calcUserLanguagePermissions(loginId, content, contentRequest, roleAssignedToUser, profile);
            }

            // Set Permission on TextContent
            List<TextContent> textContentsToHandle = new ArrayList<TextContent>();
            // TableContent is tested before SingleTextContent. Both permission setters receive the
            // same content manager object.
            if(content instanceof TableContent)
            {
            	TableContent tableContent = ((TableContent)content);
            	tableContent.setUserContentManagerPermissions(userContentManagerPermissions);
            	tableContent.setUserWCRPermissions(userContentManagerPermissions);
            	tableContent.setUserLanguagePermissions(userLanguagePermissions);
            	tableContent.setIsApprovalPasswordRequired(isApprovalPasswordRequired);
                textContentsToHandle.addAll(tableContent.getTextContents());
            }
            else if(content instanceof SingleTextContent)
            {
            	SingleTextContent textContent = ((SingleTextContent)content);
            	textContent.setUserContentManagerPermissions(userContentManagerPermissions);
            	textContent.setUserWCRPermissions(userContentManagerPermissions);
            	textContent.setUserLanguagePermissions(userLanguagePermissions);
                textContentsToHandle.add(textContent);
            }

            for (TextContent textContent : textContentsToHandle) {
                textContent.setProjectId(content.getProjectId());
                // For new content, comments are always removed. Each element returns to DRAFT
                // unless shouldRetainStatus is set.
                if (contentRequest.isForNewContent()) {
                    // Clear all comments and state, as this is a new document
                    for (TextContentElement element : textContent) {
                        element.getComments().clear();
                        if (!contentRequest.shouldRetainStatus())
                            element.setState(ContentState.DRAFT);
                    }
                }

                //Check user permissions to see if his action is still required
                if (contentRequest.needUserPermissions())
                    calcWhetherReviewalIsStillNeeded(loginId, textContent, contentRequest, targetProject, roleAssignedToUser, profile);

                // Set Approval on TextContent
                textContent.setIsApprovalPasswordRequired(isApprovalPasswordRequired);
            }


            // Need to check all textData for referenced content and possibly include the content in
            //  the reply to this service.
            boolean isSmartReferenceListIncluded = false;
            // Smart references are resolved at most once per call. shouldCheckResolvedText
            // triggers resolution only when the include flag has not already done it.
            if (contentRequest.shouldIncludeReferencedContent()) {
                includeSmartReferencedContent(loginId, content);
                isSmartReferenceListIncluded = true;

                _logger.log(Level.INFO, "Fetching smart text references for DOCVERSIONID=" + contentRequest.getDocVersionId());
            }
            if (contentRequest.shouldCheckResolvedText() && !isSmartReferenceListIncluded) {
                includeSmartReferencedContent(loginId, content);
            }

            long callEnd = System.currentTimeMillis();

            // One log line per call for performance tracing. USERCACHESTATS reports the statistics
            // of this user's own cache only, not of the outer cache.
            _logger.log(Level.INFO, "CONTENT_PERFORMANCE:PERMISSION=YES "
                    + "TIMESSTAMP=" + callEnd + " "
                    + "TOTALTIME=" + (callEnd - callBegin) + " "
                    + "FILESTORETIME=" + (filestoreEnd - filestoreBegin) + " "
                    + "DOCVERSIONID=" + contentRequest.getDocVersionId() + " "
                    + "USERID=" + aco.getUserId() + " "
                    + "TEXTTYPE=" + content.getType() + " "
                    + "ELEMENTTYPE=" + content.getElementType() + " "
                    + "CONTENTBYTES=" + contentBytes.length + " "
                    + "USERCACHE=" + foundInCache + " "
                    + "USERCACHESTATS=" + userContentCache.stats()
            );

            return content;
        }
        catch (JAXBException e)
        {
            throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_PARSE_ERROR, e);
        }
        catch (SQLException e)
        {
            throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_DOCVERSION_NOT_FOUND, e);
        }
        catch (IOException e)
        {
            // The IOException is replaced by a fixed message; its cause is not attached.
            throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_DOCVERSION_NOT_FOUND, "Cannot read from content cache or file store.");
        }
        catch (ExecutionException e)
        {
            throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_DOCVERSION_NOT_FOUND, "Cannot access content cache or file store.");
        }
        catch (WebCenterRemoteException e)
        {
            // Rethrown before the last handler so its tag survives. The final handler logs
            // anything else and wraps it as UNKNOWN_EXCEPTION with its message.
            throw e;
        }
        catch (Exception e)
        {
            _logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }
    }

    /**
     * Tries the named user's cache, then every other cached user in the iteration order of the
     * outer map view, and the first hit wins. It returns null on a miss everywhere and throws only
     * what getUserContentCache throws.
     */
    private byte[] getContentBytesFromCache(String cacheKey, String userID)
            throws WebCenterRemoteException, IOException, ExecutionException, SQLException {

        // first try to get the content from the cache of the current user
        Cache<String, byte[]> userContentCache = getUserContentCache(userID);
        byte[] contentBytes = userContentCache.getIfPresent(cacheKey);

        // if nothing in the content cache of the current user, look in other user caches
        if (contentBytes == null) {
            // userLoadingCache is never null here, because getUserContentCache above built it if
            // needed.
            for (Cache<String, byte[]> cache : userLoadingCache.asMap().values()) {
                contentBytes = cache.asMap().get(cacheKey);
                if (contentBytes != null) {
                    break;
                }
            }
        }

        return contentBytes;
    }

    private Cache<String, byte[]> getUserContentCache(String userID) throws ExecutionException, SQLException {

        // The outer cache is built lazily on first use. singleContentCacheSize must be set before
        // the build, since every inner cache that the loader creates later reads it.
        if (userLoadingCache == null) {
            //Get User Cache and Document Cache Sizes from the WebCenter context
            _setupUtil.setupWebCenterContext();
            int maxUserCacheSize = _setupUtil.getWebCenterContext().getContentCacheUserSize();
            int maxContentCacheSizeInMb = _setupUtil.getWebCenterContext().getContentCacheSize();
            // Example: a content cache size of 500 and a user cache size of 50 give 500,000,000
            // bytes in total and 10,000,000 bytes per user. The user cache size is the divisor, so
            // it must not be 0.
            long maxContentCacheSizeInBytes = maxContentCacheSizeInMb * 1000000L; // Total bytes for content cache = size in Mb * 1 million
            singleContentCacheSize = maxContentCacheSizeInBytes / maxUserCacheSize; //initialize both for future use

            // The outer cache holds at most maxUserCacheSize users and drops a user's whole byte
            // cache 15 minutes after that user's last access.
            userLoadingCache = CacheBuilder.newBuilder().maximumSize(maxUserCacheSize)
                    .expireAfterAccess(15L, TimeUnit.MINUTES).recordStats()
                    .build(new CacheLoader<String, Cache<String, byte[]>>() {
                        @Override
                        public Cache<String, byte[]> load(String userID) throws WebCenterRemoteException, IOException {
                            // Each user's cache is bounded by total bytes, with an entry weighing
                            // its array length, so older entries are evicted once the sum passes
                            // singleContentCacheSize. Entries also expire 15 minutes after last
                            // access, and recordStats feeds the USERCACHESTATS value logged by
                            // getContent.
                            return CacheBuilder.newBuilder().maximumWeight(singleContentCacheSize).weigher(new Weigher<String, byte[]>() {
                                public int weigh(String key, byte[] value) {
                                    return value.length;
                                } //weight is the entry size in bytes
                            }).expireAfterAccess(15L, TimeUnit.MINUTES).recordStats().build();
                        }
                    });

        }
        // The first get for a user creates that user's empty cache; a loader failure surfaces as
        // ExecutionException.
        return userLoadingCache.get(userID);
    }

    /**
     * Example: version counter 4 with revision 0 gives "4"; with revision 2 it gives "4", a space
     * and DocVersion.getRevisionLetter(2). A null version gives an empty string.
     */
    private String getDocVersionNumber(DocVersion docVersion)
    {
    	StringBuilder docVersionNumber = new StringBuilder();
    	if (null != docVersion)
        {
            String version = docVersion.getVersionCounter()+"";
            int lastRev = docVersion.getRevision();
            String revision =  docVersion.getRevision() != 0 ? DocVersion.getRevisionLetter(lastRev) : "";
            if(revision.isEmpty())
            	docVersionNumber.append(version);
            else
            	docVersionNumber.append(version + " "+ revision);
        }
    	return docVersionNumber.toString();
    }
    
    /**
     * Gets all non-empty document references from the attribute category of the document version,
     * keyed by attribute name and sorted by their order.
     * @param loginID
     * @param docVerID
     * @return All document references per attribute name.
     */
	public Map<String, List<DocumentReferenceAttributeView>> getAllDocRefByRefAttr(String loginID, String docVerID) throws WebCenterRemoteException 	{
		// The version is read with the Local finder. Only the login id check and the id format
		// check guard this call.
		UserIdUtils.userIdCheck(loginID);
		if (!IdGenerator.isIDFormat(docVerID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid document version id to get reference text contents.");

		DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVerID);
		if (null == docVersion) {
			_logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVerID);
			throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
		}

		// Reads the attribute category of this exact version, not of the document's latest
		// version.
		Vector<DocVerAttrValue> docVerAttrValues = _documentMgrTMBean.loadAttributeByCategoryLocal(docVersion.getDocumentID(), docVerID);
		Map<String, List<DocumentReferenceAttributeView>> allDocRefs = new TreeMap<>();
		for (DocVerAttrValue docVerAttrValue : docVerAttrValues) {

			// Empty values and non-reference attributes are skipped. A reference attribute whose
			// list is null or empty is skipped too, so no key maps to an empty list.
			if (docVerAttrValue.isEmptyValue(true) || 
					!docVerAttrValue.getAttribute().isDocReferenceType())
				continue;

			List<DocumentReferenceAttributeView>  referenceDocuments = docVerAttrValue.getDocReferences();
			if (VectorUtils.isEmptyOrNull(referenceDocuments))
				continue;

			// Order document reference list...
			Collections.sort(referenceDocuments,new Comparator<DocumentReferenceAttributeView>(){
				public int compare(DocumentReferenceAttributeView a, DocumentReferenceAttributeView b) {
					if (a.getOrder() > b.getOrder()) return 1;
					else if (a.getOrder() < b.getOrder())	return -1;
					return 0;
				}
			});
			// The TreeMap keys the result by attribute name in natural string order; a later
			// attribute with the same name would replace an earlier one.
			allDocRefs.put(docVerAttrValue.getAttribute().getName(), referenceDocuments);
		}

		return allDocRefs;
	}

	/**
	 * This method will get document references from attribute category
	 * where docTypeID is "TextContent"
	 * The key of the map will be the document reference name, 
	 * and the value will be a list with the nested object 
	 * @param loginID
	 * @param docVerID
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public Map<String, List<DocumentReferenceAttributeView>> getContentDocRefByRefAttr(String loginID, String docVerID) throws WebCenterRemoteException {
		// Delegates with withOtherContent false, so only references to the content doc type are
		// kept.
		return getContentDocRefByRefAttr(loginID, docVerID, false);
	}

	/**
	 * As {@link #getContentDocRefByRefAttr(String, String)}; with withOtherContent the references to
	 * documents of the other types (the images and symbols a content sheet shows) are kept too.
	 */
	public Map<String, List<DocumentReferenceAttributeView>> getContentDocRefByRefAttr(String loginID, String docVerID, boolean withOtherContent) throws WebCenterRemoteException {
		// Get all document references from category
		Map<String, List<DocumentReferenceAttributeView>> allDocRefs = getAllDocRefByRefAttr(loginID, docVerID);
		// Collects the distinct referenced version ids across all attributes. They are loaded in
		// one call to learn each version's doc type.
		Set<String> refDocIDs = new HashSet<>();
		for (List<DocumentReferenceAttributeView>value : allDocRefs.values()) {
			for (DocumentReferenceAttributeView docRefAttrView : value) {
				refDocIDs.add(docRefAttrView.getDocVersionID());
			}
		}

		Map<String, List<DocumentReferenceAttributeView>> contentDocRefs = new LinkedHashMap<>();
		if (refDocIDs.isEmpty()) 
			return contentDocRefs;

		// A referenced version missing from the returned views has no doc type in the map below.
		// It is then kept only when withOtherContent is set.
		Vector<DocVersionView> docVersionViews = _documentMgrTMBean.loadDocVersionViewListByIds(loginID, new Vector<String>(refDocIDs), false, true, true);
		Map<String, String> refDocVersions = new HashMap<>(); 
		for (DocVersionView docVersionView : docVersionViews) {
			refDocVersions.put(docVersionView.getDocVersion().getObjectID(), docVersionView.getDocVersion().getDocTypeID());
		}

		// Iterates the TreeMap, so the LinkedHashMap result keeps alphabetical attribute order.
		// Attributes left with no kept reference are omitted.
		for (Map.Entry<String, List<DocumentReferenceAttributeView>> docRefsEntry : allDocRefs.entrySet()) {
			List<DocumentReferenceAttributeView> allDocRefList = docRefsEntry.getValue();
			List<DocumentReferenceAttributeView> contentDocRefList= new ArrayList<>();
			
			for (DocumentReferenceAttributeView docRefAttrView : allDocRefList) {
				String docTypeId = refDocVersions.get(docRefAttrView.getDocVersionID());
				// With withOtherContent every reference passes regardless of its type; otherwise
				// only the content doc type does.
				if (withOtherContent || "00001_0000000019".equals(docTypeId)) {
					contentDocRefList.add(docRefAttrView);
				}
			}
			
			if(contentDocRefList.size()>0) {
				contentDocRefs.put(docRefsEntry.getKey(), contentDocRefList);
			}
		}
		return contentDocRefs;
	}

	/**
	 * Map key is the reference name
	 * Map value is the List of Content (Text Content)
	 * @param loginID
	 * @param docVerID
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public Map<String, List<Content>> getRefContentsByRefAttr(String loginID, String docVerID) throws WebCenterRemoteException {
		// Each reference below is loaded through getContent with a default request. The caller's
		// session checks therefore apply per referenced version, and one failure aborts the whole
		// map.
		Map<String, List<DocumentReferenceAttributeView>> contentDocRefs = getContentDocRefByRefAttr(loginID, docVerID);

		Map<String, List<Content>> refTextContents = new TreeMap<>();
		for (Map.Entry<String, List<DocumentReferenceAttributeView>> docRefsEntry : contentDocRefs.entrySet()) {
			List<DocumentReferenceAttributeView> refContentList = docRefsEntry.getValue();
			List<Content> textDocRefList= new ArrayList<>();
			for (DocumentReferenceAttributeView docRefAttrView : refContentList) {
				// The default request uses neither loadLatest nor a target project, so each
				// referenced version is read as it is and its project is looked up.
				textDocRefList.add(getContent(loginID, new ContentRequest(docRefAttrView.getDocVersionID())));
			}
			refTextContents.put(docRefsEntry.getKey(), textDocRefList);
		}
		return refTextContents;
	}

	/**
	 * Returns all referenced text contents, or null when the document references none.
	 * @param loginID
	 * @param docVerID
	 * @return List of Content
	 * @throws WebCenterRemoteException
	 */
	public List<Content> getRefContents(String loginID, String docVerID) throws WebCenterRemoteException {
		Map<String, List<Content>> contentsByRefAttr = getRefContentsByRefAttr(loginID, docVerID);
		// Callers must handle the null answer as well as an empty list inside a non-empty map.
		if (contentsByRefAttr.isEmpty()) {
			_logger.log(Level.WARNING, "Document is not referencing any other document.");
			return null;
		}

		// Attributes in key order, and within each attribute the references in their sorted order,
		// form the flat list.
		List<Content> textContentList = new ArrayList<Content>();
		for (List<Content> contents : contentsByRefAttr.values())
			textContentList.addAll(contents);

		return textContentList;
	}

	/**
     * @param loginID
     * @param docVerID
     * @return A list with the docVersionIDs of the referenced text contents.
     * @throws WebCenterRemoteException
     */
	public List<String> getRefContentDocVerIds(String loginID, String docVerID) {
		// The same version id appears more than once when several attributes reference it.
		List<String> refTextDocVerIds = new ArrayList<String>();
		Map<String, List<DocumentReferenceAttributeView>> contentDocRefAttrs = getContentDocRefByRefAttr(loginID, docVerID);
		for (Map.Entry<String, List<DocumentReferenceAttributeView>> docRefsAttr : contentDocRefAttrs.entrySet()) {
			List<DocumentReferenceAttributeView> contentDocRefList = docRefsAttr.getValue();
			for (DocumentReferenceAttributeView docRefAttrView : contentDocRefList) {
				refTextDocVerIds.add(docRefAttrView.getDocVersionID());
			}
		}
		return refTextDocVerIds;
	}


	/**
	 * The content a document version references (see getReferencedContentLocal), for a user
	 * allowed to view the version.
	 */
	public Map<String, DocumentReferenceContents> getReferencedContent(String loginID, String docVersionId, boolean loadDocAttributes) {
		UserIdUtils.userIdCheck(loginID);
		try {
			// VIEW on the version is checked for this login before the local walk.
			_setupUtil.validateDocVersionCombined(loginID, docVersionId, Permission.VIEW);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		// Passes a null name filter, so with loadDocAttributes every attribute of each referenced
		// document is loaded.
		return getReferencedContentLocal(docVersionId, null, loadDocAttributes);
	}

	/**
	 * The documents a document version references, per name of its document reference attributes,
	 * in the order of the references; attributes without references are left out. Each document is a text or table content with
	 * its content, a barcode, a symbol (a graphic with SYMBOL_NAME), an image (any other graphic),
	 * a structured content or another document, with the properties and instance sequence of its
	 * reference and, with loadDocAttributes, the values of its own attributes by name (only those
	 * named in refAttributeNames, the attributes a report shows; all when it is null).
	 */
	public Map<String, DocumentReferenceContents> getReferencedContentLocal(String docVersionId, List<String> refAttributeNames, boolean loadDocAttributes) {
		DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
		if (docVersion == null) {
			_logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVersionId);
			throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
		}
		Map<String, DocumentReferenceContents> referencedContent = new LinkedHashMap<>();
		// Iterates the attribute category in its loaded order. Deleted references are skipped, but
		// an attribute whose references are all deleted still gets an entry with no documents.
		for (DocVerAttrValue attrValue : _documentMgrTMBean.loadAttributeByCategoryLocal(docVersion.getDocumentID(), docVersionId)) {
			Attribute attribute = attrValue.getAttribute();
			if (!attribute.isDocReferenceType() || attrValue.isEmptyValue(true)) {
				continue;
			}
			DocumentReferenceContents contents = new DocumentReferenceContents();
			contents.setAttribute(attribute);
			for (DocumentReferenceAttributeView docRef : attrValue.getDocReferencesSortedByOrder()) {
				// Each kept reference costs its own version lookup, attribute load and, for
				// content documents, a content read.
				if (!docRef.isDeleted()) {
					contents.addReferencedDocument(createReferencedContentDocument(docRef, loadDocAttributes, refAttributeNames));
				}
			}
			referencedContent.put(attribute.getName(), contents);
		}
		return referencedContent;
	}

	private ReferencedContentDocument createReferencedContentDocument(DocumentReferenceAttributeView docRef, boolean loadDocAttributes, List<String> refAttributeNames) {
		// A missing referenced version aborts the whole getReferencedContentLocal call instead of
		// skipping that reference.
		DocVersion refVersion = _documentMgrTMBean.findDocVersionByIdLocal(docRef.getDocVersionID());
		if (refVersion == null) {
			throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, "Referenced document version not found: " + docRef.getDocVersionID());
		}
		Vector<DocVerAttrValue> refAttributes = _documentMgrTMBean.loadAttributeValuesLocal(refVersion.getDocumentID(), refVersion.getObjectID());
		Map<String, String> attributeValues = new HashMap<>();
		for (DocVerAttrValue refAttribute : refAttributes) {
			// Keys are upper-cased attribute names. BARCODE_TYPE and SYMBOL_NAME are looked up in
			// this map; a later attribute with the same upper-cased name replaces an earlier
			// value.
			attributeValues.put(refAttribute.getAttribute().getName().toUpperCase(), refAttribute.getValueAsString());
		}

		ReferencedContentDocument refDoc;
		// The order of the checks decides the type. A barcode, found by file extension or by the
		// BARCODE_TYPE attribute, wins even over the content doc type. Then come text or table
		// content, structured content, graphics (symbol when SYMBOL_NAME is present, else image),
		// and anything else as a plain reference.
		if (TextContentConstants.BARCODE_DOC.equals(getContentTypeLocal(refVersion)) || attributeValues.containsKey(TextContentConstants.BARCODE_TYPE)) {
			refDoc = new ReferencedBarcodeContentDocument();
		} else if ("00001_0000000019".equals(refVersion.getDocTypeID())) {
			// Read through the local path with a fixed user id and a backend-only request, so the
			// bytes go into that id's cache.
			Content content = getContentLocal("00001_0000000001", ContentRequest.onlyForBackend(refVersion.getObjectID()));
			if (content instanceof TableContent) {
				ReferencedTableContentDocument tableDoc = new ReferencedTableContentDocument();
				tableDoc.setTableContent((TableContent) content);
				refDoc = tableDoc;
			} else {
				ReferencedTextContentDocument textDoc = new ReferencedTextContentDocument();
				textDoc.setContentStorage(ContentStorage.from(content));
				refDoc = textDoc;
			}
		} else if (refVersion.isStructuredContentDocument()) {
			ReferencedStructuredContentDocument scDoc = new ReferencedStructuredContentDocument();
			scDoc.setDocVersion(refVersion);
			refDoc = scDoc;
		} else if (refVersion.isGraphicDocument()) {
			refDoc = attributeValues.containsKey(TextContentConstants.SYMBOL_NAME) ? new ReferencedSymbolContentDocument() : new ReferencedImageContentDocument();
		} else {
			refDoc = new ReferencedContentDocument();
		}

		refDoc.setDocRefId(docRef.getObjectID());
		refDoc.setDocumentName(docRef.getDocumentName());
		refDoc.setDocVersionId(refVersion.getObjectID());
		refDoc.setVersionNumber(refVersion.getVersionCounter());
		refDoc.setRevisionNumber(refVersion.getRevision());
		if (docRef.getDocRefProperties() != null) {
			for (DocumentRefAttrProperty property : docRef.getDocRefProperties()) {
				refDoc.getReferenceProperties().put(property.getAttribute().getName(), property);
			}
		}
		// The instance id is read with isBarcode false. Only an INSTANCE_SEQUENCE made of digits
		// gives an id; otherwise it stays null.
		BigInteger instanceSequence = getContentReferenceProperties(docRef, false).getInstanceSequence();
		refDoc.setInstanceId(instanceSequence == null ? null : instanceSequence.toString());
		if (loadDocAttributes) {
			for (DocVerAttrValue refAttribute : refAttributes) {
				// refAttributeNames is matched exactly and case-sensitively against attribute
				// names, unlike the upper-cased keys of the map above.
				if (refAttributeNames == null || refAttributeNames.contains(refAttribute.getAttribute().getName()))
					refDoc.getRequiredAttributes().put(refAttribute.getAttribute().getName(), refAttribute.getValueAsString());
			}
		}
		return refDoc;
	}

	/**
	 * A document reference as a reference attribute: the referenced version and document, the
	 * instance sequence (reference property INSTANCE_SEQUENCE, when a number) and the languages of
	 * the locales the referenced graphic, or with isBarcode the barcode, is placed in (reference
	 * property GRAPHIC_LANGUAGE or BARCODE_LANGUAGE).
	 */
	public DynElemRefAttribute getContentReferenceProperties(DocumentReferenceAttributeView docRef, boolean isBarcode) {
		DynElemRefAttribute refAttribute = new DynElemRefAttribute();
		refAttribute.setDocVersionID(docRef.getDocVersionID());
		refAttribute.setDocID(docRef.getDocumentId());
		// Starts with an empty language list, so callers get an empty list rather than null when
		// no language property exists.
		refAttribute.setLocaleLanguages(new ArrayList<TextContentLanguage>());
		if (docRef.getDocRefProperties() != null) {
			for (DocumentRefAttrProperty property : docRef.getDocRefProperties()) {
				String name = property.getAttribute().getName();
				String value = property.getValueAsString();
				// Example: INSTANCE_SEQUENCE "12" gives 12, while "A1", an empty value or null is
				// ignored and leaves the sequence unset. Names are compared ignoring case, and a
				// later matching property overrides an earlier one.
				if (TextContentConstants.INSTANCE_SEQUENCE.equalsIgnoreCase(name) && value != null && value.matches("\\d+")) {
					refAttribute.setInstanceSequence(new BigInteger(value));
				} else if (getLanguageAttributeName(isBarcode).equalsIgnoreCase(name)) {
					refAttribute.setLocaleLanguages(toLanguages(property));
				}
			}
		}
		return refAttribute;
	}

	/**
	 * The content documents the document references of a document version point at, those the
	 * filter takes, each with its reference as a reference attribute (see
	 * getContentReferenceProperties) named by its reference attribute. Throws CONTENT_NOT_FOUND when
	 * there is none.
	 */
	public List<Pair<String, DynElemRefAttribute>> getContentDocumentsForDocReference(String docVerId, TextContentDocRefPropFilter filter) {
		DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVerId);
		if (docVersion == null) {
			_logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVerId);
			throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
		}
		List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairList = new ArrayList<>();
		for (DocVerAttrValue attrValue : _documentMgrTMBean.loadAttributeByCategoryLocal(docVersion.getDocumentID(), docVerId)) {
			String attributeName = attrValue.getAttribute().getName();
			// No deleted check is made here. The filter sees every reference that
			// getDocReferencesSortedByOrder returns and decides alone which ones to take.
			if (!attrValue.getAttribute().isDocReferenceType()) {
				continue;
			}
			for (DocumentReferenceAttributeView docRef : attrValue.getDocReferencesSortedByOrder()) {
				if (filter.accept(attributeName, docRef)) {
					String docName = docRef.getDocumentName();
					// A reference counts as a barcode when its document name ends with the barcode
					// extension in any case. That selects BARCODE_LANGUAGE instead of
					// GRAPHIC_LANGUAGE for the locale languages.
					boolean isBarcode = docName != null && docName.toLowerCase().endsWith(TextContentConstants.BARCODE_FILE_EXT);
					DynElemRefAttribute refAttribute = getContentReferenceProperties(docRef, isBarcode);
					refAttribute.setAttributeName(attributeName);
					docVersionIdsRefPairList.add(new Pair<String, DynElemRefAttribute>(docRef.getDocVersionID(), refAttribute));
				}
			}
		}
		// An empty result is an error rather than an empty list, so callers need not test for it.
		if (docVersionIdsRefPairList.isEmpty()) {
			throw new WebCenterRemoteException(ContentErrorTags.CONTENT_NOT_FOUND, "No content is referenced by document version " + docVerId);
		}
		return docVersionIdsRefPairList;
	}

	/**
	 * The languages of the locales a referenced graphic, or with isBarcode a barcode, is placed in:
	 * those of its reference, else those its document's GRAPHIC_LANGUAGE (BARCODE_LANGUAGE)
	 * attribute names; empty when neither names any.
	 */
	public List<TextContentLanguage> getLocaleLanguages(DynElemRefAttribute refAttribute, DocVersion docVersion, boolean isBarcode) {
		// Languages on the reference take precedence. The document's own attributes are read only
		// when the reference named none, and the first attribute with the language name wins.
		if (refAttribute.getLocaleLanguages() != null && !refAttribute.getLocaleLanguages().isEmpty()) {
			return refAttribute.getLocaleLanguages();
		}
		for (DocVerAttrValue attrValue : _documentMgrTMBean.loadAttributeValuesLocal(docVersion.getDocumentID(), docVersion.getObjectID())) {
			if (getLanguageAttributeName(isBarcode).equalsIgnoreCase(attrValue.getAttribute().getName())) {
				return toLanguages(attrValue);
			}
		}
		return new ArrayList<TextContentLanguage>();
	}

	/**
	 * The locale ids languageMap maps to the given languages, in their order.
	 */
	public List<String> getLocaleLanguageIdList(MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap, List<TextContentLanguage> languages) {
		// A language may map to several locale ids, and all of them are added. A language with no
		// keys adds nothing, so the result can be shorter or longer than the input.
		List<String> localeIds = new ArrayList<String>();
		for (TextContentLanguage language : languages) {
			List<String> keys = languageMap.getKeys(language);
			if (keys != null) {
				localeIds.addAll(keys);
			}
		}
		return localeIds;
	}

	private static String getLanguageAttributeName(boolean isBarcode) {
		return isBarcode ? TextContentConstants.BARCODE_LANGUAGE : TextContentConstants.GRAPHIC_LANGUAGE;
	}

	/** The languages (codes or descriptions, " | " separated) an attribute value names. */
	private List<TextContentLanguage> toLanguages(BaseAttrValue value) {
		List<TextContentLanguage> languages = new ArrayList<TextContentLanguage>();
		// An empty value returns an empty list without loading the language set.
		if (value.isEmptyValue(false)) {
			return languages;
		}
		TextContentLanguageSet allLanguages = _contentLanguagesTMBean.getAllLanguages();
		// Example: a value "en | French" is read with " | " as separator and split on a bar with
		// whitespace on both sides into "en" and "French". Each part is trimmed and found by code
		// or description; unknown ones are dropped and repeats kept once, in first-seen order.
		for (String identifier : value.getValueAsString(false, " | ").split("\\s\\|\\s")) {
			TextContentLanguage language = allLanguages.findLanguage(identifier.trim());
			if (language != null && !languages.contains(language)) {
				languages.add(language);
			}
		}
		return languages;
	}

	/**
	 * Compares the content a source document version references with the content a target version
	 * references (see getReferencedContent), per document reference attribute. A text, table,
	 * image, symbol or barcode document (matched by its document and instance sequence) that only
	 * the source references is ADDED, one only the target references REMOVED, one both reference
	 * CHANGED when its version, one of its texts or attributes or, with showReferenceScope, one of
	 * the reference's properties differs, else UNCHANGED. Returns the deltas, the source's and the
	 * target's referenced content.
	 */
	public Triplet<DeltaSet, Map<String, DocumentReferenceContents>, Map<String, DocumentReferenceContents>> compareReferencedContent(
			String userIdentity, String srcDocVersionId, String targetDocVersionId, boolean showReferenceScope) {
		// Both sides go through getReferencedContent, so the user needs VIEW on both versions.
		// Every referenced document's attributes are loaded for the attribute comparison.
		Map<String, DocumentReferenceContents> srcContents = getReferencedContent(userIdentity, srcDocVersionId, true);
		Map<String, DocumentReferenceContents> targetContents = getReferencedContent(userIdentity, targetDocVersionId, true);
		DeltaSet deltaSet = new DeltaSet();
		// Attribute names are taken from the source first, then the names only the target has, in
		// their map orders.
		Set<String> docRefNames = new LinkedHashSet<String>(srcContents.keySet());
		docRefNames.addAll(targetContents.keySet());
		for (String docRefName : docRefNames) {
			// Documents are paired by document id and instance id. A reference moved to a newer
			// version of the same document is therefore CHANGED, not REMOVED plus ADDED.
			Map<String, ReferencedContentDocument> srcDocs = getDocsByDocumentAndInstance(srcContents.get(docRefName));
			Map<String, ReferencedContentDocument> targetDocs = getDocsByDocumentAndInstance(targetContents.get(docRefName));
			List<Delta> deltas = new ArrayList<Delta>();
			for (Map.Entry<String, ReferencedContentDocument> srcDoc : srcDocs.entrySet()) {
				// remove takes the matched target document out of its map, so what remains
				// afterwards is referenced only by the target.
				deltas.add(compareReferencedDocument(srcDoc.getValue(), targetDocs.remove(srcDoc.getKey()), showReferenceScope));
			}
			// These target-only documents get a REMOVED delta, since the source side is passed as
			// null.
			for (ReferencedContentDocument targetDoc : targetDocs.values()) {
				deltas.add(compareReferencedDocument(null, targetDoc, showReferenceScope));
			}
			deltaSet.getDocRefDeltas().put(docRefName, deltas);
		}
		return new Triplet<DeltaSet, Map<String, DocumentReferenceContents>, Map<String, DocumentReferenceContents>>(deltaSet, srcContents, targetContents);
	}

	private Map<String, ReferencedContentDocument> getDocsByDocumentAndInstance(DocumentReferenceContents contents) {
		Map<String, ReferencedContentDocument> docs = new LinkedHashMap<String, ReferencedContentDocument>();
		if (contents != null) {
			for (ReferencedContentDocument doc : contents) {
				// Only documents with a delta data type are kept, so structured content and plain
				// references take no part in the comparison.
				if (getDeltaDataType(doc) != null) {
					String documentId = _documentMgrTMBean.findDocVersionByIdLocal(doc.getDocVersionId()).getDocumentID();
					// Example: document D7 with instance 2 gives the key "D7_I2", and a null
					// instance id gives "D7_Inull". Two references with the same key keep only the
					// last one.
					docs.put(documentId + "_I" + doc.getInstanceId(), doc);
				}
			}
		}
		return docs;
	}

	/**
	 * Returns null for structured and plain references; getDocsByDocumentAndInstance relies on
	 * that null to leave them out.
	 */
	private static Delta.DataType getDeltaDataType(ReferencedContentDocument doc) {
		if (doc instanceof ReferencedTextContentDocument) return Delta.DataType.TEXT;
		if (doc instanceof ReferencedTableContentDocument) return Delta.DataType.TABLE;
		if (doc instanceof ReferencedImageContentDocument) return Delta.DataType.IMAGE;
		if (doc instanceof ReferencedSymbolContentDocument) return Delta.DataType.SYMBOL;
		if (doc instanceof ReferencedBarcodeContentDocument) return Delta.DataType.BARCODE;
		return null;
	}

	/** The delta of a referenced document; src or target is null when only the other references it. */
	private Delta compareReferencedDocument(ReferencedContentDocument src, ReferencedContentDocument target, boolean showReferenceScope) {
		// At least one side is non-null. doc supplies the ids and the delta type, from the source
		// side when it exists.
		ReferencedContentDocument doc = src != null ? src : target;
		List<DeltaAttribute> deltaAttributes = compareValues(src == null ? null : src.getRequiredAttributes(),
				target == null ? null : target.getRequiredAttributes());
		// Reference properties are compared only with showReferenceScope. Otherwise no property
		// delta is listed, and properties cannot mark the document CHANGED.
		List<DeltaAttribute> deltaRefProps = showReferenceScope ? compareValues(getPropertyValues(src), getPropertyValues(target))
				: new ArrayList<DeltaAttribute>();
		// A different version id alone marks the pair CHANGED, even when all texts and attributes
		// match.
		boolean changed = src != null && target != null && !src.getDocVersionId().equals(target.getDocVersionId());
		for (DeltaAttribute deltaAttribute : deltaAttributes) {
			changed |= deltaAttribute.getType() != DeltaAttribute.Type.UNCHANGED;
		}
		for (DeltaAttribute deltaRefProp : deltaRefProps) {
			changed |= deltaRefProp.getType() != DeltaAttribute.Type.UNCHANGED;
		}
		Map<String, DeltaTextElement> deltaTextElements = new LinkedHashMap<String, DeltaTextElement>();
		// Text deltas are built only for text documents. Each language code found in either side's
		// elements gets a DeltaTextElement, and any delta that is not UNCHANGED marks the pair
		// CHANGED.
		if (doc instanceof ReferencedTextContentDocument) {
			// A missing side is represented by ContentStorage.from(null), so DeltaTextElement
			// always gets two storages.
			ContentStorage srcText = src == null ? ContentStorage.from(null) : ((ReferencedTextContentDocument) src).getContentStorage();
			ContentStorage targetText = target == null ? ContentStorage.from(null) : ((ReferencedTextContentDocument) target).getContentStorage();
			Set<String> langCodes = new LinkedHashSet<String>();
			for (ContentStorage text : Arrays.asList(srcText, targetText)) {
				if (text.getContent() instanceof TextContent) {
					for (TextContentElement element : ((TextContent) text.getContent()).getElements()) {
						langCodes.add(element.getLanguage());
					}
				}
			}
			for (String langCode : langCodes) {
				DeltaTextElement deltaTextElement = new DeltaTextElement(langCode, srcText, targetText);
				deltaTextElements.put(langCode, deltaTextElement);
				changed |= deltaTextElement.getType() != DeltaTextElement.Type.UNCHANGED;
			}
		}
		// ADDED and REMOVED follow only from which side is missing. The changed flag decides
		// between CHANGED and UNCHANGED only when both sides exist.
		Delta.DeltaType type = src == null ? Delta.DeltaType.REMOVED : target == null ? Delta.DeltaType.ADDED
				: changed ? Delta.DeltaType.CHANGED : Delta.DeltaType.UNCHANGED;
		Delta delta = doc instanceof ReferencedTextContentDocument
				? new DeltaText(doc.getDocVersionId(), doc.getDocRefId(), type, deltaTextElements)
				: new Delta(doc.getDocVersionId(), doc.getDocRefId(), type, getDeltaDataType(doc));
		delta.getDeltaAttributes().addAll(deltaAttributes);
		delta.getDeltaRefProps().addAll(deltaRefProps);
		return delta;
	}

	/**
	 * Returns null for a missing document, which compareValues turns into ADDED or REMOVED for
	 * every property name.
	 */
	private static Map<String, String> getPropertyValues(ReferencedContentDocument doc) {
		if (doc == null) {
			return null;
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<String, BaseAttrValue> property : doc.getReferenceProperties().entrySet()) {
			values.put(property.getKey(), property.getValue().getValueAsString());
		}
		return values;
	}

	/** The values of both sides by name; a side is null when its document is not referenced. */
	private static List<DeltaAttribute> compareValues(Map<String, String> srcValues, Map<String, String> targetValues) {
		// Names from both sides are merged, source names first, in their map orders.
		Set<String> names = new LinkedHashSet<String>();
		if (srcValues != null) names.addAll(srcValues.keySet());
		if (targetValues != null) names.addAll(targetValues.keySet());
		List<DeltaAttribute> deltaAttributes = new ArrayList<DeltaAttribute>();
		for (String name : names) {
			String srcValue = srcValues == null ? null : srcValues.get(name);
			String targetValue = targetValues == null ? null : targetValues.get(name);
			// When both maps exist, a name missing on one side compares against null and is
			// CHANGED. Example: source {A=1, B=2} and target {A=1} give A UNCHANGED and B CHANGED
			// with target value null; a null target map would make both ADDED.
			DeltaAttribute.Type type = srcValues == null ? DeltaAttribute.Type.REMOVED : targetValues == null ? DeltaAttribute.Type.ADDED
					: Objects.equals(srcValue, targetValue) ? DeltaAttribute.Type.UNCHANGED : DeltaAttribute.Type.CHANGED;
			deltaAttributes.add(new DeltaAttribute(name, type, srcValue, targetValue));
		}
		return deltaAttributes;
	}

    /**
     * Checks the save actions before any is applied, rechecking credentials within the given
     * scope; a refused action throws its WebCenterRemoteException.
     */
    public void doPreCheckLocal(String loginId, List<ContentSaveAction> saveActions, PasswordRecheckCallScope passwordRecheckCallScope) {
        // Every action is checked in list order before any is applied, and the first refusal stops
        // the loop. The shared context passes the password recheck scope to all of the actions.
        PreCheckContext preCheckContext = new ContentMgrTMBeanPreCheckContext(loginId, passwordRecheckCallScope);
        for (ContentSaveAction saveAction : saveActions) {
            saveAction.preCheck(preCheckContext);
        }
    }

    /**
     * Pre-checks and saves each content with its save actions; one (requested version id, saved
     * version id, save failures) per content, in order. A content whose check or save fails has no
     * saved version id and the failure as its save failures.
     */
    public List<Triplet<String, String, TextContentSaveFailureException>> bulkSaveCheck(String loginId,
            List<Pair<ContentRequest, List<ContentSaveAction>>> contentSaves, PasswordRecheckCallScope passwordRecheckCallScope) {
        List<Triplet<String, String, TextContentSaveFailureException>> results = new ArrayList<>();
        for (Pair<ContentRequest, List<ContentSaveAction>> contentSave : contentSaves) {
            String docVersionId = contentSave.getLeft().getDocVersionId();
            try {
                // Each content is checked and saved on its own. A failure is recorded and the loop
                // goes on, so the earlier saves stay checked in.
                doPreCheckLocal(loginId, contentSave.getRight(), passwordRecheckCallScope);
                Pair<String, TextContentSaveFailureException> saved = doSave(loginId, contentSave.getLeft(), contentSave.getRight());
                // When no action changed anything, the saved id is the document's latest version
                // id, not a new one (see doSave).
                results.add(new Triplet<>(docVersionId, saved.getLeft(), saved.getRight()));
            } catch (WebCenterRemoteException e) {
                _logger.log(Level.WARNING, e.getMessage(), e);
                // The failure is wrapped as a one-item list under CONTENT_SAVE. A plain
                // WebCenterRemoteException is reduced to a save failure carrying only its tag.
                TextContentSaveFailureException failure = e instanceof TextContentSaveFailureException
                        ? new TextContentSaveFailureException(ContentErrorTags.CONTENT_SAVE, Collections.singletonList((TextContentSaveFailureException) e))
                        : new TextContentSaveFailureException(ContentErrorTags.CONTENT_SAVE, Collections.singletonList(new TextContentSaveFailureException(e.getTag())));
                results.add(new Triplet<>(docVersionId, null, failure));
            }
        }
        return results;
    }

    /**
     * Reads back the version that doSave returned, using a fresh default request. The caller gets
     * the new or unchanged latest content together with any partial failures.
     */
    public Pair<Content, TextContentSaveFailureException> saveAndGet(String loginId, ContentRequest contentRequest, List<ContentSaveAction> saveActions) {
        Pair<String, TextContentSaveFailureException> result = doSave(loginId, contentRequest, saveActions);
        Content content = getContent(loginId, new ContentRequest(result.getLeft()));
        return new Pair<Content, TextContentSaveFailureException>(content, result.getRight());
    }

    /**
     * Applies the given save actions on the latest version of the content under a per-document lock
     * and checks in a new document version when anything changed.
     * @return the resulting document version id and the collected save failures (if any)
     * @throws WebCenterRemoteException
     */
    public Pair<String, TextContentSaveFailureException> doSave(String loginId, ContentRequest contentRequest, List<ContentSaveAction> saveActions) {
        try {
            // Some general safety checks
            contentRequest.setNeedUserPermissions(true);
            contentRequest.setNeedProjectLanguages(true);
            contentRequest.setShouldIncludeReferencedContent(false);
            contentRequest.setShouldCheckResolvedText(false);

            // Sorts the caller's list in place by the actions' natural order, which is the order
            // in which they are applied.
            Collections.sort(saveActions);

            DocVersion docVersion = _documentMgrTMBean.findDocVersionById(loginId, contentRequest.getDocVersionId());
            // Deleted or missing versions are refused before any lock is taken.
            if (null == docVersion || docVersion.isDeleted()) {
                _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + contentRequest.getDocVersionId());
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
            }

            // Now installing a lock so that no-one else can try and edit the data while we're at it...
            Lock lock;
            try {
                // Locks per document id, not per version id, so saves based on different versions
                // of one document still serialize.
                lock = contentSaveLocks.get(docVersion.getDocumentID());
            } catch (ExecutionException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
            }

            try {
                // Waits up to 20 seconds. On timeout the save fails with UNKNOWN_EXCEPTION and no
                // action is applied, and the unlock in finally runs only when the lock was
                // acquired.
                if (lock.tryLock(20, TimeUnit.SECONDS)) {
                    try {
                        // Reload the latest version
                        docVersion = _documentMgrTMBean.loadLatestVersionLocal(docVersion.getDocumentID());

                        // Retrieve content of the document version that the UI would have of the user
                        Content content = getContent(loginId, contentRequest);

                        // Retrieve the latest version of the content itself
                        boolean saveBasedOnLatestVersion = docVersion.getObjectID().equals(contentRequest.getDocVersionId());
                        // content is what the user edited from; latestContent is the current state
                        // the actions change. Changes saved by others since the user's read are
                        // kept, and both are loaded under the lock.
                        Content latestContent = content;
                        if (!saveBasedOnLatestVersion) {
                            // Reading the latest content needs the request to point at the latest
                            // version. The request keeps that id after this block, so a caller
                            // reusing it sees the latest id.
                            contentRequest.setDocVersionId(docVersion.getObjectID());
                            latestContent = getContent(loginId, contentRequest);
                        }
                        contentRequest.setDocVersionId(docVersion.getObjectID());
                        // The project is the single one holding the document. getCurrentProject
                        // throws when there are none or several, which aborts the save before any
                        // action runs.
                        Project project = getCurrentProject(loginId, latestContent.getDocVersionId());

                        // Start carrying out changes on document
                        List<TextContentSaveFailureException> encounteredExceptions = new ArrayList<TextContentSaveFailureException>();
                        boolean thumbnailRequiresUpdate = false;
                        boolean incrementRevision = false;
                        boolean doneActualChange = false;
                        StringBuilder commentBuilder = new StringBuilder();

                        ProfileDefault profileDefault = _profileTMBean.load(loginId);

                        // The save context gives each action both the user's base content and the
                        // latest one. Afterwards it reports through isSmartNameTextUpdated whether
                        // smart name text changed.
                        SaveContext saveContext = new ContentMgrTMBeanSaveContext(loginId, content, latestContent, project, this);

                        // Taken before any action runs, so that references removed by the save can
                        // be found afterwards.
                        Set<SmartName> smartReferencesBeforeSave = latestContent.getSmartReferences();

                        for (ContentSaveAction saveAction : saveActions) {
                            try {
                                // Actions change latestContent in place. Those that throw
                                // TextContentSaveFailureException are collected and returned with
                                // the result instead of being thrown.
                                saveAction.applyTo(latestContent, saveContext);
                            } catch (TextContentSaveFailureException e) {
                                encounteredExceptions.add(e);
                                _logger.log(Level.WARNING, e.getMessage(), e);
                                // A failed text data change stops all further actions
                                if (saveAction instanceof TextContentElementTextDataSaveAction)
                                    break;
                                continue;
                            }

                            // Only actions that report successful application count. If none does,
                            // nothing is checked in.
                            if (saveAction.isSuccessFullyApplied()) {
                                //General information to grab just in case we need it later
                                thumbnailRequiresUpdate = thumbnailRequiresUpdate || saveAction.doesThumbnailRequireUpdate();
                                // The thumbnail and revision flags are OR-ed over all successfully
                                // applied actions.
                                incrementRevision = incrementRevision || saveAction.shouldIncrementRevisionForUpdate();

                                //Logging
                                commentBuilder.append(saveAction.getVersionComment() + ", ");
                                doneActualChange = true;
                            }
                        }

                        TextContentSaveFailureException saveIssues = null;
                        if (encounteredExceptions.size() > 0) {
                            saveIssues = new TextContentSaveFailureException(ContentErrorTags.CONTENT_SAVE, encounteredExceptions);
                            for (TextContentSaveFailureException e : encounteredExceptions)
                                _logger.log(Level.WARNING, e.getMessage(), e);
                        }

                        // With no change, returns the latest version id, which may differ from the
                        // requested one, together with any collected failures.
                        if (!doneActualChange) {
                            return new Pair<String, TextContentSaveFailureException>(latestContent.getDocVersionId(), saveIssues);
                        }

                        // Only increment a revision when revisions are enabled and the revision is asked.
                        if (incrementRevision) {
                            // Raising the revision also needs the profile's PcmRaiseRevision to
                            // equal the string "2". Any other value checks in without raising the
                            // revision.
                            boolean revisionsEnabled = profileDefault.getPcmRaiseRevision().equals("2");
                            incrementRevision = incrementRevision && revisionsEnabled;
                        }

                        String newDocVersionId;
                        try {
                            // Now actually writing the saving of the data to the filestore
                            ContentWrapper contentWrapper = new ContentWrapper(latestContent);
                            // Marshals the changed latestContent. The same bytes are checked in
                            // and cached.
                            byte[] bytes = contentWrapper.marshallContentObj().toByteArray();
                            // Strips the trailing ", " after the last version comment; at least
                            // one comment was appended, since doneActualChange is true. Example:
                            // comments A and B give "A, B".
                            String comment = commentBuilder.toString().substring(0, commentBuilder.length() - 2);
                            // Checks the file in under the document's original file name into the
                            // holding project, with the revision flag computed above. The returned
                            // id is the new version's id.
                            newDocVersionId = saveContentBytes(
                                    loginId, docVersion.getOrigFileName(), docVersion.getDocumentID(), project.getObjectID(),
                                    comment, incrementRevision, bytes
                            );

                            //Update cache
                            String userID = AccessControlMgr.getInstance().authenticate(loginId).getUserId();
                            Cache<String, byte[]> userContentCache = getUserContentCache(userID);
                            userContentCache.put(newDocVersionId, bytes);
                        } catch (JAXBException e) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
                        } catch (WebCenterRemoteException e) {
                            // A WebCenterRemoteException from the check-in is rewrapped as
                            // UNKNOWN_EXCEPTION, keeping it as the cause.
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
                        } catch (ExecutionException e) {
                            throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_DOCVERSION_NOT_FOUND, "Cannot access content cache or file store.");
                        } catch (SQLException e) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage(), e);
                        }

                        // The thumbnail is rebuilt for the new version only when some applied
                        // action asked for it.
                        if (thumbnailRequiresUpdate) {
                            _documentMgrTMBean.recreateThumbnail(loginId, project.getObjectID(), docVersion.getDocumentID(), newDocVersionId);
                        }

                        //Update attribute category from Content if it is required
                        //Only done if the SmartReferences was changed/updated
                        if (saveContext.isSmartNameTextUpdated() && !smartReferencesBeforeSave.isEmpty())
                            removeDeadSmartReferencesFromAttributeCategory(loginId, newDocVersionId, smartReferencesBeforeSave, latestContent);

                        return new Pair<String, TextContentSaveFailureException>(newDocVersionId, saveIssues);
                    } finally {
                        lock.unlock();
                    }
                } else {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not get a lock while saving the content. Try again later.");
                }
            } catch (InterruptedException e) {
                // An interruption while waiting for the lock ends the save with UNKNOWN_EXCEPTION.
                _logger.log(Level.SEVERE, e.getMessage(), e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
            }
        }
        catch (WebCenterRemoteException ex)  //Rethrow instead of catch all
        {
            throw ex;
        }
        catch (Exception e) {
            _logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }

    }


    /**
     * Returns two flags. The content manager flag comes from the user's roles or from being
     * manager of the target project. The document rights flag depends on whether the content
     * already exists. Role names are compared exactly against the upper-cased CONTENT MANAGER
     * roles.
     */
    public UserContentManagerPermissions calcUserContentManagerPermissions(String loginId, Content content, ContentRequest contentRequest, Project targetProject, Set<String> roleAssignedToUser) throws SQLException {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginId);
        boolean hasProperWcrPermissions = false;
        boolean hasContentManagerPermissions = false;
        if (!contentRequest.isForNewContent()) {
            // Existing document: needs view and checkin permission on the document version
            Permission wcPermissions = getDocVersionPermissions(aco, content.getDocVersionId());
            if (wcPermissions.isView() && wcPermissions.isCheckin()) {
                hasProperWcrPermissions = true;
            }
        } else if (targetProject != null) {
            // New document: needs view and add permission on the target folder or project
            try {
                String targetFolderId = contentRequest.getTargetFolderId();
                Permission targetPermissions;
                // A target folder id in valid id format checks that folder's permissions; anything
                // else checks the project's.
                if (IdGenerator.isIDFormat(targetFolderId)) {
                    targetPermissions = _setupUtil.getFolderPermission(aco, targetProject.getObjectID(), targetFolderId);
                } else {
                    targetPermissions = _setupUtil.getProjectPermission(aco, targetProject.getObjectID());
                }
                if (targetPermissions.isView() && targetPermissions.isAdd()) {
                    hasProperWcrPermissions = true;

                }
            } catch (Exception e)  // Then a permission check has failed
            {
                // A failing permission check is logged and leaves the document rights flag false,
                // instead of failing the request.
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
        } else {
            // New content outside any project gets the document rights flag without a check.
            hasProperWcrPermissions = true;
        }
        Set<String> rolesWhoAreContentManager = getContentManagerRoles(content, loginId);
        for (String role : roleAssignedToUser) {
            if (rolesWhoAreContentManager.contains(role)) {
                hasContentManagerPermissions = true;
                break;
            }
        }
        // The project manager check runs only when no role granted the right. Any error there
        // fails the whole call with PERMISSION_DENIED, and connections are released either way.
        if (!hasContentManagerPermissions) {
            try {
                _setupUtil.setupWebCenterContext();
                if (targetProject != null && (_setupUtil.isProjectMgr(loginId, targetProject.getObjectID()))) {
                    hasContentManagerPermissions = true;
                }
            } catch (Exception e) {
                // cannot get admin rights
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Couldn't get admin or project manager information for the user.");
            } finally {
                _setupUtil.releaseConnections();
            }
        }
        return new UserContentManagerPermissions(hasContentManagerPermissions, hasProperWcrPermissions);
    }


    /**
     * Produces one entry per configured language code, whether or not the content uses that
     * language. Each entry scans the content's permissions again.
     */
    private Map<String, UserLanguagePermissions> calcUserLanguagePermissions(String loginId, Content content, ContentRequest contentRequest, Set<String> roleAssignedToUser, ProfileDefault profile) throws SQLException {
        // For a given language (of the element), a user can have edit rights and/or can have review rights
        Map<String, UserLanguagePermissions> effectivePermissionLanguageCache = new HashMap<String, UserLanguagePermissions>();

        TextContentLanguageSet languages = _contentLanguagesTMBean.getAllLanguages();
        for (TextContentLanguage language : languages) {
            UserLanguagePermissions userPerm = calcUserLanguagePermission(loginId, content, contentRequest, language.getLanguageCode(), languages, roleAssignedToUser, profile);
            effectivePermissionLanguageCache.put(language.getLanguageCode(), userPerm);
        }
        return effectivePermissionLanguageCache;
    }

    /**
     * Edit and review are decided independently, and one matching role is enough for each.
     * Example: the user's roles {EDITOR FR} and the editor roles for fr {EDITOR FR} give edit true
     * and review false.
     */
    public UserLanguagePermissions calcUserLanguagePermission(String loginId, Content content, ContentRequest contentRequest, String langCode, TextContentLanguageSet languages, Set<String> roleAssignedToUser, ProfileDefault profile) throws SQLException {
        boolean hasEditPermission = false;
        boolean hasReviewPermission = false;

        Set<String> rolesWhoCanEdit = getContentEditorRoles(content, languages, langCode, loginId, profile);
        Set<String> rolesWhoCanReview = getContentApproverRoles(content, languages, langCode, loginId, profile);
        for (String role : roleAssignedToUser) {
            if (rolesWhoCanEdit.contains(role)) {
                hasEditPermission = true;
            }
            if (rolesWhoCanReview.contains(role)) {
                hasReviewPermission = true;
            }
        }
        return new UserLanguagePermissions(hasEditPermission, hasReviewPermission);
    }

    /**
     * Calculates for a given document, whether or not you can still approve any of the elements of your contents
     * @param loginId DomainUserID of the one asking for the content (also the one getting the permissions)
     * @throws SQLException 
     */
    public void calcWhetherReviewalIsStillNeeded(String loginId, TextContent textContent, ContentRequest contentRequest, Project targetProject, Set<String> roleAssignedToUser, ProfileDefault profile) throws SQLException {
        // Authenticates once to get the user name that the approval map compares against.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginId);

        for (TextContentElement element : textContent.getElements()) {
            if (contentRequest.isForNewContent() && !contentRequest.shouldRetainStatus()) {
                //We do not update database, so we don't want to tell (locally) that elements were already approved/rejected.
                continue;
            }

            List<String> alreadyReviewedBy = new ArrayList<String>();
            List<com.dorviza.webcenter.textcontent.Approval> approvalList = element.getApprovals();
            // Approvals are collected only for elements with approvals that are not already
            // APPROVED or REJECTED.
            if (approvalList.size() > 0 && !(ContentState.APPROVED == element.getState()) && !(ContentState.REJECTED == element.getState())) {
                for (com.dorviza.webcenter.textcontent.Approval approval : approvalList) {
                    String userName = approval.getUserName();
                    // Without a stored user name, the text between the last pair of parentheses in
                    // the display name is used. Example: "Some Name (login1)" gives "login1"; a
                    // display name without a valid pair is used whole.
                    if (!StringUtils.checkForValue(userName)) {
                        String userDisplayName = approval.getUser();
                        int startIndex = userDisplayName.lastIndexOf("(") + 1;
                        int endIndex = userDisplayName.lastIndexOf(")");
                        if (startIndex > 0 && startIndex < endIndex) {
                            userName = userDisplayName.substring(startIndex, endIndex);
                        } else {
                            // fall back to the display name
                            userName = userDisplayName;
                        }
                    }

                    // Only approvals in the APPROVED or REJECTED state count as reviews.
                    if (!((ContentState.APPROVED == approval.getState()) || (ContentState.REJECTED == approval.getState()))) {
                        continue;
                    }

                    alreadyReviewedBy.add(userName);
                }
            }
            // The result is stored on each element; isStillReviewNeeded decides it from the
            // element state and the approval map.
            boolean isReviewalStillNeeded = isStillReviewNeeded(loginId, element, alreadyReviewedBy, targetProject, aco.getUserName(), profile);
            element.setIsReviewalStillNeeded(isReviewalStillNeeded);
        }
    }


    /**
     * Returns true unless the element is READY_FOR_APPROVAL within a project. Then the approval
     * map says whether this user still has to review under the element's approval type, or under
     * the parent content's type when the element has none.
     */
    private boolean isStillReviewNeeded(String userIdentity, TextContentElement element, List<String> alreadyReviewedBy, Project targetProject, String userName, ProfileDefault profile) {
        boolean isApprovingRequired = true;
        ContentState contentState = element.getState();

        // Only elements pending approval within a project are checked against the approval map
        if (contentState == ContentState.READY_FOR_APPROVAL && targetProject != null) {
            TextContentElementApprovalMap approvalMap = getApprovalMap(userIdentity, element, targetProject, profile);
            ContentApprovalType approvalType = element.getApprovalType();
            if (approvalType == null) { 
            	_logger.log(Level.SEVERE, "No approval type was set for an element that is pending approval!");
            	approvalType = element.getParentContent().getApprovalType();
            }

            return approvalMap.isPendingReview(userName, approvalType);
        }
        return isApprovingRequired;
    }

    /**
     * Loads the caller's profile for the role prefixes and delegates to the four-argument form.
     */
    public TextContentElementApprovalMap getApprovalMap(String userIdentity, TextContentElement element, Project project) throws WebCenterRemoteException {
        ProfileDefault profile = _profileDefaultTM.load(userIdentity);
        return getApprovalMap(userIdentity, element, project, profile);
    }

    /**
     * Builds the reviewers of one element. Each project role whose name is an approver role for
     * the element's language gets an entry holding the active users of its assigned groups and its
     * active directly assigned users. Then everyone who approved or rejected that language in the
     * parent content is marked.
     */
    public TextContentElementApprovalMap getApprovalMap(String userIdentity, TextContentElement element, Project project, ProfileDefault profile) throws WebCenterRemoteException {
        TextContentElementApprovalMap approvalMap = new TextContentElementApprovalMap();
        TextContentLanguageSet languages = _contentLanguagesTMBean.getAllLanguages();

        // Get the list of approver roles for the element language.
        Set<String> approverRoleNames = getContentApproverRoles(element.getParentContent(), languages, element.getLanguage(), userIdentity, profile);
        //Get the list of roles associated with the project
        Vector<ProjectGroupMemberView> projectAllRoleBeanList = _projectTMBean.loadGroupMembersWithRoles(userIdentity, project.getObjectID(), null);
        //Get the users associated with the role
        for (int i = 0; i < projectAllRoleBeanList.size(); i++) {
            ProjectGroupMemberView role = projectAllRoleBeanList.elementAt(i);			
            // Group names are compared exactly with the upper-cased approver role set.
            if (approverRoleNames.contains(role.getGroup().getName())) {
                approvalMap.createRoleEntry(role.getGroup().getName());

                // Get the role assignment information
                RoleAssignmentDataView roleAssignmentView = _projectTMBean.loadRoleAssignmentDataView(userIdentity, project.getObjectID(), role.getGroup().getObjectID());
                // A role without assignment data keeps the empty entry created above.
                if (null != roleAssignmentView) {	
                    // Get the group that are in role
                    Vector<RoleAssignmentDataView.GroupRoleAssignmentView> groupInRoleList = roleAssignmentView.getAssignedGroupRoleAssignmentViews();
                    for (RoleAssignmentDataView.GroupRoleAssignmentView groupRoleAssignmentView : groupInRoleList) {
                        // Get the user in the group
                        Vector<UserInGroup> usersInGroup = _groupTMBean.loadUserList (userIdentity, groupRoleAssignmentView.getGroup().getObjectID(), null, false, false);
                        Set<String> userNames = new HashSet<String>();
                        if (usersInGroup != null) {
                            for (UserInGroup userInGroup : usersInGroup) {
                                if (userInGroup.getUserIsActive())
                                    userNames.add(userInGroup.getUserName());
                            }
                            // A group without active users adds no member entry.
                            if (!userNames.isEmpty())
                                approvalMap.createGroupMemberEntryForRole(role.getGroup().getName(), groupRoleAssignmentView.getGroup().getName(), userNames);
                        }
                    }

                    // Get the user for the role
                    Vector<User> userList = roleAssignmentView.getAssignedUsers();
                    for (User user:userList) {
                        if (user.isActiveUser())
                            approvalMap.createUserMemberEntryForRole(role.getGroup().getName(), user.getName());
                    }
                }
            }
        }

        // Collect approval information
        Pair<Set<String>, Set<String>> usersWhoAlreadyApprovedOrRejected = getUsersWhoAlreadyAcceptedOrRejected(element.getParentContent(), element.getLanguage());

        Set<String> usersWhoApproved = usersWhoAlreadyApprovedOrRejected.getLeft();
        Set<String> usersWhoRejected = usersWhoAlreadyApprovedOrRejected.getRight();
        // Rejections are marked after approvals, so markStatusFor sees REJECTED last for a user
        // found in both sets.
        for (String userName : usersWhoApproved) {
            approvalMap.markStatusFor(userName, ContentState.APPROVED);
        }
        for (String userName : usersWhoRejected) {
            approvalMap.markStatusFor(userName, ContentState.REJECTED);
        }

        return approvalMap;
    }

    /**
     * Scans every element of the given text content whose language equals elementLang ignoring
     * case. A user can end up in both sets, and an approval without a user name adds null.
     */
    private Pair<Set<String>, Set<String>> getUsersWhoAlreadyAcceptedOrRejected(TextContent textContent, String elementLang) {
        Set<String> approvedUserList = new HashSet<String> ();
        Set<String> rejectedUserList = new HashSet<String> ();

        List<TextContentElement> elementList = textContent.getElements();
        for (TextContentElement element : elementList) {
            if (element.getLanguage().equalsIgnoreCase(elementLang)) {
                List<com.dorviza.webcenter.textcontent.Approval> approvalList = element.getApprovals();
                for (int i=0; i < approvalList.size(); i++) {
                    com.dorviza.webcenter.textcontent.Approval approval = approvalList.get(i);
                    String userName = approval.getUserName();
                    if (ContentState.APPROVED == approval.getState())	approvedUserList.add(userName);
                    else if (ContentState.REJECTED == approval.getState()) rejectedUserList.add(userName);
                }
            }
        }

        Pair<Set<String>, Set<String>> usersWhoAlreadyAcceptedOrRejected =
                new Pair<Set<String>, Set<String>>(approvedUserList, rejectedUserList);
        return usersWhoAlreadyAcceptedOrRejected;
    }

    // Returns the upper-cased approver roles of the content for the given element language
    private Set<String> getContentApproverRoles(Content content, TextContentLanguageSet languages, String elementLangCode, String userIdentity, ProfileDefault profile) {
        return getContentRolesForPermission(content, "APPROVER", languages, elementLangCode, userIdentity, profile);
    }

    // Returns the upper-cased editor roles of the content for the given element language
    private Set<String> getContentEditorRoles(Content content, TextContentLanguageSet languages, String elementLangCode, String userIdentity, ProfileDefault profile) {
        return getContentRolesForPermission(content, "EDITOR", languages, elementLangCode, userIdentity, profile);
    }

    /**
     * Collects the upper-cased role names holding reqPermission for elementLangCode. Explicit
     * permissions for that language add their role. [LANGUAGE] permissions apply only when no
     * explicit permission of this kind names the language, and add their role or, without one, a
     * name derived from the profile prefix and the language descriptor.
     */
    private Set<String> getContentRolesForPermission(Content content, String reqPermission, TextContentLanguageSet languages, String elementLangCode, String userIdentity, ProfileDefault profile) {
        if (!"APPROVER".equals(reqPermission)
                && !"EDITOR".equals(reqPermission))
        {
            // Only APPROVER and EDITOR are accepted; the prefix choice below relies on this.
            throw new IllegalArgumentException();
        }

        Set<String> roles = new HashSet<String>();
        List<TextContentPermission> permissionsList = content.getPermission();
        String rolePrefix = null;

        if (reqPermission.equals("APPROVER")) {
            rolePrefix = profile.getPcmLangApproverRolePrefix();

        } else if (reqPermission.equals("EDITOR")) {
            rolePrefix = profile.getPcmLangEditorRolePrefix();
        }

        // Collect the languages that have no role assigned for the requested permission
        List<String> unAssignedLangCodes = new ArrayList<String>();
        // Example: with EDITOR permissions for en and for [LANGUAGE], and languages en and fr,
        // only fr is unassigned. For fr the [LANGUAGE] rule applies; for en only the explicit role
        // counts.
        for (TextContentLanguage language : languages) {
            boolean languageAssigned = false;
            for (TextContentPermission permission : permissionsList) {
                if (reqPermission.equalsIgnoreCase(permission.getTcp())
                        && language.getLanguageCode().equalsIgnoreCase(permission.getLang())) {
                    languageAssigned = true;
                    break;
                }
            }
            if (!languageAssigned) {
                unAssignedLangCodes.add(language.getLanguageCode());
            }
        }

        for (TextContentPermission permission : permissionsList) {
            if (reqPermission.equalsIgnoreCase(permission.getTcp())) {
                // The language and the role must hold a value per StringUtils.checkForValue; a
                // permission for another language adds nothing.
                if (StringUtils.checkForValue(permission.getLang()) &&
                        elementLangCode.equalsIgnoreCase(permission.getLang())) {
                    if (StringUtils.checkForValue(permission.getRole()))
                        roles.add(permission.getRole().toUpperCase());
                } else if ("[LANGUAGE]".equalsIgnoreCase(permission.getLang())) {
                    // A [LANGUAGE] permission's own role wins over the derived name.
                    if (StringUtils.checkForValue(permission.getRole()) &&
                            unAssignedLangCodes.contains(elementLangCode)){
                        roles.add(permission.getRole().toUpperCase());
                    } else if (unAssignedLangCodes.contains(elementLangCode)) {
                        TextContentLanguage languageObj = languages.getLanguageByCode(elementLangCode);
                        // Example: prefix "Editor" and descriptor "French" give "EDITOR FRENCH".
                        // The element's language must be in the set, since its descriptor is read
                        // without a null check.
                        String roleNameDerived = rolePrefix.trim().toUpperCase() + " " +
                                languageObj.getDescriptor().trim().toUpperCase();
                        roleNameDerived = roleNameDerived.trim();
                        // Names longer than 245 characters are cut to their first 244 and then
                        // trimmed again.
                        if (roleNameDerived.length() > 245){
                            roleNameDerived = roleNameDerived.substring(0, 244).trim();
                        }
                        roles.add(roleNameDerived); // role name derived from prefix and language
                    }
                }
            }
        }

        return roles;
    }


    /**
     * Returns the upper-cased roles of all CONTENT MANAGER permissions, whatever their language.
     */
    private Set<String> getContentManagerRoles(Content content, String userIdentity) {
        List<TextContentPermission> permissionsList = content.getPermission();
        Set<String> roles = new HashSet<String>();
        for (TextContentPermission permission : permissionsList) {
            if ("CONTENT MANAGER".equalsIgnoreCase(permission.getTcp())) {
                roles.add(permission.getRole().toUpperCase());
            }
        }
        return roles;
    }
    
    /**
     * Returns role names as stored on the groups, not upper-cased. The permission checks compare
     * them exactly with upper-cased sets.
     */
    public final Set<String> getRolesForUser(String userIdentity, String projectId) throws WebCenterRemoteException {
    	Set<String> roleAssignedToUser = new HashSet<String>(); 
		Vector<Group> userRoles = _projectTMBean.loadRolesInProjectByUser(userIdentity, projectId);
		for (Group group : userRoles) {
			roleAssignedToUser.add(group.getName());
		}
		return roleAssignedToUser;
	}
    
    /**
     * A WebCenterRemoteException from the lookup yields a newly constructed Permission instead of
     * a failure, and callers read its default flags. SQL errors still propagate.
     */
    private Permission getDocVersionPermissions(AccessControlObject aco, String docVerId) throws SQLException
    {
    	Permission permission = null;
    	try {
    		permission = _setupUtil.getDocVersionPermission(aco, docVerId);
    	} catch(WebCenterRemoteException ex)	{
    		permission = new Permission();
    	}
    	return permission;
    }

    /**
     * Appends an element whose created and updated times are equal. Smart name contents get empty
     * smart name text data and all others normal text data. No check is made for an existing
     * element of that language, so callers must test first.
     */
    public void createNewEmptyContent(TextContent textContent, String newLanguage, boolean master, ContentState elementStatus) {
        Date currentDateTime = new Date();
        TextContentElement elementNew = new TextContentElement(textContent);
        elementNew.setCreated(currentDateTime);
        elementNew.setLanguage(newLanguage);
        elementNew.setState(elementStatus);
        elementNew.setUpdated(currentDateTime);
        elementNew.setMaster(master);
        if(ContentTextType.SMARTNAME == textContent.getType()){
        	elementNew.setTextData(new TextDataSmartName());
        }else{
        	elementNew.setTextData(new TextDataNormal());
        }
        textContent.getElements().add(elementNew);
    }

    private Project getProject(String userIdentity, String projectId)
    {
    	return _projectTMBean.findById(userIdentity, projectId);
    }    

    /**
     * Returns null when the project holds no document of that name.
     */
    public String getDocVersionIDByName(String userIdentity, String documentName, Project project) {
        ProjectDoc projectDoc = _documentMgrTMBean.getProjectDocument(userIdentity, project.getObjectID(), documentName);
        return projectDoc == null ? null : projectDoc.getVersionID();
    }

    public String getDocumentIDByDocVersionId(String userIdentity, String docVersionId) {
        return _documentMgrTMBean.findDocVersionById(userIdentity, docVersionId).getDocumentID();
    }

    public Map<String, String> getReferencedDocIds(String userIdentity, String docVersionId, String refType) {
        return LocalBeanFinder.find(ReferencedContentMgrTMBean.class).getReferencedDocIds(userIdentity, docVersionId, refType);
    }

    /**
     * No expiry dates of referenced documents are kept, so there is no expiry info (the callers
     * then set none), as for the content editor's save.
     */
    public ReferenceDocExpiryInfo getContentExpiryInfo(String userIdentity, String docVersionId) {
        return null;
    }

    /**
     * Gathers the smart names of every dictionary section visible to the user into a set. A name
     * listed in several sections is kept once as far as SmartName equality goes.
     */
    public Set<SmartName> getAllAvailableSmartNamesList(String userIdentity) {
        Set<SmartName> smartNames = new HashSet<SmartName>();
        SmartNameDictionaryServiceBean dictionary = LocalBeanFinder.find(SmartNameDictionaryServiceBean.class);
        for (Pair<String, String> section : dictionary.getAllSmartNameDictionarySections(userIdentity)) {
            smartNames.addAll(dictionary.getSmartNamesForSection(userIdentity, section.getLeft()));
        }
        return smartNames;
    }

    /**
     * Authenticates to get the user id. The resolver receives 0 as its mode argument and a lenient
     * flag equal to the negation of strictResolving, and it resolves the names within the JSON
     * text.
     */
    public String resolveSmartText(String smartName, String userIdentity, String projectId, String docVersionId, int docUseMode,
            List<SmartNameProvider> clientSmartNameProviders, boolean debugMode, boolean strictResolving,
            SmartNameResolver.MultiValueHandling multiValueHandling, String smartTextJSonString) {
        String userId = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
        return _smartNameResolverTMBean.resolveSmartNamesInJSONObject(userIdentity, userId, projectId, docVersionId, 0,
                clientSmartNameProviders, !strictResolving, multiValueHandling, smartTextJSonString);
    }

    /**
     * As getContentTypeLocal, for the caller's session.
     */
    public String getContentType(String userIdentity, DocVersion docVersion) {
        return getContentTypeLocal(docVersion);
    }

    /**
     * The content type of a content document, told by its file extension: TextContentConstants.TEXT_DOC
     * for .wcc, TABLE_DOC for .wtc and BARCODE_DOC for .wbc; null for any other document.
     */
    public String getContentTypeLocal(DocVersion docVersion) {
        // The extension test is case-insensitive because the name is lower-cased first; a null
        // file name gives null.
        String fileName = docVersion.getOrigFileName();
        if (fileName == null) {
            return null;
        }
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(TextContentConstants.TEXTDOC_EXT)) {
            return TextContentConstants.TEXT_DOC;
        } else if (fileName.endsWith(TextContentConstants.TABLE_FILE_EXT)) {
            return TextContentConstants.TABLE_DOC;
        } else if (fileName.endsWith(TextContentConstants.BARCODE_FILE_EXT)) {
            return TextContentConstants.BARCODE_DOC;
        }
        return null;
    }

    /**
     * The ID of the one project or template holding the document version, with no identity check.
     */
    public String getProjectIDByDocVersionIdLocal(DocVersion docVersion) throws WebCenterRemoteException {
        // Throws when the document is not held by exactly one project or template; see
        // getCurrentProjectLocal.
        return getCurrentProjectLocal(docVersion).getObjectID();
    }

    /**
     * Reads projects and templates directly from the database, without a user, and needs exactly
     * one of them in total.
     */
    private Project getCurrentProjectLocal(DocVersion docVersion) throws WebCenterRemoteException {
        try {
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();

            _setupUtil.setupWebCenterContext();

            Vector<Project> projectList = new Vector<Project>(5, 5);
            projectMgrDB.loadProjectsUsingDocument(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(), projectList, null);
            final Vector<Project> templateList = new Vector<Project>(5, 5);
            projectMgrDB.loadTemplatesUsingDocument(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(), templateList, null);
            projectList.addAll(templateList);

            // This exception is caught by the final handler below, which logs it and rethrows
            // UNKNOWN_EXCEPTION.
            if (projectList.size() != 1)
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The passed text content object is not contained in a single project!");
            return projectList.elementAt(0);
        }
        catch (SQLException e) {
            _logger.log(Level.SEVERE, "Couldn't load project information for document version id: " + docVersion.getObjectID(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
        }
        catch (IllegalArgumentException e) {
            _logger.log(Level.SEVERE, "Couldn't load project information for document version id: " + docVersion.getObjectID(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG);
        }
        catch (Exception e) {
            _logger.log(Level.SEVERE, "An unknown error occured while getting project information for document version id: " + docVersion.getObjectID(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
        }
        finally {
            _setupUtil.releaseConnections();
        }
    }    

    /**
     * The site's host URL (WC_HOST_URL), always ending with a slash.
     */
    public String getSiteHostUrl() {
        return _textContentMgrTMBean.getSiteHostUrl();
    }

	/**
	 * Session variant. Deleted versions are refused with DELETEDDOCUMENT_TAG, and the project and
	 * template lists come from the document bean for this user; exactly one holder is required.
	 */
	private Project getCurrentProject(String userIdentity, String docVersionId) throws WebCenterRemoteException
    {
        DocVersion docVersion = _documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);
        if (null == docVersion)
        {
            _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVersionId);
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        }
        if (docVersion.isDeleted())
        {
            _logger.log(Level.SEVERE, "The document requested is deleted. Document version id - " + docVersionId);
            throw new WebCenterRemoteException(DocumentErrorTags.DELETEDDOCUMENT_TAG);
        }       
        
        Vector<Project> projects = _documentMgrTMBean.getDocumentProjectList(userIdentity, docVersion.getDocumentID());
        final Vector<Project> templates = _documentMgrTMBean.getDocumentTemplateList(userIdentity, docVersion.getDocumentID());
        projects.addAll(templates);

        if (projects.size() != 1)
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The passed text content object is not contained in a single project!");
        return projects.elementAt(0);
    }

    /**
     * Returns unique document name for the given document name
     * @param docName
     * @return
     */
    public String getUniqueDocName(String projectID, String docName, String ext) throws WebCenterRemoteException
    {
        try
        {
            ProjectDocMgrDB docDB = new ProjectDocMgrDB();
            ProjectDoc projdoc = new ProjectDoc();
            String docNameNoExt = docName;
            // A name that already ends in ext is cut back to its stem for numbering; otherwise ext
            // is appended for the lookup.
            if(docName.endsWith(ext))
            {
                docNameNoExt= docName.substring(0, docName.lastIndexOf(ext));
            }
            else
            {
                docName = docName+ext;
            }
            _setupUtil.setupWebCenterContext();
            // Example: "report" with ".wcc" tries "report.wcc"; if taken, nextNumber gives
            // "report_1", then "report_2" and so on. Each try is one database lookup until a free
            // name is found.
            boolean docNameExists = docDB.findProjectIdAndDocName(_setupUtil.getWebCenterContext(), projectID, docName, projdoc, true);
            if (!docNameExists)
            {
                return docName;
            }
            else
            {
                return getUniqueDocName(projectID, nextNumber(docNameNoExt), ext);
            }
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            _logger.log(Level.WARNING, "Error creating unique name for document", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Increments a numeric suffix after the last underscore, else appends _1. Example: "label_7"
     * gives "label_8", "label_v2" gives "label_v2_1", and "label" gives "label_1".
     */
    private String nextNumber(String name)
    {
        String[] split = name.split("_");
        if (split.length != 1)
        {
            StringBuffer firstpartofname = new StringBuffer();
            for (int i=0; i < split.length-1; i++)
            {
                firstpartofname.append(split[i]);
                firstpartofname.append("_");
            }
            String numberString = split[split.length-1];
            try
            {
                int number = Integer.parseInt(numberString);
                return firstpartofname.toString() + (number + 1);
            }
            catch (NumberFormatException ex)
            {
                return name + "_1";
            }
        }
        else
        {
            return name + "_1";
        }
    }

    /**
     * Returns the existing document's id, or null when the name is free. The extension is appended
     * to the name when it is missing.
     */
    public String isDocAlreadyExists(String projectID, String docName, String fileExtension) throws WebCenterRemoteException
    {
        ProjectDocMgrDB docDB = new ProjectDocMgrDB();
        ProjectDoc projdoc = new ProjectDoc();
        String docId = null;

        if (!docName.endsWith(fileExtension)) docName = docName + fileExtension;
        try
        {
            _setupUtil.setupWebCenterContext();
            boolean docNameExists = docDB.findProjectIdAndDocName(_setupUtil.getWebCenterContext(), projectID, docName, projdoc, true);
            if (docNameExists && null != projdoc && null !=projdoc.getDocumentID())
            {
            	docId = projdoc.getDocumentID();
            }
        }
        catch (Exception ex)
        {
        	_setupUtil.releaseConnections();
        	_logger.log(Level.WARNING, "Error creating EJB/finding docname", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally
        {
        	_setupUtil.releaseConnections();
        }
        return docId;
    }

    /**
     * Reads the whole stream of the version in one read sized by getFileStreamSize. A static
     * method, so it uses only the static logger.
     */
    public static byte[] getContentBytes(String loginId, String docVerID) throws WebCenterRemoteException, IOException
    {
    	DocReaderBean docReaderBean = null;
    	
    	try
        {
    		docReaderBean = LocalBeanFinder.find(DocReaderBean.class);
    		docReaderBean.open(loginId, docVerID);
    		byte[] textContentBytes = docReaderBean.read(docReaderBean.getFileStreamSize());
            return textContentBytes;
    	}
    	catch(WebCenterRemoteException ex)
    	{
    		// A reader error whose tag's default message contains "You do not have permission" is
    		// logged and becomes null; other errors propagate. The reader is closed on every path.
    		if(ex.getTag().getDefaultMessage().indexOf("You do not have permission")>= 0)
    		{
    			_logger.log(Level.WARNING, "User do not have permissions on document "+docVerID);
    			return null;
    		}
    		
    		throw(ex);
    	}
    	finally
    	{
    		if (null != docReaderBean)
            {
                docReaderBean.close();
            }
    	}
    }
    
    /**
     * Opens the file without a login. Any WebCenterRemoteException is logged and gives null, so
     * the callers report permission problems, missing files and reader failures alike as not
     * found.
     */
    public byte[] getContentBytesLocal(String userid, String docVerID) throws WebCenterRemoteException, IOException
    {
		DocReaderBean _docReaderBean = null;
                
        try
        {
			_docReaderBean = new DocReaderBean();
			_docReaderBean.openLocal(userid, docVerID);
            byte[] textContentBytes = _docReaderBean.read(_docReaderBean.getFileStreamSize());
            return textContentBytes;
        }
        catch(WebCenterRemoteException ex)
    	{
        	_logger.log(Level.WARNING,"Exception: ",ex);
    		return null;
    	}
        finally
        {
            if (null != _docReaderBean) {
            	_docReaderBean.close();
            }
        }
    }
    
    /**
     * Writes the bytes to a temp file and wraps it into a document archive, with the same file as
     * data and romd document. It then streams the archive to a check-in writer for docID in
     * projectID with raiseRevision; the writer's close yields the new version id.
     */
    private String saveContentBytes(String loginUserId, String docName, String docID, String projectID, String comment, boolean raiseRevision, byte[] bytes) throws WebCenterRemoteException 
    {
		File inFile = null;
		File tmpArchive = null;
		try
		{
			_setupUtil.setupWebCenterContext();
			String tmpDirPath = _setupUtil.getWebCenterContext().getTempDir();
			// Temp files live in the context's temp directory; the "_" plus docName suffix keeps
			// the original file extension.
			inFile = File.createTempFile("content_", "_" + docName, new File(tmpDirPath));
			try (FileOutputStream fos = new FileOutputStream(inFile)) {
				fos.write(bytes);
			}



			DocArchive docArchive = new DocArchive();
			docArchive.setDataDoc(inFile.getAbsolutePath(), docName);
			docArchive.setRomdDoc(inFile.getAbsolutePath());
			docArchive.setOriginalDiskName(docName);
			ArchiveGenerator archiveGenerator = new ArchiveGenerator();
			archiveGenerator.setArchiveDir(tmpDirPath);
			try {
				tmpArchive = new File(archiveGenerator.generate(docArchive));
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not save the new content file.", ex);
			}
			if (!tmpArchive.exists()) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not save the new content file.");
			}

			Vector<String> projectIDs = new Vector<String>();
			projectIDs.add(projectID);

			CheckinWriterBean checkinWriterBean = LocalBeanFinder.find(CheckinWriterBean.class);
			checkinWriterBean.open(loginUserId, docID, comment, projectIDs, false, raiseRevision, true);
			try (FileInputStream fis = new FileInputStream(tmpArchive))
			{
				// Copies the archive in 64 KiB chunks until read returns -1.
				byte[] buffer = new byte[65536];
				int bytesRead = -1;
				do
				{
					bytesRead = fis.read(buffer);
					if (-1 != bytesRead)
					{
						checkinWriterBean.write(buffer, bytesRead);
					}
				} while (bytesRead != -1);
			}			
			// A null id from close means the check-in produced no version and is reported as a
			// failure below.
			String docVersionId = checkinWriterBean.close();
			try
			{
				// clean up the docArchive temporary Zip file and the input temporary file.
				tmpArchive.delete();
				inFile.delete();								
			}
			catch (Exception e)
			{
				_logger.log(Level.SEVERE, e.getMessage(), e);
			}
			if (docVersionId == null)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not save the new content file.");
			}
			return docVersionId;
		}
		catch (Exception e)
		{
			// Every failure, including the WebCenterRemoteExceptions thrown above, reaches the
			// caller as this one generic message without a cause.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not save the new content file.");
		}
		finally
        {
            // The temp files are deleted again here whatever happened earlier; File.delete on a
            // missing file returns false and does not throw.
            if (tmpArchive != null) {
                tmpArchive.delete();
            }
            if (inFile != null) {
                inFile.delete();
            }
            _setupUtil.releaseConnections();
        }
		
    }

    /**
     * Returns true when the project holds a document with docId. Any failure is logged and
     * rethrown as CONNECTIONFAILURE_TAG.
     */
    public boolean isDocExistsCurrentProject(String projectID, String docId) throws Exception
    {
        ProjectDocMgrDB docDB = new ProjectDocMgrDB();
        ProjectDoc projdoc = new ProjectDoc();
        try
        {
            boolean docNameExists = docDB.findProjectIdAndDocId(_setupUtil.getWebCenterContext(), projectID, docId, projdoc, true);
            return docNameExists;

        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE,ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        finally
        {
        	_setupUtil.releaseConnections();
        }
    }

    /**
     * Updates the document state of the given table or text content.
     * @param content
     */
    public void setRootLevelState(Content content)
    {
        if(content instanceof TableContent)
        {
            TableContent tableContent = (TableContent) content;
            tableContent.updateDocumentState();
        }
        else if(content instanceof TextContent)
        {
            TextContent textContent = (TextContent) content;
            textContent.updateDocumentState();
        }
    }

    /**
     * A reload is needed when nothing was loaded yet, or when the TABLE_ELEMENT_TYPES list changed
     * after the last load began.
     */
    private final boolean isTableElementTypeListReloadRequired() throws WebCenterRemoteException
    {
    	if(_tableElementTypeListLastLoadTime == null)
    		return true;
    	Timestamp tableElementTypeListModifyTimestamp = _listmgrTm.getListByNameLocal("TABLE_ELEMENT_TYPES").getModTimeStamp();
    	long tableEmentTypeListModifyTime = tableElementTypeListModifyTimestamp.getTime();
    	if(_tableElementTypeListLastLoadTime.getTime() < tableEmentTypeListModifyTime)
    		return true;
    	return false;
    }

    private void reloadTableElementTypeList() throws WebCenterRemoteException
    {
    	if(isTableElementTypeListReloadRequired() || null == tableElementTypeListCache )
    	{
    		// The load time is stamped before reading, so a list edited during the load counts as
    		// newer and is read again on the next call.
    		_tableElementTypeListLastLoadTime = new Date();
    		Vector<String> columns = new Vector<String>();
    		columns.addElement("STRUCT_ELEMENT_TYPES");
    		columns.addElement("STRUCT_HUMAN_READABLE_FORM");
    		columns.addElement("STRUCT_ELEMENT_CATEGORY");
    		Vector<Properties> values = new Vector<Properties>();
    		
    		// Reads the three columns for at most TABLE_ELEMLIST_MAX_ROWS rows, trims each value
    		// in place, and only then publishes the rows as the new cache.
    		Pair<Integer, Vector<Properties>> tableElemeTypeListData = _listmgrTm.getListDataByLocal ("TABLE_ELEMENT_TYPES", 
    				columns, values, null, TextContentConstants.TABLE_ELEMLIST_MAX_ROWS);
    		for (Properties elementTypeData : tableElemeTypeListData.getRight())
    		{
    			elementTypeData.setProperty("STRUCT_ELEMENT_TYPES", elementTypeData.getProperty("STRUCT_ELEMENT_TYPES").trim());
    			elementTypeData.setProperty("STRUCT_HUMAN_READABLE_FORM", elementTypeData.getProperty("STRUCT_HUMAN_READABLE_FORM").trim());
    			elementTypeData.setProperty("STRUCT_ELEMENT_CATEGORY", elementTypeData.getProperty("STRUCT_ELEMENT_CATEGORY").trim());
    		}
    		tableElementTypeListCache = tableElemeTypeListData.getRight();
    	}
    	
    }

    /**
     * Looks for the Human readable format of the tableElementType as String from List manager, if not found returns as null (could not find)
     * @param tableElementTypeCode
     * @return
     */
    public String getTableElementTypeHumanReadable(String tableElementTypeCode)
    {
    	String tableElementTypeReadable = null;
    	try
    	{
    		// A failed reload is logged, and the last cached rows are still searched.
    		reloadTableElementTypeList();
    	}
    	catch (WebCenterRemoteException ex)
    	{ 
    		_logger.log(Level.SEVERE,"TextContentMgrTMBean - getTableElementTypeHumanReadable - Error while loading Table ElementType list [TABLE_ELEMENT_TYPES] \n", ex);
    	}
    	Vector<Properties> elementTypeList = tableElementTypeListCache;
    	if(null != elementTypeList)
    	{
    		// Codes are compared trimmed and ignoring case, and the first matching row wins. The
    		// result is null when nothing is cached or no row matches.
    		for (Properties rowData : elementTypeList)
    		{
    			if(tableElementTypeCode.trim().equalsIgnoreCase(rowData.getProperty("STRUCT_ELEMENT_TYPES").trim()))
    			{
    				tableElementTypeReadable = rowData.getProperty("STRUCT_HUMAN_READABLE_FORM");
    				break;
    			}
    		}
    	}
    	return tableElementTypeReadable;
	}
    
    /**
     * Removes all approvals from the given element.
     */
    public void removeExistingApprovalInfo(TextContentElement element)
    {

    	// Removes through the iterator, so the element's own list is emptied in place; a null or
    	// empty list is left alone.
    	List<com.dorviza.webcenter.textcontent.Approval> approverList = element.getApprovals();
    	if(null != approverList && approverList.size() > 0)
    	{
    		Iterator<com.dorviza.webcenter.textcontent.Approval> approverItr = approverList.iterator();
    		while(approverItr.hasNext())
    		{
				approverItr.next();
				approverItr.remove();
    		}
    	}
    }

	/**
	 * Copies the approval type, permissions and content type from the template table, then merges
	 * elements. Rows are matched by element type and instance id, and elements by language.
	 * Missing rows or languages are added only with addAllDocTemplElements; existing elements get
	 * the template text only with setValuesFromDocTemplate.
	 */
	public void applyContentTemplateLocal(TableContent templateTable, TableContent targetTable, boolean addAllDocTemplElements, boolean setValuesFromDocTemplate) 
	{
		// This currently does not consider the comments and history.
		if (templateTable == null || targetTable == null)
			throw new InvalidRemoteParameterException("Invalid template parameters");

		targetTable.setApprovalType(templateTable.getApprovalType());
		List<TextContentPermission> permissionsList = targetTable.getPermission();
		// The target's permission list is cleared and refilled in place with the template's
		// entries.
		permissionsList.clear();
		targetTable.getPermission().addAll(templateTable.getPermission());
		targetTable.updateType(templateTable.getType());
		
		Date currentDateTime = new Date();

		if (addAllDocTemplElements || setValuesFromDocTemplate)
		{
			for (TableTextContent textContent : templateTable.getTextContents())
			{		               
				TableTextContent targetTextContent = targetTable.getTextContentForElemCode(textContent.getElementType(), textContent.getInstanceId());

				if (targetTextContent == null && addAllDocTemplElements)
				{
					targetTable.addElement(textContent);
				}
				if (targetTextContent != null)
				{
					for (TextContentElement element : textContent)
					{               		
						TextContentElement targetElem = targetTextContent.getElementForLanguage(element.getLanguage());
						if (targetElem == null && addAllDocTemplElements)
						{
							targetTextContent.addElement(element);
						}                		
						if (targetElem != null && setValuesFromDocTemplate)
						{
							targetElem.setTextData(element.getTextData());
							targetElem.setUpdated(currentDateTime);
						}
					}                     
				}
			}

			// With either flag the target's status returns to draft, and a smart name table also
			// has its smart names reset. With neither flag only the header fields above change.
			targetTable.resetTableContentDocumentStatusToDraft();
			if(targetTable.getType() == ContentTextType.SMARTNAME)
				targetTable.resetSmartName();
		}		
	}

    /**
     * Groups the dynamic copy elements of an art file by ELEMENTTYPE+INSTANCENUMBER pair, collecting
     * the location list per locale for each group.
     */
    public Map<String, ElementInstanceLocale> getLocaleForTextContents(String docVersionId)
    {
    	DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        if (null == docVersion)
        {
            _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVersionId);
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        }
        // Reads the version's XMP through the context; a version without it fails with
        // ROMD_FILE_NOT_FOUND.
        String romdData = DynamicContentXMPExtractor.getXMPFrom(_setupUtil.getWebCenterContext(), docVersion);
        if (romdData == null)
        {
            _logger.log(Level.WARNING, "Unable to find RomdData for graphic document - " + docVersionId);
            throw new WebCenterRemoteException(ContentErrorTags.ROMD_FILE_NOT_FOUND);
        }

        try
        {
    	    List<DynamicCopyElement> copyElementsList = new ArrayList<DynamicCopyElement>(DynamicContentXMPExtractor.getDynamicContent(romdData));
    	    // Now group all copyelements into map with elementtype counted as unique key along with instance number, add corresponding locale location information in it.
    	    Map<String, ElementInstanceLocale> elementLocaleMap = new HashMap<String, ElementInstanceLocale>();
    	    for (DynamicCopyElement copyElement : copyElementsList)
    	    {
    		    String elementType = copyElement.getElementType();
    		    // Example: element type INGREDIENTS with instance 2 is grouped under
    		    // "INGREDIENTS_2". Each locale id in that group maps to its location list, and a
    		    // second copy element with the same locale replaces the first one's list.
    		    String id = elementType + "_" + copyElement.getInstanceId();
                if(elementLocaleMap.get(id) == null)
                {
                     ElementInstanceLocale elementLocale = new ElementInstanceLocale();
                     elementLocale.setElementType(elementType);
                     elementLocale.setInstanceId(copyElement.getInstanceId());
                     elementLocale.getLocaleLocationList().put(copyElement.getLocaleId(), copyElement.getLocationList());
                     elementLocaleMap.put(id, elementLocale);
                }
                else
                {
                     ElementInstanceLocale elementLocale = elementLocaleMap.get(id);
                     elementLocale.setElementType(elementType);
                     elementLocale.setInstanceId(copyElement.getInstanceId());
                     elementLocale.getLocaleLocationList().put(copyElement.getLocaleId(), copyElement.getLocationList());

                }
    	    }

    	    return elementLocaleMap;
        }
        catch (Exception ex)
        {
        // Any parsing or grouping failure becomes GRAPHIC_DYNAMIC_TABLE_EXTRACTION_FAILED.
        throw new WebCenterRemoteException(ContentErrorTags.GRAPHIC_DYNAMIC_TABLE_EXTRACTION_FAILED, ex);
        }
    }

    /**  
     * This method allow to get the docVerID by just provide the name of the document template and it's project name. 
     * 
     * @param docTemplateName
     * @param templateProjName
     * @return DocVerID
     */
	public String getDocTemplateVersionID(String docTemplateName, String templateProjName) throws WebCenterRemoteException {
		String docTemplateVerID = ""; // Empty string !!!
		String docTemplProjID = null;
		try
        {
			// Get doc def template project id
			ProjectDB projectDB = new ProjectDB();
			Project project = new Project();		
            _setupUtil.setupWebCenterContext();
        	// The project is found by name, then the document by name within it. If either is not
        	// found, the INVALIDPARAMETER_TAG thrown below is caught by the handler and rethrown
        	// as ILLEGALARGUMENTEXCEPTION_TAG.
        	if (projectDB.findByName(_setupUtil.getWebCenterContext(), templateProjName, project)) {
        		docTemplProjID = project.getObjectID();
        	}
            if (!StringUtils.checkForValue(docTemplProjID))
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG);

            // Retrieve the document version ID from the document definition project.
            ProjectDocMgrDB docDB = new ProjectDocMgrDB();
            ProjectDoc projdoc = new ProjectDoc();
        	if (docDB.loadByProjectIdAndName(_setupUtil.getWebCenterContext(), docTemplProjID, docTemplateName, projdoc))
        		docTemplateVerID = projdoc.getVersionID();
        	
        	if (!StringUtils.checkForValue(docTemplateVerID))
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG);        	
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            _logger.log(Level.WARNING, "Error reading template file for SDK", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        return docTemplateVerID;		
	}

    /**
     * This method will create a new document reference, if an existing document reference is
     * found with the passed document version id, it will return the existing one.
     * 
     * @param userIdentity
     * @param parentDocVerID: Parent Document Version ID
     * @param childDocVerID: Child Document Version ID
     * @param docRefAttrName : Name of the attribute where the new document reference will
     * be created.
     * @return A Pair
     * left Document Reference Attribute Name
     * right Instance Sequence Number
     * @throws WebCenterRemoteException
     */

	public Pair<String, Integer> makeNewTextContentReference(String userIdentity, String parentDocVerID, String childDocVerID, String docRefAttrName)
			throws WebCenterRemoteException 
	{
		// Delegates with a one-item list and returns that child's entry. The given identity makes
		// the reads and the save run in this session.
		return makeNewTextContentReferences(userIdentity, parentDocVerID, Collections.singletonList(childDocVerID), docRefAttrName)
				.get(childDocVerID);
	}

	/**
	 * Local form of makeNewTextContentReference, for server-side callers without a session: a
	 * reference to each child document version in the parent's attribute docRefAttrName, made as
	 * the workflow operator. The result is keyed by child document version ID.
	 */
	public Map<String, Pair<String, Integer>> makeNewTextContentReferenceLocal(String parentDocVerID, List<String> childDocVerIDs,
			String docRefAttrName) throws WebCenterRemoteException
	{
		// A null identity selects the local finders and a save as the workflow operator.
		return makeNewTextContentReferences(null, parentDocVerID, childDocVerIDs, docRefAttrName);
	}

	/**
	 * With a userIdentity the versions are read and the parent saved in that session; without one
	 * (local callers) as the workflow operator. The parent is saved once, when a reference was
	 * added.
	 */
	private Map<String, Pair<String, Integer>> makeNewTextContentReferences(String userIdentity, String parentDocVerID,
			List<String> childDocVerIDs, String docRefAttrName) throws WebCenterRemoteException
	{
		Map<String, Pair<String, Integer>> result = new HashMap<String, Pair<String, Integer>>();
		// Before the loop, the joined child ids, such as "V1,V2", name the children in a failure
		// message. Inside the loop the variable holds the current child.
		String childDocVerID = String.join(",", childDocVerIDs);
		try
        {
            DocVersion parentDocVersion = userIdentity == null ? _documentMgrTMBean.findDocVersionByIdLocal(parentDocVerID)
                    : _documentMgrTMBean.findDocVersionById(userIdentity, parentDocVerID);
        	if (null == parentDocVersion)
        	{
        		_logger.log(Level.SEVERE, "The document requested could not be found in the database. Parent document version id - " + parentDocVerID);
        		throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        	}

        	DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
            _setupUtil.setupWebCenterContext();
            // The parent's attribute category is loaded once. Every child is added to this one
            // list, which is saved at most once.
            Vector<DocVerAttrValue> list = atDB.loadAttributesByCategory(_setupUtil.getWebCenterContext(), parentDocVersion.getDocumentID(), parentDocVerID ,
            		parentDocVersion.getAttributeCategoryID());
			// A missing attribute is only reported inside the loop, after the first child has been
			// looked up, so an empty child list returns an empty map without error.
			DocVerAttrValue docRefAttr = findMatchingDocumentReferenceAttribute(list, docRefAttrName);
			boolean referenceAdded = false;
			for (String curChildDocVerID : childDocVerIDs) {
			childDocVerID = curChildDocVerID;
        	DocVersion childDocVersion = userIdentity == null ? _documentMgrTMBean.findDocVersionByIdLocal(childDocVerID)
        	        : _documentMgrTMBean.findDocVersionById(userIdentity, childDocVerID);
        	if (null == childDocVersion)
        	{
        		_logger.log(Level.SEVERE, "The document requested could not be found in the database. Child document version id - " + childDocVerID);
        		throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        	}
        	Document childDoc = userIdentity == null ? _documentMgrTMBean.findByIdLocal(childDocVersion.getDocumentID())
        	        : _documentMgrTMBean.findById(userIdentity, childDocVersion.getDocumentID());

			// Thrown per child, naming the current child id and the attribute name.
			if(docRefAttr == null) {
      			throw new WebCenterRemoteException(ContentErrorTags.CONTENT_MAKE_SMART_REFERENCE_FAILED.parameterize(childDocVerID, docRefAttrName));
			}
			Vector<DocumentReferenceAttributeView> attdocRefs = docRefAttr.getDocReferences();
			DocumentReferenceAttributeView docRefAttrView = null;
			int instanceSequence = 1;
			SortedSet<Integer> exisitingInstSeq = new TreeSet<Integer>();
			// Scans the non-deleted references. Each numeric INSTANCE_SEQUENCE joins the known
			// set, and a reference to this exact child version supplies its sequence and is left
			// untouched. Non-numeric values are logged and skipped.
			if (attdocRefs != null) {
				for (DocumentReferenceAttributeView drView : attdocRefs) {
					if(drView.isDeleted()) {
						continue;
					}

					for (DocumentRefAttrProperty drProp : drView.getDocRefProperties()) {	
						if(!drProp.getAttribute().getName().equalsIgnoreCase("INSTANCE_SEQUENCE"))
							continue;

						// Found instance sequence property
						String instSeqString = drProp.getValueAsString();	
						try {
							int instSeq = Integer.parseInt(instSeqString);
							exisitingInstSeq.add(instSeq);
							if (drView.getDocVersionID().equals(childDocVersion.getObjectID())) {
								docRefAttrView = drView;
								instanceSequence = instSeq;
							}
						}catch (NumberFormatException nfe) {
							_logger.log(Level.INFO, "Instance sequence is not a number for " + drView.getDocumentName());
							continue;
						}
						// Only the first numeric INSTANCE_SEQUENCE of a reference is used, and the
						// scan stops at the first reference to this child.
						break;
					}
					if(docRefAttrView != null) {
						break;
					}
				}
			}

			if(docRefAttrView == null) {
				if(exisitingInstSeq.size() > 0) {
					// A new reference takes one above the highest sequence seen. Example:
					// sequences 1, 2 and 5 give 6, and none gives 1. The set covers the whole list
					// here, because the scan stopped early only when the child was found.
					instanceSequence = exisitingInstSeq.last() + 1;
				}

				// The doc ver Id currently does not exist
				docRefAttrView = new DocumentReferenceAttributeView();

				Vector<DocumentRefAttrProperty> docRefAttrPropertyVector = new Vector<DocumentRefAttrProperty>();

				AttributeDB attributeDB = new AttributeDB();
				Attribute attribute = new Attribute();
				// The INSTANCE_SEQUENCE attribute definition must exist; otherwise
				// CONTENT_MAKE_SMART_REFERENCE_FAILED is thrown.
				attributeDB.loadByName(_setupUtil.getWebCenterContext(), "INSTANCE_SEQUENCE", attribute);

				if (attribute == null || !StringUtils.checkForValue(attribute.getObjectID()))
					throw new WebCenterRemoteException(ContentErrorTags.CONTENT_MAKE_SMART_REFERENCE_FAILED.parameterize(childDocVerID, docRefAttrName));

				DocumentRefAttrProperty docRefAttrProperty = new DocumentRefAttrProperty();
				docRefAttrProperty.setStringValue(Integer.toString( instanceSequence));
				docRefAttrProperty.setAttributeID(attribute.getObjectID());		
				docRefAttrPropertyVector.add(docRefAttrProperty);

				docRefAttrView.setProperties(childDocVersion.getObjectID(), 0.0, 0, docRefAttrPropertyVector, docRefAttr.getObjectID(), docRefAttr.getAttrValueType());
				docRefAttrView.setBasicDocProperties(childDoc.getName(), childDocVersion.getDocumentID(), childDocVersion.getVersionCounter());
				docRefAttr.addDocReference(docRefAttrView);

				
				referenceAdded = true;
			}

			// For legit docRef
        	result.put(childDocVerID, new Pair<String, Integer>(docRefAttr.getAttribute().getName(), instanceSequence));
			}
			// The parent is written back only when a new reference was added; children already
			// referenced are reported without a save.
			if (referenceAdded) {
				parentDocVersion.setAttributeList(list);
				if (userIdentity == null) {
					_documentMgrTMBean.saveLocal(_setupUtil.getWebCenterContext(), parentDocVersion, false, Operator.getWorkflowOperator());
				} else {
					_documentMgrTMBean.save(userIdentity, parentDocVersion);
				}
			}
		}
        catch (WebCenterRemoteException e)
        {
        	throw ( e );
        }
        catch (Exception e)
        {
        	// Any other failure is reported as CONTENT_MAKE_SMART_REFERENCE_FAILED, naming the
        	// current child id and without the cause.
        	throw new WebCenterRemoteException(ContentErrorTags.CONTENT_MAKE_SMART_REFERENCE_FAILED.parameterize(childDocVerID, docRefAttrName));
        }
        finally
        {
        	_setupUtil.releaseConnections();
        }
		return result;
	}

	/**
	 * Returns the set of SmartName references that are removed when content 
	 * is saved. These references will be removed from the attribute category.
	 * 
	 * @param smartReferencesBeforeSave
	 * @param smartReferencesAfterSave
	 * @return
	 */
	private Set<SmartName> getRemovedSmartReferences(Set<SmartName> smartReferencesBeforeSave, Set<SmartName> smartReferencesAfterSave) {
		// Each reference must carry at least two arguments, since the second one is read.
		Set<SmartName> deadSmartRefList = new HashSet<>();
		for(SmartName oldSmartRef : smartReferencesBeforeSave) {
			boolean isSmartRefAlive = false;
			for(SmartName newSmartRef : smartReferencesAfterSave) {
				// A reference survives when some new reference has the same name and the same
				// second argument, both ignoring case; the first argument is not compared.
				// Example: before {ref(A,1), ref(A,2)} and after {ref(A,2)} give {ref(A,1)}.
				if (newSmartRef.getName().equalsIgnoreCase(oldSmartRef.getName()) && newSmartRef.getArguments().get(1).equalsIgnoreCase(oldSmartRef.getArguments().get(1))) {
					isSmartRefAlive = true;
					break;
				}
			}
			if (! isSmartRefAlive) {
				deadSmartRefList.add(oldSmartRef);
			}
		}
		return deadSmartRefList;
	}

	/**
	 * Compares the references present before the save with those in the saved content. Only when
	 * some are gone is version docVersionId loaded, its matching references flagged deleted, and
	 * it saved in the user's session.
	 */
	public void removeDeadSmartReferencesFromAttributeCategory(String userIdentity, String docVersionId, Set<SmartName> smartReferencesBeforeSave, Content content) throws WebCenterRemoteException {
		try {
			Set<SmartName> smartReferencesAfterSave = content.getSmartReferences();
			Set<SmartName> removeSmartRefList = getRemovedSmartReferences(smartReferencesBeforeSave, smartReferencesAfterSave);
			if (! removeSmartRefList.isEmpty()) {
				_logger.log(Level.INFO, "Found dead document references from attribute category");

				// Get the document version of the document which has dead references.
                DocVersion parentDocVersion = _documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);
				if (null == parentDocVersion)
	        	{
	        		_logger.log(Level.SEVERE, "The document requested could not be found in the database. Parent document version id - " + docVersionId);
	        		throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
	        	}
				
				DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
	            _setupUtil.setupWebCenterContext();
		        
	            Vector<DocVerAttrValue> list = atDB.loadAttributesByCategory(_setupUtil.getWebCenterContext(), parentDocVersion.getDocumentID(), parentDocVersion.getObjectID() ,
	            		parentDocVersion.getAttributeCategoryID());
	            
	            // Nothing is saved when none of the removed references matches an attribute entry.
	            boolean isDocRefAttrUpdated  = removeSmartReferences(list, removeSmartRefList);
	            if(isDocRefAttrUpdated) {
	            	parentDocVersion.setAttributeList(list);
					_documentMgrTMBean.save(userIdentity, parentDocVersion);
	            }
			}
		}
		catch (WebCenterRemoteException e)
        {
			throw ( e );
        }
        catch (Exception e)
        {
        	throw new WebCenterRemoteException(ContentErrorTags.CONTENT_REMOVE_SMART_REFERENCE_FAILED);
        }
        finally
        {
        	_setupUtil.releaseConnections();
        }
	}
	
	/**
	 * Same flow without a session: the version is read locally and the context is set up before
	 * the attribute load.
	 */
	public void removeDeadSmartReferencesFromAttributeCategoryLocal(String docVersionId, Set<SmartName> smartReferencesBeforeSave, Content content) throws WebCenterRemoteException {
		try {
			Set<SmartName> smartReferencesAfterSave = content.getSmartReferences();
			Set<SmartName> removeSmartRefList = getRemovedSmartReferences(smartReferencesBeforeSave, smartReferencesAfterSave);
			if (! removeSmartRefList.isEmpty()) {
				
				// Get the document version of the document which has dead references. 
                DocVersion parentDocVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
				if (null == parentDocVersion)
	        	{
	        		_logger.log(Level.SEVERE, "The document requested could not be found in the database. Parent document version id - " + docVersionId);
	        		throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
	        	}

				_setupUtil.setupWebCenterContext();
	            DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
	            Vector<DocVerAttrValue> list = atDB.loadAttributesByCategory(_setupUtil.getWebCenterContext(), parentDocVersion.getDocumentID(), parentDocVersion.getObjectID() ,
	            		parentDocVersion.getAttributeCategoryID());
	            boolean isDocRefAttrUpdated  = removeSmartReferences(list, removeSmartRefList);
	            if(isDocRefAttrUpdated) {
	            	parentDocVersion.setAttributeList(list);
	                // Saved as an Operator built from a fixed user id instead of the caller.
	                _documentMgrTMBean.saveLocal(_setupUtil.getWebCenterContext(), parentDocVersion, false, new Operator("00001_0000000001"));
	            }
			}
		}
		catch (WebCenterRemoteException e)
        {
			throw ( e );
        }
        catch (Exception e)
        {
        	throw new WebCenterRemoteException(ContentErrorTags.CONTENT_REMOVE_SMART_REFERENCE_FAILED);
        }
        finally
        {
        	_setupUtil.releaseConnections();
        }
	}
	
	/**
	 * Each dead reference names the attribute in its first argument and the instance sequence in
	 * its second. Every non-deleted reference of that attribute with that INSTANCE_SEQUENCE is
	 * flagged deleted, not removed from the list, so saving the list records the deletion. Returns
	 * whether any flag was set.
	 */
	private boolean removeSmartReferences(Vector<DocVerAttrValue> attrValuelist, Set<SmartName> removeSmartRefList) throws Exception
	{
		boolean isDocRefAttrUpdated = false;
		for(SmartName smartRef : removeSmartRefList) {
			List<String> args = smartRef.getArguments();
			String removeFromAttrName = args.get(0);
			String removeInstanceSeqString = args.get(1);

			// Get the matching document references attributes for the given attribute and instance sequence
			DocVerAttrValue docRefAttr = findMatchingDocumentReferenceAttribute(attrValuelist, removeFromAttrName);
			if(docRefAttr != null) {
				Vector<DocumentReferenceAttributeView> matchingDocRefs = findMatchingDocumentReferences(docRefAttr, "INSTANCE_SEQUENCE", removeInstanceSeqString);
				if(! matchingDocRefs.isEmpty()) {
					for (DocumentReferenceAttributeView docRefView: matchingDocRefs) {
						// Marks rather than removes, so the flag is saved with the rest of the
						// list.
						docRefView.setDeleted(true);
					}
					isDocRefAttrUpdated = true;
				}
			}
			else {
				_logger.log(Level.INFO, "Removed SmartText not found in the attribute category");
			}
		}
		return isDocRefAttrUpdated;
	}


	public String updateSmartReferenceToLatestVersion(String userIdentity, String parentDocVerID, String docRefName, String instanceSequence) throws WebCenterRemoteException {
		
		DocVersion latestDocVersion = null;
		String latestDocVersId = null;
		
		try
        {
			DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
            _setupUtil.setupWebCenterContext();
            DocVersion parentDocVersion = _documentMgrTMBean.findDocVersionById(userIdentity, parentDocVerID);
        	if (null == parentDocVersion)
        	{
        		_logger.log(Level.SEVERE, "The document requested could not be found in the database. Parent document version id - " + parentDocVerID);
        		throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        	}

        	// Works on the parent document's latest version, not on the version passed in.
        	parentDocVersion = _documentMgrTMBean.loadLatestVersion(userIdentity, parentDocVersion.getDocumentID());
        	
            Vector<DocVerAttrValue> list = atDB.loadAttributesByCategory(_setupUtil.getWebCenterContext(), parentDocVersion.getDocumentID(), parentDocVersion.getObjectID() ,
            		parentDocVersion.getAttributeCategoryID());
			DocVerAttrValue docRefAttr = findMatchingDocumentReferenceAttribute(list, docRefName);

			if(docRefAttr == null) {
      			throw new WebCenterRemoteException(ContentErrorTags.CONTENT_UPDATE_TO_LATEST_SMART_REFERENCE_FAILED);
			}
			
			Vector<DocumentReferenceAttributeView> matchingDocRefs = findMatchingDocumentReferences(docRefAttr, "INSTANCE_SEQUENCE", instanceSequence);
			if(matchingDocRefs.isEmpty()) {
      			throw new WebCenterRemoteException(ContentErrorTags.CONTENT_UPDATE_TO_LATEST_SMART_REFERENCE_FAILED);
			}
			
			// Each matching reference is pointed at its document's latest version, and the parent
			// is saved after each change. References that are already current cause no save.
			for(DocumentReferenceAttributeView docRefView : matchingDocRefs) {
				latestDocVersion = _documentMgrTMBean.loadLatestVersion(userIdentity, docRefView.getDocumentId());
				if(! latestDocVersion.getObjectID().equalsIgnoreCase(docRefView.getDocVersionID())) {
					docRefView.setDocVersionID(latestDocVersion.getObjectID());
					parentDocVersion.setAttributeList(list);
					_documentMgrTMBean.save(userIdentity, parentDocVersion);
				}
			}
			
			// The returned id is the latest version of the last reference checked, whether or not
			// it changed.
			if(null != latestDocVersion) {
				latestDocVersId = latestDocVersion.getObjectID();
			}
		}
		catch (WebCenterRemoteException e)
        {
			throw ( e );
        }
        catch (Exception e)
        {
        	throw new WebCenterRemoteException(ContentErrorTags.CONTENT_UPDATE_TO_LATEST_SMART_REFERENCE_FAILED);
        }
        finally
        {
        	_setupUtil.releaseConnections();
        }
		
		return latestDocVersId;
	}	
	
	/**
	 * Skips deleted references and those without properties. Property name and value are compared
	 * ignoring case, and a reference is listed once even when several properties match.
	 */
	public static Vector<DocumentReferenceAttributeView> findMatchingDocumentReferences(DocVerAttrValue docRefAttr, String docRefPropertyName, String docRefPropertyValue) {
		Vector<DocumentReferenceAttributeView> originalAttdocRefs = docRefAttr.getDocReferences();
		Vector<DocumentReferenceAttributeView> matchingDocRefs = new Vector<DocumentReferenceAttributeView>();
		if (originalAttdocRefs != null) {
			for (DocumentReferenceAttributeView drView : originalAttdocRefs) {
				if(drView.isDeleted()) {
					continue;
				}
				if(drView.getDocRefProperties() == null) {
					continue;
				}
				for (DocumentRefAttrProperty drProp : drView.getDocRefProperties()) {
					if(docRefPropertyName.equalsIgnoreCase(drProp.getAttribute().getName())) {
						String drPropValue = drProp.getValueAsString();
						if (drPropValue.equalsIgnoreCase(docRefPropertyValue)) {
							matchingDocRefs.add(drView);
							break;
						}
					}
				}
			}
		}
		return matchingDocRefs;
	}
	
	/**
	 * Returns the first reference-type attribute with exactly this name, compared
	 * case-sensitively; null when none matches.
	 */
	private DocVerAttrValue findMatchingDocumentReferenceAttribute(Vector<DocVerAttrValue> attValueList, String attributeName)
	{
		DocVerAttrValue docRefAttr = null;
		for (DocVerAttrValue attValue : attValueList) {
			if (attValue.getAttribute().isDocReferenceType()
					&& attValue.getAttribute().getName().equals(attributeName)) {				
				docRefAttr = attValue;
				break;
			}
		}

		return docRefAttr;
	}

	/**
	 * Only SMARTNAME contents are resolved; other types return before the reference list is set.
	 * Any content that is not a SingleTextContent is treated as a TableContent.
	 */
	private void includeSmartReferencedContent(String loginId, Content content)
	{
		// Collect the resolved references of all smart name elements and set them on the content
		HashMap<String, ContentReferenceInfo> contentReferenceInfoMap = new HashMap<String, ContentReferenceInfo>();
		if (content instanceof SingleTextContent)
		{
			SingleTextContent singleTextContent = (SingleTextContent) content;
			if (singleTextContent.getType() != ContentTextType.SMARTNAME)
				return;
			
			for (TextContentElement element : singleTextContent.getElements())
			{
				includeSmartReferencedContent(loginId, element.getTextData(), content.getDocVersionId(), contentReferenceInfoMap);
			}
		}
		else
		{
			TableContent tableContent = (TableContent) content;
			if (tableContent.getType() != ContentTextType.SMARTNAME)
				return;
			
			for (TableTextContent tableTextContent : tableContent.getTextContents())
			{
				for (TextContentElement element : tableTextContent.getElements())
				{
					includeSmartReferencedContent(loginId, element.getTextData(), content.getDocVersionId(), contentReferenceInfoMap);
				}
			}
		}
		// Replaces the content's list with one entry per distinct reference id, in HashMap order.
		content.setSmartReferenceInfoList(new ArrayList<ContentReferenceInfo>(contentReferenceInfoMap.values()));
	}

	/**
	 * Find referenced content for current textData and add it to the referenced map if not resolved yet.
	 * The map is keyed by reference id to avoid resolving duplicate references.
	 * @param userIdentity string used for resolving smarttext.
	 * @param textData existing data. only smarttext type is resolved.
	 * @param docVersionId current document version id.
	 * @param contentReferenceInfoMap smarttext resolved object map.
	 */
	void includeSmartReferencedContent(String userIdentity, TextData textData, String docVersionId,
	                                   HashMap<String, ContentReferenceInfo> contentReferenceInfoMap)
	{
		// Plain text data carries no smart references and is ignored.
		if (textData instanceof TextDataSmartName)
		{
			TextDataSmartName textDataSmartName = (TextDataSmartName) textData;
			String fullString = textDataSmartName.getSmartName();
			// Decodes with the SAVEDSEARCH encoding; only smart name parts named
			// CONTENT_SMART_REFERENCE are resolved.
			List<SmartNameStringPart> smartNameParts = SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(fullString);
			for (SmartNameStringPart smartNameStringPart : smartNameParts)
			{
				if (smartNameStringPart.isSmartNamePart())
				{
					if (smartNameStringPart.getAsSmartName().getName().equals(
							SmartNameDictionary.CONTENT_SMART_REFERENCE.getName()))
					{
						List<String> smartNameArguments = smartNameStringPart.getAsSmartName().getArguments();
						// The first argument is the reference attribute name and the second the
						// instance sequence.
						String docRefAttributeName = smartNameArguments.get(0);
						String instanceSequence = smartNameArguments.get(1);
						// only resolve if it's not in our list already.
						ContentReferenceInfo referenceInfo = new ContentReferenceInfo();
						// A throwaway info object computes the id used to test the map before the
						// costly resolution.
						referenceInfo.createIdFrom(smartNameStringPart.getAsSmartName());
						String referenceInfoID = referenceInfo.getId();
						if (!contentReferenceInfoMap.containsKey(referenceInfoID))
						{
							// Resolves against the given parent version in the user's session.
							// Broken, ambiguous or forbidden references come back as error info
							// instead of exceptions.
							referenceInfo = getReferencedContent(
									userIdentity, docVersionId, docRefAttributeName, instanceSequence
							);
							// Store the resolved reference under the id of the smart name part
							referenceInfo.createIdFrom(smartNameStringPart.getAsSmartName());

							contentReferenceInfoMap.put(referenceInfo.getId(), referenceInfo);
						}
					}
				}
			}
		}
	}
	
	/**
	 * This method allows to get the text contents for Non Table documents by providing specific Language Code.
	 *   
	 * @param userIdentity
	 * @param docVerID
	 * @param language
	 * @param needRichText
	 * @return The text content text on the language specify. 
	 * @throws WebCenterRemoteException
	 */	
	public String getTextFrom(String userIdentity, String docVerID, String language, boolean needRichText) {
		String textValue = null;		
		try {
			_setupUtil.setupWebCenterContext();

			// Loads through the session getContent with a backend-only request.
			Content content = getContent(userIdentity, ContentRequest.onlyForBackend(docVerID));

			if (!(content instanceof SingleTextContent)) {
				_logger.log(Level.SEVERE, "Not a text content document: " + docVerID);
				// This IllegalArgumentException is caught below and reported as
				// TEXTCONTENT_DOCVERSION_NOT_FOUND, with the version and language in the message.
				throw new IllegalArgumentException("Text was requested for document version " + docVerID + ", this document is not a SingleTextContent document though!");
			}

			SingleTextContent textContent = (SingleTextContent) content;
			// An unknown language code is logged and gives null, not an error.
			TextContentLanguage tcLanguage = _contentLanguagesTMBean.getAllLanguages().getLanguageByCode(language);
			if (tcLanguage != null)
			{
				textValue = textContent.getTextValueForLanguage(tcLanguage.getLanguageCode());
				// Only SIMPLE text is converted when rich text is asked for. Every non-null result
				// is made HTML-insertable and trimmed.
				if (needRichText && textValue != null && textContent.getType() == ContentTextType.SIMPLE) {			
					textValue = ContentUtils.convertSimpleToRichText(textValue);
				}
				if (textValue != null)
				{
					textValue = PCMRichTextFormatter.makeHTMLInsertable(textValue).trim();
				}
			} else {
				_logger.log(Level.WARNING, "Invalid language" + language);
			}	
		}
		catch (WebCenterRemoteException e)
		{
			throw (e);
		}
		catch (Exception e)
		{
			throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_DOCVERSION_NOT_FOUND, "Unable to get textContent value docversion id: " + docVerID + " language: " + language);
		}
		finally 
		{
			_setupUtil.releaseConnections();
		}
		return textValue;
		
	}		

	/**
	 * Gets the text from a document reference on Single Text Content. 
	 */
	public String getReferencedTextFrom(String userIdentity, String parentDocVerID, String docRefAttr, String instSeq, String language, boolean needRichText)
	{
		// Resolution errors are not thrown; they leave the info's content null, so a broken or
		// forbidden reference gives null here.
		ContentReferenceInfo referenceInfo = getReferencedContent(userIdentity, parentDocVerID, docRefAttr, instSeq);
		Content content = referenceInfo.getContent();

		if (content instanceof SingleTextContent)
		{
			SingleTextContent textContent = (SingleTextContent) content;    		
			// A null language gives null. An unknown language also gives null, and an empty text
			// is returned as it is; both cases are only logged.
			if(language != null) {				
				String textValue = textContent.getTextValueForLanguage(language);

				if (textValue == null)			
				{
					_logger.log(Level.INFO, "Language not found for doc ver ID:" + content.getDocVersionId() + " language:" + language);			
				}
				else if (textValue.length() == 0)
				{
					_logger.log(Level.INFO, "Content reference value is empty for specified language" + language);			
				} 
				else
				{
					// convert to RICHTEXT if it is SIMPLE type and rich text is requested
					if (needRichText && textContent.getType() == ContentTextType.SIMPLE)
					{
						textValue = ContentUtils.convertSimpleToRichText(textValue);
					}
					textValue = PCMRichTextFormatter.makeHTMLInsertable(textValue).trim();
				}

				return textValue;
			}		
		}
		return null;
	}	

	/**
	 * The InDesign locale mapping of a document version (of the artwork content, see
	 * ContentSourceHelper): its attributes named "locale_" and an InDesign locale number, by that
	 * number, each giving the language (descriptor or code) of the locale. The mapping belongs to
	 * the document, whichever project it is used in. With checkPermission the user must be
	 * allowed to view the version.
	 */
	public Map<String, String> getLocaleMapping(String userIdentity, String projectID, String docId, String docVerId,
			boolean checkPermission) {
		try {
			if (checkPermission) {
				_setupUtil.validateDocVersionCombined(userIdentity, docVerId, Permission.VIEW);
			}
			Map<String, String> attributeMap = new ContentSourceHelper(_setupUtil.getWebCenterContext(), docId, docVerId,
					_documentMgrTMBean).getAttributeMap();
			Map<String, String> localeMapping = new TreeMap<String, String>();
			if (attributeMap != null) {
				for (Map.Entry<String, String> entry : attributeMap.entrySet()) {
					// Example: attribute "Locale_3" with value "French" maps "3" to "French",
					// while "locale_x" or an empty value is skipped. Keys are strings in a
					// TreeMap, so "10" sorts before "2".
					String number = entry.getKey().toLowerCase().startsWith(LOCALE_ATTRIBUTE_PREFIX)
							? entry.getKey().substring(LOCALE_ATTRIBUTE_PREFIX.length()) : "";
					if (number.matches("\\d+") && StringUtils.checkForValue(entry.getValue())) {
						localeMapping.put(number, entry.getValue());
					}
				}
			}
			return localeMapping;
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * The locale mapping (see getLocaleMapping) of the given document versions, merged; for a
	 * number mapped in several versions the first version's language is kept. Versions the user
	 * cannot find are left out.
	 */
	public Map<String, String> getDefaultLocaleInfoMap(String userIdentity, String projectID, String[] docVersionIds) {
		Map<String, String> localeInfo = new TreeMap<String, String>();
		for (String docVersionId : docVersionIds) {
			DocVersion docVersion = _documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);
			if (docVersion != null) {
				// Each version's mapping checks VIEW for the user, and putIfAbsent keeps the first
				// language per number. Example: mappings {1=English} and then {1=French, 2=German}
				// give {1=English, 2=German}.
				getLocaleMapping(userIdentity, projectID, docVersion.getDocumentID(), docVersionId, true).forEach(localeInfo::putIfAbsent);
			}
		}
		return localeInfo;
	}

	/**
	 * The InDesign content XML (icxml) of an artwork: the text contents its document references
	 * with an instance sequence point at (ContentSourceHelper), each element per language of
	 * languageMap, plus the barcodes of barcodeElements, which are generated first (not for the
	 * viewer) and listed in resultMap ("barcode", "failedBarcodes").
	 */
	public byte[] createInDesignForArtworkLocal(AppContext ctx, String userIdentity, DocVersion docVersion,
			MultiKeyedDualHashBidiMap<String, TextContentLanguage> languageMap, String fileName, boolean includeEmptyElement,
			List<Map<String, JSONObject>> barcodeElements, boolean isCloudServiceAllowed, Map<String, List<BarcodeItem>> resultMap,
			boolean isViewer) throws Exception {
		ContentSourceHelper helper = new ContentSourceHelper(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), _documentMgrTMBean);
		// Only the attributes that the helper lists as having an instance sequence are read.
		List<String> attributeNames = helper.getDocRefAttributesWithInstanceSequence();
		TextContentMgrTMBean textContentMgrTMBean = LocalBeanFinder.find(TextContentMgrTMBean.class);
		List<DynElemRefAttribute> referencedContents = new ArrayList<DynElemRefAttribute>();
		for (DocVerAttrValue attrValue : _documentMgrTMBean.loadAttributeByCategoryLocal(helper.getDocId(), helper.getDocVerId())) {
			String attributeName = attrValue.getAttribute().getName();
			if (!attributeNames.contains(attributeName) || attrValue.getDocReferences() == null) {
				continue;
			}
			for (DocumentReferenceAttributeView docRef : attrValue.getDocReferences()) {
				// Deleted references, and references without a numeric INSTANCE_SEQUENCE, get no
				// sequence and are skipped; the first numeric sequence is used.
				String instSeq = docRef.isDeleted() ? null : docRef.getDocRefProperties().stream()
						.filter(prop -> "INSTANCE_SEQUENCE".equalsIgnoreCase(prop.getAttribute().getName()))
						.map(DocumentRefAttrProperty::getValueAsString).filter(value -> value != null && value.matches("\\d+"))
						.findFirst().orElse(null);
				// Loaded locally with userIdentity as the cache user; only TextContent results
				// contribute details.
				Content content = instSeq == null ? null : getContentLocal(userIdentity, ContentRequest.onlyForBackend(docRef.getDocVersionID()));
				if (content instanceof TextContent) {
					referencedContents.addAll(textContentMgrTMBean.createTextContentDetailsForGS1((TextContent) content, languageMap,
							new BigInteger(instSeq), new HashMap<String, String>(), docRef.getDocumentId(), docRef.getDocVersionID(),
							includeEmptyElement, attributeName));
				}
			}
		}
		// Barcodes are generated only outside the viewer and when elements are given.
		// generateUniqueBarcodes fills resultMap, and only items under "barcode" that hold a
		// barcode are added to the XML.
		if (!isViewer && barcodeElements != null && !barcodeElements.isEmpty()) {
			StructuredContentTMBean.generateUniqueBarcodes(ctx, barcodeElements, isCloudServiceAllowed, resultMap);
			for (BarcodeItem item : resultMap.getOrDefault("barcode", new ArrayList<BarcodeItem>())) {
				if (item.hasBarcode()) {
					referencedContents.add(item);
				}
			}
		}
		return new InDesignContentGenerator().generateInDesignXMLContent(referencedContents, fileName, docVersion.getObjectID(), languageMap, "");
	}

	/**
	 * The technical parameters of a barcode: the JSON document of version docVersionId, which a
	 * barcode's BARCODE_PARAMETERS attribute references; null when the version, its file or its
	 * text is missing.
	 */
	public JSONObject getBarcodeTechnicalParams(AppContext ctx, String docVersionId) {
		try {
			DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, docVersionId);
			if (docVersion == null) {
				return null;
			}
			// Reads the whole file as UTF-8. A blank text gives null and a missing file is logged
			// and gives null, while SQL and IO failures are thrown.
			try (InputStream in = ctx.fileAPI().getDocVersionFile(docVersion).openInputStream()) {
				String json = IOUtils.toString(in, StandardCharsets.UTF_8);
				return StringUtils.checkForValue(json) ? new JSONObject(json) : null;
			}
		} catch (FileDoesNotExistException e) {
			_logger.log(Level.INFO, "No barcode parameters file for doc version " + docVersionId);
			return null;
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}

	public ContentReferenceInfo getReferencedContent(String userIdentity, String parentDocVerID, String docRefAttr, String instSeq) {

		// The parent must be found in the user's session, and a missing parent throws. Every other
		// problem with the reference is returned as error info.
		DocVersion parentDocVersion = _documentMgrTMBean.findDocVersionById(userIdentity, parentDocVerID);
		if (null == parentDocVersion)
		{
			_logger.log(Level.SEVERE, "The document requested could not be found in the database. Parent document version id - " + parentDocVerID);
			throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
		}
		ContentReferenceInfo referenceInfo = new ContentReferenceInfo();

		try
		{
			_setupUtil.setupWebCenterContext();
			DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
			Vector<DocVerAttrValue> list = atDB.loadAttributesByCategory(_setupUtil.getWebCenterContext(), parentDocVersion.getDocumentID(), parentDocVerID , 
					parentDocVersion.getAttributeCategoryID());

			// Get doc ref attr.
			DocVerAttrValue attr = null;
			// The attribute is matched by exact name among the reference attributes.
			for (DocVerAttrValue attValue : list) {
				if (attValue.getAttribute().isDocReferenceType()
						&& attValue.getAttribute().getName().equals(docRefAttr)) {				
					attr = attValue;
					break;
				}
			}         

			if (attr != null) {
				// found doc ref attr, now get instance seq attribute
				String childDocVerID = null;
				Vector<DocumentReferenceAttributeView> attdocRefs = attr.getDocReferences();
				int matchingCount = 0;

				if (attdocRefs != null) {
					// Counts every non-deleted reference whose INSTANCE_SEQUENCE equals instSeq
					// ignoring case; the last match supplies the child id.
					for (DocumentReferenceAttributeView drView : attdocRefs) {
						if(!drView.isDeleted()) {
							for (DocumentRefAttrProperty drProp : drView.getDocRefProperties()) {
								if(drProp.getAttribute().getName().equalsIgnoreCase("INSTANCE_SEQUENCE")) {
									String existingInstSeq = drProp.getValueAsString();
									if (existingInstSeq.equalsIgnoreCase(instSeq)) {
										childDocVerID = drView.getDocVersionID();
										matchingCount++;
									}
								}
							}
						}
					}
				}
				
				// Two or more matches are ambiguous and return
				// CONTENT_MULTIPLE_DOCUMENT_FOUND_FOR_SAME_INSTANCE without loading anything.
				if (matchingCount>1) {
					addErrorInfo(referenceInfo, ContentReferenceInfo.ReferenceErrorType.ERROR,"CONTENT_MULTIPLE_DOCUMENT_FOUND_FOR_SAME_INSTANCE");
					_logger.log(Level.INFO, "Multiple Documents found for documentreference '" + docRefAttr + "' with instance sequence '" + instSeq + "'");
					return referenceInfo;
				}
				
				if (childDocVerID != null) {
					try {
						DocVersion docVersion = _documentMgrTMBean.findDocVersionById(userIdentity, childDocVerID);
						if (null == docVersion)
						{
							_logger.log(Level.SEVERE, "The document requested could not be found in the database. Child document version id - " + childDocVerID);
							throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
						}
						// A child of another doc type returns the info with no content and no
						// error.
						if ("00001_0000000019".equals(docVersion.getDocTypeID()))
						{
							ContentRequest contentRequest = ContentRequest.onlyForBackend(childDocVerID);
							Content content = getContent(userIdentity, contentRequest);
							referenceInfo.setContent(content);
						}
						return referenceInfo;
					} catch (WebCenterRemoteException ex) {
						// Only PERMISSION_DENIED becomes error info. Other errors, including the
						// missing child thrown just above, are rethrown.
						if(ex.getTag().equals(GeneralErrorTags.PERMISSION_DENIED)) {
							addErrorInfo(referenceInfo, ContentReferenceInfo.ReferenceErrorType.ERROR,"CONTENT_PERMISSION_DENIED");
							_logger.log(Level.SEVERE,"No View permission for documentreference '" + docRefAttr + "' with instance sequence '" + instSeq + "'");
						} else {
							_logger.log(Level.INFO, ex.getMessage());
							throw ex;
						}
						return referenceInfo;
					}
				} else {
					addErrorInfo(referenceInfo, ContentReferenceInfo.ReferenceErrorType.ERROR,"CONTENT_REFERENCE_BROKEN");
					_logger.log(Level.SEVERE, "Reference broken for  Document reference attribute: " + docRefAttr + "Instane sequence:" + instSeq);
				}
			} else {				
				addErrorInfo(referenceInfo, ContentReferenceInfo.ReferenceErrorType.ERROR,"CONTENT_NO_ATTRIBUTE_FOUND");
				_logger.log(Level.SEVERE, "No document reference found with the name '" + docRefAttr + "'");
			}			
		} catch (WebCenterRemoteException e) {
			// Rethrown WebCenterRemoteExceptions skip the handler below. Other failures, such as
			// database errors, are logged and returned as CONTENT_REFERENCE_BROKEN.
			throw e;
		} catch (Exception e) {
			addErrorInfo(referenceInfo, ContentReferenceInfo.ReferenceErrorType.ERROR,"CONTENT_REFERENCE_BROKEN");
			_logger.log(Level.SEVERE, "Unable to resolve text content SmartText. Document reference attribute: " + docRefAttr
					+ "Instane sequence:" + instSeq, e);

		} finally {
			_setupUtil.releaseConnections();
		}
		return referenceInfo;
	}

	/**
	 * Add error information in the current Content Reference information object.
	 */
	private void addErrorInfo (ContentReferenceInfo referenceInfo, 
			ContentReferenceInfo.ReferenceErrorType referenceErrorType, 
			String errorTag) {
		referenceInfo.setError(referenceErrorType, errorTag);
	}

	public String getInstanceSeqForDocRef(String userIdentity, String parentDocVerID, String childDocVerID, String docRefAttrName) {
		String instanceSequence = null;
		try {
            DocVersion parentDocVersion = _documentMgrTMBean.findDocVersionById(userIdentity, parentDocVerID);
            DocVersion childDocVersion = _documentMgrTMBean.findDocVersionById(userIdentity, childDocVerID);
            // Missing parent or child versions give null without logging.
            if(null != parentDocVersion && null != childDocVersion) {
                _setupUtil.setupWebCenterContext();
                DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
                Vector<DocVerAttrValue> list = atDB.loadAttributesByCategory(_setupUtil.getWebCenterContext(), parentDocVersion.getDocumentID(), parentDocVerID ,
                		parentDocVersion.getAttributeCategoryID());
                DocVerAttrValue docRefAttr = findMatchingDocumentReferenceAttribute(list, docRefAttrName);
                if(docRefAttr != null) {
                    // found doc ref attr, now get instance seq attribute
                    Vector<DocumentReferenceAttributeView> attdocRefs = docRefAttr.getDocReferences();
                    if (attdocRefs != null) {
                        for (DocumentReferenceAttributeView drView : attdocRefs) {
                            if(!drView.isDeleted()) {
                                // Returns the first INSTANCE_SEQUENCE value, as stored text, of
                                // the first non-deleted reference to the child version.
                                for (DocumentRefAttrProperty drProp : drView.getDocRefProperties()) {
                                    if(drProp.getAttribute().getName().equalsIgnoreCase("INSTANCE_SEQUENCE")) {
                                        if(drView.getDocVersionID().equals(childDocVersion.getObjectID())){
                                            instanceSequence = drProp.getValueAsString();
                                            return instanceSequence;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(WebCenterRemoteException e){
            // Lookup errors are logged and give null; SQL and other failures are thrown with the
            // SQL tag.
            _logger.log(Level.WARNING,"Couldn't get Instance Sequence Id for the docVersionId  "+childDocVerID+" "+e.getMessage());
        }catch(SQLException e){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
        }catch(Exception e){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
        }finally {
            _setupUtil.releaseConnections();
        }
		return instanceSequence;
	}
	
	
	/**
     * Extract Text Content Document from Graphic document (i.e. dynamic text graphic), by extracting the Dynamic Content XMP data stored in the graphic document
     * @param docVersionId graphic document version id
     * @return List of extracted Text Content documents
     */
    @Override
    public List<TextContent> extractTextContentFromGraphicDoc(String userIdentity, String docVersionId, String projectId, BidiMap langMap, boolean addAllTranslations, boolean reuseTextContentDoc) throws WebCenterRemoteException {
        try{
            // Every failure, including the login id check and the extraction tags, reaches the
            // caller rewrapped as UNKNOWN_EXCEPTION.
            UserIdUtils.userIdCheck(userIdentity);        
            List<TextContent> textContentList = extractTextContentFromGraphicDocLocal(docVersionId, projectId, langMap, addAllTranslations, reuseTextContentDoc);    
            return textContentList;
        }catch(Exception ex){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }
    
    /**
     * Extract Text Content Document from Graphic document (i.e. dynamic text graphic), by extracting the Dynamic Content XMP data stored in the graphic document
     * @param docVersionId graphic document version id
     * @return List of extracted Text Content documents
     */
    @Override
    public List<TextContent> extractTextContentFromGraphicDocLocal(String docVersionId, String projectId, BidiMap langMap, 
    		boolean addAllTranslations, boolean reuseTextContentDoc) throws WebCenterRemoteException {
        // The id format is checked before any lookup.
        if (!IdGenerator.isIDFormat(docVersionId))
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid document version id to get reference text contents.");

        DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        if(null == docVersion){
            _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVersionId);
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        }
        List<DynamicCopyElement> copyElementList = null;
        // The steps run in order: read the copy elements, group them into text contents without
        // added languages, then fill in missing project languages. Any failure becomes
        // GRAPHIC_TEXT_EXTRACTION_FAILED.
        try {
            // FIND ALL COPY ELEMENTS WITHIN GRAPHIC DOCUMENT
            copyElementList = getCopyElementFromGraphicDoc(docVersion);
            // CREATE TEXT CONTENTS BUT WITHOUT MASTER AND TRANSLATION
            List<TextContent> textContentList = processGraphicsTextElements(copyElementList, projectId, langMap, false);
            // FIND AND ADD ALL MASTER AND TRANSLATIONS IN EACH TEXT CONTENT
            addMasterAndTranslationsLanguages(textContentList, projectId, addAllTranslations, reuseTextContentDoc);
            return textContentList;
        } catch(Exception ex) {
            _logger.log(Level.WARNING, "Extraction of Dynamic Content XMP failed for document - " + docVersionId);
            throw new WebCenterRemoteException(ContentErrorTags.GRAPHIC_TEXT_EXTRACTION_FAILED, ex);
        }
    }

    
    /**
     * Extract Table Content Document from Graphic document (i.e. dynamic text graphic), by extracting the Dynamic Table XMP data stored in the graphic document
     * @param docVersionId graphic document version id
     * @return List of extracted Table Content documents
     */
    @Override
    public List<TableContent> extractTableContentFromGraphicsDocLocal(String docVersionId, String projectId, BidiMap langMap, boolean reuseTableDoc) throws WebCenterRemoteException {
    	
        DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        if(null == docVersion){
            _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVersionId);
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        }
        
        String romdData = null;
        // Only graphic documents are read. Other documents give null, as do graphics without XMP
        // data.
        if(docVersion.isGraphicDocument())
        {
        	romdData = DynamicContentXMPExtractor.getXMPFrom(_setupUtil.getWebCenterContext(), docVersion);
        }
        if (romdData == null) 
        {
            _logger.log(Level.WARNING, "Unable to find RomdData for graphic document - " + docVersionId);
            return null;
        }
        
        try 
        {
        	List<DynamicTableElement> tableElementList = new ArrayList<DynamicTableElement>(DynamicContentXMPExtractor.getStructuredDynamicData(romdData));
        	List<TableContent> tableContentList = processGraphicsTableROMD(tableElementList, projectId, langMap);
        	for (TableContent tableContent : tableContentList)
            {
            	// Each table's rows get the missing master languages only, never all translations.
            	// The copied list holds the table's own rows, so they change in place.
            	addMasterAndTranslationsLanguages(new ArrayList<TextContent>(tableContent.getTextContents()), projectId, false, reuseTableDoc);
            }
            return tableContentList;
        }
        catch(Exception ex)
        {
            _logger.log(Level.WARNING, "Extraction of Dynamic Table XMP failed for document - " + docVersionId);
            throw new WebCenterRemoteException(ContentErrorTags.GRAPHIC_DYNAMIC_TABLE_EXTRACTION_FAILED, ex);
        }
    }
    
    @Override
	public List<DynamicGraphicElement> extractDynamicGraphicFromArtworkLocal(String docVersionId) {
        DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        if(null == docVersion){
            _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVersionId);
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        }
        List<DynamicGraphicElement> graphicElementList = null;
        // Returns null when the document is neither a graphic with XMP data nor of the chili doc
        // type.
        try {
            // FIND ALL GRAPHIC ELEMENTS WITHIN GRAPHIC DOCUMENT
            graphicElementList = getGraphicsInfoFromGraphicDoc(docVersion);
            
            return graphicElementList;
        } catch(Exception ex) {
            _logger.log(Level.WARNING, "Extraction of Dynamic Graphic XMP failed for document - " + docVersionId);
            throw new WebCenterRemoteException(ContentErrorTags.GRAPHIC_DYNAMIC_GRAPHIC_EXTRACTION_FAILED, ex);
        }
	}

	/**
	 * Graphic documents yield their XMP graphic elements and the chili doc type yields its image
	 * variables; anything else gives null.
	 */
	private List<DynamicGraphicElement> getGraphicsInfoFromGraphicDoc(DocVersion docVersion) throws RemoteException,
	         SQLException, CHILIAPIException, ServiceException {
	         // romdData stores the XMP content to be used further for parsing
	         String romdData = null;
	         if(docVersion.isGraphicDocument()) {
	            romdData = DynamicContentXMPExtractor.getXMPFrom(_setupUtil.getWebCenterContext(), docVersion);
	            if (romdData == null) {
	                _logger.log(Level.WARNING, "Unable to find RomdData for graphic document - " + docVersion.getObjectID());
	                return null;
	            }
	            List<DynamicGraphicElement> graphicElementList = new ArrayList<DynamicGraphicElement>(DynamicContentXMPExtractor.extractGraphicElements(romdData));
	            return graphicElementList;                
	         } else {
	             // For chili documents the image variables are used
	             if(docVersion.getDocTypeID().equals("00001_0000000018")){
	                 List<DynamicGraphicElement> graphicElementList = new ArrayList<DynamicGraphicElement> ( processChiliDocForGraphics(docVersion));
	                 return graphicElementList;
	             }
	         }
	         return null;
	}

	@Override
	public List<DynamicBarcodeElement> extractDynamicBarcodeFromArtworkLocal(String docVersionId) {
        DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        if(null == docVersion){
            _logger.log(Level.SEVERE, "The document requested could not be found in the database. Document version id - " + docVersionId);
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG);
        }
        
        // A version that is not loaded gives null before any XMP read.
        if(!docVersion.isLoaded()) {
            _logger.log(Level.WARNING, "Unable to load graphic document version- " + docVersionId);
            return null;
        }
        
        String xmpData = null;
        if(docVersion.isGraphicDocument()) {
        	xmpData = DynamicContentXMPExtractor.getXMPFrom(_setupUtil.getWebCenterContext(), docVersion);
        }
        if (xmpData == null) 
        {
            _logger.log(Level.WARNING, "Unable to find RomdData for graphic document - " + docVersionId);
            return null;
        }
        
        try {
        	List<DynamicBarcodeElement> barcodeElementList = new ArrayList<DynamicBarcodeElement>(DynamicContentXMPExtractor.extractBarcodeElements(xmpData));
        	return barcodeElementList;
        } catch(Exception ex){
            _logger.log(Level.WARNING, "Extraction of Dynamic Barcode XMP failed for document - " + docVersionId);
            throw new WebCenterRemoteException(ContentErrorTags.GRAPHIC_DYNAMIC_BARCODE_EXTRACTION_FAILED, ex);
        }
	}
	
	/**
     * Get List Of <DynamicCopyElement> from Graphic Document. For a graphic document the copy elements
     * are taken from its XMP data; for a chili document they are created from the chili variables.
     * @param docVersion
     * @return
     * @throws RemoteException
     * @throws SQLException, 
     * @throws CHILIAPIException
     * @throws ServiceException
     */
    private List<DynamicCopyElement> getCopyElementFromGraphicDoc(DocVersion docVersion) throws RemoteException, SQLException, CHILIAPIException, ServiceException
    {
        // romdData stores the XMP content to be used further for parsing
        
        String romdData = null;
        // Same split as getGraphicsInfoFromGraphicDoc, but with text variables instead of image
        // ones.
        if(docVersion.isGraphicDocument())
        {
            romdData = DynamicContentXMPExtractor.getXMPFrom(_setupUtil.getWebCenterContext(), docVersion);
            if (romdData == null) 
            {
                _logger.log(Level.WARNING, "Unable to find RomdData for graphic document - " + docVersion.getObjectID());
                return null;
            }
            List<DynamicCopyElement> copyElementList = new ArrayList<DynamicCopyElement>(DynamicContentXMPExtractor.getDynamicContent(romdData)); 
            return copyElementList;                
        }
        else
        {
             // Only the chili doc type is read from its variables; other non-graphic documents
             // give null.
             if(docVersion.getDocTypeID().equals("00001_0000000018")){
                 List<DynamicCopyElement> copyElementList = new ArrayList<DynamicCopyElement>(processChiliDocumentForTextContent(docVersion));
                 return copyElementList;
             }
        }
        return null;
    }
    
    /**
     * Extract all text content objects from a chili document. The text contents are embedded in the chili variables xml which is 
     * obtained in local by calling chiliBean.getChiliVariablesXML() <br />
     * The chili variable is parsed and mapped to corresponding element type with instance number
     * @param docVersion
     * @return
     * @throws SQLException 
     */
    private List<DynamicCopyElement> processChiliDocumentForTextContent (DocVersion docVersion) throws SQLException, RemoteException, CHILIAPIException, ServiceException {
        // Guards against other doc types with ILLEGALARGUMENTEXCEPTION_TAG.
        if(!docVersion.getDocTypeID().equals("00001_0000000018")){
            _logger.log(Level.SEVERE, "Not a chili file. Document version id - " + docVersion.getObjectID());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG);
        }
        try{

            _setupUtil.setupWebCenterContext();
            String xml = _chiliBean.getChiliVariablesXml(docVersion.getObjectID());
            // The variable map also holds image variables, which the type filter below drops.
            HashMap<String, CHILIAPIUtil.CHILIVariable> chiliHashMap = CHILIAPIUtil.getChiliVariables(xml); //returns also all image variables
            List<DynamicCopyElement> copyElementList = new ArrayList<DynamicCopyElement>();
            for(String key : chiliHashMap.keySet()){
                _logger.log(Level.INFO, key+" : "+chiliHashMap.get(key));
                if((chiliHashMap.get(key).getVariableValue() != null) && (chiliHashMap.get(key).getVariableType() != null)){
                    // Variables without a value or a type are skipped. Of the rest, only the
                    // listed text-like types and number become copy elements, compared
                    // lower-cased.
                    if ((chiliHashMap.get(key).getVariableType().toLowerCase().equals("string")) ||    //skip chili images here
                            (chiliHashMap.get(key).getVariableType().toLowerCase().equals("shortext")) ||
                            (chiliHashMap.get(key).getVariableType().toLowerCase().equals("longtext")) ||
                            (chiliHashMap.get(key).getVariableType().toLowerCase().equals("formattedtext")) ||
                            (chiliHashMap.get(key).getVariableType().toLowerCase().equals("number")) ||
                            (chiliHashMap.get(key).getVariableType().toLowerCase().equals("unformattedtext"))) {
                        String[] derivedValues = getInstanceLangIdTextForChiliVar(key);
                        String humanReadableElementType = _textContentMgrTMBean.getElementTypeHumanReadable(derivedValues[0]);
                        String chiliVarName = "";
                        // The variable name is kept only for element types the list manager cannot
                        // name: the type with its instance suffix when an instance was given, else
                        // the bare type.
                        if(StringUtils.checkForValue(humanReadableElementType) == false){
                            if(!derivedValues[2].equals("0")){
                                chiliVarName = derivedValues[1];
                            }else {
                                chiliVarName = derivedValues[0];
                            }
                        }
                        DynamicCopyElement cpElem = new DynamicCopyElement();
                        cpElem.setBody(chiliHashMap.get(key).getVariableValue());
                        cpElem.setForPlacementOnly(false);
                        cpElem.setUid(key);
                        cpElem.setElementType(derivedValues[0].toUpperCase());
                        cpElem.setInstanceId(derivedValues[2].equals("0") ? "1" : derivedValues[2]);
                        cpElem.setLocaleId(derivedValues[3].equals("0") ? "1" : derivedValues[3]);
                        // Only set for element types unknown to the list manager
                        cpElem.setChiliVariable(chiliVarName);
                        copyElementList.add(cpElem);
                    }
                }
            }
            return copyElementList;
        }finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Process the List of DynamicCopyElements, and convert them into Text Contents
     * @param copyElements           List of copy elements. 
     * @param projectId              project ID of default project in which the new text contents will be added. This will identify master and translation languages.
     * @param langMap                language mapping of locale id (which is index/locale num)
     * @param isTableText            true if the text content requested is part of some table element
     * @return
     */
    private ArrayList<TextContent> processGraphicsTextElements(List <DynamicCopyElement> copyElements, String projectId, BidiMap langMap, boolean isTableText) {
    	Map<String, TextContent> textContentMap = new HashMap<String, TextContent>();
    	Date currentDateTime = new Date();

    	for(DynamicCopyElement copyElement : copyElements)
    	{
    		// Placement-only elements are skipped before grouping.
    		if (copyElement.isForPlacementOnly()) continue;
    		// Example: type NUTRITION with instance 1 gives the group key "NUTRITION_I1". Every
    		// copy element with that key becomes one language element of the same text content.
    		String uid = copyElement.getElementType() + "_" + "I" + copyElement.getInstanceId();
    		TextContent textContent = textContentMap.get(uid);
    		if (textContent == null)
    		{    			
    			// Table rows become TableTextContent; standalone texts become SingleTextContent
    			// with compatibility version "16".
    			if (isTableText)
    				textContent = new TableTextContent();
    			else
    			{
    				textContent = SingleTextContent.create();
    				textContent.setVersionCompatible("16");
    			}
    			textContent.setState(ContentState.DRAFT);
    			textContent.setUpdated(currentDateTime);
    			textContent.setInvariant(false);
    			textContent.setApprovalType(ContentApprovalType.DEFAULT);
    			textContent.setType(ContentTextType.RICHTEXT);
    			textContent.setElementType(copyElement.getElementType());
    			// The instance id must be numeric, since it is parsed into an Integer.
    			textContent.setInstanceId(new Integer(copyElement.getInstanceId()));
    			// Keep the chili variable name on the text content object
    			textContent.setChiliVariableName(copyElement.getChiliVariable());
    			textContentMap.put(uid, textContent);
    		}

    		TextData content = new TextDataNormal();
    		String textData = copyElement.getBody();  		
    		// The body text is cleaned by PCMRichTextFormatter before storage and marked as
    		// written by SYSTEM.
    		content.setTextDataString(PCMRichTextFormatter.cleanTextDataString(textData, false, false));
    		content.setUpdated(currentDateTime);
    		content.setUser("SYSTEM");
    		// The first copy element with a source reference sets the text content's version id;
    		// later ones do not override it.
    		if (copyElement.getSourceReference() != null && !StringUtils.checkForValue(textContent.getDocVersionId()))	
    		{
    			textContent.setDocVersionId(copyElement.getSourceReference().getVersionIdentifier());
    		}

    		TextContentElement element = new TextContentElement(null);
    		element.setTextData(content);
    		element.setCreated(currentDateTime);
    		element.setMaster(false);
    		element.setParentContent(textContent);
    		element.setState(ContentState.DRAFT);
    		element.setUpdated(currentDateTime);
    		// Add location info which has bounding box co ordinate
    		element.setLocationList(copyElement.getLocationList());    		
    		// Language resolution may return null, and the element is then dropped. It may also
    		// throw when the fallback language is already mapped to another locale.
    		element = identifyAndSetLanguageforLanguageIndex(copyElement.getLocaleId(), langMap, element, projectId);
    		if (element == null) continue;
    		try
    		{
    			textContent.addElement(element);
    		}
    		catch (WebCenterRemoteException ex)
    		{
    			// Two copy elements of one group that resolve to the same language abort the
    			// extraction.
    			if(ex.getTag().equals(ContentErrorTags.TEXTCONTENT_LANG_ALREADY_ADDED))
    			{
    				_logger.log(Level.INFO,"Found multiple copy elements with same uid - " + uid);
    				throw new WebCenterRemoteException(ContentErrorTags.GRAPHIC_TEXT_EXTRACTION_FAILED);
    			}
    			else
    				throw ex;
    		}
    	}

    	// Values come in HashMap order, not in the order of the copy elements.
    	return new ArrayList<TextContent>(textContentMap.values());
    }

    /**
     * Renders the preview PDF of a table content document: one file per locale of the mapping in
     * multi-report mode, else one; a null mapping takes the table preview's own. Left holds the
     * files, named after the document, reportName and, in multi-report mode, the language; right
     * is null, or the message of the error that stopped the preview (then left is null).
     */
    public Pair<List<TempFile>, String> downloadTablePreviewLocal(String docVersionId, Map<Integer, String> localeMapping,
            Integer pageWidth, Integer pageHeight, String reportName, boolean isMultiReport, ContentSheetReportLayoutSetup layoutSetup) {
        try {
            // Read locally with a fixed user id; only table contents can be previewed.
            Content content = getContentLocal("00001_0000000004", new ContentRequest(docVersionId));
            if (!(content instanceof TableContent tableContent)) {
                return new Pair<>(null, ContentErrorTags.FAILED_TO_GENERATE.getDefaultMessage());
            }
            // An explicit mapping wins; otherwise the table's own locale mapping is taken.
            Map<Integer, String> locales = localeMapping != null ? localeMapping : TableContentPreviewReportUtility.getLocaleMapping(tableContent);
            String baseName = tableContent.getDocName() + (reportName != null ? reportName : "");
            // The temp files are created inside an EjbSetup context.
            List<TempFile> outputFiles = EjbSetup.withContext(ctx -> {
                List<TempFile> files = new ArrayList<>();
                // Example: document "Label", report name "_v" and locales {1=en, 2=fr} in
                // multi-report mode give "Label_v_en.pdf" and "Label_v_fr.pdf". Single mode or an
                // empty mapping gives "Label_v.pdf".
                if (isMultiReport && !locales.isEmpty()) {
                    locales.values().forEach(language -> files.add(ctx.fileAPI().createTempDocVersionFile(baseName + "_" + language + ".pdf")));
                } else {
                    files.add(ctx.fileAPI().createTempDocVersionFile(baseName + ".pdf"));
                }
                return files;
            });
            TableContentPreviewReportUtility.generateTableContentPreviewPDF(tableContent, _contentLanguagesTMBean.getAllLanguages(), locales,
                    pageWidth, pageHeight, outputFiles, isMultiReport, layoutSetup);
            return new Pair<>(outputFiles, null);
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.WARNING, "Table preview of " + docVersionId + " not generated", e);
            return new Pair<>(null, e.getTag() != null ? e.getTag().getDefaultMessage() : e.getMessage());
        } catch (IOException e) {
            _logger.log(Level.SEVERE, "Table preview of " + docVersionId + " not generated", e);
            return new Pair<>(null, ContentErrorTags.FAILED_TO_GENERATE.getDefaultMessage());
        }
    }

    /**
     * Process the List of DynamicTableElement, and convert them into Table Contents
     * @param tableElements         List of table elements (can be a free table or grid table)
     * @param projectId              project ID of default project in which the new table contents will be added. This will identify master and translation languages.
     * @param langMap                language mapping of locale id (which is index/locale num)
     * @return                       List of table contents
     */
    private ArrayList<TableContent> processGraphicsTableROMD(List <DynamicTableElement> tableElements, String projectId, BidiMap langMap) {
    	Map<String, TableContent> tableContentMap = new HashMap<String, TableContent>();
    	Date currentDateTime = new Date();

    	for(DynamicTableElement tableElement : tableElements)
    	{
    		// Tables are grouped by type and instance as in processGraphicsTextElements. A second
    		// element with the same key appends its rows to the first table.
    		String uid = tableElement.getElementType() + "_" + "I" + tableElement.getInstanceId();
    		TableContent tableContent = tableContentMap.get(uid);
    		if (tableContent == null)
    		{

    			tableContent = TableContent.create();                                
    			tableContent.setUpdated(currentDateTime);
    			tableContent.setInvariant(false);
    			tableContent.setApprovalType(ContentApprovalType.DEFAULT);
    			tableContent.setType(ContentTextType.RICHTEXT);
    			tableContent.setElementType(tableElement.getElementType());
    			tableContent.setInstanceId(new Integer(tableElement.getInstanceId()));
    			tableContent.setLocationList(tableElement.getLocationList());

    			TablePreview preview = new TablePreview();
    			preview.setType(tableElement.getGroup());
    			preview.setName(tableElement.getStandard());
    			tableContent.setPreview(preview);
    			tableContentMap.put(uid, tableContent);
    		}

    		// Each table element's copy elements are grouped into rows separately, and all
    		// resulting rows are appended.
    		List<TextContent> textContents = processGraphicsTextElements(new ArrayList<DynamicCopyElement>(tableElement.getCopyElements()), projectId, langMap, true);    		

    		for(TextContent textContent : textContents)
    		{
    			tableContent.getTextContents().add((TableTextContent)textContent);
    			// The table takes the first row version id that is available.
    			if((!StringUtils.checkForValue(tableContent.getDocVersionId())) && (StringUtils.checkForValue(textContent.getDocVersionId()))) {
					tableContent.setDocVersionId(textContent.getDocVersionId());
				}
    		}
    		tableContent.setState(ContentState.DRAFT);
    	}

    	return new ArrayList<TableContent>(tableContentMap.values());
    }
    
    /**
     * Creates a list of <DynamicGraphicElement> from the image variables of a chili document.
     * @param docVersion
     * @return
     * @throws RemoteException
     * @throws SQLException, 
     * @throws CHILIAPIException
     * @throws ServiceException
     */
    private List<DynamicGraphicElement> processChiliDocForGraphics(DocVersion docVersion) throws SQLException, WebCenterRemoteException, RemoteException, ServiceException, CHILIAPIException
    {
        if(!docVersion.getDocTypeID().equals("00001_0000000018")){
            _logger.log(Level.SEVERE, "Not a chili file. Document version id - " + docVersion.getObjectID());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG);
        }
        
        try{
            _setupUtil.setupWebCenterContext();
            String xml = _chiliBean.getChiliVariablesXml(docVersion.getObjectID());
            HashMap<String, CHILIAPIUtil.CHILIVariable> chiliHashMap = CHILIAPIUtil.getChiliVariables(xml); //returns also all image variables
            List<DynamicGraphicElement> graphicElementList = new ArrayList<DynamicGraphicElement>();
            for(String key : chiliHashMap.keySet()) 
            {
                _logger.log(Level.INFO, key+" : "+chiliHashMap.get(key));
                if((chiliHashMap.get(key).getVariableValue() != null) && (chiliHashMap.get(key).getVariableType() != null)){
                    if ((chiliHashMap.get(key).getVariableType().toLowerCase().equals("image"))) {
                    	String[] derivedValues = getInstanceLangIdTextForChiliVar(key);
                        DynamicGraphicElement graphicElem = new DynamicGraphicElement();
                        graphicElem.setForPlacementOnly(false);
                        graphicElem.setUid(key);
                        graphicElem.setInstanceId(derivedValues[2].equals("0") ? "1" : derivedValues[2]);
                        graphicElem.setDocumentVersionID(docVersion.getObjectID());
                        graphicElem.setChiliVariable(key);
                        graphicElementList.add(graphicElem);
                    }
                }
            }
            return graphicElementList;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    
    /**
     * Split the chili variable name on "_" into element type, instance and locale parts.<br />
     * Parts of the form I<number> give the instance id and L<number> the locale id; all other parts
     * (after the first) are appended to the element type. Missing instance or locale ids are returned as "0".
     * @param chiliVariable
     * @return String[] {EleTYpe, EleType_InstID, InstOnly, LocID}
     */
    private String[] getInstanceLangIdTextForChiliVar(String chiliVariable) {
        String[] keySplit = chiliVariable.split("_");
        String[] derivedValues = new String[] {"","","0","0"};
        
        for (int i=0; i<keySplit.length;i++) {
            if(i > 0) {
                if(Pattern.matches("^I([0-9]+)$", keySplit[i].toUpperCase())) {
                    Matcher matcher = Pattern.compile("^I([0-9]+)$").matcher(keySplit[i].toUpperCase());
                    if (matcher.find()) {
                        derivedValues[2] = matcher.group(1);
                    } else {
                        derivedValues[2] ="0";
                    }
                } else if(Pattern.matches("^L([0-9]+)$", keySplit[i].toUpperCase())) {
                    Matcher matcher = Pattern.compile("^L([0-9]+)$").matcher(keySplit[i].toUpperCase());
                    if (matcher.find()) {
                        derivedValues[3] = matcher.group(1);
                    } else {
                        derivedValues[3] ="0";
                    }
                } else{
                    derivedValues[0] = derivedValues[0] + "_" + keySplit[i];
                }
            } else{
                derivedValues[0] = derivedValues[0] + keySplit[i];
            }
            // Recomputed after every part, so the final value reflects the whole name.
            derivedValues[1] = derivedValues[0] +"_"+(derivedValues[2].equals("0") ? "I1" : "I" + derivedValues[2]);
        }
        return derivedValues;
    }
    
    /**
     * Determine Language Index (locale Id) and Language (language code), and set it in text content element
     * @param localeId
     * @param langMap Map containing List of <LocaleId, Language Object> pair
     * @param element element in which the language code will be set 
     * @param projectId in which the language will be used
     * @return
     */
    private TextContentElement identifyAndSetLanguageforLanguageIndex(String localeId, BidiMap langMap, TextContentElement element, String projectId) throws WebCenterRemoteException
    {
    	final TextContentLanguageSet allLanguages = _contentLanguagesTMBean.getAllLanguages();
    	TextContentLanguage textContentLanguage = null;
    	// First check the passed language mapping. If not mapped, fall back to the language
    	// configured for the language index. If none is found, log a warning and skip this element.
    	if(langMap.containsKey(localeId))
    	{
    		// A mapped locale id always wins; the cast expects the map to hold TextContentLanguage
    		// values.
    		textContentLanguage = (TextContentLanguage) langMap.get(localeId);			
    		element.setLanguage(textContentLanguage.getLanguageCode());
    	} else
    	{   
    		// Example: with {"1"=English} and locale "2" unmapped, the language configured for
    		// index 2 is used. If that is English too, it would appear twice, and
    		// INVALID_LOCALE_ID_MAPPING is thrown.
    		textContentLanguage = allLanguages.getLanguageByIndex(localeId);
    		if(textContentLanguage == null)
    		{
    			_logger.log(Level.WARNING, "Unable to find language code for language index - " + localeId);
    			return null;
    		}
    		else
    		{
    			// The fallback is refused when any locale already maps to that language.
    			if(langMap.containsValue(textContentLanguage))
    			{
    				throw new WebCenterRemoteException(ContentErrorTags.INVALID_LOCALE_ID_MAPPING, "The fallback language '"+ textContentLanguage.getDescriptor() +"' for encountered locale '"+ localeId +"' is already used in the mapping, the node can not continue due to an incomplete language mapping.");
    			}

    			element.setLanguage(textContentLanguage.getLanguageCode());
    		}
    	}

    	//Check if the language object is master language.
    	final TextContentLanguageSet languageSet = _contentLanguagesTMBean.getProjectLanguages(projectId);
    	final List<TextContentLanguage> masterLangList = languageSet.getMasterLanguages();
    	// The master flag is set only when the language is a master language of the project;
    	// otherwise the element keeps the flag its caller set.
    	if (masterLangList.contains(textContentLanguage))
    	{
    		element.setMaster(true);
    	} 
    	return element;
    }
    
    /**
     * Add Master and Translation Languages to Text contents
     * @param textContentList
     * @param projectId
     * @param addAllTranslations
     */
    private void addMasterAndTranslationsLanguages(List<TextContent> textContentList, String projectId, boolean addAllTranslations, boolean reuseTextContentDoc) 
    {
    	// The project languages are read once for all contents.
    	final TextContentLanguageSet projLanguages = _contentLanguagesTMBean.getProjectLanguages(projectId);
    	final List<TextContentLanguage> masterLangList = projLanguages.getMasterLanguages();
    	final List<TextContentLanguage> translationLangList = projLanguages.getTranslationLanguages();

    	for (TextContent textContent : textContentList)
    	{
		// keep the docVerId only when an existing text content document is reused
		if(textContent.getDocVersionId() != null && !textContent.getDocVersionId().isEmpty()) {
			// A version id is kept only when reuse is asked for and both the version and its
			// document's latest version have the content doc type; in every other case it is
			// cleared.
			DocVersion docVersion = _documentMgrTMBean.findDocVersionByIdLocal(textContent.getDocVersionId());
			if(docVersion != null && (docVersion.getDocTypeID().equals("00001_0000000019")) && reuseTextContentDoc) {
				DocVersion latestDocVersion = _documentMgrTMBean.loadLatestVersionLocal(docVersion.getDocumentID());
				if(latestDocVersion == null || !(latestDocVersion.getDocTypeID().equals("00001_0000000019"))) {
					textContent.setDocVersionId(null);
				}
			} else {
				textContent.setDocVersionId(null);
			}
		}
		// A kept id marks a reused document, which gets no added languages.
		if(textContent.getDocVersionId() != null && !textContent.getDocVersionId().isEmpty()) {//an existing TextContent document is reused, do not update it
			continue;
		}
    		// Collect the languages already present in the text content
    		List<TextContentElement> elementList = textContent.getElements();
    		// These are the language codes already present, compared exactly with the project's
    		// codes.
    		List<String> textContentLanguageList = new ArrayList<String>();
    		for (TextContentElement element : elementList) {
    			textContentLanguageList.add(element.getLanguage());
    		}

    		if(masterLangList != null && !masterLangList.isEmpty()) {
    			for(TextContentLanguage textContentLanguage : masterLangList) {
    				if(!textContentLanguageList.contains(textContentLanguage.getLanguageCode())) {
    					createNewEmptyContent(textContent, textContentLanguage.getLanguageCode(), true, ContentState.DRAFT);
    				}
    			}
    		}

    		// Translation languages are added only on request; missing master languages above are
    		// always added as empty DRAFT elements.
    		if(addAllTranslations){
    			if(translationLangList != null && !translationLangList.isEmpty()) {
    				for(TextContentLanguage textContentLanguage : translationLangList) {
    					if(!textContentLanguageList.contains(textContentLanguage.getLanguageCode())) {
    						createNewEmptyContent(textContent, textContentLanguage.getLanguageCode(), false, ContentState.DRAFT);
    					}
    				}
    			}
    		}
    	}
    }
}
