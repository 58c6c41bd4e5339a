package com.dorviza.webcenter.ndlviewer;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.document.CheckinWriterWorkerTMBean;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.dorviza.webcenter.tunnel.WebSocketTunnelTMBean;
import com.dorviza.webcenter.wstunnel.WWSSessionId;
import com.dorviza.webcenter.wstunnel.WWSTopicId;
import com.dorviza.webcenter.wstunnel.server.WWSProxyTopic;
import com.dorviza.webcenter.wstunnel.server.WWSSession;
import com.dorviza.webcenter.wstunnel.server.WWSSessionListener;
import com.dorviza.webcenter.wstunnel.server.WWSTopic;
import com.dorviza.webcenter.wstunnel.server.WWSTopicListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to setup the embedded NDL Viewer and save changes to the same
 */
@Stateless(name = "NDLViewerTM")
@LocalBean
@Remote(NDLViewerTM.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class NDLViewerTMBean implements NDLViewerTM {
	private final Logger _logger = LogMgr.getLogger(NDLViewerTMBean.class);

	private static final String SETUP_URI = "/api/v1/setup";
	private static final String ACTION_MANAGER_PROJECT = "ActionManager";
	private static final String ACTION_LIST_EXTENSION = "pal";
	private static final String KEY_PERMITTED_USER_IDENTITY = "permittedUID";
	private static final String KEY_DOCUMENT_UNC = "docPath";
	private static final String KEY_DOCUMENT_RESULT_UNC = "filestore";
	private static final String KEY_DOC_VERSION_ID = "docVerID";
	private static final String KEY_SUFFIX = "suffix";

	@EJB
	private CheckinWriterWorkerTMBean checkinWriterWorkerBean;
	
	@EJB
	private ViewerTMBean viewerTMBean;
	
	@EJB
	private DocumentMgrTMBean documentMgrTMBean;

	@EJB
	private ProjectTMBean projectTM;
	
	@EJB
	private WebSocketTunnelTMBean wsTunnelBean;
	
	@EJB
	private ComplexApprovalTMBean complexApprovalBean;

	/**
	 * Utility to setup the Environment of the Bean
	 */
	private final EjbSetup _setupUtil = new EjbSetup();

	@PostConstruct
	public void ejbCreate() {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			this._logger.log(Level.SEVERE, "While creating Bean NDLViewerTMBean" + ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}

	/**
	 * Get the NDL setup for the correct document version
	 * 
	 * @param userIdentity The user identity requesting the setup
	 * @param docVersionID     The docVersionID for which to get the NDL setup
	 * @return {@link String} representing the JSON to use in the NDL setup
	 * @throws WebCenterRemoteException with {@link GeneralErrorTags}
	 */
	@WCRUser
	@Override
	public String getNDLViewerJSON(String userIdentity, String docVersionID) {
		return EjbSetup.withContext((ctx) -> {
			DocVersion dv = new DocVersion();
			new DocVersionDB().load(ctx, docVersionID, dv);
			if (dv == null || !dv.isLoaded()) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
						"Provided docVersionID could not be found");
			}
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			String documentUNC = copySourcefile(ctx, dv);
			String fontUNC = AppConfig.getInstance().getNDLFontDirUNCPath();
			return callHttpSetup(userIdentity, docVersionID, documentUNC, fontUNC);
		});

	}
	
	/**
	 * Use to store a new version of the given topicId
	 * @param userIdentity The userIdentity to use when storing the new version
	 * @param topicID The topicId to check in
	 * @param pcmTextStatementDocVerIds array with doc version ids to add as references if a PCM attribute is configured
	 * @param versionComment The version comment associated to the new version
	 * @return {@link String} representing the docVersion ID
	 * @throws WebCenterRemoteException when topic is not found or the topic points to a local WebSocket topic
	 */
	@WCRUser
	@Override
	public String saveChanges(String userIdentity, String topicID, String[] pcmTextStatementDocVerIds, String versionComment) {
		return EjbSetup.withContext((ctx) -> {
			Optional<WWSTopic<WWSSession, WWSSessionListener<WWSSession>>> optTopic = wsTunnelBean.getWebSocketServer()
					.getTopic(WWSTopicId.apply(topicID));
			if (!StringUtils.checkForValue(topicID) || !optTopic.isPresent() || !(optTopic.get() instanceof WWSProxyTopic)) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"The specified topicID either doesn't exist or is invalid");
			}
			WWSProxyTopic topic = (WWSProxyTopic) optTopic.get();
			String docVersionID = topic.metadata().get(KEY_DOC_VERSION_ID).toString();
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 5);
			DocVersionView dvv = new DocVersionMgrDB().loadDocVersionViewById(ctx, docVersionID);
			if (dvv == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Provided docVersionID could not be found");
			}
			String fileStorePath = topic.metadata().get(KEY_DOCUMENT_RESULT_UNC).toString();
			_logger.log(Level.INFO, "Fetching document from: " + fileStorePath);
			Document doc = dvv.getDoc();
			DocVersion docVersion = dvv.getDocVersion();
			List<ProjectDoc> projectDocs = new ArrayList<>();
			new ProjectDocMgrDB().loadByDocVersionId(ctx, docVersionID, projectDocs);
			List<String> projectIDs = projectDocs.stream().map(projectDoc -> projectDoc.getProjectID())
					.collect(Collectors.toList());
			
			Pair<String, Optional<WebCenterRemoteException>> checkinPair = checkinWriterWorkerBean.storeDocument(ctx, new Operator(AccessControlMgr.getInstance().authenticate(userIdentity)), 
					doc.getObjectID(), versionComment, new File(fileStorePath),
					doc.getName(), docVersion.getOrigFileName(), projectIDs, (operator, versionID) -> complexApprovalBean.canStartApprovalCycleOnDocument(userIdentity, versionID));
			
			if (checkinPair.getRight().isPresent()) {
				throw checkinPair.getRight().get();
			}
			String newDocVersionID = checkinPair.getLeft();
			
			ConfigData config = ConfigMgrUtil.getConfiguration();
			if(docVersion.isGraphicDocument() || ConfigMgrUtil.isViewableOther(docVersion.getDocTypeID(), docVersion.getOrigFileName())) {
				viewerTMBean.StartViewerTaskLocal(ctx, newDocVersionID, config.getViewGenerationTicket(),
						ConfigMgrUtil.isViewableOther(docVersion.getDocTypeID(), docVersion.getOrigFileName()), config.getSupportedDesktopGraphicsList(),
						config.getDigitalFilmExtensionsList(), config.getViewableOtherExtensionsMap());
			}			
			
			String pcmAttribute = new ProfileDefaultDB().loadKey(ctx, "AUTOMATED_ARTWORK_PCM_ATTRIBUTE");
			if(StringUtils.checkForValue(pcmAttribute) && ArrayUtils.isNotEmpty(pcmTextStatementDocVerIds)) {
				DocVersion newDocVersion = new DocVersion();
				new DocVersionDB().load(ctx, newDocVersionID, newDocVersion);
				DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
				Vector<DocVerAttrValue> docAttrList = documentMgrTMBean.loadAttributeByCategoryLocal(newDocVersion.getDocumentID(), newDocVersion.getObjectID());
				boolean isAttributeModified = false;
				for(DocVerAttrValue attr : docAttrList) {
					if(!attr.getAttribute().isDocReferenceType() || !attr.getAttribute().getName().equals(pcmAttribute)) {
						continue;
					}
					
					Vector<DocumentReferenceAttributeView> newRefs = new Vector<>();
					Vector<DocumentReferenceAttributeView> existingRefs = attr.getDocReferences();
					if(existingRefs != null) {
						for(DocumentReferenceAttributeView existingRef : existingRefs) {
							newRefs.add(existingRef.clone());
						}
					}
					for(String textStatementDocVerID : pcmTextStatementDocVerIds) {
						DocumentReferenceAttributeView newDocument = new DocumentReferenceAttributeView();
						newDocument.setProperties(textStatementDocVerID, newRefs.size() + 1, null, attr.getObjectID(), attr.getAttrValueType());
						DocVersionView textStatement = documentMgrTMBean.loadDocVersionViewById(userIdentity, textStatementDocVerID, false);
						newDocument.setBasicDocProperties(textStatement.getDoc().getName(), textStatement.getDoc().getObjectID(), textStatement.getDocVersion().getVersionCounter(), textStatement.getDocVersion().getDocTypeID());
						newRefs.add(newDocument);
					}
					isAttributeModified = true;
					attr.updateDocReferences(newRefs);
				}
				
				if(isAttributeModified) {
					newDocVersion.setAttributeList(docAttrList);
					documentMgrTMBean.save(userIdentity, newDocVersion);	
				}
			}
			
			return newDocVersionID;
		});

	}

	/**
	 * Verifies the source file is present in the filestore and copies it to a new
	 * directory to be available to the NDL Viewer
	 * 
	 * @param ctx        App Context to use to find the source file
	 * @param docVersion the docVersion of which to use the file
	 * @return {@link String} representing the UNC path to the newly copied file
	 * @throws WebCenterRemoteException when file cannot be found or we were unable
	 *                                  to copy the file to the ndlserver folder
	 */
	private String copySourcefile(AppContext ctx, DocVersion docVersion) {
		File sourceFile = ctx.getDocVersionFile(docVersion);
		if (!sourceFile.exists()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"The file could not be found in the filestore");
		}

		File ndlDir = new File(ctx.getNDLServerDir());
		if (!ndlDir.exists()) {
			ndlDir.mkdir();
		}
		File docVersionDir = new File(ndlDir, IdGenerator.extractSubDir(docVersion.getObjectID()));
		if (!docVersionDir.exists()) {
			docVersionDir.mkdir();
		}

		File docVersionFile = new File(docVersionDir, docVersion.getEncodedName());
		int counter = 0;
		String[] docName = docVersion.getEncodedName().split("\\.");
		while (docVersionFile.exists()) {
			counter++;
			docVersionFile = new File(docVersionDir, docName[0] + "(" + counter + ")" + (docName.length > 1 ? "." + docName[1] : ""));
		}

		try {
			FileUtils.copyFile(sourceFile, docVersionFile);
		} catch (IOException e) {
			_logger.log(Level.SEVERE, "NDLViewerTMBean::copySourcefile", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}

		return docVersionFile.getPath();
	}

	/**
	 * Calls the NDL server to request a new setup
	 * 
	 * @param documentUNC The UNC path of the original file to use as input for the
	 *                    new NDL setup
	 * @param fontUNC     The UNC path where NDL can find custom fonts
	 * @return {@link String} representing a JSON structure with the necessary fields in accordance with the javascript API
	 * @throws WebCenterRemoteException when an io exception, uri syntax exception or json exception occurs
	 */
	private String callHttpSetup(String userIdentity, String docVersionID, String documentUNC, String fontUNC) {
		String ndlResponseString = null;
		try {
			String ndlServerConfig = AppConfig.getInstance().getNDLServerConnection();
			HttpPost post = new HttpPost(ndlServerConfig + SETUP_URI);
			post.setHeader("Content-Type", "application/json");
			JSONObject params = new JSONObject();
			JSONArray documents = new JSONArray();
			params.put("documents", documents);
			documents.put(documentUNC);
			if(StringUtils.checkForValue(fontUNC)) {
				params.put("resources", fontUNC);
			}
			post.setEntity(new StringEntity(params.toString(), "UTF-8"));
			try (CloseableHttpClient client = HttpClients.createDefault();
					CloseableHttpResponse response = client.execute(post)) {
				try (Reader reader = new InputStreamReader(response.getEntity().getContent())) {
					ndlResponseString = CharStreams.toString(reader);
					JSONObject source = new JSONObject(ndlResponseString);
					String ndlWSConn = ndlServerConfig.replace("http", "ws");
					URI statusURL = new URI(ndlWSConn + source.getString("statusWS"));
					URI viewURL = new URI(ndlWSConn + source.getString("viewWS")); 
					JSONObject result = new JSONObject();
					WWSProxyTopic statusTopic = wsTunnelBean.getWebSocketServer().newProxyTopic(statusURL, 1, TimeUnit.MINUTES);
					statusTopic.metadata().put(KEY_PERMITTED_USER_IDENTITY, userIdentity);
					result.put("statusWS", "/ws/ndlviewer/" + statusTopic.id());
					WWSProxyTopic viewTopic = wsTunnelBean.getWebSocketServer().newProxyTopic(viewURL, 60000, new WWSTopicListener<WWSSession, WWSProxyTopic>() {

						@Override
						public void onClose(WWSProxyTopic topic) {
							File keyDocumentPath = new File(topic.metadata().get(KEY_DOCUMENT_UNC).toString());
							try {
								if (keyDocumentPath.exists()) {
									Files.delete(keyDocumentPath.toPath());
								}
							} catch (IOException e) {
								_logger.log(Level.SEVERE, "Unable to delete NDL temp file: " + keyDocumentPath.getAbsolutePath(), e);
							}
							File keyDocumentResultPath = new File(topic.metadata().get(KEY_DOCUMENT_RESULT_UNC).toString());
							try {
								if (keyDocumentResultPath.exists()) {
									Files.delete(keyDocumentResultPath.toPath());
								}
							} catch (IOException e) {
								_logger.log(Level.SEVERE, "Unable to delete NDL result file: " + keyDocumentResultPath.getAbsolutePath(), e);
							}	
						}						
					});
					viewTopic.metadata().put(KEY_PERMITTED_USER_IDENTITY, userIdentity);
					String suffix = "_mod";
					int dotLocation = documentUNC.lastIndexOf(".");
					viewTopic.metadata().put(KEY_DOCUMENT_UNC, documentUNC);
					viewTopic.metadata().put(KEY_DOCUMENT_RESULT_UNC, dotLocation < 0 ? documentUNC + suffix : documentUNC.substring(0, dotLocation) + suffix + documentUNC.substring(dotLocation));
					viewTopic.metadata().put(KEY_DOC_VERSION_ID, docVersionID);
					viewTopic.metadata().put(KEY_SUFFIX, suffix);
					WWSTopicId viewTopicID = viewTopic.id();
					result.put("viewWS", "/ws/ndlviewer/" + viewTopicID);
					result.put("view2WS", "/ws/ndlviewer/" + viewTopicID);
					result.put("topicID", viewTopicID);
					result.put(KEY_SUFFIX, suffix);
					return result.toString();
				}
			} catch (JSONException e) {
				_logger.log(Level.SEVERE, "NDLViewerTMBean::callHttpSetup ndl response: " + ndlResponseString, e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ndlResponseString, e);
			} catch (ClientProtocolException | URISyntaxException e) {
				String addon = ndlResponseString == null ? e.getMessage() : ndlResponseString;
				_logger.log(Level.SEVERE, "NDLViewerTMBean::callHttpSetup ndl response: " + ndlResponseString, e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, addon, e);
			} catch (IOException e) {
				String addon = ndlResponseString == null ? e.getMessage() : ndlResponseString;
				_logger.log(Level.SEVERE, "NDLViewerTMBean::callHttpSetup ndl response: " + ndlResponseString, e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, addon, e);
			}
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE, "NDLViewerTMBean::callHttpSetup", e);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}

	}

	/**
	 * Get a session ID for the given userIdentity and topicID
	 * 
	 * @param userIdentity the user identity, must match the one permitted on the topic
	 * @param topicID      the specific topicID for which to get a session
	 * @return {@link WWSSessionId} with the newly created session
	 * @throws WebCenterRemoteException when the topic doesn't exist or is a
	 *                                  localtopic, also when the user isn't allowed
	 *                                  to use the topic
	 */
	@WCRUser
	@Override
	public WWSSessionId setupNDLViewSession(String userIdentity, WWSTopicId topicID) {
		Optional<WWSTopic<WWSSession, WWSSessionListener<WWSSession>>> topic = wsTunnelBean.getWebSocketServer()
				.getTopic(topicID);
		if (!topic.isPresent() || !(topic.get() instanceof WWSProxyTopic)) {
			_logger.log(Level.SEVERE, "NDLViewerTMBean::setupNDLViewSession", "Either a request was made to a topic that doesn't exist or a request was made to a non proxy topic");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"No known valid topic for the specified topicID");
		}
		WWSProxyTopic proxyTopic = (WWSProxyTopic) topic.get();
		if (!Objects.equals(userIdentity, proxyTopic.metadata().get(KEY_PERMITTED_USER_IDENTITY))) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
		}
		WWSSession session = proxyTopic.newSession();
		AccessControlMgr.getInstance().authenticate(userIdentity).addWebSocketSession(session);
		return session.id();
	}

	/**
	 * @param userIdentity The user identity to use
	 * @param projectId The ID of the project for which to get the action list 
	 * @param includeActionManager Boolean indicating whether or not to include action lists from the ActionManager project
	 * @return JsonArray with action lists  
	 */
	@WCRUser
	@Override
	public String getActionLists(String userIdentity, String projectId, boolean includeActionManager) {
		return EjbSetup.withContext((AppContext ctx) -> {
			List<Project> projects = new ArrayList<>();
			Project actionManager = null;
			if (includeActionManager) {
				actionManager = projectTM.findByNameLocal(ACTION_MANAGER_PROJECT);
				if (actionManager != null) {
					projects.add(actionManager);
				}
			}
			if (IdGenerator.isIDFormat(projectId)&& (actionManager == null || !actionManager.getObjectID().equals(projectId))) {
				Project project = projectTM.findByIdLocal(projectId);
				if (project != null) {
					projects.add(project);
				}				
			}
			FetchHandler fh = new FetchHandler();
			FetchSideEffectOrder order = new FetchSideEffectOrder();
			JSONArray actionLists = new JSONArray();
			for (Project p : projects) {
				Vector<DocVersionCheckoutView> docList = projectTM.loadDocFolderViewList(userIdentity, p.getObjectID(),
						null);
				for (DocVersionCheckoutView docVersionCheckOut : docList) {
					Document doc = docVersionCheckOut.getDoc();
					DocVersion docVersion = docVersionCheckOut.getDocVersion();
					if (FilenameUtils.isExtension(doc.getName(), ACTION_LIST_EXTENSION)) {
						FetchSideEffectOrder.InOrder next = order.next();
						_setupUtil.validateDocCombined(fh, userIdentity, doc.getObjectID(), (short) 1)
							.errorsSkip(next).consume(ignored -> {
								JSONObject object = new JSONObject();
								object.put("docverid", docVersion.getObjectID());
								object.put("docname", doc.getName());
								object.put("version", docVersion.getVersionCounter());
								object.put("projectid", p.getObjectID());
								object.put("projectname", p.getName());
								object.put("created", docVersion.getCreatedTimestamp().getTime());
								getDocVersionContent(docVersion).ifPresent(content -> object.put("action", content));
								next.use(() -> actionLists.put(object), null);
							});						
					}
				}
			}
			fh.loadAllAndGet(FetchResult.nop());

			return actionLists.toString();
		});
	}

	/**
	 * @param docVersion to be read
	 * @return the file content, or an empty {@link Optional} in case the file cannot be read
	 */
	private Optional<String> getDocVersionContent(DocVersion docVersion) {
		try {
			String documentDir = AppConfig.getInstance().getDocumentDir();
			String docVersionDir = IdGenerator.constructFullPathToSubDir(documentDir, docVersion.getObjectID());
			Path path = Paths.get(docVersionDir).resolve(docVersion.getEncodedName());
			return Optional.of(String.join("\n", Files.readAllLines(path)));
		} catch (IOException e) {
			_logger.log(Level.SEVERE, "Something went wrong while reading file " + docVersion.getObjectID(), e);
			return Optional.empty();
		}
	}
}
