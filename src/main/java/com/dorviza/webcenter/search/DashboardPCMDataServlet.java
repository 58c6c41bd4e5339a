/*
 * Answers dashboard requests for PCM content as JSON. The "cells" parameter yields item ids, and
 * each is reduced to either a plain doc version id or a JSON description of a new-document
 * operation. loadItems turns the ids whose doc version has one specific doc type into
 * ContentRequests, fetches all their contents in a single remote call, and parks each request in a
 * shared map. doIt then removes those requests on the same thread and writes "response",
 * "permission" and "contentRequests". On any exception after parsing, an empty response is still
 * written and the parked requests are still drained.
 */
package com.dorviza.webcenter.search;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.BulkContentResponse;
import com.dorviza.webcenter.pcm.ContentResponse;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentStorage;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.util.ContentApprovalSerialiser;
import com.dorviza.webcenter.textcontent.util.ContentLayoutTypeSerialiser;
import com.dorviza.webcenter.textcontent.util.ContentSerialiser;
import com.dorviza.webcenter.textcontent.util.ContentStateSerialiser;
import com.dorviza.webcenter.textcontent.util.ContentTextTypeSerialiser;
import com.dorviza.webcenter.textcontent.util.ElectronicSignatureSerialiser;
import com.dorviza.webcenter.textcontent.util.TextDataSerialiser;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet(urlPatterns = {
		"/" + DashboardPCMDataServlet.NAME, "/" + DashboardPCMDataServlet.NAME + "/*"
})
public class DashboardPCMDataServlet extends HttpServlet {
	private static final long serialVersionUID = -5411125185207717444L;

	private static final Logger log = LogMgr.getLogger(DashboardPCMDataServlet.class);
	// Used for both URL patterns, so the exact path and any subpath reach this servlet.
	public static final String NAME = "dashboardpcmdataservice.wcr";
	
	private ContentMgrTM contentMgrTM;
	private ProjectTM projectTMBean;
	private DocumentMgrTM documentMgrTM;
	// Shared by all requests to this servlet instance, so every access is synchronized on the map.
	// loadItems adds entries and takeContentRequests removes them, keyed per user and per
	// handling thread and requested id.
	private Map<String, ContentRequest> pcmContentRequests = new HashMap<>();
	public DashboardPCMDataServlet() {
		super();
		// The remote beans are looked up once per servlet instance and then shared by every
		// request.
		contentMgrTM = RemoteBeanFinder.find(ContentMgrTM.class);
		projectTMBean = RemoteBeanFinder.find(ProjectTM.class);
		documentMgrTM = RemoteBeanFinder.find(DocumentMgrTM.class);
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled the same way.
		doIt(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doIt(request, response);
	}
	
	private void doIt(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The login id is passed to the remote beans as the session identity and also forms part
		// of every map key.
		final String userIdentity = LoginMgr.getLoginMgr(request.getSession()).getLoginID();
		// This call sits outside the try, so a missing or malformed "cells" value throws out of
		// doIt instead of producing the empty JSON answer.
		final Collection<String> itemsToLoad = getItemsToLoad(request.getParameter("cells"));
		List<String> docVersionUidsContentToLoad = new ArrayList<String>();
		for(String id: itemsToLoad) {
			// The reduced id becomes both the request identifier and the map key, so the responses
			// and contentRequests below are keyed by it. Order and duplicates are kept.
			id = ItemUidUtils.extractDocRefEntryVersionUid(id);
			docVersionUidsContentToLoad.add(id);  
		}
		// Custom serialisers for the content enums and Content control their JSON form, and
		// IDENTITY keeps Java field names as JSON keys.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(ContentState.class, new ContentStateSerialiser());
		gsonBuilder.registerTypeAdapter(ContentTextType.class, new ContentTextTypeSerialiser());
		gsonBuilder.registerTypeAdapter(ContentLayoutType.class, new ContentLayoutTypeSerialiser());
		gsonBuilder.registerTypeAdapter(ContentApprovalType.class, new ContentApprovalSerialiser());
		gsonBuilder.registerTypeAdapter(TextDataResolvedStatus.class, new TextDataSerialiser());
		gsonBuilder.registerTypeAdapter(ElectronicSignatureSettings.class, new ElectronicSignatureSerialiser());
		gsonBuilder.registerTypeAdapter(Content.class, new ContentSerialiser());
		Gson gson = gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
		
		try {
			BulkContentResponse  bulkContentResponse = loadItems(docVersionUidsContentToLoad, userIdentity);
			// This must run after loadItems on the same thread, because contentRequestKey includes
			// the current thread id. Removing the entries keeps them from staying in the map.
			Map<String, ContentRequest> contentRequests = takeContentRequests(userIdentity, docVersionUidsContentToLoad);
			Map<String,Object> responseJsonList = new HashMap<>();
			// Only responses that carry content are included, keyed by the raw id that loadItems
			// set as the request identifier.
			for(ContentResponse contentResponse: bulkContentResponse.getResponses()) {
				if(contentResponse.getContent().isPresent()) {
					Content content = contentResponse.getContent().get();
					responseJsonList.put(contentResponse.getRequestIdentifier(), ContentStorage.from(content));
				}
			}		
			HashMap<String, Object> responseWithPermission = new HashMap<>();
			responseWithPermission.put("response", responseJsonList);
			responseWithPermission.put("permission", bulkContentResponse.getCalculatedPermissionList());
			responseWithPermission.put("contentRequests", contentRequests);
			String jsonContentStr = gson.toJson(responseWithPermission);
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			out.write(jsonContentStr);
			// Closing the writer commits the response.
			out.close();
		}
		catch (Exception e) {
			HashMap<String, Object> responseWithPermission = new HashMap<>();
			responseWithPermission.put("response", new HashMap<>());
			responseWithPermission.put("permission", new HashMap<>());
			// Draining here too removes requests that loadItems parked before the failure.
			responseWithPermission.put("contentRequests", takeContentRequests(userIdentity, docVersionUidsContentToLoad));
			String jsonContentStr = gson.toJson(responseWithPermission);
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			out.write(jsonContentStr);
			out.close();
			// Exceptions tagged as an illegal argument or a missing PCM license still get the
			// empty answer but are not logged. Every other exception is logged as severe.
			if(!(e instanceof WebCenterRemoteException && ((WebCenterRemoteException)e).getTag().equals(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG))
				&& !(e instanceof WebCenterRemoteException && ((WebCenterRemoteException)e).getTag().equals(LicenseErrorTags.NO_PCM_LICENSE))){
				log.log(Level.SEVERE, "Unexpected error when loading PCM models", e);
			}
		}	
	}	
	
	private static String contentRequestKey(String userIdentity, String id) {
		// The newlines separate user, handling thread and id, so two users, or two overlapping
		// requests of one user, asking for the same id get different keys.
		return userIdentity + "\n" + Thread.currentThread().threadId() + "\n" + id;
	}

	// Ids with nothing parked, such as ids skipped by loadItems or ids already taken, are absent
	// from the result. If an id is duplicated, the first removal supplies its value.
	private Map<String, ContentRequest> takeContentRequests(String userIdentity, Collection<String> ids) {
		Map<String, ContentRequest> contentRequests = new HashMap<>();
		synchronized (pcmContentRequests) {
			for (String id : ids) {
				ContentRequest contentRequest = pcmContentRequests.remove(contentRequestKey(userIdentity, id));
				if (contentRequest != null) {
					contentRequests.put(id, contentRequest);
				}
			}
		}
		return contentRequests;
	}

	// get the "row" link id parameter from cells param data, example of cells data:
	// 0_ => [{"0":"up71XYO20y9z3MC7kkz5prw"}],1_ => [{"0":"vp71XOGn09dW3MC7kkzmGYc"}],2_ => [{"0":"sd71XOGn09dW3MC7kkzmGYc"}]
	private Collection<String> getItemsToLoad(String params) {
		Collection<String> itemsToLoad = new ArrayList<>();
		// Top-level keys are field ids, and each value must itself be a JSON object.
		JSONObject cells = new JSONObject(params);
		Set<String> fieldidSet = cells.keySet();
		for(String fieldid : fieldidSet) {
			JSONObject fieldCells = cells.getJSONObject(fieldid);
			// Only the arrays under keys "0" and "1" are read. Any other key in a cell is ignored.
			for(int i = 0; i <= 1; i++ ) {
				if(fieldCells.has("" + i)) {
					List<Object> uids = fieldCells.getJSONArray("" + i).toList();
					for (Object uidObj : uids) {
						String uid = uidObj.toString();
						// Only the plain id part of the typed id is kept, and the type is
						// discarded.
						Pair<RFDataObjectTypeEnum, String> resolvedId = TypedIdEncoding.resolve(uid);
						itemsToLoad.add(resolvedId.getRight());
					}
				}
			}
		}
		return itemsToLoad;
	}
	
	// A request is built only when the resolved doc version exists and has the doc type checked
	// below. Other ids are skipped silently, so they get no response and no parked request.
	private BulkContentResponse loadItems(List<String> docVersionUidsContentToLoad, String userSessionId) {
		List<ContentRequest> bulkPCMModelRequests = new ArrayList<>();
		for(String id : docVersionUidsContentToLoad) {
			String sourceId = null;
			boolean isProjectCreation = false;
			String projectId = null;
			boolean isNewDocOperation = false;
			String templateLibrarySourceProject = null;
			String targetFolderId = null;
			Pair<DocVersionView, String> template = null;
			// A plain id is treated as an existing doc version. Anything else is parsed as JSON.
			if(IdGenerator.isIDFormat(id)) {
				sourceId = id;
			} else  { // the dataJsonObject is encoded for a new model operation, for example :
					// {"context": projectId, "docTemplateName": documentTemplateName, "docTemplateMode": docTemplateMode}
				JSONObject dataJsonObject = new JSONObject(id);
				String context = dataJsonObject.optString("context");
				// Yields null unless the context is a typed id of the PROJECTS type.
				String tempprojectId = TypedIdEncoding.extractIfResultOfType(RFDataObjectTypeEnum.PROJECTS, context).orElse(null);
				String documentTemplateName = dataJsonObject.optString("docTemplateName");
				String docTemplateMode = dataJsonObject.optString("docTemplateMode");
				// originalFileName defaults to null, while the other optString fields default to
				// an empty string.
				String originalFileName = dataJsonObject.optString("originalFileName", null);
				targetFolderId = dataJsonObject.optString("targetFolder");
				boolean isProjectCreationContext = false;
				
				// A project id that is not in plain id format is mapped to its source id before
				// the templates are looked up.
				if (!IdGenerator.isIDFormat(tempprojectId)) {
					tempprojectId = ItemUidUtils.getSourceId(tempprojectId);
					isProjectCreationContext = true;
				}

				// In "file" mode a template is loaded by name, and in "extension" mode a default
				// template is chosen by the original file's extension. A failure is only logged
				// and leaves template null, so the item continues as a non-new-doc request.
				try {
					if (docTemplateMode.equals(SourceSavedSearchInstanceConfig.DocumentTemplateMode.file.toString())
							&& StringUtils.checkForValue(documentTemplateName) && StringUtils.checkForValue(tempprojectId)) {
						template = projectTMBean.loadDocumentTemplateByName(userSessionId, tempprojectId,
								documentTemplateName);
					} else if (docTemplateMode.equals(SourceSavedSearchInstanceConfig.DocumentTemplateMode.extension.toString())
							&& StringUtils.checkForValue(tempprojectId)) {
						template = projectTMBean.loadDefaultDocumentTemplate(userSessionId, tempprojectId,
								FileUtils.getFileExtension(originalFileName));
					}
				} catch (Exception e) {
					log.log(Level.SEVERE, "Failed to load document template", e);
				}

				// When getTemplate yields nothing, sourceId stays null for JSON ids.
				String extractedSourceId = ItemUidUtils.getTemplate(id);
				if (extractedSourceId != null) {
					sourceId = extractedSourceId;
				}

				// An encoded typed context marks a project creation: the template library project
				// comes from that project's source and projectId is cleared. Otherwise projectId
				// is kept only if it is of type PROJECTS.
				if (ItemUidUtils.isNewDocument(id)) {
					projectId = ItemUidUtils.extractInfo(id, "context");
					templateLibrarySourceProject = TypedIdEncoding.isTypedId(projectId)
							? TypedIdEncoding.extractId(projectId)
							: projectId;
					if (projectId != null) {
						if (TypedIdEncoding.isEncodedTypedId(projectId)) {
							isProjectCreation = true;
							templateLibrarySourceProject = ItemUidUtils.getSourceId(
									TypedIdEncoding.extractIfResultOfType(RFDataObjectTypeEnum.PROJECTS, projectId)
											.orElse(null));
							projectId = null;
						} else {
							projectId = TypedIdEncoding
									.extractIfResultOfType(RFDataObjectTypeEnum.PROJECTS, projectId).orElse(null);
						}
					}

					// When the JSON gave no target folder, the folder returned alongside the
					// template is used instead.
					if (!StringUtils.checkForValue(targetFolderId) && template != null) {
						targetFolderId = template.getRight();
					}
				}
			} 
			// True exactly when a template was loaded. For plain ids it is always false.
			isNewDocOperation = template != null;
			String extractedProjectId = TypedIdEncoding.isTypedId(projectId)? TypedIdEncoding.extractId(projectId) : projectId; 
			String docVersionId = sourceId;
			// The template's doc version replaces sourceId. A template with no view leaves
			// docVersionId null.
			if (isNewDocOperation && template != null) {
				DocVersionView templateDocVerView = template.getLeft();
				String templateId = templateDocVerView != null? templateDocVerView.getDocVersion().getObjectID() : null;
				docVersionId = templateId;
			} 
			DocVersion docVersion =  documentMgrTM.findDocVersionById(userSessionId, docVersionId);
			// Null doc versions and doc versions of any other type get no request.
			if (docVersion != null && "00001_0000000019".equals(docVersion.getDocTypeID())) {
				ContentRequest contentRequest = new ContentRequest(docVersionId, extractedProjectId);
				// For plain ids this is false because id equals sourceId; for example "abc" gives
				// sourceId "abc". For JSON ids it is true because sourceId differs or is null.
				contentRequest.setForNewContent(!id.equals(sourceId));
				contentRequest.setFromProjectCreation(isProjectCreation);
				contentRequest.setNeedProjectLanguages(true);
				contentRequest.setNewDocOperation(isNewDocOperation);
				contentRequest.setTemplateProjectId(templateLibrarySourceProject);
				contentRequest.setTargetFolderId(targetFolderId);
				// The raw id is the identifier, which lets doIt key the responses by it.
				contentRequest.setRequestIdentifier(id);
				bulkPCMModelRequests.add(contentRequest);
				// we also need to save the contentRequest details for each request id
				synchronized (pcmContentRequests) {
					// userSessionId is the login id from doIt, so this key matches the one
					// takeContentRequests looks up.
					pcmContentRequests.put(contentRequestKey(userSessionId, id), contentRequest);
				}
			}
		}
		
		// All matching requests go out in one remote call. The list may be empty.
		return contentMgrTM.getContents(userSessionId, bulkPCMModelRequests);
	}

}
