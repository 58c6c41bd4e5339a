/*
 * Installs and tracks a bundled "WebCenter Archive" project whose definition is a JSON entity
 * graph on the classpath. importArchive loads that definition and compares its version with a
 * gzipped JSON copy stored as a document in the existing project. Only when the versions differ,
 * and the existing entity is not a template, does it run a DependencyImporter over the graph and
 * then upload the new definition as the version document. getProjectInfo reports the bundled
 * target version next to the stored current version, and findProject resolves the entity by name
 * before and after import.
 */
package com.dorviza.webcenter.archive;

import com.dorviza.wcrsdk.v1.ProjectsSDKBean;
import com.dorviza.wcrsdk.v1.data.DocumentLookup;
import com.dorviza.wcrsdk.v1.data.ProjectDocumentData;
import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.wcrsdk.v1.requests.FindDocumentRequest;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentFileOptions;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentRequest;
import com.dorviza.wcrsdk.v1.responses.ProjectDocumentListResponse;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.dao.db.DocVersionDBDao;
import com.dorviza.webcenter.dao.db.ProjectDBDao;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filewriter.SDKUploadWriterBean;
import com.dorviza.webcenter.filewriter.WriterBeanUtil;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.module.DBBackedImporterModule;
import com.dorviza.webcenter.graph.module.DBBackedIndexerModule;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.Resources;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@Stateless(name = "WebCenterArchiveProjectTM")
@LocalBean
@Remote(WebCenterArchiveProjectTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class WebCenterArchiveProjectTMBean implements WebCenterArchiveProjectTM {

	/**
	 * This name is used to find the project in the database and also as the key of the project
	 * node in the bundled graph, so the two must match.
	 */
	public static final String PROJECTS_NAME = "WebCenter Archive";
	/**
	 * Document name of the gzip-compressed JSON copy of the last imported definition;
	 * loadVersionFile looks it up by this name and saveVersionFile uploads under it.
	 */
	public static final String VERSION_FILE = "version.json.gzip";

	private static final Logger logger = LogMgr.getLogger(WebCenterArchiveProjectTMBean.class);
	@Inject private AppContext ctx;
	@Inject private LoginContext loginContext;
	@Inject private ProjectsSDKBean projectsSDK;
	@Inject private ProjectDBDao projectDB;
	@Inject private DocVersionDBDao versionDB;
	/**
	 * Every node of these types in the bundled graph is registered as an importer boundary before
	 * importing.
	 */
	private static final List<EntityType> boundaryTypes = List.of(EntityType.ICON, EntityType.PROJECT_STATUS, EntityType.GROUP);

	/**
	 * Folder display names inside the archive project; this class uses only VERSION, as the upload
	 * folder for the version document.
	 */
	public enum Folders {
		LOGIN_TRACKING("Login Tracking"),
		VERSION("Version"),
		FAILED_LOGIN_RECORDS("Failed Login Records")	;

		private final String folderName;

		Folders(String folderName){
			this.folderName = folderName;
		}

		public String getFolderName() {
			return folderName;
		}
	}


	/**
	 * The target version always comes from the bundled definition; the archive reference and
	 * current version are set only when the project exists, and the current version only when its
	 * version document is found.
	 */
	@WCRAdmin
	@Override
	public WebCenterArchiveInfoResponse getProjectInfo() {
		WebCenterArchiveInfoResponse response = new WebCenterArchiveInfoResponse();
		WebCenterArchiveData history = loadDefinition();
		response.setTargetVersion(history.getVersion());
		findProject().ifPresent(project -> {
			response.setArchive(project);
			loadVersionFile(project.getId()).ifPresent(v -> response.setCurrentVersion(v.getVersion()));
		});
		return response;
	}

	/**
	 * Looks the entity up by name; a template is returned as a template reference (empty if the
	 * cast yields nothing), anything else as a project reference.
	 */
	@WCRAdmin
	@Override
	public Optional<EntityReference> findProject() {
		return projectDB.loadByName(PROJECTS_NAME).flatMap(project -> {
			if(project.isTemplate()) {
				return EntityTypes.template.cast(project).map(EntityTypes.template::reference);
			}
			return Optional.of(EntityTypes.project.reference(project));
		});
	}

	/**
	 * Returns the existing entity without importing when its stored version equals the bundled one
	 * or when it is a template; otherwise imports the graph and records the new version.
	 */
	@WCRAdmin
	@Override
	public EntityReference importArchive() {
		WebCenterArchiveData history = loadDefinition();

		Optional<EntityReference> existingArchive = findProject();
		if(existingArchive.isPresent()) {
			Optional<WebCenterArchiveData> existingVersion = loadVersionFile(existingArchive.get().getId());
			// A missing version document counts as out of date, so an existing project without one
			// is imported again.
			if(existingVersion.isPresent() && existingVersion.get().getVersion() == history.getVersion()) {
				return existingArchive.get();
			}
			if(existingArchive.get().getType() == EntityType.TEMPLATE){
				logger.warning("'%s' cannot be updated to the new version, since it is a Template, not a Project. to allow updating, delete the template from the system.".formatted(PROJECTS_NAME));
				return existingArchive.get();
			}
		}

		Optional<EntityReference> optReference  = history.getData().graph().getNodeByKey(EntityType.PROJECT, PROJECTS_NAME);
		// The bundled graph must contain a PROJECT node keyed by PROJECTS_NAME, otherwise the call
		// aborts before the importer runs.
		EntityReference archiveReferce = optReference.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Invalid %s named configuration".formatted(PROJECTS_NAME)));

		DependencyImporter importer = createImporter(history);
		boundaryTypes.forEach(boundaryType -> history.getData().graph().nodes(boundaryType).forEach(boundary -> importer.getOptions().addBoundary(boundary.getType(), boundary.getId())));

		importer.createListener(WebCenterArchiveLogListener.class);
		importer.importReference(archiveReferce);
		// An existing project keeps its earlier reference; a newly created one can only be found
		// after the import, so it is looked up again.
		if(!existingArchive.isPresent()) {
			existingArchive = findProject();
		}
		EntityReference result = existingArchive.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Unable to create the %s template".formatted(PROJECTS_NAME)));
		// The version document is written last, so if the import throws, the old version stays
		// recorded and the next call imports again.
		WebCenterRemoteException.wrapNoReturn(() -> saveVersionFile(history));
		return result;
	}

	private Optional<WebCenterArchiveData> loadVersionFile(final String projectId) {
		FindDocumentRequest findDoc = FindDocumentRequest.builder()
				.document(DocumentLookup.builder().name(VERSION_FILE).build())
				.project(ReferenceLookup.builder().id(projectId).build())
				.build();
		ProjectDocumentListResponse documentResponse = projectsSDK.findDocuments(findDoc);
		// Only the first matching document is read, through its version id.
		if(!documentResponse.documents().isEmpty()) {
			ProjectDocumentData docData = documentResponse.documents().get(0);
			final WebCenterArchiveData currentVersion = parseVersionFile(docData.version().id());
			return Optional.of(currentVersion);
		}
		return Optional.empty();
	}
	/**
	 * Resolves the DocVersion row, reads its file through the file API, and decodes gzip and then
	 * JSON; a missing version row throws an illegal-state error.
	 */
	private WebCenterArchiveData parseVersionFile(final String versionId) {
		final DocVersion version = versionDB.loadByID(versionId).orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Invalid document version reference"));
		return WebCenterRemoteException.wrap(() -> {
			RemoteFile file = ctx.fileAPI().getDocVersionFile(version);
			try (InputStream in = file.openInputStream();
				 GZIPInputStream gzin = new GZIPInputStream(in);
				 InputStreamReader r = new InputStreamReader(gzin)) {
				return GSONProvider.graphJson.fromJson(r, WebCenterArchiveData.class);
			}
		});
	}

	/**
	 * Uploads by project and folder name under the fixed document name, with a version comment
	 * such as "Version 3" for version 3.
	 */
	private void saveVersionFile(final WebCenterArchiveData history) throws Exception {
		try (SDKUploadWriterBean uploadWriter = LocalBeanFinder.find(SDKUploadWriterBean.class)) {
			UploadDocumentRequest uploadRequest = UploadDocumentRequest.builder()
					.project(ReferenceLookup.builder().name(PROJECTS_NAME).build())
					.folder(ReferenceLookup.builder().name(Folders.VERSION.getFolderName()).build())
					.document(UploadDocumentFileOptions.builder().name(VERSION_FILE).versionComment("Version " + history.getVersion()).autoName(false).build())
					.build();
			uploadWriter.open(uploadRequest, VERSION_FILE, null);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The writer and gzip stream must be closed before toByteArray, so that the gzip
			// trailer is flushed into the buffer.
			try (GZIPOutputStream gzout = new GZIPOutputStream(bos);
				 OutputStreamWriter w = new OutputStreamWriter(gzout)) {
				GSONProvider.graphJson.toJson(history, w);
			}
			// The whole compressed payload is built in memory first and then handed to the upload
			// writer, which the outer try block closes.
			WriterBeanUtil.bufferedWriteToBean(bos.toByteArray(), uploadWriter);
		}
	}

	/**
	 * Both modules act as the logged-in operator, and the import's changes carry a migration
	 * comment that names the archive project.
	 */
	protected DependencyImporter createImporter(WebCenterArchiveData history) {
		DBBackedIndexerModule indexModule = new DBBackedIndexerModule(ctx, loginContext.getOperator());
		DBBackedImporterModule module = new DBBackedImporterModule(ctx, loginContext.getOperator(), new MigrationChangeComment("%s project import".formatted(PROJECTS_NAME)));
		return new DependencyImporter(history.getData(), indexModule, module);
	}

	
	/**
	 * Reads the bundled definition from the classpath as UTF-8 on every call and parses it with
	 * the graph Gson instance, all inside WebCenterRemoteException.wrap.
	 */
	public static WebCenterArchiveData loadDefinition() {
		return WebCenterRemoteException.wrap(() -> {
			String json = Resources.toString(WebCenterArchiveProjectTMBean.class.getResource("/com/dorviza/webcenter/archive/WebCenterArchive.json"), StandardCharsets.UTF_8);
			return GSONProvider.graphJson.fromJson(json, WebCenterArchiveData.class);
		});
	}
}
